/*
 * Supplies placeholder resources and drawables for image views: gender-based avatar ids, a default
 * background color, and one shared placeholder drawable. loadThumbnail sets that drawable before
 * loading a URL. The drawable is cached through a weak reference and rebuilt from resources
 * whenever it has been collected.
 */
package tv.miroro.athena;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.facebook.drawee.drawable.ScalingUtils;

import java.lang.ref.WeakReference;

import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.placeholder.PlaceHolderDrawable;

public class IMUiCommons {

    /**
     * Weak, so the cached drawable can be garbage-collected once no view holds it.
     */
    private static WeakReference<PlaceHolderDrawable> placeholderDrawable;

    /**
     * 性别占位图片
     */
    public static @DrawableRes
    int getPlaceholderColor(String gender) {
        // Ignores gender and always returns the default color resource.
        return  getDefaultPlaceholderColor();
    }

    public static @DrawableRes int getAvatarPlaceholderRes(String gender) {
        // Only the exact string "female" picks the female image; null or any other value gives the
        // male one.
        return "female".equals(gender) ? R.drawable.im_female_big : R.drawable.im_male_big;
    }

    /**
     * 默认占位图片资源
     */
    public static @DrawableRes int getDefaultPlaceholderColor(){
        return R.color.im_default_placeholder_bg;
    }

    /**
     * 获取占位图片
     */
    public static Drawable getPlaceholderDrawable() {
        // A null reference before first use and a collected drawable are both handled by
        // rebuilding.
        PlaceHolderDrawable drawable = placeholderDrawable != null ? placeholderDrawable.get() : null;
        if (drawable == null) {
            // Reads the static Utils.context, so that must be set before the first rebuild.
            Context context = Utils.context;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.im_common_placeholder_icon);
            int color = ContextCompat.getColor(context, R.color.im_default_placeholder_bg);
            drawable = new PlaceHolderDrawable(bitmap, color);
            placeholderDrawable = new WeakReference<>(drawable);
        }
        return drawable;
    }

    public static void loadThumbnail(FrescoThumbnailView thumbnailView, String url, int scw, int sch) {
        // A null view is ignored. The placeholder is set before loadImage so it is in place while
        // the image loads.
        if (thumbnailView != null) {
            thumbnailView.getHierarchy().setPlaceholderImage(getPlaceholderDrawable(), ScalingUtils.ScaleType.FIT_XY);
            thumbnailView.loadImage(url, 0, scw, sch);
        }
    }
}
