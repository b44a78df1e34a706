/*
 * Shows the camera preview in a floating window added straight to the WindowManager and dragged by
 * touch. show inflates the layout, opens the camera through the shared CameraUtils instance and
 * attaches the window only if that succeeds. surfaceChanged then hands the surface to CameraUtils
 * and starts the preview, while hide detaches the window and closes the camera. The window size
 * comes from dimension resources, and width and height are swapped for rotation.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.MiroRoSurfaceView;
import tv.miroro.record.utils.CameraUtils;
import tv.miroro.record.utils.MiroRoLuUtils;

/**
 * 本类用于悬浮窗上的摄像头显示
 */
public class FloatingCameraView implements SurfaceHolder.Callback, View.OnTouchListener{
    private static final String TAG = FloatingCameraView.class.getSimpleName();
    private MiroRoSurfaceView surfaceView = null;
    private View floatView = null;
    private Context context = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private static int instanceCount = 0;
    private ScaleGestureDetector scaleDetector = null;

    private CameraUtils cameraUtils = null;

    private boolean attached = false;//是否已显示窗口

    /**
     * Leaves context, windowManager and cameraUtils null, so show and the other methods need the
     * Context constructor.
     */
    public FloatingCameraView(){}

    public FloatingCameraView(Context context){
        this.context = context;
        int width = context.getResources().getDimensionPixelSize(R.dimen.csrec_floating_camera_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.csrec_floating_camera_height);
        this.viewWidth = width;
        this.viewHeight = height;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        cameraUtils = CameraUtils.getInstance();
        // When the camera opens, its supported preview sizes go to the surface view. show calls
        // createView before openCamera, so surfaceView is set by then.
        cameraUtils.setCameraUtilsListener(new CameraUtils.CameraUtilsListener() {
            @Override
            public void onCameraOpened(Camera camera) {
                surfaceView.setPreviewSizes(camera.getParameters().getSupportedPreviewSizes());
            }
        });
    }

    /**
     * Rotations 1 and 3 from getRotation swap width and height; 0 and 2 keep them.
     */
    private WindowManager.LayoutParams createLayoutParams(int width, int height){
        WindowManager.LayoutParams layoutParams1 = new WindowManager.LayoutParams();
        layoutParams1.width = width;
        layoutParams1.height = height;
        MiroRoLuUtils.setWindowType(layoutParams1);
        // FLAG_NOT_FOCUSABLE keeps key input with whatever is behind the overlay.
        layoutParams1.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams1.format = PixelFormat.TRANSLUCENT;
        layoutParams1.x = 0;
        layoutParams1.y = 0;
        layoutParams1.gravity = Gravity.TOP | Gravity.LEFT;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Example: 200x300 from the resources at rotation 1 or 3 gives a 300x200 window.
        if (rotation == 3) {
            int tmpWidth = layoutParams1.width;
            layoutParams1.width = layoutParams1.height;
            layoutParams1.height = tmpWidth;
        } else if (rotation == 1) {
            int tmpHeight = layoutParams1.height;
            layoutParams1.height = layoutParams1.width;
            layoutParams1.width = tmpHeight;
        }
        return layoutParams1;
    }
    public boolean show(){
        boolean result = false;
        // Returns false when already attached or when openCamera fails. In the failure case the
        // new view is inflated but never added.
        if(attached){
            return result;
        }
        // A fresh view is inflated on every show, so the surface callback is registered on the new
        // holder and any earlier view is dropped.
        createView();
        if(cameraUtils.openCamera()&& !attached){
            layoutParams = createLayoutParams(viewWidth, viewHeight);
            windowManager.addView(floatView, layoutParams);
            attached = true;
            result = true;
        }
        return result;
    }

    public void hide(){
        // Removes the window before closing the camera. A call while not attached does nothing.
        if(attached) {
            windowManager.removeView(floatView);
            cameraUtils.closeCamera();
            attached = false;
        }
    }

    public void createView(){
        floatView = LayoutInflater.from(context).inflate(R.layout.csrec_activity_texture_from_camera,null);
        surfaceView = (MiroRoSurfaceView) floatView.findViewById(R.id.csrec_cameraOnTexture_surfaceView);
        surfaceView.getHolder().addCallback(this);
        floatView.setOnTouchListener(this);
    }

    Point startPoint = new Point();
    PointF startTouch = new PointF();
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("", " touch down");
                // Stores the window position and the raw screen point. Raw coordinates are used
                // because the view moves during the drag, which would shift view-relative ones.
                startPoint.set(layoutParams.x, layoutParams.y);
                startTouch.set(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("", " touch move");
                // The new position is the start position plus the finger's travel. Example: window
                // at (40,100), finger down at (300,500) and moved to (320,560) gives (60,160).
                moveTo(
                        startPoint.x + (int) (event.getRawX() - startTouch.x),
                        startPoint.y + (int) (event.getRawY() - startTouch.y));
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }

        return true;
    }

    private void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated holder=" + holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview starts on each surface change, including the one Android delivers after
        // surfaceCreated.
        cameraUtils.setPreviewDisplay(holder,surfaceView);
        cameraUtils.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Each landscape or portrait call swaps width and height without checking the current shape.
     * layoutParams is only created by a successful show.
     */
    public void onOrientationChanged(int orientation) {
        cameraUtils.updateOrientation();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            int tmpWidth = layoutParams.width;
            layoutParams.width = layoutParams.height;
            layoutParams.height = tmpWidth;
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            int tmpHeight = layoutParams.height;
            layoutParams.height = layoutParams.width;
            layoutParams.width = tmpHeight;
        }
        windowManager.updateViewLayout(floatView,layoutParams);
    }
}
