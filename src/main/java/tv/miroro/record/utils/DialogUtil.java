package tv.miroro.record.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * The record screens' dialogs, as WindowUtils shows them: the loading dialog, the error notice
 * and the keyboard.
 */
public class DialogUtil {

    /** Shows the screen's loading dialog with tip, or changes its tip (WindowUtils' dialog). */
    public static void showLoading(FragmentManager manager, String tip) {
        WindowUtils.showLoadingDialog(manager, tip);
    }

    public static void showProgress(FragmentManager manager, String tip) {
        showLoading(manager, tip);
    }

    public static void show(FragmentManager manager, String tip) {
        showLoading(manager, tip);
    }

    public static void dismissLoading(FragmentManager manager) {
        WindowUtils.hideLoadingDialog(manager);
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

    /** An error notice with one button that closes it (WindowUtils' error window). */
    public static void showTip(Context context, String message) {
        WindowUtils.showErrorWindow(context, message);
    }

    public static void showAlert(Context context, String message) {
        showTip(context, message);
    }

    public static void showMessage(Context context, String message) {
        showTip(context, message);
    }

    /** The same notice from a service, over whatever is on screen. */
    public static void showDialog(Context context, String message) {
        showTip(context, message);
    }

    /** The keyboard pushes the screen up and starts hidden until the input is touched. */
    public static void bindInput(Activity activity, EditText input) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        input.setFocusableInTouchMode(true);
    }

    public static void hideKeyboard(Context context, View view) {
        WindowUtils.hideSoftInput(context, view);
    }

    public static void hideSoftInput(Context context, View view) {
        WindowUtils.hideSoftInput(context, view);
    }
}
