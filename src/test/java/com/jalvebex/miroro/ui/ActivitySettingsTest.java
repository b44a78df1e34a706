package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** J8: the settings page (opened from the mine tab's settings row). */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest extends AppTestBase {

    private static void clickRow(Activity_Settings settings, int title) {
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.tv_text);
            if (text != null && settings.getString(title).equals(text.getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + settings.getString(title));
    }

    /** The hardware-decoding toggle is stored at once; the chosen quality is stored when the page closes. */
    @Test
    public void toggleAndQualityAreStored() throws Exception {
        boolean hardware = PrefsManager.getInstance().openHardware;
        ActivityController<Activity_Settings> controller = Robolectric.buildActivity(Activity_Settings.class).setup();
        Activity_Settings settings = controller.get();
        clickRow(settings, R.string.str_setting_hardware);

        clickRow(settings, R.string.str_setting_qingxidu);
        Dialog quality = ShadowDialog.getLatestDialog();
        assertTrue(quality.isShowing());
        quality.findViewById(R.id.cb_shd).performClick();
        settings.finish();
        controller.pause().stop().destroy();

        PrefsManager.getInstance().release();
        assertEquals(!hardware, PrefsManager.getInstance().openHardware);
        assertEquals("chaoqing", PrefsManager.getInstance().getChooseSource());
    }

    /** The feedback row's page sends the text to the server; the about row opens its H5 page with the app's version. */
    @Test
    public void feedbackIsSentAndAboutPageOpens() throws Exception {
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        clickRow(settings, R.string.str_setting_suggest);
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity_FeedBack feedback = Robolectric.buildActivity(Activity_FeedBack_.class, next).setup().get();
        ((TextView) feedback.findViewById(R.id.et_feed_back_content)).setText("The player stutters");
        ((TextView) feedback.findViewById(R.id.et_feed_back_contact)).setText("alice@example.org");
        feedback.findViewById(R.id.tv_commit_button).performClick();
        assertTrue(waitFor(feedback::isFinishing));
        assertEquals(feedback.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());

        clickRow(settings, R.string.str_setting_about);
        next = shadowOf(settings).getNextStartedActivity();
        Activity_H5 about = Robolectric.buildActivity(Activity_H5.class, next).setup().get();
        waitForText(about, settings.getString(R.string.str_setting_about));
        WebView web = (WebView) findWebView(about.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ApiClient.baseUrl + "m/about.htm?version="));
    }

    private static android.view.View findWebView(android.view.View v) {
        if (v instanceof WebView || !(v instanceof ViewGroup)) {
            return v instanceof WebView ? v : null;
        }
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.view.View found = findWebView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
