/*
 * Supplies a DialogFragment base that applies a shared no-title style and window animation, builds
 * its content through two abstract hooks, and adds window-sizing and progress helpers.
 * onCreateView calls createContentView and then initViews on its result, so subclasses inflate
 * first and wire controls second. The activity captured in onCreate is shared by showProgress,
 * isDismissed and setMaxWidth, so those need onCreate to have run first.
 */
package com.jalvebex.game.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvebex.game.R;

import tv.miroro.zues.utils.AppUtils;

public abstract class GameBaseDialog extends DialogFragment
{
    /**
     * Set from getActivity() in onCreate; null before then or when the fragment is not attached.
     */
    protected Context context;

    /**
     * Created lazily on the first showProgress(true) and reused by every later call.
     */
    protected ProgressDialog progressDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // The style has to be set here, before onCreateDialog builds the dialog that uses it.
        setStyle(STYLE_NO_TITLE, R.style.game_alert_dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.game_alert_dialog_animation);
        }

        return dialog;
    }

    /**
     * create dialog content view and init control events
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View contentView = createContentView(inflater, container, savedInstanceState);
        initViews(contentView);
        return contentView;
    }

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void initViews(View contentView);

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // Adds and commits with state loss allowed, so showing after the host activity saved its
        // state does not throw; the added fragment is then left out of that saved state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss()
    {
        // Routed to the state-loss-tolerant variant so dismissing also works after the host has
        // saved its state.
        super.dismissAllowingStateLoss();
    }

    public void showProgress(boolean show)
    {
        if (show) {
            // Building the progress dialog needs a non-null context, so showProgress(true) must
            // come after onCreate.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(context.getText(R.string.game_update_userinfo_ing));
                progressDialog.setCancelable(true);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            // Hiding before any progress dialog was ever created does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public boolean isDismissed()
    {
        // Any one of these counts as dismissed: no captured context, no dialog yet or already torn
        // down, or a dialog that is not on screen.
        if (context == null || getDialog() == null || !getDialog().isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * set dialog layout
     */
    public void setLayout(int width, int height, int gravity, int style)
    {
        // Does nothing until the dialog exists. Width and height are written as given, so negative
        // LayoutParams constants such as MATCH_PARENT pass straight through.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {

                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = height;
                // A non-positive gravity or style leaves the current window value untouched;
                // setSize relies on this by passing -1 for both.
                if (gravity > 0) {
                    params.gravity = gravity;
                }

                window.setAttributes(params);

                if (style > 0) {
                    window.setWindowAnimations(style);
                }
            }
        }
    }

    public void setSize(int width, int height)
    {
        // Changes only width and height, since the -1 gravity and style fail the positive checks
        // in setLayout.
        setLayout(width, height, -1, -1);
    }

    /**
     * set dialog width, limited to the screen width minus padding on both sides
     */
    public void setMaxWidth(int maxWidth, int padding)
    {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Example: a 1080 px wide screen with padding 40 leaves 1000, so maxWidth 1200
                // gives width 1000 while maxWidth 800 gives 800. The screen size is read through
                // context, which must already be set.
                int screenWidth = AppUtils.getScreenSize(context).x;
                screenWidth -= padding * 2;

                WindowManager.LayoutParams params = window.getAttributes();
                if (maxWidth > screenWidth) {
                    params.width = screenWidth;
                } else {
                    params.width = maxWidth;
                }

                window.setAttributes(params);
            }
        }
    }

}
