/*
 * Draws a radio button that shows a bar centered along its bottom edge, in the current text color
 * while checked and transparent otherwise.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import tv.miroro.record.R;

public class CsRadioButton extends RadioButton {
    private Paint paint = null;

    public CsRadioButton(Context context) {
        super(context);
        initPaint();
    }

    public CsRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CsRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // The stroke width stores the bar's height in pixels. onDraw reads it back as the
        // rectangle's height instead of using it as an outline width.
        paint.setStrokeWidth(getResources().getDimension(R.dimen.csrec_cs_title_tab_selected_heigh));
        paint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();
        // The bar's width is read from resources on every draw.
        float selectedWidth = getResources().getDimensionPixelSize(R.dimen.csrec_cs_title_tab_selected_stroke);

        if (isChecked()) {
            paint.setColor(getCurrentTextColor());
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
        // With a measured width of 100 and a bar width of 40, the bar spans x from 30 to 70, with
        // its bottom flush against the view's bottom edge.
        canvas.drawRect((getMeasuredWidth() - selectedWidth) / 2.0f, height - paint.getStrokeWidth(), (getMeasuredWidth() - selectedWidth) / 2.0f + selectedWidth, height, paint);

    }


}
