package tv.miroro.record.live.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tv.miroro.record.common.bean.PageDisplayScalePortraitVo;
import tv.miroro.record.live.R;

/** The lucky-draw page over the live room: sized from its percentages, the web page inside, closed by its button. */
@RunWith(RobolectricTestRunner.class)
public class LiveLuckyDrawDialogTest {

    @Test
    public void portraitPageTakesItsShareOfTheScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageDisplayScalePortraitVo portrait = new PageDisplayScalePortraitVo();
        portrait.widthPercent = 90;
        portrait.heightPercent = 60;
        LiveLuckyDrawDialog dialog = LiveLuckyDrawDialog.newInstance(1, 1, 0, 0, "http://127.0.0.1/lucky", null, portrait);
        dialog.show(host.getSupportFragmentManager(), "lucky");
        ShadowLooper.idleMainLooper();

        DisplayMetrics screen = host.getResources().getDisplayMetrics();
        View page = dialog.getView().findViewById(R.id.view_page);
        assertEquals(screen.widthPixels * 90 / 100, page.getLayoutParams().width);
        assertEquals(screen.heightPixels * 60 / 100, page.getLayoutParams().height);
        WebView web = (WebView) ((android.view.ViewGroup) page).getChildAt(0);
        assertEquals("http://127.0.0.1/lucky", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());

        dialog.getView().findViewById(R.id.iv_close_view).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("lucky"));
    }
}
