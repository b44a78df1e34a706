/*
 * Presents a login screen that offers Sina, WeChat, QQ and mobile sign-in icons plus a tappable
 * agreement link, and consumes every touch that reaches its root view. An optional JSON string
 * travels from newInstance through the arguments bundle into jsonStr in onCreate. createView wires
 * the icons and stores the views that initData later fills, so initData relies on createView
 * having run first. QQ login is handled here: its listener saves the returned open id, token and
 * expiry into the stored SNS account and then starts a type 2 login through LoginManager. Sina and
 * WeChat are handed to ThirdPartyLoginManager, and the mobile icon posts a bus event with code 64.
 */
package com.jalvebex.miroro.view.fragment.regist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.login.ThirdPartyLoginManager;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.utils.AccountPreferences;
import com.jalvebex.miroro.router.ActivityRouter;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.HashMap;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;

/**
 * 强制登陆
 *
 */

public class ForcedLoginFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * True from the moment a QQ request is sent until one of its callbacks clears it; while it is
     * set, Sina, WeChat and further QQ taps do nothing.
     */
    private boolean waitingQQLogin = false;
    private TextView agreementView;
    private FrescoThumbnailView backgroundView;
    /**
     * Filled from the "json_str" argument in onCreate; it stays null when no non-empty string was
     * supplied.
     */
    private String jsonStr = null;

    /**
     * Arguments are attached only for a non-empty string, so a null or empty jsonStr gives a
     * fragment with no arguments bundle, which onCreate handles by leaving jsonStr null.
     */
    public static ForcedLoginFragment newInstance(String jsonStr) {
        ForcedLoginFragment fragment = new ForcedLoginFragment();
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(jsonStr)) {
            bundle.putString("json_str", jsonStr);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            jsonStr = bundle.getString("json_str");
        }
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forced_login, container, false);
        backgroundView = (FrescoThumbnailView) root.findViewById(R.id.iv_background);
        agreementView = (TextView) root.findViewById(R.id.tv_agreement);
        root.findViewById(R.id.iv_sina).setOnClickListener(this);
        root.findViewById(R.id.iv_wechat).setOnClickListener(this);
        root.findViewById(R.id.iv_qq).setOnClickListener(this);
        root.findViewById(R.id.iv_mobile).setOnClickListener(this);
        root.setOnTouchListener(this);
        return root;
    }

    @Override
    protected void initData() {
        //协议
        Spanny spannableStringBuilder = new Spanny();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color
                .kas_gray));
        spannableStringBuilder.appendSpan(context.getString(R.string.login_agree), colorSpan);
        // len marks where the agreement text starts, right after the gray prefix, so the clickable
        // span set below covers only the agreement text; with a 4-character prefix and an
        // 8-character agreement, the span runs from index 4 to 12.
        int len = spannableStringBuilder.length();
        String agreementText = context.getResources().getString(R.string.create_group_agreement);
        spannableStringBuilder.append(agreementText);
        MyClickableSpan.ClickableData info = new MyClickableSpan.ClickableData(agreementText, context.getResources().getColor(R.color
                .create_group_agreement_color),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page address comes from RequestManager with code 14 and opens under
                        // the agreement string as its title.
                        String url = RequestManager.getWebUrl(14);
                        ActivityRouter.openWebPage(context, url, context.getResources().getString(R.string.create_group_agreement));
                    }
                });
        MyClickableSpan clirkSpan = new MyClickableSpan(context, info);
        clirkSpan.setHighlight(true);
        spannableStringBuilder.setSpan(clirkSpan, len, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The link movement method is what lets the clickable span receive taps; setMovementMethod
        // also makes the TextView focusable, so focus is turned off again on the next line.
        agreementView.setMovementMethod(MyLinkMovementMethod.getInstance());
        agreementView.setFocusable(false);
        agreementView.setText(spannableStringBuilder);
        // Paired with the unregister in onDestroy, so the fragment stays on the bus for as long as
        // it exists.
        RxBusHelper.register(this);
    }

    @Override
    public void onClick(View v) {
        // Sina and WeChat check the network first and toast when it is missing; with network
        // present but a QQ login pending, the tap is ignored without feedback. The mobile icon
        // posts event 64 with no payload and skips the network check.
        switch (v.getId()) {
            case R.id.iv_sina:
                if (DeviceUtils.isNetworkAvailable()) {
                    if (!waitingQQLogin) {
                        ThirdPartyLoginManager.getInstance().loginSina(context);
                    }
                } else {
                    ToastUtils.show(context, R.string.s_no_wifi);
                }
                break;
            case R.id.iv_wechat:
                if (DeviceUtils.isNetworkAvailable()) {
                    if (!waitingQQLogin) {
                        ThirdPartyLoginManager.getInstance().loginWechat(context);
                    }
                } else {
                    ToastUtils.show(context, R.string.s_no_wifi);
                }
                break;
            case R.id.iv_qq:
                loginByQQ();
                break;
            case R.id.iv_mobile:
                RxBusHelper.post(new MessageEvent(64, null));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        RxBusHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * 通过qq登录
     */
    private void loginByQQ() {
        // A repeated tap while a QQ request is pending is logged and dropped, so at most one QQ
        // request is in flight.
        if (waitingQQLogin) {
            Logger.error(tag, "mbWaitingQQLogin");
            return;
        }
        if (DeviceUtils.isNetworkAvailable()) {
            // The flag is set before the request starts, so a quick second tap is already rejected
            // by the check above.
            waitingQQLogin = true;
            ThirdPartyLoginManager.getInstance().login(context, QQ.NAME, new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    // Callbacks can arrive after the fragment has gone away; when
                    // isFragmentInvalid reports true, handling stops before context is used.
                    if (isFragmentInvalid()) {
                        return;
                    }
                    Logger.error(tag, "qq login fail, ERROR_RET = " + throwable.getMessage() + " ");
                    waitingQQLogin = false;
                    showLoginError(false, context.getString(R.string.STR_UPDATE_SNSFAIL));
                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (isFragmentInvalid()) {
                        return;
                    }
                    waitingQQLogin = false;
                    Logger.info(tag, "qq login" + "onComplete, " + platform.getDb().getExpiresIn() + " , "
                            + platform.getDb().getUserId());

                    String openId = null;
                    String token = null;
                    String expire = null;
                    if (hashMap != null) {
                        Logger.error(tag, "qq arg0 != null");
                        // Only a ret of 0 reads the token, expiry and user id from the platform
                        // database; any other value leaves all three null, which leads to the
                        // failure toast below.
                        int ret = (Integer) hashMap.get("ret");
                        if (ret == 0) {
                            token = platform.getDb().getToken();
                            expire = String.valueOf(platform.getDb().getExpiresIn());
                            openId = platform.getDb().getUserId();
                            Logger.error(tag, "expires_in=" + expire + " open_id=" + openId);
                        } else {
                            Logger.error(tag, "ret =" + ret);
                        }

                        // A missing open id or token, or an empty expiry, shows the SNS failure
                        // message and skips the account update.
                        if (openId == null || token == null || StringUtils.isEmpty(expire)) {
                            showLoginError(false, context.getString(R.string.STR_UPDATE_SNSFAIL));
                            return;
                        }

                        // The first three slots of the stored SNS account are overwritten in the
                        // order open id, token, expiry before the array is saved and the type 2
                        // login is started.
                        String[] sns = AccountPreferences.getInstance().getSnsAccount();
                        sns[0] = openId;
                        sns[1] = token;
                        sns[2] = expire;

                        AccountPreferences.getInstance().setSnsAccount(sns, null);
                        LoginManager.getInstance().loginWithType(true, context, 2, null);
                    } else {
                        // A null result map shows the default failure message, because
                        // showLoginError falls back when errMsg is null.
                        showLoginError(false, null);
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    // Cancelling clears the flag so the other logins work again, and shows the
                    // default failure message.
                    waitingQQLogin = false;
                    showLoginError(false, null);
                }
            });
        } else {
            ToastUtils.show(context, R.string.s_no_wifi);
        }
    }

    /**
     * A message is shown only when fromPush is false, and every caller here passes false; a null
     * or empty errMsg falls back to the um_fail_login string.
     */
    private void showLoginError(boolean fromPush, String errMsg) {
        if (!fromPush) {
            String userMessage = errMsg;
            if (StringUtils.isEmpty(userMessage)) {
                userMessage = context.getString(R.string.um_fail_login);
            }
            ToastUtils.show(context, userMessage);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch on the root view as handled.
        return true;
    }
}
