/*
 * Owns the control window and the screenshot window for one Context. Each is created lazily on its
 * first show, and release tears both down. onOrientationChanged passes a rotation to these windows
 * and to the FloatRestTimerWindow, FloatingRecordWindow and FloatingRtcWindow singletons.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 本类用于统一管理所有悬浮窗口
 */
public class FloatWindowManager {
    private FloatingControlWindow controlWindow = null;
    private Context context = null;
    private ScreenCapHandleWindow screenCapWindow = null;

    public FloatWindowManager(Context context){
        this.context = context;
    }
    public static FloatWindowManager create(Context context){
        return new FloatWindowManager(context);
    }

    public void release(){
        if(controlWindow != null){
            controlWindow.destroy();
            controlWindow = null;
        }

        // A showing screenshot window is dismissed before it is released.
        if(screenCapWindow != null){
            if(screenCapWindow.isShowing())
                screenCapWindow.dismiss();
            screenCapWindow.release();
            screenCapWindow = null;
        }
    }

    public void hideControlWindow(){
        if(controlWindow != null)
            controlWindow.hide();
    }

    /**
     * The first call creates the control window and shows it with show(false). Later calls restore
     * the existing one.
     */
    public void showControlWindow(){
        if(controlWindow != null)
            controlWindow.restore();
        else {
            controlWindow = new FloatingControlWindow(context);
            controlWindow.show(false);
        }
    }

    /**
     * Only calls refreshRestTime on the control window. The window is kept and the reference stays
     * set.
     */
    public void removeControlWindow(){
        if(controlWindow != null)
            controlWindow.refreshRestTime();
    }

    public void onOrientationChanged(int orientation){
        if(controlWindow != null)
            controlWindow.onRotate(orientation);

        if(screenCapWindow != null && screenCapWindow.isShowing())
            screenCapWindow.refresh();

        FloatRestTimerWindow.getInstance().onOrientationChanged(orientation);
        FloatingRecordWindow.getInstance().onOrientationChanged(orientation);
        FloatingRtcWindow.getInstance().updateFloatY(orientation);
    }

    public void showScreenCap(Bitmap bitmap){
        if(screenCapWindow == null){
            screenCapWindow = new ScreenCapHandleWindow(context);
        }
        // A new capture while one is showing is dropped, not queued.
        if(!screenCapWindow.isShowing()){
            screenCapWindow.showCapture(bitmap);
        }
    }

}
