/*
 * Reads a tab item's text, icon, text size and color, orientation, padding, icon margins, icon
 * size and text appearance from XML attributes and styles into protected fields for subclasses to
 * use. All values come from one TypedArray pass in the three-argument constructor, which the
 * shorter constructors reach by chaining. Defaults in sp or dp are converted through a
 * display-metrics object shared by every instance.
 */
package tv.miroro.record.customview.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import tv.miroro.record.R;

/**
 * 标签项基类
 */
public class ITabItem extends View {
    protected CharSequence text;
    protected Drawable icon;
    protected int textAppearance;
    protected int textSize;
    protected ColorStateList textColor;
    protected int orientation;
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    protected int iconMarginLeft;
    protected int iconMarginTop;
    protected int iconMarginRight;
    protected int iconMarginBottom;
    protected int iconSize;

    /**
     * Passed as the default style resource when attributes are read. Because it is static and not
     * final, changing it affects every instance built afterwards.
     */
    protected static int defaultStyle = R.style.tabItemDefaultStyle;
    /**
     * Shared by all instances and refreshed from each new instance's resources. Instances use it
     * to convert their default sizes.
     */
    private static DisplayMetrics displayMetrics;

    public ITabItem(Context context) {
        this(context, null);
    }

    public ITabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ITabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces the shared metrics whenever this instance's resources return a different
        // object, so the default sizes below use the current context's density.
        if (displayMetrics == null || displayMetrics != getResources().getDisplayMetrics()) {
            displayMetrics = getResources().getDisplayMetrics();
        }

        // Values come first from the XML attributes, then from the theme style named by
        // defStyleAttr, then from defaultStyle.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ITabItem, defStyleAttr, defaultStyle);

        text = a.getText(R.styleable.ITabItem_android_text);

        // A 12sp default; with a scaled density of 2.0 it becomes 24 px.
        int defaultTextSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
        textSize = a.getDimensionPixelSize(R.styleable.ITabItem_android_textSize, defaultTextSize);

        // When no color is given, textColor stays null rather than getting a fallback.
        ColorStateList color = a.getColorStateList(R.styleable.ITabItem_android_textColor);
        if (color != null) {
            textColor = color;
        }

        icon = a.getDrawable(R.styleable.ITabItem_android_icon);

        orientation = a.getInt(R.styleable.ITabItem_android_orientation, 0);

        int iconMargin = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMargin, 0);
        // These values are overwritten just below; the general margin only serves as each side's
        // fallback.
        iconMarginLeft = iconMarginTop = iconMarginRight = iconMarginBottom = iconMargin;

        iconMarginLeft = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMarginLeft, iconMargin);
        iconMarginTop = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMarginTop, iconMargin);
        iconMarginRight = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMarginRight, iconMargin);
        iconMarginBottom = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMarginBottom, iconMargin);

        // A 6dp default; at density 3.0 it is 18 px. The general padding sets all four sides, and
        // each side attribute can then override its own value.
        int defaultPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics));
        paddingLeft = paddingTop = paddingRight = paddingBottom =
                a.getDimensionPixelSize(R.styleable.ITabItem_iTabPadding, defaultPadding);

        paddingLeft = a.getDimensionPixelSize(R.styleable.ITabItem_iTabPaddingLeft, paddingLeft);
        paddingTop = a.getDimensionPixelSize(R.styleable.ITabItem_iTabPaddingTop, paddingTop);
        paddingRight = a.getDimensionPixelSize(R.styleable.ITabItem_iTabPaddingRight, paddingRight);
        paddingBottom = a.getDimensionPixelSize(R.styleable.ITabItem_iTabPaddingBottom, paddingBottom);

        // A 14dp default icon size; at density 2.0 it is 28 px.
        int defaultIconSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, displayMetrics));
        iconSize = a.getDimensionPixelSize(R.styleable.ITabItem_iconSize, defaultIconSize);

        textAppearance = a.getResourceId(R.styleable.ITabItem_android_textAppearance,
                android.R.style.TextAppearance_DeviceDefault);

        // The TypedArray must not be read after this call, so every attribute is copied into a
        // field before it.
        a.recycle();
    }


}
