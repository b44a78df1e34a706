/*
 * Hosts the login screen: on creation it places a fresh LoginFragment into the shared container
 * layout, and Back exits the whole app through AppManager instead of just closing this screen.
 */
package tv.miroro.record.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import tv.miroro.record.R;
import tv.miroro.record.ui.base.AppManager;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.LogUtils;

public class LoginActitity extends BaseAppCompatActivity {

    private LoginFragment loginFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        loginFragment = new LoginFragment();
        ft.replace(R.id.container, loginFragment);
        // Commits even if state was already saved, so adding the fragment does not throw at that
        // point.
        ft.commitAllowingStateLoss();

        LogUtils.debug("", " task is " + getTaskId());
    }

    @Override
    public void onBackPressed() {
        AppManager.getInstance().exitApp((Context) this);
    }

}
