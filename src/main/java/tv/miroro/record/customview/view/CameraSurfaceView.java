/*
 * SurfaceView that shows a live camera preview through the android.hardware.Camera API. The
 * surface callback drives its life cycle: creation opens the camera, a size change picks a preview
 * size close to the surface and starts the preview, and destruction releases the camera.
 * switchCamera flips between the front and back facing and repeats the open, size and start steps
 * with the last surface size. cameraId holds a facing value, which is turned into a camera index
 * only when opening.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.List;

import tv.miroro.record.AccountManager;

public class CameraSurfaceView extends SurfaceView {

    /**
     * Read once at construction; switchCamera does nothing unless it is above 1.
     */
    private int cameraCount;
    private Camera camera;

    private SurfaceHolder holder;
    private SurfaceCallback callback;

    private int previewWidth;
    private int previewHeight;

    private Camera.Parameters parameters = null;

    private static String TAG = "CameraSurfaceView";

    /**
     * Starts on the front camera. This value is compared with CameraInfo.facing to find the index
     * that Camera.open takes.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private Context context;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        init();
    }

    private void init() {
        // 获取摄像头的个数
        cameraCount = Camera.getNumberOfCameras();

        holder = getHolder();
        callback = new SurfaceCallback();
        holder.addCallback(callback);

    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            openCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            // Puts the longer side first, so a 1080x1920 surface is treated as 1920x1080, and both
            // exact matches and ratios are compared in width-over-height order.
            if (width < height) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            previewWidth = width;
            previewHeight = height;

            if (null != camera) {
                // The preview is stopped before its size changes, and startPreview restarts it
                // after the new parameters are set.
                camera.stopPreview();

                Camera.Parameters parameters = camera.getParameters();

                Camera.Size size = findBestPreviewSize(parameters.getSupportedPreviewSizes(),
                        width,
                        height);

                if (size != null) {
                    applyPreviewSize(size.width, size.height);
                }

                startPreview(holder);
            }


        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            releaseCamera();
        }
    }

    private void openCamera() {
        try {
            if (camera == null) {
                // Failures, such as the camera already being in use, are printed and leave camera
                // null, which callers check before using it.
                camera = Camera.open(findCameraIndex(cameraId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int findCameraIndex(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // With no camera of the wanted facing, index 0 is opened.
        return 0;
    }

    public void switchCamera() {

        if (cameraCount > 1) {

            cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? Camera.CameraInfo.CAMERA_FACING_BACK
                    : Camera.CameraInfo.CAMERA_FACING_FRONT;

            // The old camera has to be released before another one can be opened.
            releaseCamera();
            openCamera();
            if (camera == null) {
                return;
            }

            Camera.Size size = findBestPreviewSize(camera.getParameters().getSupportedPreviewSizes(),
                    previewWidth,
                    previewHeight);


            if (size != null) {
                applyPreviewSize(size.width, size.height);
            }

            startPreview(holder);
        }

    }

    public void focus() {
        if (camera != null) {
            camera.autoFocus(null);
        }
    }

    private void applyPreviewSize(int width, int height) {

        try {
            holder.setFixedSize(width, height);

            // support auto focus
            parameters = camera.getParameters();

            // When both modes are listed, FOCUS_MODE_AUTO is set last and is the one applied.
            List<String> list = parameters.getSupportedFocusModes();
            if (list != null && list.size() > 0) {
                if (list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                if (list.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

            parameters.setPreviewSize(width, height);

            // Stops any focus run before the new parameters are applied.
            camera.cancelAutoFocus();

            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPreview(SurfaceHolder holder) {

        if (null != camera) {
            try {
                camera.setPreviewDisplay(holder);

                camera.setDisplayOrientation(getDisplayOrientation());

                camera.startPreview();

                if (null != camera)
                    camera.autoFocus(null);

                // Keeps the display awake while the preview runs; releaseCamera turns this off.
                holder.setKeepScreenOn(true);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();

        // Finds the CameraInfo for the current facing; without a match, info keeps the data of the
        // last camera checked.
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraId) {
                break;
            }
        }


        // Display rotation comes from the context held by AccountManager, not from this view's
        // context.
        int rotation = ((WindowManager) AccountManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Front cameras are mirrored, so the angle is turned the other way: orientation 270 at 90
        // degrees gives (360 - 0) % 360 = 0. A back camera with orientation 90 at rotation 0 gives
        // (90 - 0 + 360) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (degrees + info.orientation) % 360) % 360;
        } else {
            return (info.orientation - degrees + 360) % 360;
        }
    }

    public void releaseCamera() {

        if (camera != null) {
            if (holder != null) {
                holder.setKeepScreenOn(false);
            }

            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns an exact size match if there is one, otherwise the size whose width-to-height ratio
     * is nearest. Among equally near sizes the earliest in the list wins, and an empty list gives
     * null.
     */
    private Camera.Size findBestPreviewSize(List<Camera.Size> sizes, int width, int height) {

        // 完全一致
        {
            Iterator<Camera.Size> it = sizes.iterator();
            while (it.hasNext()) {
                Camera.Size size = it.next();
                if (size.width == width && size.height == height) {
                    return size;
                }
            }
        }

        float aspectRatio = (float) width / height;
        float minDiff = Float.MAX_VALUE;
        Camera.Size bestSize = null;

        for (Camera.Size size : sizes) {
            // For a 1920x1080 target (ratio about 1.78), 1280x720 has a delta of about 0 and beats
            // 640x480, whose delta is about 0.44.
            float delta = Math.abs(aspectRatio - (float) size.width / size.height);

            if (delta < minDiff) {
                minDiff = delta;
                bestSize = size;
            }
        }

        return bestSize;
    }



}
