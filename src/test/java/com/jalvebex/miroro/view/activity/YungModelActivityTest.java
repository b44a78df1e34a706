package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Youth mode goes on with a 4-digit password set and confirmed, and off only with that password. Nothing in the app opens its page: the test starts it. */
@RunWith(RobolectricTestRunner.class)
public class YungModelActivityTest extends AppTestBase {

    private YungModelActivity activity;

    private View page() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.yung_content).getView();
    }

    private void enter(String password) {
        ((TextView) page().findViewById(R.id.et_password)).setText(password);
        touch(page().findViewById(R.id.tv_todo), activity.getString(R.string.yungmodel_next));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void passwordTurnsYouthModeOnAndOnlyTheSameOneTurnsItOff() throws InterruptedException {
        activity = Robolectric.buildActivity(YungModelActivity.class).setup().get();
        touch(page().findViewById(R.id.tv_todo), activity.getString(R.string.yungmodel_open));
        enter("1234");
        enter("1234");
        assertTrue(PrefsManager.getInstance().getYungModelStatus());
        assertEquals(activity.getString(R.string.yungmodel_has_open), ((TextView) page().findViewById(R.id.tv_top_title)).getText().toString());

        // the restart notice counts down: its teal seconds and grey rest each read on the button, every word whole
        View notice = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("YungModelShowDialog")).getView();
        TextView todo = notice.findViewById(R.id.tv_todo);
        assertTrue(waitFor(() -> todo.getText().toString().equals(String.format(activity.getString(R.string.restart_app_now), "10"))));
        int background = ((ColorDrawable) todo.getBackground()).getColor();
        Spanned countdown = (Spanned) todo.getText();
        for (int at : new int[]{0, 6}) {
            ForegroundColorSpan[] colour = countdown.getSpans(at, at + 1, ForegroundColorSpan.class);
            assertEquals(1, colour.length);
            assertTrue("unreadable at " + at, contrast(colour[0].getForegroundColor(), background) >= 4.5);
        }
        for (int id : new int[]{R.id.tv_top_title, R.id.tv_top_content, R.id.tv_todo}) {
            TextView text = notice.findViewById(id);
            assertTrue(text.isShown() && text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
        }
        touch(todo);
        Intent restart = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MiroRoTV.class.getName(), restart.getComponent().getClassName());
        assertEquals("exitApp", restart.getStringExtra("mainActivityAction"));

        // the app restarts; the page now asks for the password to turn the mode off
        activity = Robolectric.buildActivity(YungModelActivity.class).setup().get();
        assertEquals(activity.getString(R.string.yungmodel_has_open), ((TextView) page().findViewById(R.id.tv_top_title)).getText().toString());
        touch(page().findViewById(R.id.tv_todo), activity.getString(R.string.yungmodel_close));
        enter("4321");
        assertEquals(activity.getString(R.string.yungmodel_password_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsManager.getInstance().getYungModelStatus());
        enter("1234");
        assertFalse(PrefsManager.getInstance().getYungModelStatus());
        assertEquals(activity.getString(R.string.yungmodel_has_close), ((TextView) page().findViewById(R.id.tv_top_title)).getText().toString());
    }
}
