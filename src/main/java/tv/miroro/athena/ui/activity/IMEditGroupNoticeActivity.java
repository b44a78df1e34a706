/*
 * Edits a group notice and submits it directly through ChatApi.updateGroupNotice. initView reads
 * the length limit and group id from the intent, caps the input and wires the submit button.
 * initData prefills the current notice from the "text" extra. The update callback toggles the
 * loading state, broadcasts the saved notice on RxBusHelper and routes every outcome through
 * onUpdateResult or the login screen. Each callback first checks isFinishing, so a reply that
 * arrives after the screen has closed changes nothing.
 */
package tv.miroro.athena.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.ChatApi;
import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;

public class IMEditGroupNoticeActivity extends IMBaseActivity
{
    private EditText noticeEdit;
    private String groupId;
    /**
     * Defaults to 60 and is replaced in initView by the "lengthlimit" extra when present.
     */
    private int maxNoticeLength = 60;

    @Override
    public void initView()
    {
        Intent intent = getIntent();
        maxNoticeLength = intent.getIntExtra("lengthlimit", 60);
        groupId = intent.getStringExtra("groupid");
        setContentView(R.layout.im_activity_edit_autograph);

        noticeEdit = (EditText)findViewById(R.id.et_edit_autograph_input);
        InputFilter[] filters = {new InputFilter.LengthFilter(maxNoticeLength)};
        noticeEdit.setFilters(filters);
        noticeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = noticeEdit.getText().toString().trim();
                // As in the other editors, the filter caps the text, so this toast fires on any
                // edit that leaves exactly maxNoticeLength trimmed characters.
                if (text.length() >= maxNoticeLength) {
                    ToastUtils.show(context, getString(R.string.im_edit_group_notice_max_length, maxNoticeLength));
                }
            }
        });

        findViewById(R.id.tv_edit_autograph_submit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The network is checked before every submit; when offline, only a toast is shown.
                if (!NetworkUtils.isNetworkAvailable())
                {
                    ToastUtils.show(context, R.string.im_s_no_available_network);
                } else
                {
                    String txt = noticeEdit.getText().toString().trim();
                    submitNotice(txt);
                }
            }
        });
    }

    @Override
    public void initTitleBar()
    {
        TextView title = (TextView)findViewById(R.id.tittle_name);
        title.setText(R.string.im_edit_autograph_group_notice);

        View backView = findViewById(R.id.back_icon);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void initData()
    {
        // Prefilling is skipped if the activity is already closing.
        if(isFinishing())
        {
            return;
        }
        Intent intent = getIntent();
        String notice = intent.getStringExtra("text");
        if (!StringUtils.isEmpty(notice))
        {
            noticeEdit.setText(notice);
            // The cursor is moved to the end of the prefilled notice.
            noticeEdit.setSelection(noticeEdit.getText().length());
        }

    }


    /**
     * The trimmed text is sent even when it is empty, because no length check comes before the
     * request.
     */
    private void submitNotice(String txt)
    {
        ChatApi.getInstance().updateGroupNotice(groupId,txt,new ApiCallback() {
            @Override
            public void onStart()
            {
                 // setLoading(true) is called only while the activity is alive; the matching
                 // setLoading(false) sits in both onSuccess and onFailure.
                 if(!isFinishing())
                 {
                     IMEditGroupNoticeActivity.this.setLoading(true);
                 }
            }

            @Override
            public void onSuccess(Object data)
            {
                if(!isFinishing())
                {
                    IMEditGroupNoticeActivity.this.setLoading(false);
                    // The server's reply is cast to GroupInfo2, and the event carries the returned
                    // notice rather than the typed text.
                    GroupInfo2 info = (GroupInfo2) data;
                    RxBusHelper.post(new GroupEvent(3, info.notice));
                    onUpdateResult(true, 0, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String err)
            {
                if(!isFinishing())
                {
                    IMEditGroupNoticeActivity.this.setLoading(false);
                    // Errors that ChatApi.isLoginRequired accepts go straight to login. The rest
                    // go to onUpdateResult, which sends code 401 to login as well.
                    if(ChatApi.isLoginRequired(errorCode))
                    {
                        ChatApi.showLogin(IMEditGroupNoticeActivity.this.context, null);
                    }
                    else
                    {
                        onUpdateResult(false,errorCode,err);
                    }
                }
            }
        });
    }

    /**
     * Success shows a toast and closes the screen. Code 401 opens login. Otherwise err is shown,
     * with a generic failure text used when err is empty.
     */
    private void onUpdateResult(boolean success, int errorCode, String err)
    {
        if(success)
        {
            ToastUtils.show(context, R.string.im_update_userinfo_success);
            finish();
        }
        else if(errorCode == 401)
        {
            ChatApi.showLogin(this,null);
        }
        else
        {
            if(StringUtils.isEmpty(err))
            {
                err = getString(R.string.im_update_userinfo_failed);
            }

            ToastUtils.show(context,err);
        }
    }

}
