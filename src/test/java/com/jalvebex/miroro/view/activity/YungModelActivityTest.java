package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J12: youth mode goes on with a 4-digit password set and confirmed, and off only with that password. Nothing in the app opens its page: the test starts it. */
@RunWith(RobolectricTestRunner.class)
public class YungModelActivityTest {

    private YungModelActivity activity;

    private View page() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.yung_content).getView();
    }

    private void enter(String password) {
        ((TextView) page().findViewById(R.id.et_password)).setText(password);
        page().findViewById(R.id.tv_todo).performClick();
    }

    @Test
    public void passwordTurnsYouthModeOnAndOnlyTheSameOneTurnsItOff() {
        PrefsManager.getInstance().release();
        activity = Robolectric.buildActivity(YungModelActivity.class).setup().get();
        page().findViewById(R.id.tv_todo).performClick();
        enter("1234");
        enter("1234");
        assertTrue(PrefsManager.getInstance().getYungModelStatus());
        assertEquals(activity.getString(R.string.yungmodel_has_open), ((TextView) page().findViewById(R.id.tv_top_title)).getText().toString());

        // the app restarts; the page now asks for the password to turn the mode off
        activity = Robolectric.buildActivity(YungModelActivity.class).setup().get();
        assertEquals(activity.getString(R.string.yungmodel_has_open), ((TextView) page().findViewById(R.id.tv_top_title)).getText().toString());
        page().findViewById(R.id.tv_todo).performClick();
        enter("4321");
        assertEquals(activity.getString(R.string.yungmodel_password_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsManager.getInstance().getYungModelStatus());
        enter("1234");
        assertFalse(PrefsManager.getInstance().getYungModelStatus());
        assertEquals(activity.getString(R.string.yungmodel_has_close), ((TextView) page().findViewById(R.id.tv_top_title)).getText().toString());
    }
}
