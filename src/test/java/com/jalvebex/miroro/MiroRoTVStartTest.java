package com.jalvebex.miroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import android.widget.ListView;

import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.ui.Activity_Settings;
import com.jalvebex.miroro.ui.View_UserLogin;
import com.jalvebex.miroro.view.activity.login.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** The app's start (J1), phone login (J2), social sign-in (J4) and log out (J5): MiroRoTVApp and its screens against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MiroRoTVStartTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        ApiClient.baseUrl = "http://127.0.0.1:" + server.start(0) + "/";
        ApiClient.release();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The guide's last page starts the app: logged out, the login page; phone and password lead to the four tabs. */
    @Test
    public void guideOpensTheLoginPageAndPhoneLoginShowsTheTabs() throws Exception {
        MiroRoTV activity = Robolectric.buildActivity(MiroRoTV.class).setup().get();
        idle(50);
        ViewPager guide = (ViewPager) activity.findViewById(R.id.guidePages);
        guide.setCurrentItem(2);
        idle(20);
        View start = null;
        for (int i = 0; i < guide.getChildCount(); i++) {
            View button = guide.getChildAt(i).findViewById(R.id.btn_start);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        assertNotNull("no start button on the guide's last page", start);
        start.performClick();
        idle(50);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue("login page expected, got " + page, page instanceof View_UserLogin);

        ((EditText) activity.findViewById(R.id.user_name)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.password)).setText("123456");
        activity.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 100 && activity.findViewById(R.id.vp_main) == null; i++) {
            idle(5);
        }
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.vp_main);
        assertNotNull("the main tabs did not show after login", tabs);
    }

    /** J4: social sign-in through the stand-ins: WeChat isn't installed, QQ and Weibo answer cancelled; the login page stays, logged out. */
    @Test
    public void cancelledSocialSignInKeepsTheLoginPage() throws Exception {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        idle(20);
        activity.findViewById(R.id.wechat_icon).performClick();
        assertEquals(activity.getString(R.string.download_wechat_first), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.qq_icon).performClick();
        activity.findViewById(R.id.sina_icon).performClick();
        idle(20);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    /** J5: the settings' last row, shown while logged in, logs out at the server and closes settings. */
    @Test
    public void settingsLogOutRowLogsOut() throws Exception {
        Activity_Settings first = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        LoginManager.getInstance().loginWithCredentials("13800000001", "123456", first, null);
        for (int i = 0; i < 100 && !LoginManager.getInstance().isLoggedIn(); i++) {
            idle(5);
        }
        assertTrue("login failed", LoginManager.getInstance().isLoggedIn());

        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        for (int i = 0; i < 100 && LoginManager.getInstance().isLoggedIn(); i++) {
            idle(5);
        }
        assertFalse("still logged in", LoginManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
    }
}
