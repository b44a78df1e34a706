/*
 * Measures a SurfaceView from its layout constraints and, once camera preview sizes are supplied,
 * picks the best preview size for the measured area with CameraUtils.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import java.util.List;

import tv.miroro.record.utils.CameraUtils;

public class MiroRoSurfaceView extends SurfaceView {
    private Camera.Size optimalSize = null;
    private List<Camera.Size> previewSizes = null;


    public MiroRoSurfaceView(Context context) {
        super(context);
    }

    public MiroRoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiroRoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPreviewSizes(List<Camera.Size> sizes) {
        this.previewSizes = sizes;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // resolveSize returns the spec size for EXACTLY, the smaller of the minimum and the spec
        // size for AT_MOST, and the minimum for UNSPECIFIED.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        Log.d("", " surfaceCreated holder= my surface view width == " + width + " height = " + height);
        // The size is recomputed only on a measure pass that runs after setPreviewSizes; until
        // then it keeps its previous value.
        if (previewSizes != null) {
            optimalSize = CameraUtils.getOptimalSize(previewSizes, width, height);
        }
    }


    /**
     * Returns null until a measure pass has run with preview sizes set.
     */
    public Camera.Size getOptimalSize() {
        return optimalSize;
    }
}
