/*
 * Shows a row of share-platform icons with a "share to" image, animates them in, and turns an icon
 * tap into a share event. setShareInfo builds the row from a fixed platform order minus the
 * ShareInfo2's excluded ids, then starts a staggered rise for each icon followed by a pop-in scale
 * of the share image. A tap is rate-limited in onClick, can be swallowed by an InterceptListener,
 * and otherwise goes to an optional ShareClickListener and is posted on the Rx bus with the share
 * info and platform name. The platformNames map links the integer id stored as each icon's tag to
 * the name used for drawable lookup and for the bus bundle.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.customview.simple.SimpleAnimatorListener;
import tv.miroro.record.event.ShareMessage;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.zues.bus.RxBusHelper;

public class PlatformListView extends FrameLayout implements View.OnClickListener {
    /**
     * Returning true stops the tap from reaching both the ShareClickListener and the bus post.
     */
    public interface InterceptListener {
        public boolean onIntercept(View view, List<Object> targets);
    }
    public interface ShareClickListener {
        public void onShare(View view, List<Object> targets);
    }

    /**
     * Keys are the integer platform ids stored as icon tags; values build the logo drawable name
     * and fill the "platform" bundle entry.
     */
    private SparseArray<String> platformNames = new SparseArray<>();
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * constructor's context here.
     */
    private LinearLayout iconContainer = new LinearLayout(getContext());
    private ImageView shareIcon;
    private ShareInfo2 shareInfo;

    /**
     * Zero means not yet read; dpToPx fills it on first use and reuses it.
     */
    private float density;

    protected ShareClickListener clickListener;
    protected InterceptListener interceptor;

    public PlatformListView(Context context) {
        this(context, null);
    }

    public PlatformListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlatformListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fixes the row height; at density 2.0 this is 83 * 2 + 0.5 = 166 px, the base the entry
        // animation scales from.
        int height = dpToPx(getContext(), 83);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.gravity = Gravity.CENTER;
        iconContainer.setLayoutParams(lp);
        addView(iconContainer);

        setVisibility(View.VISIBLE);

        shareIcon = new ImageView(getContext());
        shareIcon.setScaleType(ImageView.ScaleType.MATRIX);
        LayoutParams lp1 = new LayoutParams(dpToPx(getContext(), 42),
                dpToPx(getContext(), 25));
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        shareIcon.setLayoutParams(lp1);


        int id = resolveDrawableId(getContext(), "csrec_custom1_share_to");
        if (id > 0) {
            shareIcon.setImageResource(id);
        }
        shareIcon.setImageResource(R.drawable.csrec_custom1_share_to);
        addView(shareIcon);

        // Kept invisible until its scale animation starts in setShareInfo.
        shareIcon.setVisibility(View.INVISIBLE);

        platformNames.put(1, "SinaWeibo");
        platformNames.put(2, "QQ");
        platformNames.put(3, "QZone");
        platformNames.put(4, "Wechat");
        platformNames.put(5, "WechatMoments");

    }

    public void setInterceptListener(InterceptListener interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating, e.g. 3 dp at density 1.5 gives 4.5 + 0.5
     * = 5 px.
     */
    private int dpToPx(Context context, int dp) {
        if (density <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
        }
        return (int) (dp * density + 0.5f);
    }

    /**
     * Looks the name up in the app package's drawables, then retries with the name lowercased;
     * returns 0 when there is no context, package name or match.
     */
    private int resolveDrawableId(Context context, String resName) {
        if (context == null || TextUtils.isEmpty("drawable") || TextUtils.isEmpty(resName)) {
            return 0;
        }
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        int id = 0;
        id = context.getResources().getIdentifier(resName, "drawable", packageName);
        if (id <= 0) {
            id = context.getResources().getIdentifier(resName.toLowerCase(),
                    "drawable", packageName);
        }
        if (id <= 0) {
            System.err.println("failed to parse drawable resource \"" + resName + "\"");
        }
        return id;
    }

    /**
     * Changes the text inside the current ShareInfo2 object, which is what a later tap posts;
     * ignored until setShareInfo has stored one.
     */
    public void setShareText(String text) {
        if (shareInfo != null) {
            shareInfo.text = text;
        }
    }

    /**
     * A null argument only logs, leaving the previous icons and info in place; otherwise the row
     * is rebuilt and the whole entry animation replays on every call.
     */
    public void setShareInfo(ShareInfo2 shareInfo) {
        if (shareInfo == null) {
            Log.e("PlatformListView", "shareInfo is null");
            return;
        }
        this.shareInfo = shareInfo;
        iconContainer.removeAllViews();
        shareIcon.setVisibility(View.INVISIBLE);

        int size = platformNames.size();
        // These ids are removed from the target list below, so listing an id here hides that
        // platform's icon.
        ArrayList<Integer> shareTargets = shareInfo.excludedPlatforms;
        platformNames.put(1, "SinaWeibo");
        platformNames.put(2, "QQ");
        platformNames.put(3, "QZone");
        platformNames.put(4, "Wechat");
        platformNames.put(5, "WechatMoments");

        // Display order is fixed, left to right: ids 2, 3, 5, 4, 1.
        List<Integer> targets = new ArrayList<>(size);
        targets.add(2);
        targets.add(3);
        targets.add(5);
        targets.add(4);
        targets.add(1);
        if (shareTargets != null) {
            int count = shareTargets.size();
            for (int i = 0; i < count; i++) {
                int tagert = shareTargets.get(i);
                if(targets.contains(tagert)){
                    // Integer.valueOf makes this remove by value, not by index; passing the int
                    // would remove a list position instead.
                    targets.remove(Integer.valueOf(tagert));
                }
            }
        }
        if (targets == null || targets.size() == 0) {
            // When every platform is excluded the whole view is hidden and no animation runs.
            setVisibility(GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        int len = targets.size();
        for (int i = 0; i < len; i++) {
            int platformId = targets.get(i);
            ImageView iconView = createPlatformIcon(platformNames.get(platformId));
            iconView.setTag(platformId);
            iconView.setOnClickListener(this);
            // Each icon stays hidden until its own delayed animation starts, so it does not show
            // at rest before rising.
            iconView.setVisibility(View.INVISIBLE);
            iconContainer.addView(iconView);
        }

        // With 5 icons middle is 2; with 4 (one excluded) it is also 2, so the third icon animates
        // first.
        final int middle = len / 2;
        int offset = 0, yBase = 0;
        // Keyframes scale with the container's height, taken from its layout params before the
        // first layout pass. At 166 px an icon starts 166 px
        // low, overshoots to about -35 px at half time and -42 px at 56%, then settles at 0.
        yBase = iconContainer.getHeight();
        if (yBase == 0) {
            yBase = iconContainer.getLayoutParams().height;
        }
        for (int i = 0; i < len; i++) {
            int dis = Math.abs(i - middle);
            View v = iconContainer.getChildAt(i);
            final PropertyValuesHolder transKeyframeY = PropertyValuesHolder.ofKeyframe("translationY",
                    Keyframe.ofFloat(0f, yBase),
                    Keyframe.ofFloat(0.5f, -yBase * 0.210f),
                    Keyframe.ofFloat(0.56f, -yBase * .253f),
                    Keyframe.ofFloat(1f, 0f));

            ObjectAnimator transObjY = ObjectAnimator.ofPropertyValuesHolder(v, transKeyframeY);
            final LinearInterpolator interpolator = new LinearInterpolator();
            // Icons further from the middle start later, 40 ms per step: for 5 icons the delays
            // are 80, 40, 0, 40, 80 ms.
            int delay = 40 * dis;
            int duration = 400;

            transObjY.setDuration(duration);
            transObjY.setInterpolator(interpolator);
            transObjY.setStartDelay(delay);

            transObjY.addListener(new SimpleAnimatorListener(v) {
                @Override
                public void onAnimationStart(Animator animation) {
                    ((View) target).setVisibility(View.VISIBLE);
                }
            });

            // Tracks when the last icon finishes; with the delays above that is 80 + 400 = 480 ms.
            offset = Math.max(offset, delay + duration);
            transObjY.start();
        }
        // The share image grows from nothing to 1.5 times size at half time, then settles at
        // normal size.
        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(0.5f, 1.5f),
                Keyframe.ofFloat(1f, 1f));
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(0.5f, 1.5f),
                Keyframe.ofFloat(1f, 1f));
        ObjectAnimator shareObj = ObjectAnimator.ofPropertyValuesHolder(shareIcon, pvhX, pvhY);
        shareObj.setDuration(400);
        // Starts only once every icon has landed.
        shareObj.setStartDelay(offset);
        shareObj.addListener(new SimpleAnimatorListener(shareIcon) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ((View) target).setVisibility(View.VISIBLE);
            }
        });
        shareObj.start();
    }

    /**
     * Time of the last accepted tap; 0 at first, so the first tap always passes.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // Taps less than 1000 ms after the last accepted one are dropped across all icons.
        if (currentClickTime - lastClickTime >= 1000) {
            lastClickTime = currentClickTime;
            List<Object> targets = new ArrayList<>(1);
            // The tag is the Integer platform id set in setShareInfo.
            targets.add(v.getTag());
            dispatchShare(v, targets);
        }
    }

    private void dispatchShare(View view, List<Object> targets) {
        if (interceptor == null || !interceptor.onIntercept(view, targets)) {
            // 未被拦截，继续吧~
            if (clickListener != null) {
                clickListener.onShare(view, targets);
            }
            
            // Posted after the optional listener runs, so both see the same tap.
            ShareMessage message = new ShareMessage();
            message.type = 3;
            Bundle bundle = new Bundle();
            bundle.putSerializable("share_info", shareInfo);
            // Converts the tag back to an int to look up the platform name.
            bundle.putString("platform", platformNames.get(Integer.parseInt(view.getTag().toString())));
            message.extras = bundle;
            RxBusHelper.post(message);
        }
    }

    private ImageView createPlatformIcon(String key) {
        Bitmap bitmap = loadPlatformBitmap(key);

        Context context = getContext();
        ImageView imageView = new ImageView(context);

        // Half of 3 dp on each side, so adjacent icons sit about 3 dp apart: at density 2.0, 6 px
        // becomes 3 px per side.
        int margin = Math.round(dpToPx(context, 3) / 2f);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int width = dpToPx(context, 43);
        // Each icon is 43 dp wide and as tall as the container.
        LayoutParams lp = new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(margin, 0, margin, 0);
        imageView.setLayoutParams(lp);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    private Bitmap loadPlatformBitmap(String platformName) {
        Bitmap b = null;
        // An empty or null name skips the lookup and returns null, leaving the icon without an
        // image.
        if (!TextUtils.isEmpty(platformName)) {
            int id;
            String normalizedName = "csrec_logo_custom1_" + platformName;

            // The whole name is lowercased, e.g. id 4's name becomes "csrec_logo_custom1_wechat".
            id = resolveDrawableId(getContext(), normalizedName.toLowerCase());
            b = BitmapFactory.decodeResource(getResources(), id);
        }
        return b;
    }
}
