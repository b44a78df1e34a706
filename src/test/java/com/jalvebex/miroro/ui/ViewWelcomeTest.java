package com.jalvebex.miroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The splash ad, fetched at one start and shown at the next, with its skip control and its link. */
@RunWith(RobolectricTestRunner.class)
public class ViewWelcomeTest extends AppTestBase {

    @Test
    public void savedSplashAdShowsAtTheNextStart() throws Exception {
        File saved = new File(StoragePaths.miroroDataDir + "adscreen");
        saved.delete();
        PrefsManager.getInstance().setGuideVersion(RuntimeEnvironment.getApplication(), 2);
        ActivityController<MiroRoTV> first = Robolectric.buildActivity(MiroRoTV.class).setup();
        View skip = first.get().findViewById(R.id.rl_skip);
        assertTrue("the ad is saved", waitFor(saved::exists));
        assertFalse("no ad shown before one is saved", skip.isShown());
        first.get().finish();
        first.pause().stop().destroy();

        MiroRoTV main = Robolectric.buildActivity(MiroRoTV.class).setup().get();
        ViewWelcome welcome = (ViewWelcome) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue("the ad's skip control", waitFor(() -> main.findViewById(R.id.rl_skip).isShown()));
        main.findViewById(R.id.iv_flash).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_H5.class.getName(), link.getComponent().getClassName());
        // The web page opens the ad's page, which the server serves: the live room it shows, with no link the web view can't open.
        String url = link.getBundleExtra("extra").getString("");
        assertTrue(url, url.startsWith("http://"));
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            String page = in.useDelimiter("\\A").next();
            assertTrue(page, page.contains("正在直播") && !page.matches("(?s).*href=\"(?!https?:).*"));
        }

        main.findViewById(R.id.rl_skip).performClick();
        assertFalse(welcome.isWelcomeShowing());
        main.finish();
    }
}
