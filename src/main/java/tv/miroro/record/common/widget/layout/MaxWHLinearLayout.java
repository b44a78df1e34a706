/*
 * LinearLayout whose measurement can be limited to a maximum width and height by an attached
 * MaxMeasureHelper.
 */
package tv.miroro.record.common.widget.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 限定宽高的LinearLayout
 */
public class MaxWHLinearLayout extends LinearLayout {
    /**
     * Optional; while it is null, measuring works as in a plain LinearLayout.
     */
    private MaxMeasureHelper helper = null;

    public MaxWHLinearLayout(Context context) {
        super(context);
    }

    public MaxWHLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWHLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHelper(MaxMeasureHelper helper) {
        this.helper = helper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The helper writes its adjusted specs into its own fields, so they are read only after
        // its onMeasure call has run.
        if (null != helper) {
            helper.onMeasure(widthMeasureSpec, heightMeasureSpec);

            super.onMeasure(helper.widthSpec, helper.heightSpec);

        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
