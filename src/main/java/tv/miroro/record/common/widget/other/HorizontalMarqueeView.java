/*
 * Scrolls a row of child views across the view in a loop, driven by a Scroller with linear
 * interpolation. Children are placed in an inner LinearLayout, and four index-aligned lists record
 * each child with its measured width and margins. startScroll measures the row, derives the start,
 * end and duration from the direction, and starts the Scroller; computeScroll then copies each
 * Scroller position into the inner layout's scroll offset and, when a run ends, calls resumeScroll
 * to start the next run. pauseScroll and stopScroll set flags that computeScroll checks, and
 * resumeScroll continues from the paused point.
 */
package tv.miroro.record.common.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 横向跑马灯（水平滚动）,在inflate / new之后调用 initParentWidth 初始化父布局宽度
 * <p>
 * {@link #addViewInList} 添加要滚动内容  {@link #startScroll()} 开始滚动
 * {@link #setDuration(int)} 设置基本滚动时间（滚动距离为父布局宽度时的滚动时间）。
 * 若实际滚动的距离小于父布局宽度（滚动距离200，父布局宽度320，基本时间3000），
 * 则滚动时间 = 3000 * （200/320）。若实际滚动距离超出父布局宽度，则按比例计算，时间会超出3000。
 * <p/>
 * 暂停、继续、停止自行控制
 */
public class HorizontalMarqueeView extends HorizontalScrollView {

    public static final int LEFT_TO_RIGHT = 1;
    public static final int RIGHT_TO_LEFT = 2;
    protected int mScrollDirection = RIGHT_TO_LEFT; // 左右滚动方向
    /**
     * mBaseDuration is the time for a distance of one parent width; mStartX and mEndX are scroll
     * offsets of the inner layout, not positions of the views.
     */
    protected int mStartX = 0, mStartY = 0, mEndX, mEndY, mBaseDuration = 3000;
    protected int mScrollDuration = mBaseDuration; // 滚动时间
    /**
     * mParentWidth comes only from initParentWidth and is the divisor of every duration
     * calculation, so it has to be set before scrolling starts.
     */
    protected int mParentWidth, mContentWidth; // 滚动视图父容器宽度
    protected Context mContext;
    protected LinearLayout mContentLayout; // 滚动内容
    protected Scroller mScroller;
    /**
     * Both flags are read by computeScroll on every frame.
     */
    protected boolean mStoped = false, mPaused = false; // 是否停止，是否暂停
    protected int mPausedX, mPausedY; // 暂停X、Y坐标点
    // 子View集合、子View宽度集合、子View的marginLeft和marginRight集合
    protected ArrayList<View> mElementList = new ArrayList<>();
    protected ArrayList<Integer> mElementWidthList = new ArrayList<>();
    protected ArrayList<Integer> mLeftMarginList = new ArrayList<>();
    protected ArrayList<Integer> mRightMarginList = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param context
     */
    public HorizontalMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initContent();
    }

    public HorizontalMarqueeView(Context context) {
        this(context, null);
    }

    public HorizontalMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化布局
     */
    private void initContent() {
        mContentLayout = getContentLayout();
        // Hidden until startScroll has moved it to its start offset, so the row is never seen at
        // rest in place.
        mContentLayout.setVisibility(View.INVISIBLE);
        addView(mContentLayout);
        // 初始化滚动器
        mScroller = new Scroller(getContext(), new LinearInterpolator());
    }

    protected LinearLayout getContentLayout() {
        LinearLayout contentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        return contentLayout;
    }

    /**
     * 添加滚动的View，带有自定义边距
     *
     * @param element     滚动的child view
     * @param marginLeft  child view的marginLeft值
     * @param marginRight child view的marginRight值
     */
    public void addViewInList(View element, int marginLeft, int marginRight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMargins(marginLeft, 0, marginRight, 0);
        element.setLayoutParams(lp);
        mContentLayout.addView(element);
        mElementList.add(element); // 添加ChildView
        // measure(0, 0) passes UNSPECIFIED on both axes, so the recorded width is the child's
        // natural width, whatever its container.
        element.measure(0, 0);
        int elementWidth = element.getMeasuredWidth();
        mElementWidthList.add(elementWidth); // 添加ChildView宽度
        mLeftMarginList.add(marginLeft); // 添加ChildView的marginLeft
        mRightMarginList.add(marginRight); // 添加ChildView的marginRight
    }

    /**
     * 添加滚动的View，无external margin
     *
     * @param element 滚动的child view
     */
    public void addViewInList(View element) {
        addViewInList(element, 0, 0);
    }

    /**
     * 删除子View
     *
     * @param element child view
     */
    public void removeElement(View element) {
        // The four lists stay index-aligned, so a removal takes the same index from each of them.
        int index = mElementList.indexOf(element);
        if (index >= 0) {
            mElementList.remove(index);
            mElementWidthList.remove(index);
            mLeftMarginList.remove(index);
            mRightMarginList.remove(index);
            mContentLayout.removeView(element);
        }
    }

    /**
     * 删除所有子View
     */
    public void removeAllElements() {
        mContentLayout.removeAllViews();
        mElementList.clear();
        mElementWidthList.clear();
        mLeftMarginList.clear();
        mRightMarginList.clear();
    }

    /**
     * 设置滚动方向(从左向右，或从右向左)
     */
    public void setScrollDirection(int scrollDirection) {
        mScrollDirection = scrollDirection;
    }

    /**
     * 设置一倍滚动的时间(ms)
     * <p/>
     * setDuration(1000)， 1倍宽度时间为1000ms
     * 如滚动7倍距离时间为7000ms
     */
    public void setDuration(int duration) {
        mBaseDuration = duration;
    }

    /**
     * 初始化父容器宽度
     */
    public void initParentWidth(int parentWidth) {
        this.mParentWidth = parentWidth;
    }

    /**
     * 初始化滚动内容宽度
     */
    protected void initSize() {
        // Measured unconstrained, so the width covers the whole row including child margins, even
        // where it is wider than the visible area.
        mContentLayout.measure(0, 0);
        mContentWidth = mContentLayout.getMeasuredWidth();
    }

    /**
     * 设置滚动初始参数
     */
    protected void setFirstParams() {
        // Scrolling by the content width puts the row just off the left edge, and scrolling to
        // minus the parent width puts it just past the right edge; with content 200, parent 320
        // and base 3000, the distance is 520 and the duration is 3000 * 520 / 320 = 4875 ms.
        if (mScrollDirection == 1) { // 左往右滚动
            mStartX = mContentWidth;
            mStartY = 0;
            mEndX = -mParentWidth;
            mEndY = 0;
            mScrollDuration = (int) (((float) (mBaseDuration * Math.abs(mEndX - mStartX))) / mParentWidth);
        } else { // 右往左滚动
            // Starts with the row just beyond the right edge and ends when it has fully left past
            // the left edge; the distance and duration are the same as in the other direction.
            mStartX = -mParentWidth;
            mStartY = 0;
            mEndX = mContentWidth;
            mEndY = 0;
            mScrollDuration = (int) (((float) (mBaseDuration * Math.abs(mEndX - mStartX))) / mParentWidth);
        }
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        initSize();
        setFirstParams();
        mStoped = false;
        mPaused = false;
        // The row jumps to its start offset before it is shown, so the first visible frame is
        // already off-screen.
        mContentLayout.scrollTo(mStartX, mStartY);
        mContentLayout.setVisibility(View.VISIBLE);
        // 开始滚动...
        mScroller.startScroll(mStartX, mStartY, mEndX - mStartX, mEndY - mStartY, mScrollDuration);
        // The redraw calls computeScroll, which drives the rest of the animation.
        invalidate();
    }

    /**
     * 设置滚动参数
     */
    protected void setParams() {
        // Only the start moves to the paused point while the end stays as before; the duration
        // scales with the distance left, for example paused at 100 with end 200, parent 320 and
        // base 3000 gives (int) 937.5 = 937 ms.
        if (mPaused) {  // mPaused = true，即从暂停状态恢复滚动，起始点为上次暂停的值
            mStartX = mPausedX;
            mStartY = mPausedY;
            mScrollDuration = (int) (((float) (mBaseDuration * Math.abs(mEndX - mStartX))) / mParentWidth);
        } else if (mScrollDirection == 1) { // 左往右滚动
            mStartX = mContentWidth;
            mStartY = 0;
            mEndX = -mParentWidth;
            mEndY = 0;
            mScrollDuration = (int) (((float) (mBaseDuration * Math.abs(mEndX - mStartX))) / mParentWidth);
        } else { // 右往左滚动
            mStartX = -mParentWidth;
            mStartY = 0;
            mEndX = mContentWidth;
            mEndY = 0;
            mScrollDuration = (int) (((float) (mBaseDuration * Math.abs(mEndX - mStartX))) / mParentWidth);
        }
    }

    /**
     * 恢复滚动
     */
    public void resumeScroll() {
        // Does nothing once stopped, so after stopScroll only startScroll can restart the marquee.
        if (!mStoped) {
            setParams();
            mPaused = false;
            mContentLayout.scrollTo(mStartX, mStartY);
            // 开始滚动...
            mScroller.startScroll(mStartX, mStartY, mEndX - mStartX, mEndY - mStartY, mScrollDuration);
            invalidate();
        }
    }

    /**
     * 暂停滚动
     */
    public void pauseScroll() {
        // Only the first pause of a running marquee records a position; the row stays where the
        // last frame put it.
        if (!mStoped && !mPaused) {
            mPaused = true;
            if (mScroller.computeScrollOffset()) { // 如果动画没有完成
                mPausedX = mScroller.getCurrX();
                mPausedY = mScroller.getCurrY();
                mScroller.abortAnimation(); // 终止动画
            }
        }
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        // The row is left at its current offset and stays visible.
        mStoped = true;
        mPaused = false;
        if (mScroller.computeScrollOffset()) { // 如果动画没有完成
            mScroller.abortAnimation(); // 终止动画
        }

    }

    /**
     * 获取父容器的宽度
     */
    public int getParentWidth() {
        // The result is not stored; pass it to initParentWidth if it should drive the durations.
        measure(0, 0);
        return getMeasuredWidth();
    }

    /**
     * 获取滚动内容的宽度
     */
    public int getContentWidth() {
        mContentLayout.measure(0, 0);
        return mContentLayout.getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are not consumed, so the row cannot be scrolled by hand.
        return false;   // 禁止滚动
    }

    /**
     * 计算滚动
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!mPaused && !mStoped) { // 如果暂停滚动、停止滚动，则不重新计算滚动距离
            if (mScroller.computeScrollOffset()) {//这里调用View的scrollTo()完成实际的滚动
                mContentLayout.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                invalidate();//必须调用该方法，否则不一定能看到滚动效果
            } else {
                // A run that has finished restarts at once, and because mPaused is false here,
                // setParams rebuilds the full start and end values, which makes the marquee loop.
                resumeScroll();
            }
        }
    }
}
