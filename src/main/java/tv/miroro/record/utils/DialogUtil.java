package tv.miroro.record.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import tv.miroro.record.R;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.MiroRoLoadingDialog;

/**
 * The record screens' dialogs: one loading dialog per screen (MiroRoLoadingDialog, shown and
 * dismissed by its tag), one-button notices (MiroRoDialog), and the soft keyboard.
 */
public class DialogUtil {

    private static final String LOADING_TAG = "csrec_loading";
    private static final String TIP_TAG = "csrec_tip";

    public static void showLoading(FragmentManager manager, String tip) {
        dismissLoading(manager);
        MiroRoLoadingDialog dialog = MiroRoLoadingDialog.newInstance();
        dialog.setTip(tip);
        manager.beginTransaction().add(dialog, LOADING_TAG).commitAllowingStateLoss();
    }

    public static void showProgress(FragmentManager manager, String tip) {
        showLoading(manager, tip);
    }

    public static void show(FragmentManager manager, String tip) {
        showLoading(manager, tip);
    }

    public static void dismissLoading(FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag(LOADING_TAG);
        if (dialog != null) {
            manager.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public static void hideLoading(FragmentManager manager) {
        dismissLoading(manager);
    }

    public static void dismissProgress(FragmentManager manager) {
        dismissLoading(manager);
    }

    public static void dismissDialog(FragmentManager manager) {
        dismissLoading(manager);
    }

    public static void dismiss(FragmentManager manager) {
        dismissLoading(manager);
    }

    /** A notice with one button that closes it. */
    public static void showTip(Activity activity, String message) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            ToastUtils.showToast(activity, message);
            return;
        }
        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(null, activity.getString(R.string.csrec_confirm), message);
        dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive() {
                dialog.dismissAllowingStateLoss();
            }
        });
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(dialog, TIP_TAG)
                .commitAllowingStateLoss();
    }

    public static void showAlert(Activity activity, String message) {
        showTip(activity, message);
    }

    public static void showMessage(Activity activity, String message) {
        showTip(activity, message);
    }

    /** A notice from a service: a system alert over whatever is on screen. */
    public static void showDialog(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context.getApplicationContext())
                .setMessage(message)
                .setPositiveButton(R.string.csrec_confirm, null)
                .create();
        dialog.getWindow().setType(CommonUtils.getOverlayWindowType());
        dialog.show();
    }

    /** The keyboard pushes the screen up and starts hidden until the input is touched. */
    public static void bindInput(Activity activity, EditText input) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        input.setFocusableInTouchMode(true);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }
}
