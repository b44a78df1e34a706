package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import tv.miroro.record.utils.CommonUtils;
import tv.miroro.record.utils.WindowUtils;

/**
 * A floating window with two forms over other apps: a small ball and an expanded panel, one shown
 * at a time. Subclasses inflate ballView and panelView and add them with ballParams/panelParams;
 * this class keeps the window manager, the screen size and the shown states, and removes the
 * views again.
 */
public abstract class BaseFloatingWindow {
    protected Context appContext;
    protected WindowManager windowManager;
    protected Point screenSize = new Point();
    /**
     * The status bar height: window y 0 is this far below the screen's top.
     */
    protected int topOffset;
    protected View ballView;
    protected View panelView;
    protected WindowManager.LayoutParams ballParams;
    protected WindowManager.LayoutParams panelParams;
    protected boolean ballShown;
    protected boolean panelShown;
    protected int ballOffsetX;
    protected int ballOffsetY;
    /**
     * Large layouts on screens 600 dp and wider.
     */
    protected boolean largeMode;
    protected FloatHandler handler = new FloatHandler(this);

    protected static class FloatHandler extends Handler {
        private final WeakReference<BaseFloatingWindow> ownerRef;

        FloatHandler(BaseFloatingWindow owner) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFloatingWindow owner = ownerRef.get();
            if (owner != null) {
                owner.handleMessage(msg.what, msg.obj);
            }
        }
    }

    protected void init(Context context) {
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        topOffset = WindowUtils.getStatusBarHeight(appContext);
        ballOffsetY = topOffset;
        largeMode = appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        ballParams = createParams();
        panelParams = createParams();
    }

    private WindowManager.LayoutParams createParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        CommonUtils.setOverlayType(params);
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.START | Gravity.TOP;
        params.y = topOffset;
        return params;
    }

    /**
     * Hides the panel; the subclass then adds the ball.
     */
    public void showBall(Context context) {
        if (appContext == null) {
            init(context);
        }
        hidePanel();
    }

    /**
     * Hides the ball; the subclass then adds the panel.
     */
    public void showPanel(Context context) {
        if (appContext == null) {
            init(context);
        }
        hideBall();
    }

    public void hideBall() {
        if (ballShown) {
            windowManager.removeView(ballView);
            ballShown = false;
        }
    }

    public void hidePanel() {
        if (panelShown) {
            windowManager.removeView(panelView);
            panelShown = false;
        }
    }

    public boolean isBallShown() {
        return ballShown;
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    public void onOrientationChanged(int orientation) {
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealSize(screenSize);
        }
    }

    /**
     * Messages sent through handler arrive here on the main thread.
     */
    public void handleMessage(int msgWhat, Object obj) {
    }

    public void release() {
        hideBall();
        hidePanel();
    }
}
