package tv.miroro.athena.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.ui.Activity_Settings;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.miroro.athena.R;
import tv.miroro.im.core.utils.IMUtils;

/** The phone verification the IM server asks for (barrier 1801): the code sent to the phone binds it; a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneDialogTest extends AppTestBase {

    private static final String PHONE = "13900000009";

    @Test
    public void codeSentToThePhoneBindsIt() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        login(host, "13800000002");
        IMUtils.showVerifyPhoneDialog(host);
        assertTrue(waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("verifyphonedialog") != null));
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("verifyphonedialog");
        View root = dialog.getDialog().getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.user_name)).setText(PHONE);
        root.findViewById(R.id.tv_getcode).performClick();
        assertTrue("no code sent", waitFor(() -> codes().containsKey(PHONE)));

        ((TextView) root.findViewById(R.id.input_code)).setText("000000");
        root.findViewById(R.id.tv_next).performClick();
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(root.findViewById(R.id.ll_goto_verify).isShown());

        ((TextView) root.findViewById(R.id.input_code)).setText(codes().get(PHONE));
        root.findViewById(R.id.tv_next).performClick();
        assertTrue("not bound", waitFor(() -> findText(root, "请用手机号 " + PHONE + " 登录") != null));
        root.findViewById(R.id.tv_next).performClick(); // 知道了
        assertTrue(waitFor(() -> !dialog.isAdded()));
    }

    /** One press of Back while the code's countdown runs asks once whether to leave, not twice. */
    @Test
    public void backDuringTheCountdownAsksOnce() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        login(host, "13800000002");
        IMUtils.showVerifyPhoneDialog(host);
        assertTrue(waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("verifyphonedialog") != null));
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("verifyphonedialog");
        View root = dialog.getDialog().getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.user_name)).setText(PHONE);
        TextView getCode = root.findViewById(R.id.tv_getcode);
        getCode.performClick();
        assertTrue("no countdown", waitFor(() -> getCode.getText().toString().matches("\\d+s")));
        int shown = ShadowDialog.getShownDialogs().size();
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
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
}
