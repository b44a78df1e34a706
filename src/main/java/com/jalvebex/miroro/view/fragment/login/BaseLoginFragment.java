package com.jalvebex.miroro.view.fragment.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.event.bus.message.LoginResultEvent;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.login.SnsAuthManager;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;

/**
 * Base of the login pages: the back and visitor buttons and the social sign-in icons
 * (Weibo, WeChat, QQ). A page waiting for a login ignores further clicks.
 */
public abstract class BaseLoginFragment extends BaseFragment implements View.OnClickListener {
    /** Whether the back icon may leave the page. */
    protected boolean canGoBack;
    /** Set while a login request runs. */
    protected boolean waitingLogin;
    protected boolean loggingIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** A login finished; result 0 is success. */
    public void onMessageEvent(LoginResultEvent event) {
        if (!isViewDestroyed()) {
            waitingLogin = false;
            loggingIn = false;
            showLoading(false);
        }
    }

    /** The back key: true when the page handled it. */
    public boolean handleBackPressed() {
        if (waitingLogin) {
            return true;
        }
        if (!canGoBack && getActivity() instanceof MiroRoTV) {
            return false;
        }
        goBack();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (waitingLogin || loggingIn) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.back_icon) {
            if (canGoBack) {
                goBack();
            }
        } else if (id == R.id.visitor_button) {
            // A visitor browses the main screen without an account.
            if (activity instanceof MiroRoTV) {
                ((MiroRoTV) activity).startApp(-3);
            } else {
                activity.finish();
            }
        } else if (id == R.id.sina_icon) {
            SnsAuthManager.getInstance().loginWithWeibo(activity);
        } else if (id == R.id.wechat_icon) {
            SnsAuthManager.getInstance().loginWithWechat(activity);
        } else if (id == R.id.qq_icon) {
            waitingLogin = true;
            showLoading(true);
            SnsAuthManager.getInstance().loginWithShareSdk(activity, QQ.NAME, new QqListener());
        }
    }

    /** QQ authorization: the token is stored and the app logs in with it. */
    private class QqListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            String[] auth = {platform.getDb().getUserId(), platform.getDb().getToken(),
                    String.valueOf(platform.getDb().getExpiresIn())};
            PrefsManager.getInstance().saveQqAuth(auth, null);
            LoginManager.getInstance().loginWithType(false, getActivity(), 2, "");
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            onCancel(platform, action);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            waitingLogin = false;
            if (!isViewDestroyed()) {
                showLoading(false);
            }
        }
    }
}
