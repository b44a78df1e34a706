package com.jalvebex.miroro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.ui.View_UserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tv.miroro.zues.CryptoUtils;

/** The stored account (PrefsManager) that LoginManager writes at login, reads at start and drops at logout or failure. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest extends AppTestBase {

    /** A login stores the account and the password as sent; a logout removes them from the preferences. */
    @Test
    public void credentialsAreStoredAtLoginAndClearedAtLogout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "13800000001");
        PrefsManager.getInstance().release(); // read back from the preferences file
        assertEquals("13800000001", PrefsManager.getInstance().getUserName());
        assertEquals(CryptoUtils.encrypt("123456"), PrefsManager.getInstance().getPassword());
        assertTrue(PrefsManager.getInstance().isLoggedIn());

        LoginManager.getInstance().logout(activity);
        assertTrue("logout failed", waitFor(activity::isFinishing));
        PrefsManager.getInstance().release();
        assertNull(PrefsManager.getInstance().getUserName());
        assertNull(PrefsManager.getInstance().getPassword());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    /** At the next start the saved account logs in silently and the splash leads to the tabs. */
    @Test
    public void savedCredentialsLogInSilentlyAtStart() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        LoginManager.release(); // the process ends; the preferences stay
        assertFalse(LoginManager.getInstance().isLoggedIn());

        MiroRoTV main = startMain();
        assertTrue("not logged in again", LoginManager.getInstance().isLoggedIn());
        assertNotNull("the tabs did not show", main.findViewById(R.id.vp_main));
    }

    /** A saved password the server refuses: the start lands on the login page, logged out, the password forgotten. */
    @Test
    public void refusedSavedPasswordLeadsToTheLoginPage() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        PrefsManager.getInstance().setPassword(CryptoUtils.encrypt("654321"), null);
        LoginManager.release();

        MiroRoTV main = startMain();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof View_UserLogin);
        PrefsManager.getInstance().release();
        assertNull(PrefsManager.getInstance().getPassword());
    }

    /** The server's error code (1112, wrong password) reaches the login caller, which shows its dialog. */
    @Test
    public void wrongPasswordCodeShowsItsDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().loginWithCredentials("13800000001", "000000", activity, null);
        String text = activity.getString(R.string.pwd_error_input_agagin);
        assertTrue("no wrong-password dialog", waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
        }));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }
}
