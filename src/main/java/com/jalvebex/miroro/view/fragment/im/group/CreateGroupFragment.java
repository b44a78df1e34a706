/*
 * Collects a group name, a notice and an avatar, checks them, and passes them to a
 * CreateGroupPresenter. The host activity must implement CreateSuccessListener: onAttach casts it
 * and fails at once if it does not, and onGroupCreated passes the new group id to it. initView
 * creates and attaches the presenter and wires up the inputs, the avatar picker and a clickable
 * agreement link, while onDestroyView detaches the presenter. setGroupAvatar, onGroupCreated and
 * showCreateError are the public methods that show upload and creation results. Uploading an
 * avatar needs a network and a logged-in user, and submitting needs a network plus a non-blank
 * name and notice.
 */
package com.jalvebex.miroro.view.fragment.im.group;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.presenter.im.CreateGroupPresenter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.ui.dialog.ChooseAvatarDialog;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * 创建群组
 */
public class CreateGroupFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Created at the start of initView and attached at its end, and every createGroup and
     * uploadAvatar request goes through it.
     */
    private CreateGroupPresenter presenter;
    private ImageView avatarView;
    private EditText groupNameEdit;

    private EditText groupNoticeEdit;
    /**
     * Created lazily on the first avatar tap and then reused, but its select listener is replaced
     * on every show.
     */
    private ChooseAvatarDialog avatarDialog;
    /**
     * Set from the host activity in onAttach and cleared in releaseReferences, which is why
     * onGroupCreated checks it for null.
     */
    private CreateSuccessListener createSuccessListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Any activity that hosts this fragment must implement CreateSuccessListener, or
            // attaching throws a new ClassCastException that carries only this short message and
            // not the original cause.
            createSuccessListener = (CreateSuccessListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException("must implements CreateSuccess");
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        presenter = new CreateGroupPresenter();
        View rootView = inflater.inflate(R.layout.im_fragment_create_group_info, container, false);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_image);
        ImageView editImage = (ImageView) rootView.findViewById(R.id.iv_edit_image);
        groupNameEdit = (EditText) rootView.findViewById(R.id.et_group_name);
        groupNoticeEdit = (EditText) rootView.findViewById(R.id.et_group_notice);
        // The LengthFilter is the hard cap of 10 characters, and the watcher below can only warn
        // once the cap is reached.
        groupNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        groupNameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                String input = editable.toString().trim();
                // The check runs on trimmed text, so "abcdefghi " (10 raw characters, 9 once
                // trimmed) is blocked by the filter but shows no toast, while any 10
                // non-space-edged characters toast again on every later edit.
                if (input.length() >= 10)
                {
                    ToastUtils.show(mContext, mContext.getString(R.string.edit_max_lenth, 10));
                }
            }
        });
        // The notice uses the same filter-plus-warning pattern, with a limit of 60 characters.
        groupNoticeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        groupNoticeEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                String input = editable.toString().trim();
                if (input.length() >= 60)
                {
                    ToastUtils.show(mContext, mContext.getString(R.string.edit_max_lenth, 60));
                }
            }
        });
        avatarView.setOnClickListener(this);
        editImage.setOnClickListener(this);
        TextView agreementTv = (TextView) rootView.findViewById(R.id.tv_agreement);
        Spanny builder = new Spanny();
        builder.appendSpan(mContext.getResources().getString(R.string.create_group_agree), new ForegroundColorSpan(mContext.getResources().getColor(R.color.kas_gray)));
        // start is taken after the gray prefix, so the clickable span covers only the agreement
        // text appended next.
        int start = builder.length();
        String agreement = mContext.getResources().getString(R.string.create_group_agreement);
        builder.append(agreement);
        MyClickableSpan.ClickableData colorClickable = new MyClickableSpan.ClickableData(agreement, mContext.getResources().getColor(R.color.create_group_agreement_color), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Resolves the agreement URL through ApiClient and opens it with Navigator.openH5,
                // using the agreement string as the title.
                String url = ApiClient.getUrl(18);
                Navigator.openH5(mContext, url, mContext.getResources().getString(R.string.create_group_agreement));
            }
        });
        // The span runs from start to the current end of the builder, so it matches exactly the
        // agreement text.
        builder.setSpan(new MyClickableSpan(mContext, colorClickable), start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without this movement method the clickable span would not receive taps. Turning focus
        // off keeps the TextView from taking focus away from the edit fields.
        agreementTv.setMovementMethod(MyLinkMovementMethod.getInstance());
        agreementTv.setFocusable(false);
        agreementTv.setText(builder);
        rootView.findViewById(R.id.tv_submit).setOnClickListener(this);
        // Attached only after all the views exist, so callbacks from the presenter find avatarView
        // and the listener ready.
        presenter.attach(this);
        return rootView;
    }

    @Override
    protected void loadData()
    {

    }

    @Override
    protected void releaseReferences()
    {
        presenter = null;
        avatarView = null;
        groupNameEdit = null;
        groupNoticeEdit = null;
        avatarDialog = null;
        createSuccessListener = null;
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the presenter before the view is torn down, so late results are not delivered
        // to a dead view.
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The avatar image and the edit icon both open the same picker.
            case R.id.iv_image:
            case R.id.iv_edit_image:
                showChooseAvatarDialog();
                break;
            case R.id.tv_submit:
                // The checks run in order: network, then name, then notice. The first failure
                // shows a toast and returns without calling the presenter, and because the checks
                // use trimmed text, whitespace-only input counts as empty.
                if (!DeviceUtils.isNetworkAvailable())
                {
                    ToastUtils.show(mContext, R.string.s_no_available_network);
                    return;
                }
                String name = groupNameEdit.getText().toString().trim();
                if (StringUtils.isEmpty(name))
                {
                    ToastUtils.show(mContext, R.string.create_group_name_hint);
                    return;
                }
                String notice = groupNoticeEdit.getText().toString().trim();
                if (StringUtils.isEmpty(notice))
                {
                    ToastUtils.show(mContext, R.string.create_group_notice_hint);
                    return;
                }
                // Casts mContext to Activity, so this fragment assumes its context is an Activity.
                KeyboardUtil.hideKeyboard((Activity) mContext);
                presenter.createGroup(name, notice);
                break;
            default:
                break;
        }
    }

    private void showChooseAvatarDialog()
    {
        if (avatarDialog == null)
        {
            avatarDialog = new ChooseAvatarDialog();
        }
        avatarDialog.setOnSelectListener(new ChooseAvatarDialog.OnSelectListener()
        {
            @Override
            public void onImageSelected(final Uri avatarUri)
            {
                if (!DeviceUtils.isNetworkAvailable())
                {
                    ToastUtils.show(mContext, R.string.s_no_available_network);
                    return;
                }
                // If the URI cannot be turned into a file path, setGroupAvatar(false, null) shows
                // the upload-failed toast.
                String path = UriUtils.getFilePath(mContext, avatarUri);
                if (path == null)
                {
                    setGroupAvatar(false, null);
                } else
                {
                    String userId = null;
                    if (LoginManager.getInstance().getUser() != null)
                    {
                        // The id sent for the upload is the user's startTime field turned into a
                        // string. With no logged-in user, nothing is uploaded and no message is
                        // shown.
                        userId = LoginManager.getInstance().getUser().startTime + "";
                    }
                    if (userId != null)
                    {
                        presenter.uploadAvatar(userId, path);
                    }
                }
            }
        });
        // Shows the dialog under the tag "choose".
        avatarDialog.show(this.getFragmentManager(), "choose");
    }

    public void setGroupAvatar(boolean success, String avatarPath)
    {
        if (success)
        {
            // If the file cannot be decoded, the default group icon is used instead, so a
            // successful upload always shows some image, cropped to a circle.
            Bitmap bms = BitmapFactory.decodeFile(avatarPath);

            Resources resources = mContext.getResources();
            if (bms == null)
            {
                bms = BitmapFactory.decodeResource(resources, R.drawable.im_default_group_icon);
            }
            RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(resources, bms);
            circle.setCircular(true);
            avatarView.setImageDrawable(circle);
        } else
        {
            // On failure the current avatar is left as it is and only a toast is shown.
            ToastUtils.show(mContext, R.string.create_group_upload_image_failed);
        }
    }

    public void onGroupCreated(final GroupInfo2 groupInfo)
    {
        if (this.createSuccessListener != null)
        {
            // Passes only the group id on, and expects groupInfo to be non-null.
            this.createSuccessListener.onCreateSuccess(groupInfo.id);
        }
    }

    public void showCreateError(final String msg)
    {
        String err;
        // An empty server message is replaced by the generic failure string, and any other message
        // is shown as it is.
        if (StringUtils.isEmpty(msg))
        {
            err = mContext.getString(R.string.create_group_failture);
        }else{
            err = msg;
        }
        ToastUtils.show(mContext, err);
    }


    /**
     * The host activity implements this to learn the id of the created group.
     */
    public interface CreateSuccessListener
    {
        void onCreateSuccess(String groupId);
    }
}
