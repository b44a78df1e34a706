package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * The app's image view: loads a URL (or a resource) through Fresco's pipeline with a placeholder,
 * an optional size limit, rounding, grey or blurred rendering and GIF playback.
 */
public class FrescoThumbnailView extends SimpleDraweeView {

    private final Options options = new Options();
    private boolean grayscale;
    private boolean blur;
    private boolean animated = true;
    private boolean autoRotated;
    private boolean tapToRetry;

    public FrescoThumbnailView(Context context) {
        super(FrescoConfig.init(context));
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs) {
        super(FrescoConfig.init(context), attrs);
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(FrescoConfig.init(context), attrs, defStyle);
    }

    public void loadImage(String url, int defaultRes) {
        loadImage(url, defaultRes, 0, 0);
    }

    /** Loads the small thumbnail first, then the full image. */
    public void loadImage(String url, String thumbUrl, int defaultRes) {
        setPlaceholder(defaultRes);
        if (TextUtils.isEmpty(url)) {
            setController(null);
            return;
        }
        setController(getControllerBuilder()
                .setLowResImageRequest(TextUtils.isEmpty(thumbUrl) ? null : request(thumbUrl, 0, 0))
                .setImageRequest(request(url, 0, 0))
                .setAutoPlayAnimations(animated)
                .setTapToRetryEnabled(tapToRetry)
                .setOldController(getController())
                .build());
    }

    public void loadImage(String url, int defaultRes, int width, int height) {
        loadImage(url, defaultRes, width, height, null);
    }

    private void loadImage(String url, int defaultRes, int width, int height, ControllerListener<ImageInfo> listener) {
        setPlaceholder(defaultRes);
        if (TextUtils.isEmpty(url)) {
            setController(null);
            return;
        }
        setController(getControllerBuilder()
                .setImageRequest(request(url, width, height))
                .setAutoPlayAnimations(animated)
                .setTapToRetryEnabled(tapToRetry)
                .setOldController(getController())
                .setControllerListener(listener)
                .build());
    }

    /**
     * Like loadImage(url, defaultRes, width, height); with fitImageRatio 1 the view takes the
     * image's width:height once it arrives (badges and icons of any width at a fixed height).
     */
    public void loadImageWithOptions(String url, int defaultRes, int width, int height, int fitImageRatio) {
        ControllerListener<ImageInfo> listener = null;
        if (fitImageRatio == 1) {
            listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                    if (info != null && info.getHeight() > 0) {
                        setAspectRatio((float) info.getWidth() / info.getHeight());
                    }
                }
            };
        }
        loadImage(url, defaultRes, width, height, listener);
    }

    public void loadResource(int resId) {
        loadImage(resId == 0 ? null : "res:///" + resId, resId);
    }

    private ImageRequest request(String url, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        if (autoRotated) {
            builder.setRotationOptions(RotationOptions.autoRotate());
        }
        if (grayscale || blur) {
            builder.setPostprocessor(new Effects(grayscale, blur));
        }
        return builder.build();
    }

    public void setPlaceholder(int resId) {
        if (resId != 0) {
            getHierarchy().setPlaceholderImage(resId);
            getHierarchy().setFailureImage(resId);
        }
    }

    public Options getOptions() {
        return options;
    }

    public void setGrayscale(boolean grayscale) {
        this.grayscale = grayscale;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setAutoRotated(boolean autoRotated) {
        this.autoRotated = autoRotated;
    }

    public void setTapToRetry(boolean tapToRetry) {
        this.tapToRetry = tapToRetry;
    }

    public void setFadeIn(boolean fadeIn) {
        getHierarchy().setFadeDuration(fadeIn ? 300 : 0);
    }

    public void setCircle(boolean circle) {
        getHierarchy().setRoundingParams(circle ? RoundingParams.asCircle() : null);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        getHierarchy().setRoundingParams(RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft));
    }

    /** A 1dp border of the colour around the image (its rounding, if any, kept). */
    public void setBorderColor(int color) {
        RoundingParams params = getHierarchy().getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        params.setBorder(color, getResources().getDisplayMetrics().density);
        getHierarchy().setRoundingParams(params);
    }

    public void setFailureImage(Drawable drawable) {
        getHierarchy().setFailureImage(drawable);
    }

    public void setRetryImage(Drawable drawable) {
        getHierarchy().setRetryImage(drawable);
    }

    /** Shows or hides the small mark (online, host, live) over the image. */
    public void setBadgeVisible(boolean visible) {
        getHierarchy().setOverlayImage(visible ? getResources().getDrawable(tv.miroro.zues.R.drawable.zues_thumbnail_badge) : null);
    }

    /** Placeholder settings of one view. */
    public class Options {
        public Options setPlaceholder(int resId) {
            FrescoThumbnailView.this.setPlaceholder(resId);
            return this;
        }
    }

    private static class Effects extends BasePostprocessor {
        private final boolean gray;
        private final boolean blur;

        Effects(boolean gray, boolean blur) {
            this.gray = gray;
            this.blur = blur;
        }

        @Override
        public String getName() {
            return "zues-effects-" + gray + blur;
        }

        @Override
        public void process(Bitmap dest, Bitmap source) {
            Bitmap src = source;
            if (blur) {
                // a strong blur: shrink to 1/16 and draw back filtered
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 16), Math.max(1, source.getHeight() / 16), true);
                src = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
            }
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (gray) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            }
            new Canvas(dest).drawBitmap(src, 0, 0, paint);
        }
    }
}
