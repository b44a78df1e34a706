package com.jalvebex.miroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.ui.Activity_Settings;
import com.jalvebex.miroro.ui.View_UserLogin;
import com.jalvebex.miroro.view.activity.login.RegistActivity;
import com.jalvebex.miroro.view.activity.login.UserLoginActivity;
import com.jalvebex.miroro.widget.circlefloatingactionmenu.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.miroro.im.client.ImClientExecutor;

/** The app's start, phone login, social sign-in and log out: MiroRoTVApp and its screens against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MiroRoTVStartTest extends AppTestBase {

    /** The guide's last page starts the app: logged out, the login page; phone and password lead to the four tabs. */
    @Test
    public void guideOpensTheLoginPageAndPhoneLoginShowsTheTabs() throws Exception {
        PrefsManager.getInstance().setGuideVersion(RuntimeEnvironment.getApplication(), 0); // a first start
        MiroRoTV activity = Robolectric.buildActivity(MiroRoTV.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.guidePages) != null);
        ViewPager guide = (ViewPager) activity.findViewById(R.id.guidePages);
        guide.setCurrentItem(2);
        idle();
        View start = null;
        for (int i = 0; i < guide.getChildCount(); i++) {
            View button = guide.getChildAt(i).findViewById(R.id.btn_start);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        assertNotNull("no start button on the guide's last page", start);
        start.performClick();
        assertTrue("login page expected", waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof View_UserLogin));

        ((EditText) activity.findViewById(R.id.user_name)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.password)).setText("123456");
        activity.findViewById(R.id.login_button).performClick();
        assertTrue("the main tabs did not show after login", waitFor(() -> activity.findViewById(R.id.vp_main) != null));
        // the profile knows the user's gender from the login reply
        assertEquals("female", LoginManager.getInstance().getUserInfo().gender);
        activity.finish();
    }

    /** A logged-in start shows the tabs and opens nothing by itself: the splash ad's room opens only on a tap. The first-run tip's picture shows clear of the centre button it points at. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void loggedInStartOpensNoRoom() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MiroRoTV main = startMain();
        assertNotNull(main.findViewById(R.id.vp_main));
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        View tip = main.findViewById(R.id.iv_notify_home_tool_bar);
        Rect tipBounds = new Rect(), button = new Rect();
        assertTrue("no first-run tip", tip != null && tip.getGlobalVisibleRect(tipBounds));
        find(main.getWindow().getDecorView(), FloatingActionButton.class).getGlobalVisibleRect(button);
        assertFalse("the tip's picture " + tipBounds + " lies under the centre button " + button, Rect.intersects(tipBounds, button));
    }

    /** The start's login page reads on its background, its empty form's 登录 in the disabled look; an unknown phone is asked to sign up (code 1100), and the dialog leads to registering. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void unknownPhoneIsAskedToRegister() throws Exception {
        MiroRoTV main = startMain();
        int page = ((ColorDrawable) main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().getBackground()).getColor();
        TextView agreement = main.findViewById(R.id.tv_agreement);
        for (ForegroundColorSpan span : ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ForegroundColorSpan.class)) {
            assertTrue("the agreement line unreadable", contrast(span.getForegroundColor(), page) >= 4.5);
        }
        for (int id : new int[]{R.id.right_text, R.id.tv_findpassword, R.id.tv_login_logo, R.id.qq_icon, R.id.user_name}) {
            TextView text = main.findViewById(id);
            assertTrue(text.getText() + " unreadable", contrast(text.getCurrentTextColor(), page) >= 4.5);
        }
        assertTrue("the phone hint unreadable", contrast(((TextView) main.findViewById(R.id.user_name)).getCurrentHintTextColor(), page) >= 3);
        assertEquals("登录 looks enabled", main.getColor(R.color.transparent_60_white), ((TextView) main.findViewById(R.id.login_button)).getCurrentTextColor());
        ((EditText) main.findViewById(R.id.user_name)).setText("13912345678");
        ((EditText) main.findViewById(R.id.password)).setText("123456");
        main.findViewById(R.id.login_button).performClick();
        String text = main.getString(R.string.phone_num_noregist);
        assertTrue("no sign-up dialog", waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    /** Social sign-in from the start's login page through the stand-ins: WeChat isn't installed, QQ and Weibo answer cancelled; the login page stays, logged out. */
    @Test
    public void cancelledSocialSignInKeepsTheLoginPage() throws Exception {
        MiroRoTV activity = startMain();
        activity.findViewById(R.id.wechat_icon).performClick();
        assertEquals(activity.getString(R.string.download_wechat_first), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.qq_icon).performClick();
        activity.findViewById(R.id.sina_icon).performClick();
        idle();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof View_UserLogin);
    }

    /** The mine tab's settings row opens the settings, whose last row, shown while logged in, logs out at the server and closes them; the 关注 tab turns to its logged-out prompt; the next user's login on the login page it opens chats as that user, and the 关注 tab's 动态 shows his followees' posts. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void settingsLogOutRowLogsOut() throws Exception {
        startIm();
        as("13800000002", "api/subscribe/toggle.htm", "uid=1012"); // Bob follows Carol
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        call("api/subscribe/toggle.htm", "uid", "1008"); // Alice follows Bob
        assertTrue("IM not connected", waitFor(() -> imUser() == 1004));
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        touch(followDynamicsTab(main), "动态");
        View feed = main.findViewById(R.id.dynamics_recycler_view);
        assertTrue("Alice's followees' posts not shown", waitFor(() -> findText(feed, "Hello from Bob") != null));
        Activity_Settings settings = openSettings(main).get();
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        int last = list.getAdapter().getCount() - 1;
        TextView row = (TextView) list.getAdapter().getView(last, null, list);
        assertTrue("退出登录 unreadable", contrast(row.getCurrentTextColor(), ((ColorDrawable) row.getBackground()).getColor()) >= 4.5);
        list.performItemClick(row, last, last);
        assertTrue("still logged in", waitFor(() -> !LoginManager.getInstance().isLoggedIn()));
        assertTrue(settings.isFinishing());
        TextView title = main.findViewById(R.id.tv_follow_title);
        assertTrue("the 关注 tab keeps Alice's follows after her logout", waitFor(() -> main.findViewById(R.id.ll_logout).isShown() && !feed.isShown() && title.isShown()));
        assertEquals(main.getString(R.string.followee_title), title.getText().toString());
        UserLoginActivity page = next(settings, UserLoginActivity.class);
        ((EditText) page.findViewById(R.id.user_name)).setText("13800000002");
        ((EditText) page.findViewById(R.id.password)).setText("123456");
        page.findViewById(R.id.login_button).performClick();
        assertTrue("Bob's chats still go through Alice's IM link", waitFor(() -> imUser() == 1008));
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        touch(followDynamicsTab(main), "动态");
        assertTrue("Bob's followees' posts not shown", waitFor(() -> findText(feed, "Hello from Carol") != null));
        assertNull("Alice's followees' posts shown to Bob", findText(feed, "Hello from Bob"));
    }

    /** Each cache cleaning the app asks for empties the cache folder, not only the first. */
    @Test
    public void everyCacheCleaningEmptiesTheCache() throws Exception {
        MiroRoTVApp app = (MiroRoTVApp) KasConfigManager.application;
        for (int i = 0; i < 2; i++) {
            java.io.File cached = new java.io.File(app.getCacheDir(), "cached" + i);
            assertTrue(cached.createNewFile());
            app.cleanCache();
            assertTrue("cleaning " + (i + 1) + " left the cache", waitFor(() -> !cached.exists()));
        }
    }

    /** MiroRoTV destroyed without finishing (a configuration change) lets go of its network and recorder receivers. */
    @Test
    public void destroyedMainUnregistersItsReceivers() throws Exception {
        PrefsManager.getInstance().setGuideVersion(RuntimeEnvironment.getApplication(), 2);
        ActivityController<MiroRoTV> main = Robolectric.buildActivity(MiroRoTV.class).setup();
        Intent recorder = new Intent("com.jalvebex.miroro.recordermsg");
        assertTrue(waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(recorder).isEmpty()));
        main.pause().stop().destroy();
        assertTrue("receivers left registered", shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(recorder).isEmpty());
    }

    /** A second MiroRoTV, started while the main one lives, finishes at once and leaves the user logged in. */
    @Test
    public void secondMainKeepsTheLoggedInApp() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        startMain();
        Robolectric.buildActivity(MiroRoTV.class).create().destroy();
        assertTrue("the second start logged the user out", LoginManager.getInstance().isLoggedIn());
    }

    /** The 关注 tab's 动态 tab, once laid out. */
    private static View followDynamicsTab(MiroRoTV main) throws InterruptedException {
        View tab = ((android.view.ViewGroup) ((tv.miroro.zues.widget.psts.PagerSlidingTabStrip) ((View) main.findViewById(R.id.im_to_attention).getParent()).findViewById(R.id.tabs)).getTabView(1)).getChildAt(0);
        waitFor(() -> tab.isShown() && tab.getWidth() > 0);
        return tab;
    }

    /** The user the IM server holds the app's IM link for (0: none). */
    private long imUser() {
        try {
            java.lang.reflect.Field online = server.im.getClass().getDeclaredField("online"), id = Class.forName("server.ImServer$Client").getDeclaredField("id");
            online.setAccessible(true);
            id.setAccessible(true);
            for (java.util.Map.Entry<?, ?> e : new java.util.HashMap<>((java.util.Map<?, ?>) online.get(server.im)).entrySet()) {
                for (Object c : new java.util.ArrayList<>((java.util.List<?>) e.getValue())) {
                    if (!ImClientExecutor.getImClientId().isEmpty() && ImClientExecutor.getImClientId().equals(id.get(c))) {
                        return (Long) e.getKey();
                    }
                }
            }
            return 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }

    /** The settings page as the mine tab's settings row opens it. */
    public static org.robolectric.android.controller.ActivityController<Activity_Settings> openSettings(MiroRoTV main) throws InterruptedException {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.rl_my_setting) != null);
        main.findViewById(R.id.rl_my_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Settings.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_Settings.class, next).setup();
    }
}
