/*
 * Edits a group's name and sends it through a GroupNameController bound to the group id taken from
 * the intent. initView reads the id, the current name and an optional length limit from the
 * intent, caps the input and attaches the controller to this activity. initData prefills the
 * field. Pressing save checks the network, trims the text, and then either closes, warns, or asks
 * the controller to update. onUpdateResult turns the outcome into a toast, a login prompt or
 * closing the screen, and onDestroy detaches the controller.
 */
package tv.miroro.athena.ui.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.presenter.GroupNameController;
import tv.miroro.athena.ChatApi;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;

public class IMEditGroupNameActivity extends IMBaseActivity implements View.OnClickListener
{
    private GroupNameController groupNameController;
    private EditText nameEdit;
    private String originalName;
    /**
     * Defaults to 20, but initView replaces it with the "lengthlimit" extra, falling back to 20
     * when that extra is missing.
     */
    private int maxNameLength = 20;

    @Override
    public void initView()
    {
        String groupid = getIntent().getStringExtra("groupid");
        groupNameController = new GroupNameController(groupid);
        originalName = getIntent().getStringExtra("origname");
        maxNameLength = getIntent().getIntExtra("lengthlimit", 20);
        setContentView(R.layout.im_activity_modify_name);

        nameEdit = (EditText) findViewById(R.id.et_nickname);
        // The LengthFilter stops input beyond maxNameLength, so the check in afterTextChanged can
        // at most reach the limit exactly.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxNameLength)};
        nameEdit.setFilters(filters);
        nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String text = nameEdit.getText().toString().trim();
                // The trimmed text is measured, so spaces at either end don't count. With a limit
                // of 20, the toast appears on every edit that leaves 20 trimmed characters,
                // including edits made while the text is already full.
                if (text.length() >= maxNameLength)
                {
                    ToastUtils.show(context, getString(R.string.im_group_name_max_length, maxNameLength));
                }
            }
        });

        View saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        // The controller is attached only after the views exist, and onDestroy detaches it only if
        // it was created.
        groupNameController.attachView(this);
    }

    @Override
    public void initTitle()
    {
        TextView title = (TextView) findViewById(R.id.tittle_name);
        title.setText(R.string.im_str_modify_group_name);

        View back = findViewById(R.id.back_icon);
        back.setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        // The original name is shown only when present, with the cursor placed after its last
        // character so typing continues at the end.
        if (!StringUtils.isEmpty(originalName))
        {
            nameEdit.setText(originalName);
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    @Override
    protected void onDestroy()
    {
        if (groupNameController != null)
        {
            groupNameController.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.back_icon)
        {
            finish();
        } else if (id == R.id.tv_save)
        {
            // Without a network the save does nothing but show a toast; no request is made.
            if (!NetworkUtils.isNetworkAvailable())
            {
                ToastUtils.show(context, R.string.im_s_no_available_network);
            } else
            {
                String name = nameEdit.getText().toString().trim();
                submitName(name);
            }
        }
    }

    private void submitName(String nick)
    {
        // An unchanged name closes the screen without a request. For example, with the original
        // name "Chess", the input "  Chess " trims to "Chess", matches, and the screen finishes.
        if (!StringUtils.isEmpty(nick) && !StringUtils.isEmpty(originalName) && nick.equals(originalName))
        {
            finish();
        } else if (StringUtils.isEmpty(nick))
        {
            // An empty or all-space name is rejected with a toast and keeps the screen open.
            ToastUtils.show(context, R.string.im_nickname_min_size);
        } else
        {
            groupNameController.updateGroupName(nick);
        }
    }

    /**
     * Success shows a toast and closes the screen. Error code 401 opens the login screen instead
     * of showing a message. Any other failure shows err, or a generic failure text when err is
     * empty.
     */
    public void onUpdateResult(boolean success, int errorCode, String err)
    {
        if (success)
        {
            ToastUtils.show(context, R.string.im_update_userinfo_success);
            finish();
        } else if (errorCode == 401)
        {
            ChatApi.showLogin(context, null);
        } else
        {
            if (StringUtils.isEmpty(err))
            {
                err = getString(R.string.im_update_userinfo_failed);
            }
            ToastUtils.show(context, err);
        }

    }
}
