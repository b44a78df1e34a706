package com.jalvebex.miroro.view.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.PrefsManager;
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

/** Registering by phone (SMS code, password, nickname and gender) from the login page's register link. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest extends AppTestBase {

    private static final String PHONE = "13900000009";

    private MiroRoTV main;
    private android.support.v4.app.FragmentActivity regist;

    private View step() {
        Fragment page = regist.getSupportFragmentManager().findFragmentById(R.id.content);
        return page == null ? null : page.getView();
    }

    /** Opens the register page from the login page's title link, as a logged-out user at the start does. */
    private Intent openRegister() throws Exception {
        main = startMain();
        main.findViewById(R.id.right_text).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), intent.getComponent().getClassName());
        regist = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
        waitFor(() -> step() != null);
        return intent;
    }

    /** Step one: the phone, the SMS code asked for (and read from the server's store) unless given. */
    private void enterPhoneAndCode(String phone, String code) {
        ((TextView) step().findViewById(R.id.user_name)).setText(phone);
        if (code == null) {
            step().findViewById(R.id.tv_getcode).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            return;
        }
        ((TextView) step().findViewById(R.id.input_code)).setText(code);
        step().findViewById(R.id.tv_next).performClick();
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> codes(Object server) {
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
        openRegister();
        assertTrue(regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof VerifyPhoneNumFragment);
        enterPhoneAndCode(PHONE, null);
        // the user reads the SMS code on the phone: here, in the server's store
        assertTrue("no code sent", waitFor(() -> codes(server).containsKey(PHONE)));
        TextView countdown = step().findViewById(R.id.tv_getcode); // the wait before the next ask reads on the page
        int page = ((android.graphics.drawable.ColorDrawable) regist.getWindow().getDecorView().getBackground()).getColor();
        assertTrue(waitFor(() -> countdown.getText().toString().endsWith("s")));
        assertTrue(countdown.getText() + " unreadable", contrast(countdown.getCurrentTextColor(), page) >= 4.5);
        enterPhoneAndCode(PHONE, codes(server).get(PHONE));
        assertTrue("code not accepted", waitFor(() -> regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SetPwdFragment && step() != null));
        ((TextView) step().findViewById(R.id.set_pwd)).setText("12345678901234567890"); // 20, the longest the page takes
        step().findViewById(R.id.tv_next).performClick();
        assertTrue(waitFor(() -> regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CompleteInfoFragment && step() != null));
        // step three reads: a nickname hint and labelled gender boxes
        assertEquals(regist.getString(R.string.input_nick_name), ((EditText) step().findViewById(R.id.user_name)).getHint().toString());
        assertEquals(regist.getString(R.string.male), ((CheckBox) step().findViewById(R.id.checkBox_man)).getText().toString());
        // and its 完成注册 starts as a button in the disabled look of steps one and two
        TextView submit = step().findViewById(R.id.tv_next);
        assertTrue(regist.getString(R.string.complete_regist).contentEquals(submit.getText()) && submit.getBackground() != null);
        assertEquals(regist.getColor(R.color.transparent_60_white), submit.getCurrentTextColor());
        ((TextView) step().findViewById(R.id.user_name)).setText("Dora");
        ((CheckBox) step().findViewById(R.id.checkBox_woman)).setChecked(true);
        // an avatar, as the album's crop screen hands it back, is uploaded before the account exists
        Fragment info = regist.getSupportFragmentManager().findFragmentById(R.id.content);
        step().findViewById(R.id.iv_head_icon).performClick();
        assertTrue(waitFor(() -> info.getChildFragmentManager().findFragmentByTag("choose") != null));
        android.support.v4.app.DialogFragment choose = (android.support.v4.app.DialogFragment) info.getChildFragmentManager().findFragmentByTag("choose");
        java.io.File picture = new java.io.File(regist.getCacheDir(), "me.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        choose.onActivityResult(6709, android.app.Activity.RESULT_OK, new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(picture)));
        Field key = CompleteInfoFragment.class.getDeclaredField("avatarKey"); // the uploaded file's key, which the submit sends
        key.setAccessible(true);
        assertTrue("avatar not uploaded", waitFor(() -> {
            try {
                return key.get(info) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        step().findViewById(R.id.tv_next).performClick();

        assertTrue("not registered", waitFor(() -> regist.isFinishing()));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("Dora", LoginManager.getInstance().getUserInfo().nickname);
        assertEquals("female", LoginManager.getInstance().getUserInfo().gender);
        assertTrue("no avatar", LoginManager.getInstance().getUserInfo().avatar.endsWith(".jpg"));
        try (java.io.InputStream served = new java.net.URL(LoginManager.getInstance().getUserInfo().avatar).openStream()) { // where the app loads it
            assertTrue("avatar not served", java.util.Arrays.equals(java.nio.file.Files.readAllBytes(picture.toPath()), served.readAllBytes()));
        }
    }

    /** The agreement line names the user agreement; a wrong SMS code is refused in the app's language. */
    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        openRegister();
        String agreement = ((TextView) regist.findViewById(R.id.tv_agreement)).getText().toString();
        assertTrue(agreement, agreement.endsWith("《" + regist.getString(R.string.user_protocol_3) + "》"));
        // its lead-in and its link read on the page
        CharSequence line = ((TextView) regist.findViewById(R.id.tv_agreement)).getText();
        int page = ((android.graphics.drawable.ColorDrawable) regist.getWindow().getDecorView().getBackground()).getColor();
        for (android.text.style.CharacterStyle span : ((android.text.Spanned) line).getSpans(0, line.length(), android.text.style.CharacterStyle.class)) {
            android.text.TextPaint paint = new android.text.TextPaint();
            span.updateDrawState(paint);
            assertTrue(span + " unreadable", contrast(paint.getColor(), page) >= 4.5);
        }
        enterPhoneAndCode(PHONE, "000000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof VerifyPhoneNumFragment);
    }

    /** A phone that has an account gets the "already registered, log in" dialog, which hands the number back to the login page. */
    @Test
    public void registeredPhoneIsSentBackToLogIn() throws Exception {
        Intent opened = openRegister();
        enterPhoneAndCode("13800000002", null);
        String text = regist.getString(R.string.this_phonenum_hava_regist_1);
        assertTrue("no dialog", waitFor(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null));
        assertFalse(codes(server).containsKey("13800000002"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(regist.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        assertEquals("13800000002", ((EditText) main.findViewById(R.id.user_name)).getText().toString().replace(" ", ""));
    }

    /** A social login (the saved QQ account signs in again), then its phone page; nothing in the app opens that page. Returns the account's uid. */
    private String socialSignUp() throws Exception {
        PrefsManager.getInstance().saveQqAuth(new String[]{"qq-uid-1", "qq-token", "7200"}, null);
        LoginManager.getInstance().loginWithType(true, null, 2, null);
        assertTrue("social login failed", waitFor(() -> LoginManager.getInstance().isLoggedIn()));
        regist = Robolectric.buildActivity(SnsVertifyActivity.class).setup().get();
        waitFor(() -> step() != null);
        return LoginManager.getInstance().getUserInfo().userId;
    }

    /** After a social login, binding a new phone completes that account's profile. */
    @Test
    public void socialAccountBindsAPhone() throws Exception {
        String uid = socialSignUp();
        assertTrue(regist.findViewById(R.id.tv_jump).isShown()); // the head bar's skip link, above the phone page
        enterPhoneAndCode(PHONE, null);
        assertTrue("no code sent", waitFor(() -> codes(server).containsKey(PHONE)));
        enterPhoneAndCode(PHONE, codes(server).get(PHONE));
        assertTrue(waitFor(() -> regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CompleteInfoFragment && step() != null));
        assertFalse(regist.findViewById(R.id.tv_jump).isShown()); // the head bar hides with its link
        ((TextView) step().findViewById(R.id.user_name)).setText("Eve");
        ((CheckBox) step().findViewById(R.id.checkBox_man)).setChecked(true);
        step().findViewById(R.id.tv_next).performClick();
        assertTrue("not bound", waitFor(() -> regist.isFinishing()));
        assertEquals("Eve", LoginManager.getInstance().getUserInfo().nickname);
        assertEquals("the phone is bound to the social account", uid, LoginManager.getInstance().getUserInfo().userId);

        // it has no password: the next start signs in by the social account, and a phone login with "" is refused
        LoginManager.release();
        MiroRoTV main = startMain();
        assertTrue("not signed in again", LoginManager.getInstance().isLoggedIn());
        LoginManager.getInstance().loginWithCredentials(PHONE, "", main, null);
        String wrong = main.getString(R.string.pwd_error_input_agagin);
        assertTrue("no wrong-password dialog", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wrong) != null));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    /** Binding a phone that has its own account offers its login: the login page opens with that number. */
    @Test
    public void socialBindOfARegisteredPhoneOpensItsLogin() throws Exception {
        socialSignUp();
        enterPhoneAndCode("13800000002", null);
        String text = regist.getString(R.string.this_phonenum_hava_regist_1);
        assertTrue("no dialog", waitFor(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent next = shadowOf(regist).getNextStartedActivity();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        assertTrue(waitFor(() -> login.findViewById(R.id.user_name) != null));
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.user_name)).getText().toString().replace(" ", ""));
    }

    /** The phone page's skip link leads to the profile page, whose submit completes the social account with no phone. */
    @Test
    public void socialAccountSkipsThePhone() throws Exception {
        String uid = socialSignUp();
        regist.findViewById(R.id.tv_jump).performClick();
        assertTrue(waitFor(() -> regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CompleteInfoFragment && step() != null));
        ((TextView) step().findViewById(R.id.user_name)).setText("Fay");
        ((CheckBox) step().findViewById(R.id.checkBox_woman)).setChecked(true);
        step().findViewById(R.id.tv_next).performClick();
        assertTrue("not completed", waitFor(() -> regist.isFinishing()));
        assertEquals("Fay", LoginManager.getInstance().getUserInfo().nickname);
        assertEquals("female", LoginManager.getInstance().getUserInfo().gender);
        assertEquals(uid, LoginManager.getInstance().getUserInfo().userId);
    }

    /** Back on the profile page asks first; its exit button leaves the page. */
    @Test
    public void profilePageExitsOnBack() throws Exception {
        socialSignUp();
        regist.findViewById(R.id.tv_jump).performClick();
        assertTrue(waitFor(() -> regist.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CompleteInfoFragment));
        regist.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("no dialog", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue("page stays", regist.isFinishing());
    }
}
