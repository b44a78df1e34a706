package tv.miroro.record.common.widget.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * Dialog fragment whose window size the subclass computes from the screen size.
 */
public abstract class RecDialogFragment extends DialogFragment {

    protected abstract DialogSize getWindowSize(int screenWidth, int screenHeight);

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            DialogSize size = getWindowSize(dm.widthPixels, dm.heightPixels);
            if (size != null) {
                Window window = getDialog().getWindow();
                window.setLayout(size.width(), size.height());
            }
        }
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }
}
