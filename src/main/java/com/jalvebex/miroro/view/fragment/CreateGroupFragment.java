/*
 * Collects a new group's avatar, name and notice and hands them to a CreateGroupInfoPresenter,
 * which is constructed with this fragment. initView builds the form: length limits with warning
 * toasts on both inputs, avatar click targets, and an agreement line whose link opens a web page.
 * Picking an image in ChooseAvatarDialog starts an avatar upload, and the submit button validates
 * the inputs and asks the presenter to create the group. The public result methods update the
 * avatar image, show failure toasts, or pass the new group's id to the host activity. The host
 * must implement CreateSuccess, which onAttach enforces.
 */
package com.jalvebex.miroro.view.fragment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.presenter.CreateGroupInfoPresenter;
import com.jalvebex.miroro.ui.View_Upload;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.ChooseAvatarDialog;
import com.jalvebex.miroro.widget.spanny.MyClickableSpan;
import com.jalvebex.miroro.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;

import tv.miroro.record.customview.view.RoundedImageView;

public class CreateGroupFragment extends BaseFragment implements View.OnClickListener {

    private RoundedImageView avatarView;
    private EditText groupNameInput;
    private EditText groupNoticeInput;
    private ChooseAvatarDialog avatarDialog;
    private CreateGroupInfoPresenter presenter;
    /**
     * Set to the host activity in onAttach; receives the created group's id.
     */
    private CreateSuccess createSuccessListener;

    public interface CreateSuccess {
        void onGroupCreated(String groupId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement CreateSuccess; otherwise attaching fails with a
        // ClassCastException that names the missing interface.
        try {
            createSuccessListener = (CreateSuccess)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("must implements CreateSuccess");
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
        // The presenter is created before any click listener is set, so onClick and the avatar
        // callback can use it without a null check.
        presenter = new CreateGroupInfoPresenter(this);
        View createView = inflater.inflate(R.layout.im_fragment_create_group_info,
                container, false);

        avatarView = (RoundedImageView)createView.findViewById(R.id.iv_image);
        ImageView editAvatarView = (ImageView)createView.findViewById(R.id.iv_edit_image);
        groupNameInput = (EditText)createView.findViewById(R.id.et_group_name);
        groupNoticeInput = (EditText)createView.findViewById(R.id.et_group_notice);

        // The filter stops input after 10 characters, and the watcher below warns once the trimmed
        // text reaches that limit. For example, typing the tenth character shows the toast, and an
        // eleventh is rejected.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        groupNameInput.setFilters(filters);
        groupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means leading or trailing spaces do not count toward the warning,
                // although they still count toward the filter's limit.
                if (editable.toString().trim().length() >= 10) {
                    T.show(context, context.getString(R.string.edit_max_lenth, 10));
                }
            }
        });

        // The same limit-and-warn pattern as the name, with a limit of 60 characters.
        InputFilter[] noticeFilters = {new InputFilter.LengthFilter(60)};
        groupNoticeInput.setFilters(noticeFilters);
        groupNoticeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() >= 60) {
                    T.show(context, context.getString(R.string.edit_max_lenth, 60));
                }
            }
        });

        avatarView.setOnClickListener(this);
        editAvatarView.setOnClickListener(this);

        TextView agreementView = (TextView)createView.findViewById(R.id.tv_agreement);
        Spanny spanny = new Spanny();
        spanny.appendSpan(context.getResources().getString(R.string.create_group_agree),
                new ForegroundColorSpan(context.getResources().getColor(R.color.kas_gray)));
        // flag marks where the gray prefix ends, so the clickable span below covers only the
        // agreement text appended after it.
        int flag = spanny.length();
        String agreement = context.getResources().getString(R.string.create_group_agreement);
        spanny.append(agreement);
        MyClickableSpan.ClickableData clickableData = new MyClickableSpan.ClickableData(agreement,
                context.getResources().getColor(R.color.create_group_agreement_color), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = MyHttpMgr.getWebUrl(18);
                KasUtil.openWebPage(context, uri, context.getResources().getString(R.string.create_group_agreement));
            }
        });
        MyClickableSpan agreementClickableSpan = new MyClickableSpan(context, clickableData);
        // INCLUSIVE_EXCLUSIVE anchors the span to the agreement text, from the end of the prefix
        // to the end of the string.
        spanny.setSpan(agreementClickableSpan, flag, spanny.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Clickable spans in a TextView receive taps only through a link movement method; setting
        // the view non-focusable keeps it from taking focus.
        agreementView.setMovementMethod(MyLinkMovementMethod.getInstance());
        agreementView.setFocusable(false);
        agreementView.setText(spanny);

        View submitView = createView.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);

        return createView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its resources when the fragment is destroyed; the null check
        // covers destruction before initView has run.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The avatar image and its edit icon both open the same picker.
            case R.id.iv_image:
            case R.id.iv_edit_image:
                showAvatarPicker();
                break;
            case R.id.tv_submit:
                // Checks run in order: network, then a non-empty trimmed name, then a non-empty
                // trimmed notice. The first failure shows its own toast and stops the submit.
                if (!KasUtil.isNetworkAvailable()){
                    T.show(context, R.string.s_no_available_network);
                    return;
                }
                String groupName = groupNameInput.getText().toString().trim();
                if (KasUtil.isEmpty(groupName)) {
                    T.show(context, R.string.create_group_name_hint);
                    return;
                }
                String groupNotice = groupNoticeInput.getText().toString().trim();
                if (KasUtil.isEmpty(groupNotice)) {
                    T.show(context, R.string.create_group_notice_hint);
                    return;
                }
                // Casts context to Activity, so the fragment must be hosted by an Activity.
                KeyboardUtil.hideKeyboard((Activity)context);
                presenter.createGroup(groupName, groupNotice);
                break;
        }
    }

    private void showAvatarPicker() {
        // The dialog is created once and reused. Its listener is replaced on every call, so only
        // the latest one is active.
        if (avatarDialog == null) {
            avatarDialog = new ChooseAvatarDialog();
        }
        avatarDialog.setOnSelectListener(new ChooseAvatarDialog.OnSelectListener() {
            @Override
            public void onSelect(Uri uri) {
                if (!KasUtil.isNetworkAvailable()){
                    T.show(context, R.string.s_no_available_network);
                    return;
                }
                // The upload runs only when a user is logged in, using the user's startTime as the
                // id. With no user, a selected image is dropped without a message.
                String uid = null;
                if (LoginManager.getInstance().getUser() != null) {
                    uid = LoginManager.getInstance().getUser().startTime + "";
                }
                if (uid != null) {
                    presenter.uploadAvatar(uid, View_Upload.getPath(context, uri));
                }
            }
        });
        avatarDialog.show(getFragmentManager(), "choose");
    }

    public void onAvatarUploaded(boolean success, String avatar) {
        if (success) {
            // avatar is read as a local file path and decoded into the round image view.
            BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(avatar));
            avatarView.setImageDrawable(drawable);
        } else {
            T.show(context, R.string.create_group_upload_image_failed);
        }
    }

    public void onGroupCreated(KasImGroup groupInfo) {
        if (createSuccessListener != null) {
            createSuccessListener.onGroupCreated(groupInfo.groupId);
        }
    }

    public void onCreateFailed(String error) {
        String errorMsg = error;
        // A null or empty error message falls back to the generic creation-failure string.
        if (KasUtil.isEmpty(errorMsg)) {
            errorMsg = context.getString(R.string.create_group_failture);
        }
        T.show(context, errorMsg);
    }
}
