package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTVStartTest;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.activity.SingleFragmentWithTitleActivity;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The settings page, opened from the mine tab's settings row. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest extends AppTestBase {

    private org.robolectric.android.controller.ActivityController<Activity_Settings> open(String account) throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), account);
        return MiroRoTVStartTest.openSettings(startMain());
    }

    private static void clickRow(Activity_Settings settings, int title) {
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.tv_text);
            if (text != null && settings.getString(title).equals(text.getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + settings.getString(title));
    }

    /**
     * The rows can be read (each title has its line's height, below its spacer); the hardware and
     * WiFi-only toggles and the chosen quality are kept past a restart; 退出登录 is a row of its own height.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void rowsReadAndChoicesAreKept() throws Exception {
        boolean hardware = PrefsManager.getInstance().openHardware;
        boolean wifiOnly = PrefsManager.getInstance().onlyWifi;
        boolean autoPlay = PrefsManager.getInstance().autoPlaySwitch;
        org.robolectric.android.controller.ActivityController<Activity_Settings> controller = open("13800000001");
        Activity_Settings settings = controller.get();
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        ServerRule.shown(settings, R.id.tv_text);
        assertTrue("no title", findText(settings.getWindow().getDecorView(), settings.getString(R.string.str_settings_title)) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_text);
            if (title != null) {
                assertTrue(title.getText() + " is cut", title.getHeight() >= title.getLineHeight());
                assertTrue(title.getText() + " overlaps its spacer", title.getTop() >= list.getChildAt(i).findViewById(R.id.rl_top).getBottom());
                View arrow = list.getChildAt(i).findViewById(R.id.iv_arrow);
                assertTrue(title.getText() + "'s arrow draws nothing", !arrow.isShown() || arrow.getWidth() > 0);
                assertTrue(title.getText() + "'s value can't be read", contrast(((TextView) arrow).getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5); // 高清 on the row's white
            }
        }
        clickRow(settings, R.string.str_setting_hardware);
        clickRow(settings, R.string.str_setting_wlan);
        clickRow(settings, R.string.str_setting_qingxidu);
        Dialog quality = ShadowDialog.getLatestDialog();
        assertTrue(quality.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog lays out
        touch(quality.findViewById(R.id.cb_shd), settings.getString(R.string.definition_shd)); // the last row, cut by taller rows
        list.setSelection(list.getCount() - 1); // the list's end: 退出登录
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View logout = findText(list, settings.getString(R.string.settings_logout));
        assertTrue("退出登录 is a thin strip", logout.getHeight() >= 48 * logout.getResources().getDisplayMetrics().density);
        settings.finish();
        controller.pause();

        PrefsManager.getInstance().release(); // the next start reads the preferences file
        assertEquals(!hardware, PrefsManager.getInstance().openHardware);
        assertEquals(!wifiOnly, PrefsManager.getInstance().onlyWifi);
        assertEquals("chaoqing", PrefsManager.getInstance().getChooseSource());
    }

    /** The live-notice row lists the followed anchors beside the global switch; an anchor's switch is kept by the server. */
    @Test
    public void liveNoticeSwitchOfAnAnchorIsKept() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        boolean[] followed = {false};
        ApiClient.getInstance().subscribe(new ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(String body, JSONObject json) {
                followed[0] = json.optInt("code") == 0;
            }

            public void onFailure(int errCode, String errMsg) {
            }
        }, null, "1008", ""); // Bob
        assertTrue(waitFor(() -> followed[0]));
        Activity_Settings settings = MiroRoTVStartTest.openSettings(startMain()).get();
        clickRow(settings, R.string.str_settings_subnotify);
        Intent next = shadowOf(settings).getNextStartedActivity();
        SingleFragmentWithTitleActivity page = Robolectric.buildActivity(SingleFragmentWithTitleActivity.class, next).setup().get();
        assertTrue("Bob not listed", ServerRule.shown(page, R.id.tv_top).get(0).startsWith("Bob"));

        View global = page.findViewById(R.id.rl_item).findViewById(R.id.btn_toggle);
        assertTrue("the global switch takes the screen", global.getWidth() < 1080 / 4 && global.getHeight() < 200);
        View row = page.findViewById(R.id.tv_top);
        assertTrue(row.getHeight() > 0);
        TextView room = ((View) row.getParent()).findViewById(R.id.tv_bottom);
        assertTrue("his room number can't be read", contrast(room.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        ToggleButton bobs = (ToggleButton) ((View) row.getParent()).findViewById(R.id.btn_toggle);
        assertTrue(bobs.isToggleOn());
        bobs.performClick();
        assertTrue("the server kept the switch", waitFor(() -> {
            try {
                return !call("api/subscribe/list.htm").getJSONObject("data").getJSONArray("items").getJSONObject(0).getBoolean("push");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** The feedback row's page (with its hints and readable submit button) sends the text to the server; the about row opens its H5 page with the app's version. */
    @Test
    public void feedbackIsSentAndAboutPageOpens() throws Exception {
        Activity_Settings settings = open("13800000002").get();
        clickRow(settings, R.string.str_setting_suggest);
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity_FeedBack feedback = Robolectric.buildActivity(Activity_FeedBack_.class, next).setup().get();
        EditText content = (EditText) feedback.findViewById(R.id.et_feed_back_content);
        assertFalse(content.getHint().toString().isEmpty());
        assertFalse(((EditText) feedback.findViewById(R.id.et_feed_back_contact)).getHint().toString().isEmpty());
        TextView submit = (TextView) feedback.findViewById(R.id.tv_commit_button);
        assertEquals(feedback.getString(R.string.submit), submit.getText().toString());
        assertTrue("提交 can't be read", contrast(submit.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) submit.getBackground()).getColor()) >= 4.5);
        content.setText("The player stutters");
        ((TextView) feedback.findViewById(R.id.et_feed_back_contact)).setText("alice@example.org");
        submit.performClick();
        assertTrue(waitFor(feedback::isFinishing));
        assertEquals(feedback.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());

        clickRow(settings, R.string.str_setting_about);
        next = shadowOf(settings).getNextStartedActivity();
        Activity_H5 about = Robolectric.buildActivity(Activity_H5.class, next).setup().get();
        waitForText(about, settings.getString(R.string.str_setting_about));
        WebView web = (WebView) findWebView(about.getWindow().getDecorView());
        assertNotNull(web);
        assertEquals(ApiClient.baseUrl + "m/about.htm?version=1.0.0", shadowOf(web).getLastLoadedUrl());
    }

    /** The settings fragment (nothing in the app opens it): the switch rows keep their choices; "account and security" opens the password page. */
    @Test
    public void settingFragmentSwitchIsKeptAndAccountSafeOpens() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        boolean wifiOnly = PrefsManager.getInstance().onlyWifi;
        boolean autoPlay = PrefsManager.getInstance().autoPlaySwitch;
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SingleFragmentWithTitleActivity.class)
                .putExtra("type", SingleFragmentWithTitleActivity.TYPE_SETTINGS);
        SingleFragmentWithTitleActivity page = Robolectric.buildActivity(SingleFragmentWithTitleActivity.class, intent).setup().get();
        ServerRule.shown(page, R.id.tv_setting_title);
        settingRow(page, R.string.str_setting_wlan).performClick();
        settingRow(page, R.string.str_setting_autoplay).performClick();
        PrefsManager.getInstance().release();
        assertEquals(!wifiOnly, PrefsManager.getInstance().onlyWifi);
        assertEquals(!autoPlay, PrefsManager.getInstance().autoPlaySwitch);

        settingRow(page, R.string.str_setting_account_safe).performClick();
        SingleFragmentWithTitleActivity safe = Robolectric.buildActivity(SingleFragmentWithTitleActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        waitForText(safe, safe.getString(R.string.str_setting_account_safe));
        assertNotNull("no password page", safe.findViewById(R.id.et_newPwd));
    }

    private static View settingRow(Activity page, int title) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_setting_title);
            if (text != null && page.getString(title).contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + page.getString(title));
    }

    private static View findWebView(View v) {
        if (v instanceof WebView || !(v instanceof ViewGroup)) {
            return v instanceof WebView ? v : null;
        }
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findWebView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
