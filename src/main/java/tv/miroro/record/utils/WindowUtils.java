package tv.miroro.record.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;

import tv.miroro.record.R;
import tv.miroro.record.ui.MiroRoLoadingDialog;

/**
 * Shows at most one floating error window at a time, held in static fields.
 */
public class WindowUtils {
    private static View floatView = null;
    private static WindowManager windowManager = null;
    private static Context appContext = null;

    public static Boolean showing = false;

    public static void showErrorWindow(Context context, final String err) {
        // Guards against adding a second view. Only hideErrorWindow resets the flag.
        if (!showing) {
            showing = true;
            // appContext must be set before createErrorView, which reads it for the text color.
            appContext = context.getApplicationContext();

            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            floatView = createErrorView(context, err);
            WindowManager.LayoutParams LP = new WindowManager.LayoutParams();
            MiroRoLuUtils.setWindowType(LP);
            // With no FLAG_NOT_FOCUSABLE the window can take key focus, which the back-key
            // listener needs. FLAG_ALT_FOCUSABLE_IM keeps the window from interacting with the
            // input method.
            LP.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            // -3 is PixelFormat.TRANSLUCENT and -2 is WRAP_CONTENT.
            LP.format = -3;
            LP.width = -2;
            LP.height = -2;
            LP.gravity = Gravity.CENTER;
            windowManager.addView(floatView, LP);
        }
    }


    public static void hideErrorWindow() {
        if (showing) {
            if (floatView != null) {
                // The flag is cleared only when a view is actually removed.
                windowManager.removeView(floatView);
                showing = false;
            }
        }
    }

    private static View createErrorView(Context context, final String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View errView = inflater.inflate(R.layout.csrec_miroro_dialog_layout, null);
        Button okBtn = (Button) errView.findViewById(R.id.csrec_dialog_positive_btn);
        // The OK button and the back key both close the window. The negative button is hidden.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorWindow();
            }
        });
        TextView contentText = (TextView) errView.findViewById(R.id.csrec_dialog_content);
        contentText.setText(context.getString(R.string.csrec_err_prefix) + msg);
        contentText.setTextColor(appContext.getResources().getColor(R.color.csrec_stop_live_btn_n));
        errView.findViewById(R.id.csrec_dialog_negative_btn).setVisibility(View.GONE);

        errView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        hideErrorWindow();
                        return true;
                }
                return false;
            }
        });
        return errView;
    }

    // Reads the status bar height from the internal dimension resource via reflection
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;

        try {
            // Any failure in this reflective lookup is caught and the height stays 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");

            // The field holds a resource id, and getDimensionPixelSize turns it into pixels.
            int i = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(i);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }

    public static void hideSoftInput(Context context, View view) {
        if (context != null && view != null) {
            // Any error from the input method service is printed and ignored.
            try {
                InputMethodManager mManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                mManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static void showLoadingDialog(FragmentManager fragmentManager, String msg) {
        // A null manager or an empty message does nothing: no dialog is shown and none is updated.
        if (fragmentManager != null && !TextUtils.isEmpty(msg)) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag("__loadingDialog");
            // The tag allows one loading dialog per FragmentManager. A later call updates its
            // message instead of adding another.
            if (fragment == null) {
                MiroRoLoadingDialog dialog = MiroRoLoadingDialog.newInstance();
                dialog.setTip(msg);
                // Not cancelable, so only hideLoadingDialog removes it.
                dialog.setCancelable(false);
                ft.add(dialog, "__loadingDialog");
                // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
                // after the state has been saved.
                ft.commitAllowingStateLoss();
            } else {
                MiroRoLoadingDialog dialog = (MiroRoLoadingDialog) fragment;
                dialog.updateTip(msg);
            }
        }
    }

    public static void hideLoadingDialog(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("__loadingDialog");
            if (fragment != null) {
                MiroRoLoadingDialog dialog = (MiroRoLoadingDialog) fragment;
                dialog.dismissAllowingStateLoss();
                fragmentManager.popBackStack("__loadingDialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}
