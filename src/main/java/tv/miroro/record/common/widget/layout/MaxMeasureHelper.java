/*
 * Turns a parent's measure specs into specs capped by an optional maximum width and height. The
 * owning view calls onMeasure and then reads widthSpec and heightSpec for its own measurement.
 */
package tv.miroro.record.common.widget.layout;

import android.view.View;

public class MaxMeasureHelper {
    /**
     * Results of the last onMeasure call; they are valid only after that call.
     */
    protected int widthSpec;
    protected int heightSpec;
    /**
     * -1 or any value of zero or less means no cap on that axis.
     */
    private int maxHeight = -1;
    private int maxWidth = -1;

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void onMeasure(int widthSpec, int heightSpec) {

        int heightMode = View.MeasureSpec.getMode(heightSpec);
        // Exact sizes from the parent pass through unchanged. Otherwise the cap limits the
        // parent's size. For example, parent AT_MOST 300 with maxHeight 500 gives AT_MOST 300.
        if (maxHeight > 0 && heightMode != View.MeasureSpec.EXACTLY)
            this.heightSpec = View.MeasureSpec.makeMeasureSpec(heightMode == View.MeasureSpec.AT_MOST
                    ? Math.min(maxHeight, View.MeasureSpec.getSize(heightSpec)) : maxHeight, View.MeasureSpec.AT_MOST);
        else this.heightSpec = heightSpec;

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        // An UNSPECIFIED parent gets the cap itself, so maxWidth 400 becomes AT_MOST 400.
        if (maxWidth > 0 && widthMode != View.MeasureSpec.EXACTLY)
            this.widthSpec = View.MeasureSpec.makeMeasureSpec(widthMode == View.MeasureSpec.AT_MOST
                    ? Math.min(maxWidth, View.MeasureSpec.getSize(widthSpec)) : maxWidth, View.MeasureSpec.AT_MOST);
        else this.widthSpec = widthSpec;

    }
}
