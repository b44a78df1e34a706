/*
 * Owns at most one floating control window and one screenshot handling window, creating each
 * lazily on first show and forwarding state changes to whichever exists. Every method null-checks
 * first, so it tolerates a window that was never created or was already released. release tears
 * both windows down and clears the references, so a later show builds fresh windows.
 */
package tv.miroro.record;

import android.content.Context;

import tv.miroro.record.ui.floatingwindow.FloatingControlWindow;
import tv.miroro.record.ui.floatingwindow.ScreenCapHandleWindow;

public class FloatWindowManager {

    private FloatingControlWindow floatingControlWindow = null;
    private Context context = null;
    private ScreenCapHandleWindow screenCapWindow = null;

    public static FloatWindowManager create(Context context){
        return new FloatWindowManager(context);
    }

    public FloatWindowManager(Context context){
        this.context = context;
    }

    public void release(){
        if (floatingControlWindow != null) {
            floatingControlWindow.release();
            floatingControlWindow = null;
        }
        if (screenCapWindow != null) {
            if (screenCapWindow.isShowing()) {
                screenCapWindow.dismiss();
            }
            screenCapWindow.release();
            screenCapWindow = null;
        }
    }

    public void hideControlWindow(){
        if(null!=floatingControlWindow)
        floatingControlWindow.hide();
    }

    /**
     * The first call builds the window and runs init(false) without calling show; later calls only
     * show the existing window.
     */
    public void showControlWindow(){
        if(null!=floatingControlWindow){
            floatingControlWindow.show();
        }else {
            floatingControlWindow = new FloatingControlWindow(context);
            floatingControlWindow.init(false);
        }
    }

    public void setControlEnabled(boolean enable){
        if (floatingControlWindow != null)
        floatingControlWindow.setControlEnabled(enable);
    }

    public void updateState(int state){
        if (floatingControlWindow != null) {
            floatingControlWindow.updateState(state);
        }
        if (screenCapWindow != null) {
            if (screenCapWindow.isShowing()) {
                screenCapWindow.refresh();
            }
        }
    }

    /**
     * A window that is already showing is left as it is, so a new filePath is ignored until that
     * window is dismissed.
     */
    public void showScreenCapWindow(String filePath){
        if (screenCapWindow == null) {
            screenCapWindow = new ScreenCapHandleWindow(context);
        }
        if (!screenCapWindow.isShowing()) {
            screenCapWindow.show(filePath);
        }
    }
}
