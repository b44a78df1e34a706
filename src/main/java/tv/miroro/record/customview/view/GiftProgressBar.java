/*
 * A vertical progress view that draws evenly spaced tick marks along its right edge, a rounded
 * gradient bar rising from the bottom tick to currentY, and a rounded label with a pointer arrow
 * centred on currentY. setProgress either jumps currentY to targetY or animates it: a non-zero
 * value runs the reused one-second resetAnimation, while zero runs an eight-second drain that
 * counts the label text down and then calls the CompleteListener. Each ProgressAnimation frame
 * passes its interpolated time to a ProgressListener that moves currentY. Drawing recomputes
 * giftRect, the label bounds that onTouchEvent hit-tests for clicks.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import tv.miroro.record.R;
import tv.miroro.record.utils.LogUtils;

/**
 * 礼物进度条
 */
public class GiftProgressBar extends View {
    private String logTag = GiftProgressBar.class.getSimpleName();
    /**
     * Bar width; the constructor replaces this with the attribute value, whose default there is 0.
     */
    private float progressWidth = 20;//进度条的宽度
    /**
     * Blur radius of the black shadow behind the bar; it also widens the width onMeasure asks for.
     */
    private float shadowWidth = 12;

    private int graduationCount = 10;//刻度个数
    private int graduationColor = 0xff00ff00;//刻度颜色
    private float graduationHeight = 1;//刻度的粗细
    private float graduationWidth = 50;//刻度的长度
    private float indicatorTextWidth = 80;//标签宽度
    private float indicatorTextHeight = 60;//标签高度
    private int startColor = Color.parseColor("#e9cd07");
    private int endColor = Color.parseColor("#fe585c");
    private float indicatorTextSize = 14;//标签字体大小
    private int indicatorTextColor = 0xffffffff;//标签文字颜色
    private float indicatorCornerRadius = indicatorTextHeight/2;//标签小正方形的圆角
    private String text = "0";//指示器动态修改的文本
    private int indicatorTextBackground = 0xffff0000;//指示器背景
    private float textPaddingLeft = 0;
    private float textPaddingRight = 0;
    /**
     * Called at most once per drain, when the decrease animation reaches its end with progress
     * still 0; a null listener is skipped.
     */
    private CompleteListener completeListener = null;
    /**
     * Label bounds in view coordinates, rebuilt on every draw; its width also sizes the label
     * path.
     */
    private RectF giftRect = new RectF();

    private Path indicatorPath = new Path();


    private Paint gradientPaint = null;//长条画笔
    private Paint textPaint = null;//指示器文字画笔
    private Paint indicatorPaint = null;//指示器画笔
    private Paint graduationPaint = null;//刻度画笔
    private boolean animationFinished = false;
    private boolean hasTarget = false;
    /**
     * Lets the first draw place currentY at the bottom tick, an empty bar, before any progress is
     * set.
     */
    private boolean firstDraw = true;
    /**
     * Y coordinate of the bar's top edge and of the label's centre; a smaller value means more
     * progress.
     */
    private float currentY = 0;//目前刻度值
    /**
     * Vertical span of the bar gradient below currentY; below it the clamp shader repeats the end
     * colour.
     */
    private float gradientHeight = 100;//梯度
    private float targetY = currentY;//目标值
    /**
     * Height recorded at the last setCurrentProgress; onMeasure falls back to it when given a
     * height above 10000.
     */
    private int measuredHeightCache = 0;//记录View初始的大小，防止布局发生变化后控件也随着发生变化
    private ProgressAnimation decreaseAnimation = null;//位移动画，降低效果
    private long animationDuration = 8000;//递减动画时长
    private ProgressAnimation resetAnimation = null;//重置当前Y
    private int maxProgress = 100;//最大进度
    private int progress = 0;//当前进度
    /**
     * Number counted down in the label text while the bar drains to zero.
     */
    private int displayValue = 0;
    /**
     * When it equals View.GONE or View.INVISIBLE, the label and its text are painted transparent.
     */
    private int visibilityState = 0;
    private OnClickListener clickListener = null;

    public GiftProgressBar(Context context) {
        this(context, null);
    }

    public GiftProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GiftProgressBar, 0, 0);
        progressWidth = attrArray.getDimension(R.styleable.GiftProgressBar_progressWidth, 0);
        shadowWidth = attrArray.getDimension(R.styleable.GiftProgressBar_shadowWidth, 12);

        graduationCount = attrArray.getInteger(R.styleable.GiftProgressBar_graduationCount, 10);
        graduationWidth = attrArray.getDimension(R.styleable.GiftProgressBar_graduationWidth, 50);
        graduationColor = attrArray.getColor(R.styleable.GiftProgressBar_graduationColor, 0xff00ff00);
        graduationHeight = attrArray.getDimension(R.styleable.GiftProgressBar_graduationHeight, 1);

        indicatorTextWidth = attrArray.getDimension(R.styleable.GiftProgressBar_indicatorTextWidth, 80);
        indicatorTextHeight = attrArray.getDimension(R.styleable.GiftProgressBar_indicatorTextHeight, 60);
        indicatorTextSize = attrArray.getDimension(R.styleable.GiftProgressBar_indicatorTextSize, 14);
        indicatorTextColor = attrArray.getColor(R.styleable.GiftProgressBar_indicatorTextColor, 0xffffffff);
        indicatorCornerRadius = attrArray.getDimension(R.styleable.GiftProgressBar_indicatorTextCornerRadius, 30);
        indicatorTextBackground = attrArray.getColor(R.styleable.GiftProgressBar_indicatorTextBackground, 0xFFFFFFFF);
        indicatorTextColor = attrArray.getColor(R.styleable.GiftProgressBar_indicatorTextColor, 0xffff0000);
        textPaddingLeft = attrArray.getDimension(R.styleable.GiftProgressBar_textPaddingLeft, 0);
        textPaddingRight = attrArray.getDimension(R.styleable.GiftProgressBar_textPaddingRight, 0);
        // The TypedArray must be recycled only after every attribute above has been read.
        attrArray.recycle();

        initPaints();
    }

    private void initPaints() {
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setAntiAlias(true);
        // A software layer lets the shadow layer set next be drawn around the filled rounded bar.
        setLayerType(View.LAYER_TYPE_SOFTWARE, gradientPaint);
        gradientPaint.setShadowLayer(shadowWidth, 0, 0, 0xFF000000);
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setStrokeWidth(progressWidth);

        textPaint = new Paint();
        if (visibilityState == View.GONE || visibilityState == View.INVISIBLE) {
            textPaint.setColor(Color.TRANSPARENT);
        } else {
            textPaint.setColor(indicatorTextColor);
        }
        textPaint.setTextSize(indicatorTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (visibilityState == View.GONE || visibilityState == View.INVISIBLE) {
            indicatorPaint.setColor(Color.TRANSPARENT);
        } else {
            indicatorPaint.setColor(indicatorTextBackground);
        }
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        graduationPaint = new Paint();
        graduationPaint.setColor(graduationColor);
        graduationPaint.setAntiAlias(true);
        graduationPaint.setStyle(Paint.Style.FILL);
        graduationPaint.setStrokeWidth(graduationHeight);

        // Created once and reused by animateOffset, which swaps in a new listener on each call.
        resetAnimation = new ProgressAnimation();
        resetAnimation.setInterpolator(new LinearInterpolator());
        resetAnimation.setDuration(1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth, measureHeight;
        int measureWidthMode, measureHeightMode;
        int expectWidth, expectHeight;

        measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        Log.d(logTag, " onMeasure coming width == " + measureWidth + " height == " + measureHeight + " widthMode == " + measureWidthMode + " heightMode == " + measureHeightMode);
        // Room for the label, the bar, its shadow and a third of a label width; with default
        // attributes that is 80 + 0 + 12 + 26.67, truncated to 118.
        expectWidth = (int) (indicatorTextWidth + progressWidth + shadowWidth + indicatorTextWidth / 3);
        expectHeight = (int) indicatorTextHeight;


        // Heights above 10000 are replaced by the cached height, which is 0 until
        // setCurrentProgress has run.
        if (measureHeight > 10000) {
            measureHeight = measuredHeightCache;
        }

        switch (measureWidthMode) {
            case MeasureSpec.EXACTLY:
                // An exact width smaller than needed is raised to the expected width; AT_MOST
                // keeps the given size untouched.
                measureWidth = (measureWidth < expectWidth) ? expectWidth : measureWidth;
                break;
            case MeasureSpec.UNSPECIFIED:
                measureWidth = expectWidth;
                break;
        }

        switch (measureHeightMode) {
            case MeasureSpec.EXACTLY:
                measureHeight = (measureHeight < expectHeight) ? expectHeight : measureHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                measureHeight = expectHeight;
                break;
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ticks first, then the bar over them, then the label on top of both.
        drawGraduations(canvas);
        drawGradientBar(canvas);
        drawIndicatorText(canvas);
    }


    /**
     * 绘制刻度
     *
     * @param canvas
     */
    private void drawGraduations(Canvas canvas) {
        // The drawable span excludes half a label height at each end so the label never leaves the
        // view; e.g. a height of 660 with a 60 px label and 10 ticks gives a step of 60.
        float graduationStep = (getMeasuredHeight() - indicatorTextHeight) * 1f / (graduationCount);
        for (int graduationIndex = 0; graduationIndex < graduationCount; graduationIndex++) {
            // Tick 0 sits on the bar's bottom edge; with the numbers above the ticks fall at 630,
            // 570 and so on up to 90.
            float startY = getMeasuredHeight() - graduationIndex * graduationStep - indicatorTextHeight / 2;
            float endY = getMeasuredHeight() - graduationIndex * graduationStep - indicatorTextHeight / 2;
            canvas.drawLine(getMeasuredWidth() - graduationWidth, startY, getMeasuredWidth(), endY, graduationPaint);
        }
    }

    /**
     * 绘制中间指示器文本
     *
     * @param canvas
     */
    private void drawIndicatorText(Canvas canvas) {
        float indicatorY = currentY;
        // The label grows to fit the text plus its paddings when that is wider than
        // indicatorTextWidth.
        float textWidth = textPaint.measureText(text, 0, text.length()) + textPaddingLeft + textPaddingRight;
        // The right edge stops a quarter label height left of the ticks, leaving room for the
        // arrow tip that buildIndicatorPath adds.
        float tempLeft = getMeasuredWidth() - indicatorTextHeight / 4 - graduationWidth - indicatorTextWidth;
        float left = tempLeft;
        float top = indicatorY - indicatorTextHeight / 2;
        float right = tempLeft + indicatorTextWidth;
        if (textWidth > indicatorTextWidth) {
            left = getMeasuredWidth() - indicatorTextHeight / 4 - graduationWidth - textWidth;
            right = left + textWidth;
        }
        float bottom = indicatorY + indicatorTextHeight / 2;
        giftRect.set(left, top, right, bottom);

        // Must run after giftRect.set, since the path takes its width from giftRect.
        Path drawIndicatorPath = buildIndicatorPath(indicatorY);


        if (visibilityState == View.GONE || visibilityState == View.INVISIBLE) {
            indicatorPaint.setColor(Color.TRANSPARENT);
        } else {
            indicatorPaint.setColor(indicatorTextBackground);
        }
        int resCount = canvas.save();
        // Moves the origin to the label's left edge, so the path and text rectangle below can be
        // built from x = 0.
        canvas.translate(getMeasuredWidth() - indicatorTextHeight / 4 - giftRect.width() - graduationWidth, 0);
        canvas.drawPath(drawIndicatorPath, indicatorPaint);
        if (visibilityState == View.GONE || visibilityState == View.INVISIBLE) {
            textPaint.setColor(Color.TRANSPARENT);
        } else {
            textPaint.setColor(indicatorTextColor);
        }
        RectF indicatorRect = null;
        indicatorRect = textWidth > indicatorTextWidth ? new RectF(0, indicatorY - indicatorTextHeight / 2, textWidth, indicatorY + indicatorTextHeight / 2) : new RectF(0, indicatorY - indicatorTextHeight / 2, indicatorTextWidth, indicatorY + indicatorTextHeight / 2);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Centres the font box vertically: with a 60 px rectangle and metrics top -13 and bottom
        // 4, the baseline is top + (60 - 17) / 2 + 13 = top + 34.5.
        float baseline = indicatorRect.top + (indicatorRect.bottom - indicatorRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(text, indicatorRect.centerX(), baseline, textPaint);
        canvas.restoreToCount(resCount);
    }

    /**
     * Builds in label-local coordinates a rounded rectangle plus a triangle pointing right at its
     * vertical centre; with a 60 px height the triangle spans 22.5 to 37.5 px down and its tip
     * sticks out 15 px.
     */
    private Path buildIndicatorPath(float indicatorY) {
        Path path = new Path();
        RectF middleRect = new RectF(0, indicatorY - indicatorTextHeight / 2, giftRect.width(), indicatorY + indicatorTextHeight / 2);
        path.addRoundRect(middleRect, indicatorCornerRadius, indicatorCornerRadius, Path.Direction.CW);
        path.moveTo(giftRect.width(), indicatorY - indicatorTextHeight / 2 + indicatorTextHeight / 8 * 3);
        path.lineTo(giftRect.width() + (int) (indicatorTextHeight / 4), indicatorY - indicatorTextHeight / 2 + indicatorTextHeight / 2);
        path.lineTo(giftRect.width(), indicatorY - indicatorTextHeight / 2 + indicatorTextHeight / 8 * 5);
        path.close();
        // The path is also kept in indicatorPath as well as being returned.
        this.indicatorPath = path;
        return path;
    }


    /**
     * 绘制下方渐变条
     *
     * @param canvas
     */
    private void drawGradientBar(Canvas canvas) {
        if (firstDraw) {
            currentY = getMeasuredHeight() - indicatorTextHeight / 2;
            firstDraw = false;
        }

        // With no animation or a finished one, currentY is snapped to the stored progress, so only
        // a running animation may hold the bar elsewhere.
        if (getAnimation() == null || (getAnimation() != null && getAnimation().hasEnded())) {
            currentY = progressToY(getProgress());
        }

        int resCount = canvas.save();
        // The gradient runs from currentY over gradientHeight using the same literal colours as
        // startColor and endColor, not those fields.
        gradientPaint.setShader(new LinearGradient(0, currentY, progressWidth, currentY + gradientHeight, Color.parseColor("#e9cd07"), Color.parseColor("#fe585c"), Shader.TileMode.CLAMP));// 手动设置
        canvas.translate(getMeasuredWidth() - progressWidth, 0);
        // The bar spans from currentY down to the bottom tick; a corner radius equal to its width
        // rounds both ends.
        RectF giftProgressRect = new RectF(0, currentY, progressWidth, getMeasuredHeight() - indicatorTextHeight / 2);
        canvas.drawRoundRect(giftProgressRect, progressWidth, progressWidth, gradientPaint);
        canvas.restoreToCount(resCount);
    }

    /**
     * The same spacing that drawGraduations uses between ticks.
     */
    public float getStepHeight() {
        return ((1f * (getMeasuredHeight() - indicatorTextHeight)) / getGraduationCount());
    }

    public int getGraduationCount() {
        return graduationCount;
    }

    public void setProgressAnimated(int progress) {
        setCurrentProgress(progress);
        // Zero drains the bar slowly; any other value glides from the current position to the new
        // target in one second.
        if (progress == 0) {
            if (resetAnimation != null) {
                resetAnimation.cancel();
            }
            startDecreaseAnimation();
        } else {
            animateOffset(currentY, currentY - targetY);
        }
    }


    public void setProgressImmediately(int progress) {
        // Clearing the animation stops it from moving currentY after the jump and lets onDraw snap
        // to the stored progress.
        clearAnimation();
        setCurrentProgress(progress);
        currentY = targetY;
        invalidate();
    }

    public void setProgress(int progress, boolean animated) {

        if (animated) {
            setProgressAnimated(progress);
        } else {
            setProgressImmediately(progress);
        }

    }

    public void setCurrentProgress(int progress) {
        // Before a reset to zero, the current progress is saved as the number the drain will count
        // down from.
        if (progress == 0) {
            displayValue = getProgress();
        }
        // Above the maximum, the progress is clamped to the maximum before it is stored.
        if (progress > getMaxProgress()) {
            progress = getMaxProgress();
            this.progress = progress;
        } else {
            this.progress = progress;
        }
        animationFinished = false;
        // Negative values are not clamped and map below the bottom tick.
        targetY = progressToY(progress);
        // Records the height that onMeasure falls back to for oversized measure specs.
        measuredHeightCache = getMeasuredHeight();
        if (this.progress == 0) {
            targetY = (getMeasuredHeight() - indicatorTextHeight / 2);
        }
    }

    private float progressToY(int progress) {
        // Maps progress linearly from the bottom tick (0) to the top tick (max); with height 660,
        // a 60 px label, step 60 and max 100, progress 50 gives 0.5 × 540 + 90 = 360, midway
        // between 630 and 90.
        return (1 - progress * 1f / getMaxProgress()) * (getMeasuredHeight() * 1f - indicatorTextHeight - getStepHeight()) + getStepHeight() + indicatorTextHeight / 2;
    }

    private void startDecreaseAnimation() {
        decreaseAnimation = new ProgressAnimation();
        decreaseAnimation.setDuration(animationDuration);
        decreaseAnimation.setInterpolator(new LinearInterpolator());
        // Start and distance are captured once, so the drain runs from wherever the bar was when
        // it began.
        final float delta = targetY - currentY;
        final float startValue = currentY;
        decreaseAnimation.setListener(new ProgressListener() {
            @Override
            public void onProgress(float fraction) {
                currentY = startValue + delta * fraction;
                if (displayValue > 0 && targetY - currentY > 0) {
                    // The compound assignment truncates to int, so each frame removes at least one
                    // while the bar is still above the target: 50 with 300 px left becomes (int)
                    // 49.83 = 49.
                    displayValue -= Math.min(displayValue, displayValue / (targetY - currentY));
                    // setText also invalidates, which redraws the moving bar on each frame.
                    setText(String.valueOf(displayValue));
                } else {
                    displayValue = 0;
                    setText(String.valueOf(displayValue));
                }

                // Completion requires a listener; without one, currentY is not snapped and
                // animationFinished stays false.
                if (fraction == 1 && getProgress() == 0) {
                    if (completeListener != null) {
                        currentY = targetY;
                        completeListener.onComplete();
                        animationFinished = true;
                    }
                }
            }
        });
        startAnimation(decreaseAnimation);
    }


    private void animateOffset(final float startValue, final float delta) {
        // Stops a running drain or glide before resetAnimation is reused with a new listener.
        clearAnimation();
        resetAnimation.setListener(new ProgressListener() {
            @Override
            public void onProgress(float fraction) {
                // Because delta is start minus target, fraction 1 lands exactly on targetY.
                currentY = startValue - delta * fraction;
                invalidate();
            }
        });
        startAnimation(resetAnimation);
    }

    public void setMaxProgress(int maxProgress) {
        // Only an increase from a maximum other than the initial 100 repositions the bar at once;
        // when no animation is attached, the next draw still snaps currentY to progressToY.
        if (maxProgress > this.maxProgress && this.maxProgress != 100) {
            this.maxProgress = maxProgress;
            currentY = progressToStartY(getProgress());
            invalidate();
        } else {
            this.maxProgress = maxProgress;
        }
        LogUtils.debug(logTag, " current max progress = " + this.maxProgress);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    private float progressToStartY(int progress) {
        // A different mapping from progressToY: with height 660, 10 ticks, progress 50 and max 200
        // it gives 0.75 × 594 = 445.5.
        return ((1 - progress * 1f / getMaxProgress()) * (getMeasuredHeight() * 1f - getMeasuredHeight() * 1f / graduationCount));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // resetAnimation is created in the constructor, so this condition holds and any running
        // animation is cleared on detach.
        if (decreaseAnimation != null || resetAnimation != null) {
            clearAnimation();
        }
    }


    /**
     * Drives the view's callbacks rather than moving it: the Transformation is left unchanged and
     * each frame only reports its interpolated time from 0 to 1.
     */
    public class ProgressAnimation extends Animation {
        private ProgressListener mListener = null;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (mListener != null) {
                mListener.onProgress(interpolatedTime);
            }
        }

        public void setListener(ProgressListener listener) {
            mListener = listener;
        }
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public interface CompleteListener {
        void onComplete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(logTag, " event x == " + event.getX() +  " event Y == "+event.getY() + " gift rect = "+giftRect);
        // The hit test uses giftRect from the last draw, and every touch event inside it, down,
        // move or up, calls the click listener once.
        if (giftRect.contains(event.getX(),event.getY())){
            Log.d(logTag, " event x == comming ");
            if (clickListener != null){
                clickListener.onClick(GiftProgressBar.this);
            }
        }
        return super.onTouchEvent(event);
    }
}
