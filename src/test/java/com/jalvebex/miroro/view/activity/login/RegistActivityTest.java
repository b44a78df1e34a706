package com.jalvebex.miroro.view.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.view.fragment.login.CompleteInfoFragment;
import com.jalvebex.miroro.view.fragment.login.SetPwdFragment;
import com.jalvebex.miroro.view.fragment.login.VerifyPhoneNumFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** J3: registering by phone (SMS code, password, nickname and gender) makes an account that logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest extends AppTestBase {

    private static final String PHONE = "13900000009";

    private RegistActivity regist;

    private View step() {
        Fragment page = regist.getSupportFragmentManager().findFragmentById(R.id.content);
        return page.getView();
    }

    /** Opens the register page as the login page's link does (action toRegist); a null code is sent by SMS first. */
    private void enterPhoneAndCode(String code) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RegistActivity.class).setAction("toRegist");
        regist = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
        waitFor(() -> step() != null);
        assertTrue(regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof VerifyPhoneNumFragment);
        ((TextView) step().findViewById(R.id.user_name)).setText(PHONE);
        if (code == null) {
            step().findViewById(R.id.tv_getcode).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            // the user reads the SMS code on the phone: here, in the server's store
            assertTrue("no code sent", waitFor(() -> codes().containsKey(PHONE)));
            code = codes().get(PHONE);
        }
        ((TextView) step().findViewById(R.id.input_code)).setText(code);
        step().findViewById(R.id.tv_next).performClick();
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> codes() {
        try {
            Field store = server.getClass().getDeclaredField("store");
            store.setAccessible(true);
            Object s = store.get(server);
            Field codes = s.getClass().getDeclaredField("verifyCodes");
            codes.setAccessible(true);
            return (Map<String, String>) codes.get(s);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void registerByPhoneMakesAnAccountThatLogsIn() throws Exception {
        enterPhoneAndCode(null);
        assertTrue("code not accepted", waitFor(() -> regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SetPwdFragment));
        waitFor(() -> step() != null);
        ((TextView) step().findViewById(R.id.set_pwd)).setText("123456");
        step().findViewById(R.id.tv_next).performClick();
        assertTrue(waitFor(() -> regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CompleteInfoFragment && step() != null));
        ((TextView) step().findViewById(R.id.user_name)).setText("Dora");
        ((CheckBox) step().findViewById(R.id.checkBox_woman)).setChecked(true);
        step().findViewById(R.id.tv_next).performClick();

        assertTrue("not registered", waitFor(() -> regist.isFinishing()));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("Dora", LoginManager.getInstance().getUserInfo().nickname);

        // the new account logs in again with its phone and password
        LoginManager.release();
        login(regist, PHONE);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        enterPhoneAndCode("000000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong verify code", ShadowToast.getTextOfLatestToast());
        assertTrue(regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof VerifyPhoneNumFragment);
        assertFalse(codes().containsKey(PHONE));
    }
}
