package tv.miroro.record.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

import tv.miroro.record.RecordManager;
import tv.miroro.record.customview.view.MiroRoSurfaceView;

/**
 * The front camera for the floating camera view: opens it, shows its preview in a surface at
 * the preview size that fits it best, turns the preview with the screen, and closes it.
 */
public class CameraUtils {

    public interface CameraUtilsListener {
        void onCameraOpened(Camera camera);
    }

    private static final CameraUtils instance = new CameraUtils();
    private Camera camera;
    private int cameraId = -1;
    private CameraUtilsListener listener;

    public static CameraUtils getInstance() {
        return instance;
    }

    public void setCameraUtilsListener(CameraUtilsListener listener) {
        this.listener = listener;
    }

    /** Opens the front camera (else the first one); false when none can be opened. */
    public boolean openCamera() {
        if (camera != null) {
            return true;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (cameraId < 0 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera != null && listener != null) {
            listener.onCameraOpened(camera);
        }
        return camera != null;
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder, MiroRoSurfaceView surfaceView) {
        if (camera == null) {
            return;
        }
        Camera.Size size = surfaceView.getOptimalSize();
        if (size != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LogUtils.error("CameraUtils", "preview display: " + e);
        }
        updateOrientation();
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /** Turns the preview to match the screen's rotation. */
    public void updateOrientation() {
        if (camera == null) {
            return;
        }
        Context context = RecordManager.getInstance().getApplication();
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    /** The size whose shape is closest to width x height, the nearest in height among equals. */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        double target = (double) Math.max(width, height) / Math.min(width, height);
        int targetHeight = Math.min(width, height);
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        int bestHeightDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) size.width / size.height - target);
            int heightDiff = Math.abs(size.height - targetHeight);
            if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && heightDiff < bestHeightDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestHeightDiff = heightDiff;
            }
        }
        return best;
    }
}
