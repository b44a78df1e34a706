/*
 * Builds the create-group form: an avatar picker, a group name field capped at 10 characters, a
 * notice field capped at 60, a tappable agreement link and a submit button. Taps on the avatar go
 * through ChooseAvatarDialog to CreateGroupPresenter.updateAvatar. Submit checks network, name and
 * notice before calling CreateGroupPresenter.createGroup. The presenter is created and attached in
 * createView and detached in onDestroyView. showAvatar, onGroupCreated and showError are public
 * entry points that render an avatar result, hand the new group's id to the host activity, or
 * toast a failure.
 */
package tv.miroro.athena.ui.fragment.group;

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
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.helper.ChatNavigator;
import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.model.user.Account;
import tv.miroro.athena.net.http.ApiService;
import tv.miroro.athena.presenter.CreateGroupPresenter;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.dialog.ChooseAvatarDialog;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.UriPathUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import tv.miroro.zues.widget.spanny.MyClickableSpan;

/**
 * @desc 创建群聊界面
 */
public class IMCreateGroupFragment extends IMBaseFragment implements View.OnClickListener {
    private CreateGroupPresenter createPresenter;
    private ImageView avatarView;
    private EditText groupNameEdit;
    private EditText groupNoticeEdit;

    private ChooseAvatarDialog avatarDialog;

    /**
     * Set to the host activity in onAttach and cleared in releaseData, so onGroupCreated after
     * release reports nothing.
     */
    private CreateSuccessListener successListener;

    /**
     * Host activities must implement this; onAttach rejects any other host with a
     * ClassCastException.
     */
    public interface CreateSuccessListener {
        void onCreateSuccess(String groupId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time rather than when the first group is created, and the
        // rethrown exception carries its own message in place of the original one.
        try {
            successListener = (CreateSuccessListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("must implements CreateSuccess");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // A new presenter is made on each view creation; it is attached near the end of this
        // method, after all views and listeners are wired.
        createPresenter = new CreateGroupPresenter();
        final View view = inflater.inflate(R.layout.im_fragment_create_group_info, container, false);
        avatarView = (ImageView) view.findViewById(R.id.iv_image);
        ImageView editView = (ImageView) view.findViewById(R.id.iv_edit_image);
        groupNameEdit = (EditText) view.findViewById(R.id.et_group_name);
        groupNoticeEdit = (EditText) view.findViewById(R.id.et_group_notice);
        int nameLength = 10;
        // LengthFilter drops any input past 10 characters, so the field never holds more than 10.
        InputFilter[] filter = {new InputFilter.LengthFilter(nameLength)};
        groupNameEdit.setFilters(filter);
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the trimmed length, so the toast fires on every edit that leaves the
                // field at the cap, but not for text with edge spaces: "abcdefghi " is 10 long yet
                // trims to 9 and shows nothing.
                if (s.toString().trim().length() >= 10) {
                    ToastUtils.show(activity, activity.getString(R.string.im_edit_max_lenth, 10));
                }
            }
        });
        int noticeLength = 60;
        InputFilter[] noticeFilter = {new InputFilter.LengthFilter(noticeLength)};
        groupNoticeEdit.setFilters(noticeFilter);
        groupNoticeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the name field with a limit of 60; the filter and this check each
                // use their own literal, so changing one means changing the other.
                if (s.toString().trim().length() >= 60) {
                    ToastUtils.show(activity, activity.getString(R.string.im_edit_max_lenth, 60));
                }
            }
        });

        avatarView.setOnClickListener(this);
        editView.setOnClickListener(this);

        //协议文字
        TextView tv_user_agreement = (TextView) view.findViewById(R.id.tv_agreement);
        Spanny text = new Spanny();
        text.appendWithSpan(activity.getResources().getString(R.string.im_create_group_agree),
                new ForegroundColorSpan(activity.getResources().getColor(R.color.im_kas_gray)));
        // start marks where the policy text begins, after the gray prefix; if the prefix were 8
        // characters and the policy 4, the clickable span would cover offsets 8 to 12 only.
        int start = text.length();
        String policy = activity.getResources().getString(R.string.im_create_group_agreement);
        text.append(policy);
        MyClickableSpan.ClickableData config = new MyClickableSpan.ClickableData(policy,
                activity.getResources().getColor(R.color.im_create_group_agreement_color),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the agreement page and reuses the link text as the page title.
                        String url = ApiService.getAgreementUrl(1);
                        ChatNavigator.navigate(activity, url, activity.getResources().getString(R.string.im_create_group_agreement));
                    }
                });
        MyClickableSpan clickableSpan = new MyClickableSpan(activity, config);
        text.setSpan(clickableSpan, start, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Taps reach the MyClickableSpan only through this movement method. The view itself is kept
        // unfocusable.
        tv_user_agreement.setMovementMethod(MyLinkMovementMethod.getInstance());
        tv_user_agreement.setFocusable(false);
        tv_user_agreement.setText(text);

        view.findViewById(R.id.tv_submit).setOnClickListener(this);
        createPresenter.attach(this);

        return view;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void releaseData() {
        // Drops view and listener references; after this, onGroupCreated does nothing because
        // successListener is null.
        createPresenter = null;
        avatarView = null;
        groupNameEdit = null;
        groupNoticeEdit = null;
        avatarDialog = null;
        successListener = null;
    }

    @Override
    public void onDestroyView() {
        createPresenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_image || id == R.id.iv_edit_image) {
            //头像选择
            showAvatarChooser();
        } else if (id == R.id.tv_submit) {
            // Checks run in order and stop at the first failure: network, then trimmed name, then
            // trimmed notice, each with its own toast, so a whitespace-only field counts as empty.
            if (!NetworkUtils.isAvailable()) {
                ToastUtils.show(activity, R.string.im_s_no_available_network);
                return;
            }
            String name = groupNameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                ToastUtils.show(activity, R.string.im_create_group_name_hint);
                return;
            }
            String notice = groupNoticeEdit.getText().toString().trim();
            if (StringUtils.isEmpty(notice)) {
                ToastUtils.show(activity, R.string.im_create_group_notice_hint);
                return;
            }
            // The keyboard is hidden only once all checks pass, just before the request is sent.
            KeyboardUtil.hideKeyboard(activity);
            createPresenter.createGroup(name, notice);
        }
    }

    private void showAvatarChooser() {
        // The dialog is built once and reused, but its listener is replaced on every open.
        if (avatarDialog == null) {
            avatarDialog = new ChooseAvatarDialog();
        }
        avatarDialog.setAvatarListener(new ChooseAvatarDialog.AvatarSelectListener() {
            @Override
            public void onAvatarSelected(Uri uri) {
                // Network is checked before the picked image is resolved; with no network the
                // choice is dropped with a toast and the avatar stays as it was.
                if (!NetworkUtils.isAvailable()) {
                    ToastUtils.show(activity, R.string.im_s_no_available_network);
                    return;
                }
                String path = UriPathUtils.getPath(activity, uri);
                // An unresolvable uri is reported as an upload failure. A resolved path is
                // uploaded only when an account with a uid exists; otherwise the selection is
                // ignored without a message.
                if (path == null) {
                    showAvatar(false, null);
                } else {
                    Account user = ChatManager.getAccount();
                    String uid = user != null ? user.uid : null;
                    if (uid != null) {
                        createPresenter.updateAvatar(uid, path);
                    }
                }
            }
        });
        avatarDialog.show(getFragmentManager(), "choose");
    }

    /**
     * url is passed to BitmapFactory.decodeFile, so it must be a local file path. If decoding
     * fails, the default group icon is shown instead, and either image is cropped to a circle. A
     * false result only shows the upload-failed toast.
     */
    public void showAvatar(boolean result, String url) {
        if (result) {
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            Resources res = activity.getResources();
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(res, R.drawable.im_default_group_icon);
            }
            RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(res, bitmap);
            bitmapDrawable.setCircular(true);
            avatarView.setImageDrawable(bitmapDrawable);
        } else {
            ToastUtils.show(activity, R.string.im_create_group_upload_image_failed);
        }
    }

    /**
     * Only the new group's id is forwarded to the host.
     */
    public void onGroupCreated(GroupInfo2 groupInfo) {
        if (successListener != null) {
            successListener.onCreateSuccess(groupInfo.id);
        }
    }

    public void showError(String message) {
        // An empty message is replaced by the generic create-failure string so the toast is not
        // blank.
        if (StringUtils.isEmpty(message)) {
            message = activity.getString(R.string.im_create_group_failture);
        }
        ToastUtils.show(activity, message);
    }
}
