/*
 * Renders a list of mic tags as small colored labels that FlowLayout lays out. setData rebuilds
 * the children from scratch, inflating one item layout per tag and giving each label a rounded
 * rectangle background from getDrawable. getDrawable keeps one GradientDrawable per color string
 * in a static cache shared by every instance, and hands out copies made from that drawable's
 * constant state.
 */
package tv.miroro.athena.widget.micinvite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.toolkit.cache.memory.WeakReferenceCache;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.widget.FlowLayout;

public class MicTagLayout extends FlowLayout {
    /**
     * Keyed by the color string as given, or by the default string when the given one was empty or
     * failed to parse.
     */
    private static final WeakReferenceCache<GradientDrawable> drawableCache = new WeakReferenceCache<>();
    private static final String defaultColorString = "#ff5959";
    private static final int defaultColorValue = Color.parseColor(defaultColorString);
    private Context context;

    public MicTagLayout(Context context) {
        this(context, null);
    }

    public MicTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each call first removes every child, so the layout shows exactly the passed tags. The list
     * must be non-null, since the for-each loop dereferences it.
     */
    public void setData(List<NavItem.MicTag> micTags) {
        removeAllViews();
        for (NavItem.MicTag tag : micTags) {
            // Inflating with this layout as parent but attachToRoot false gives the item the
            // FlowLayout's layout params; addView below attaches it.
            View view = LayoutInflater.from(context).inflate(R.layout.im_item_mic_room_tag, this, false);
            TextView tvTag = view.findViewById(R.id.tv_tag);
            ViewCompat.setBackground(tvTag, getDrawable(context, tag.getColor()));
            tvTag.setText(tag.getName());

            addView(view);
        }
    }

    /**
     * Empty or unparsable colors fall back to #ff5959. For example, "#zz" throws in parseColor, so
     * it gets the default color and is cached under the default key, not under "#zz".
     */
    public static Drawable getDrawable(Context context, String color) {
        if (TextUtils.isEmpty(color)) {
            color = defaultColorString;
        }
        GradientDrawable gradientDrawable = drawableCache.get(color);
        if (null != gradientDrawable) {
            // newDrawable gives each caller its own drawable built on the shared state, so each
            // view's drawable keeps its own bounds.
            return gradientDrawable.getConstantState().newDrawable();
        } else {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            int colorValue;
            try {
                colorValue = Color.parseColor(color);
            } catch (Exception ignored) {
                color = defaultColorString;
                colorValue = defaultColorValue;
            }
            gradientDrawable.setColor(colorValue);
            // The 2dp radius is converted with the first caller's context, and that radius is kept
            // for later cache hits.
            gradientDrawable.setCornerRadius(AppUtils.dp2px(context, 2.0F));
            drawableCache.put(color, gradientDrawable);
            return gradientDrawable.getConstantState().newDrawable();
        }
    }
}
