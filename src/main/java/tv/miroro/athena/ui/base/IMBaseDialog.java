package tv.miroro.athena.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalvebex.miroro.view.base.BaseDialog;

/**
 * Base of the IM dialogs: the app's dialog base; a dialog builds its content in initView and
 * may set its window size in pixels.
 */
public abstract class IMBaseDialog extends BaseDialog {

    @Override
    public View createDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void initViews(View view) {
        onViewReady(view);
    }

    /** Called once the dialog's view is created, to fill it. */
    public void onViewReady(View rootView) {
    }

    /** True once the dialog has no live activity; replies that come later are dropped. */
    public boolean isFinishing() {
        return isDestroyed();
    }

    /** Sets the size of the dialog window (call from onStart, once the window exists). */
    public void setDialogSize(int width, int height) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }
}
