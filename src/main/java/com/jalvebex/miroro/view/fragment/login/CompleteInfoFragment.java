/*
 * Collects a nickname, a gender and an optional avatar to finish either a phone registration or a
 * social-login profile, then sends them in one register request. The "type" argument picks the
 * flow, and with it which host activity supplies the account data; the casts in createView and in
 * the back handler expect the matching activity. Choosing an avatar opens a dialog, uploads the
 * file and keeps the returned key in avatarKey, which submit sends along (null if no upload
 * succeeded). A successful reply is handed to LoginManager, and then the host activity finishes.
 */
package com.jalvebex.miroro.view.fragment.login;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.toolkit.upload.FileUploader;
import com.jalvebex.miroro.view.activity.login.RegistActivity;
import com.jalvebex.miroro.view.activity.login.SnsVertifyActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.ui.dialog.ChooseAvatarDialog;

import java.io.File;

import org.json.JSONObject;

import tv.miroro.zues.CryptoUtils;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class CompleteInfoFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private TextView warnText;

    private CheckBox womanCheckBox;
    private CheckBox manCheckBox;
    private FrescoThumbnailView avatarView;
    private ChooseAvatarDialog avatarDialog;

    private ImageView backIcon;
    private TextView titleText;
    private EditText userNameEdit;

    private TextView nextButton;
    /**
     * Only an initial value: submit overwrites it from the check boxes before every request, and
     * sends nothing unless one box is checked.
     */
    private String gender = "female";
    /**
     * Assigned in loadData and used as the fallback image in every loadImage call.
     */
    private int defaultAvatarRes;
    /**
     * Stays null until an avatar upload succeeds; each later successful upload replaces it.
     */
    private String avatarKey;
    private android.view.View titleBottomLine;

    /**
     * Compared with the "type" argument; a value that matches neither constant leaves account,
     * verifyCode and password null and the button text unchanged.
     */
    public static int SNS_TYPE = 0;
    private static int REGIST_TYPE = 1;

    private int type ;  // 完善资料 1 表示注册完善，0，表示三方登录完善个人信息

    private String account;
    private String verifyCode;
    private String password;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setupActivity(getActivity());
    }


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_complete_info, container, false);
        // Bundle.getInt returns 0 when the key is missing, so a fragment created without "type"
        // follows the social-login flow.
        type = getArguments().getInt("type");
        if(type == SNS_TYPE){
            // Throws ClassCastException if this flow is hosted by any other activity.
            SnsVertifyActivity activity = (SnsVertifyActivity) getActivity();
            account = activity.phnumber;
            verifyCode = activity.verifyCode;
            // A social-login profile has no password, so the empty string is what gets encrypted
            // and sent.
            password = "";
        }else if(type == REGIST_TYPE){
            RegistActivity activity = (RegistActivity) getActivity();
            account = activity.phoneNum;
            verifyCode = activity.password;
            password = activity.verifyCode;
        }
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        titleText = (TextView) view.findViewById(R.id.tittle_name);
        titleText.setText(R.string.complete_user_info);


        backIcon = (ImageView) view.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == REGIST_TYPE){
                    RegistActivity activity = (RegistActivity) getActivity();
                    activity.handleBack();
                } else  if(type == SNS_TYPE) {
                    SnsVertifyActivity activity = (SnsVertifyActivity) getActivity();
                    activity.back();
                }
            }
        });

        titleBottomLine = view.findViewById(R.id.title_bottom_line);
        titleBottomLine.setVisibility(android.view.View.GONE);

        avatarView = (FrescoThumbnailView) view.findViewById(R.id.iv_head_icon);
        nextButton = (TextView) view.findViewById(R.id.tv_next);
        // The button starts disabled and only the nickname watcher below enables it; submit still
        // checks the name again.
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
        if (type == REGIST_TYPE) {
            nextButton.setText(R.string.complete_regist);
            backIcon.setVisibility(android.view.View.VISIBLE);
        } else if (type == SNS_TYPE) {
            nextButton.setText(R.string.submit);
            backIcon.setVisibility(android.view.View.GONE);
        }


        warnText = (TextView) view.findViewById(R.id.tv_warn);

        womanCheckBox = (CheckBox) view.findViewById(R.id.checkBox_woman);
        manCheckBox = (CheckBox) view.findViewById(R.id.checkBox_man);
        userNameEdit = (EditText) view.findViewById(R.id.user_name);
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps whitespace-only names from enabling the button, e.g. "  " trims
                // to length 0 and takes the else branch.
                if (s.toString().trim().length() > 0) {
                    //可以点击
                    nextButton.setBackgroundResource(R.drawable.login_button_background_selector);
                    nextButton.setTextColor(getResources().getColor(R.color.white));

                    nextButton.setClickable(true);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getResources().getColor(R.color.transparent_60_white));
                    nextButton.setBackgroundResource(R.drawable.login_button_bg_normal);
                }
            }
        });

        nextButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                submit();
            }
        });

        avatarView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                pickAvatar();
            }
        });

        avatarView.setFadeIn(false);

        // Both boxes share this one listener, so onCheckedChanged can keep them mutually
        // exclusive.
        manCheckBox.setOnCheckedChangeListener(this);
        womanCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void loadData() {
        defaultAvatarRes = R.drawable.default_user_icons_color;
        // For social login the current user's profile prefills the avatar, name and gender.
        // Setting the name fires the watcher, so a non-blank name enables the button straight
        // away. Any gender other than "male" or "female" leaves both boxes unchecked, and submit
        // then asks for a choice.
        if (type == SNS_TYPE) {
            RoomInfo user = LoginManager.getInstance().getUser();
            avatarView.loadImage(user.owner.avatar, defaultAvatarRes);
            userNameEdit.setText(user.owner.name);
            if(user.owner.gender.equals("male")){
                manCheckBox.setChecked(true);
                womanCheckBox.setChecked(false);
            }else if(user.owner.gender.equals("female")){
                womanCheckBox.setChecked(true);
                manCheckBox.setChecked(false);
            }
        }else {
            // An empty URL makes the view show only the default avatar for a new registration.
            avatarView.loadImage("", defaultAvatarRes);
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // 判断条件
        if (userNameEdit.getText().toString().trim().length() <= 0) {
            ToastUtils.show(getActivity(), getString(R.string.input_nick_name));
            return;
        }

        // The man box is tested first; the listener keeps at most one box checked, and with
        // neither checked the request is not sent.
        if (manCheckBox.isChecked()) {
            gender = "male";
        } else if (womanCheckBox.isChecked()) {
            gender = "female";
        } else {
            // 未选择性别
            ToastUtils.showRes(getActivity(), R.string.regist_choose_gender);
            return;
        }


        //判断条件都符合
        if (!DeviceUtils.isNetworkAvailable()) {
            // The network check runs before the progress dialog opens, so this early return leaves
            // no dialog showing.
            ToastUtils.showRes(context, R.string.s_no_wifi);
            return;
        }

        KeyboardUtil.hideKeyboard(getActivity());
        final int showProgressFinal = R.string.regist_ing;
        // Both callbacks close this progress indicator, but only while the page is still alive.
        showProgressMessage(true, showProgressFinal);

        // Encrypted once into a final local so the same value is sent in the request and later
        // stored on the returned room.
        final String encryptedPassword = CryptoUtils.encrypt(password);
        ApiClient.getInstance().register(new ApiCallback() {
            @Override
            public void onStart() {

            }


            @Override
            public void onSuccess(String tag, JSONObject object) {
                // The reply can arrive after the fragment is gone; all UI work is skipped then.
                if (!CompleteInfoFragment.this.isPageDestroyed()) {
                    CompleteInfoFragment.this.showProgress(false);
                    if (object != null) {
                        CacheEntry entry = ResponseParser.parseUser(object, true);
                        RoomInfo room = (RoomInfo) entry.payload;
                        // Success needs a zero count and a parsed room; otherwise the server's tag
                        // text is shown, or the generic registration error if the tag is empty.
                        if (entry.count == 0 && room != null) {
                            // The encrypted password and the account are handed to LoginManager
                            // inside category and cover. A bound social account has no password,
                            // so it keeps its social login type for the next start.
                            room.category = encryptedPassword;
                            room.cover = account;
                            room.viewers = type == SNS_TYPE ? PrefsManager.getInstance().getLoginType() : 0;

                            LoginManager.LoginResult result = new LoginManager.LoginResult();
                            result.context = CompleteInfoFragment.this.getActivity();
                            result.user = room;

                            LoginManager.getInstance().onLoginSuccess(0, result);

                            // The host activity is closed only after LoginManager has received the
                            // result.
                            CompleteInfoFragment.this.getActivity().finish();
                        } else {
                            showMessageRes(entry.tag, R.string.regist_error);
                        }
                    } else {
                        // A null body goes through onFailure with -1 and a null tag, so the
                        // generic registration error is shown.
                        onFailure(-1, null);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String tag) {
                if (!CompleteInfoFragment.this.isPageDestroyed()) {
                    CompleteInfoFragment.this.showProgress(false);
                    showMessageRes(tag, R.string.regist_error);
                }
            }

        }, account, verifyCode, encryptedPassword, userNameEdit.getText().toString().trim(), avatarKey, gender);
    }

    /**
     * A non-empty tag is shown instead of the fallback text: tag "Name taken" shows that; tag null
     * or "" shows msg.
     */
    private void showMessage(String tag, String msg) {
        if (StringUtils.isEmpty(tag)) {
            ToastUtils.show(getActivity(), msg);
        } else {
            ToastUtils.show(getActivity(), tag);
        }
    }

    private void showMessageRes(String tag, int resID) {
        showMessage(tag, getActivity().getString(resID));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one box clears the other. The nested setChecked(false) re-enters this listener
        // with isChecked false and changes nothing further. Unchecking a box leaves both clear, so
        // submit will ask for a gender.
        switch (buttonView.getId()) {
            case R.id.checkBox_man:
                if (isChecked) {
                    womanCheckBox.setChecked(false);
                    manCheckBox.setChecked(true);
                }
                break;
            case R.id.checkBox_woman:
                if (isChecked) {
                    womanCheckBox.setChecked(true);
                    manCheckBox.setChecked(false);
                }
                break;
        }
        // Shown after any change, including an uncheck, and never hidden again here.
        warnText.setVisibility(android.view.View.VISIBLE);
    }

    private  void pickAvatar(){
    {
            // The dialog is reused until it is dismissed, and the select listener is set again on
            // each open.
            if (avatarDialog == null) {
                avatarDialog = new ChooseAvatarDialog();
            }
            avatarDialog.setOnSelectListener(new ChooseAvatarDialog.OnSelectListener() {
                @Override
                public void onImageSelected(Uri uri) {
                    uploadAvatar(uri);
                }
            });
            avatarDialog.show(getChildFragmentManager(), "choose");
        }
    }

    private void uploadAvatar(final Uri uri) {
        Log.d(logTag, "uploadAvatar: uri" + uri);
        // Path lookup can fail for some URIs; a null path or a missing file only shows a failure
        // toast and uploads nothing.
        String path = UriUtils.getPath(context, uri);
        if (path == null) {
            ToastUtils.showRes(context, R.string.update_userinfo_failed);
        } else {
            final File file = new File(path);
            if (!file.exists()) {
                ToastUtils.showRes(context, R.string.update_userinfo_failed);
            } else if (!DeviceUtils.isNetworkAvailable()) {
                ToastUtils.showRes(context, R.string.s_no_wifi);
            } else {
                // The local image is previewed before the upload ends; if the upload then fails,
                // the preview stays while avatarKey keeps its earlier value.
                avatarView.loadImage("" + uri, defaultAvatarRes);
                String token = LoginHelper.getToken();
                FileUploader fileUploader = new FileUploader();
                // Uploads with the stored login token; the tag passed to onSuccess is treated as
                // the avatar key.
                fileUploader.upload("12", token, file, new ApiCallback() {
                    @Override
                    public void onStart() {
                        if (!isPageDestroyed()) {
                            showProgress(true);
                        }
                    }


                    @Override
                    public void onSuccess(String tag, JSONObject object) {
                        if (!isPageDestroyed()) {
                            Logger.debug(logTag, "key = " + tag);
                            // A success callback without a tag is handled the same way as a failed
                            // upload.
                            if (tag != null) {
                                avatarKey = tag;
                                // 隐藏浮层
                                showProgress(false);

                                avatarView.loadImage(""+String.valueOf(uri), defaultAvatarRes);
                                dismissAvatarDialog();
                            } else {
                                // 上传失败
                                onUploadFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String tag) {
                        if (!isPageDestroyed()) {
                            // 上传失败
                            onUploadFailed();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides progress, closes the dialog and shows a toast, but leaves avatarKey as it was, so an
     * earlier successful key is still sent by submit.
     */
    private void onUploadFailed() {
        showProgress(false);
        dismissAvatarDialog();
        // 提示上传失败
        ToastUtils.showRes(context, R.string.update_userinfo_failed);
    }

    private void dismissAvatarDialog() {
        if (avatarDialog != null) {
            avatarDialog.dismiss();
            // Clearing the reference makes pickAvatar create a new dialog the next time.
            avatarDialog = null;
        }
    }

}
