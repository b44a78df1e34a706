/*
 * Shows a guide overlay: it copies chosen anchor views into bitmaps and draws each one with a tip
 * image placed beside it. appendGuide and appendAnchorAttach only queue PendingTask work while the
 * overlay is not showing. show() makes the overlay visible and then runs the queue in FIFO order,
 * waiting 1000 ms on the first run so that the anchors have been laid out. Each guide task fills
 * anchors and tips under the same attachId, onDraw paints them, and onTouch sends taps to the
 * anchor or tip listener or dismisses the overlay. The lock guards the showing flag, which stops
 * new guides from being queued while the overlay is up.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import tv.miroro.record.task.PendingTask;

/**
 * Coordinates in anchor and tip rects keep the anchor's horizontal global position, but the
 * vertical position is taken relative to this view's global top.
 */
public class GuideView extends FrameLayout implements View.OnTouchListener {
    /**
     * This view's global visible rect, captured by the first guide layout and then reused; while
     * it is empty, show() delays the queue run.
     */
    private Rect rootRect = new Rect();
    /**
     * Keyed by attachId; SparseArrayCompat.append with a key already present replaces the entry
     * for that key.
     */
    private SparseArrayCompat<AnchorInfo> anchors = new SparseArrayCompat<>();
    private SparseArrayCompat<TipInfo> tips = new SparseArrayCompat<>();
    private OnAnchorClickListener anchorClickListener;
    private OnTipClickListener tipClickListener;
    private OnStateChangeListener stateListener;
    /**
     * When true, a touch that hits no handled anchor or tip dismisses the overlay.
     */
    private boolean dismissOnTouch = true;
    private final Object lock = new Object();
    private boolean showing = false;
    /**
     * Filled by the append methods and drained by runPendingGuides, so tasks run in the order they
     * were appended.
     */
    private Queue<PendingTask> pendingQueue = new LinkedBlockingQueue<>();
    private final int[] padding = {0, 0, 0, 0};

    public GuideView(@NonNull Context context) {
        this(context, null);
    }

    public GuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onDraw paints the bitmaps; a layout without this call would skip drawing its own
        // content.
        setWillNotDraw(false);
        setOnTouchListener(this);
        // The overlay starts hidden and appears only through show().
        setVisibility(GONE);
    }

    /**
     * Children declared in XML stay hidden until appendAnchorAttach reveals them for a guide.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    public GuideView setBackgroundColorRes(@ColorRes int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    /**
     * Hides the children and clears the entries, the listeners and the touch setting. It leaves
     * showing and the pending queue as they are and sends no state callback.
     */
    public GuideView reset() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setVisibility(GONE);
        }
        anchors.clear();
        tips.clear();
        anchorClickListener = null;
        tipClickListener = null;
        stateListener = null;
        dismissOnTouch = true;
        return this;
    }

    /**
     * Ignored while the overlay is showing. The layout work is deferred because the anchor's size
     * and position are read only when the task runs after show().
     */
    public GuideView appendGuide(final int attachId, @NonNull final View anchor, @DrawableRes final int tipDrawableRes, final LayoutOptions options) {
        synchronized (lock) {
            if (showing) {
                return this;
            }
        }
        // The task gets the four arguments back from args by position, in the same order they were
        // passed to the constructor.
        PendingTask o = new PendingTask(attachId, anchor, tipDrawableRes, options) {
            @Override
            public void execute() {
                super.execute();
                int attachId = (int) args.get(0);
                final View anchor = (View) args.get(1);
                int tipDrawableRes = (int) args.get(2);
                final LayoutOptions options = (LayoutOptions) args.get(3);
                layoutGuide(attachId, anchor, tipDrawableRes, options);
            }
        };
        pendingQueue.offer(o);
        return this;
    }

    /**
     * Snapshots the anchor into a bitmap and works out where the tip sits next to it. Offsets and
     * tip size are dimen resource ids, and 0 means unset.
     */
    private void layoutGuide(int attachId, @NonNull View anchor, @DrawableRes int tipDrawableRes, LayoutOptions options) {
        final int anchorWidth = anchor.getWidth();
        final int anchorHeight = anchor.getHeight();
        // An anchor that has not been measured adds no entry. A later appendAnchorAttach for this
        // id then throws.
        if (anchorWidth <= 0 || anchorHeight <= 0) return;
        // The root rect is captured once, by the first guide that runs, and later guides reuse it.
        if (rootRect.isEmpty()) getGlobalVisibleRect(rootRect);
        if (options == null) options = new LayoutOptions();

        final int gravity = options.gravity;
        final int offsetXRes = options.offsetX;
        final int offsetYRes = options.offsetY;
        final int tipWidthRes = options.tipWidth;
        final int tipHeightRes = options.tipHeight;

        final Resources resources = getResources();
        Rect anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        // Only the vertical axis is made relative to the root. For example, an anchor at global
        // top 300 under a root at global top 100 gets top 200.
        anchorRect.top -= rootRect.top;
        anchorRect.bottom -= rootRect.top;
        // The anchor is drawn into an off-screen bitmap the size of the view, so the overlay can
        // paint it above its own background.
        Bitmap anchorBitmap = Bitmap.createBitmap(anchorWidth, anchorHeight, Bitmap.Config.ARGB_8888);
        anchor.draw(new Canvas(anchorBitmap));
        AnchorInfo anchorInfo = new AnchorInfo();
        anchorInfo.attachId = attachId;
        anchorInfo.rect = anchorRect;
        anchorInfo.bitmap = anchorBitmap;
        anchors.append(attachId, anchorInfo);

        Bitmap tipBitmap = BitmapFactory.decodeResource(resources, tipDrawableRes);
        Rect tipRect = new Rect();
        int offsetX = 0;
        // A dimen id resolves to whole pixels. For example, an id holding 12dp gives 36 pixels at
        // a density of 3.
        if (offsetXRes > 0) offsetX = resources.getDimensionPixelSize(offsetXRes);
        int offsetY = 0;
        if (offsetYRes > 0) offsetY = resources.getDimensionPixelSize(offsetYRes);

        int tipWidth = 0;
        if (tipWidthRes > 0) tipWidth = resources.getDimensionPixelSize(tipWidthRes);
        int tipHeight = 0;
        if (tipHeightRes > 0) tipHeight = resources.getDimensionPixelSize(tipHeightRes);

        // A tip image needs both sizes set. When decoding returns null, zero sizes are accepted
        // and no tip is drawn.
        if (tipBitmap != null && (tipWidth <= 0 || tipHeight <= 0)) {
            throw new IllegalArgumentException("tipWidth & tipHeight must > 0");
        }

        // Horizontal: LEFT puts the tip before the anchor and RIGHT after it; any other value
        // aligns it with the anchor's left edge. The default gravity BOTTOM has no horizontal
        // bits, so it takes that last branch.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            tipRect.left = offsetX + anchorRect.left - tipWidth;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            tipRect.left = offsetX + anchorRect.right;
        } else {
            tipRect.left = offsetX + anchorRect.left;
        }
        // Example: default BOTTOM, anchor (100,200,300,260), no offsets, tip 150x80 gives a tip at
        // (100,260,250,340).
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            tipRect.top = offsetY + anchorRect.top - tipHeight;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            tipRect.top = offsetY + anchorRect.bottom;
        } else {
            tipRect.top = offsetY + anchorRect.top;
        }
        tipRect.right = tipRect.left + tipWidth;
        tipRect.bottom = tipRect.top + tipHeight;

        // center if requested, then keep the tip inside the root bounds
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            // Centering overwrites the earlier position and ignores offsetX. Anchor left 100 and
            // width 200 with tip width 150 gives left 100+100-75=125.
            tipRect.left = anchorRect.left + anchorRect.width() / 2 - tipWidth / 2;
            tipRect.right = tipRect.left + tipWidth;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            tipRect.top = anchorRect.top + anchorRect.height() / 2 - tipHeight / 2;
            tipRect.bottom = tipRect.top + tipHeight;
        }
        // Each clamp shifts the tip back inside the root and keeps its size.
        if (tipRect.left < rootRect.left) {
            int tipWidthTemp = tipRect.width();
            tipRect.left = rootRect.left;
            tipRect.right = tipRect.left + tipWidthTemp;
        }
        // This test is the same as tipRect.top < 0, because the tip top is already relative to the
        // root.
        if (tipRect.top + rootRect.top < rootRect.top) {
            int tipHeightTemp = tipRect.height();
            tipRect.top = 0;
            tipRect.bottom = tipHeightTemp;
        }
        if (tipRect.right > rootRect.right) {
            int tipWidthTemp = tipRect.width();
            tipRect.right = rootRect.right;
            tipRect.left = tipRect.right - tipWidthTemp;
        }
        // Example: root height 1000 and a tip from 960 to 1040 move up to 920..1000.
        if (tipRect.bottom + rootRect.top > rootRect.bottom) {
            int tipHeightTemp = tipRect.height();
            tipRect.bottom = rootRect.bottom - rootRect.top;
            tipRect.top = tipRect.bottom - tipHeightTemp;
        }

        TipInfo tipInfo = new TipInfo();
        tipInfo.attachId = attachId;
        tipInfo.rect = tipRect;
        tipInfo.bitmap = tipBitmap;
        // The tip entry shares the anchor's attachId, and onDraw and onTouch pair the two by that
        // id.
        tips.append(attachId, tipInfo);
    }

    /**
     * Queued like appendGuide and ignored while showing. Because the queue runs in FIFO order,
     * this call must come after appendGuide for the same id.
     */
    public GuideView appendAnchorAttach(final int anchorId, @IdRes final int attachViewId, final int padMode, final int[] padding) {
        synchronized (lock) {
            if (showing) {
                return this;
            }
        }
        PendingTask o = new PendingTask(anchorId, attachViewId, padMode, padding) {
            @Override
            public void execute() {
                super.execute();
                int anchorId = (int) args.get(0);
                int attachViewId = (int) args.get(1);
                int padMode = (int) args.get(2);
                int[] padding = (int[]) args.get(3);
                attachAnchor(anchorId, attachViewId, padMode, padding);
            }
        };
        pendingQueue.offer(o);
        return this;
    }

    /**
     * Shows a child of this overlay, such as a frame or a hint, by an anchor that has already been
     * laid out. With padMode 1 it also sizes and places the child around the anchor rect.
     */
    private void attachAnchor(int anchorId, @IdRes int attachViewId, int padMode, int[] padding) {
        AnchorInfo anchorInfo = anchors.get(anchorId);
        if (anchorInfo == null) {
            throw new Resources.NotFoundException("appendAnchorAttach call after appendGuide for the same attachId");
        }
        // The search covers only this view and its children, so the view must be declared inside
        // the overlay.
        View view = findViewById(attachViewId);
        if (view == null) {
            throw new Resources.NotFoundException("attachViewId is some view id write in xml & GuideView");
        }
        view.setVisibility(VISIBLE);
        Rect anchorRect = anchorInfo.rect;
        // A FrameLayout child has FrameLayout.LayoutParams, which carry the margins used for
        // placement below.
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = generateDefaultLayoutParams();
        }
        // Any other padMode only makes the view visible and keeps its XML layout.
        if (padMode == 1) {
            int minLeft = anchorRect.left;
            int minTop = anchorRect.top;
            int maxRight = anchorRect.right;
            int maxBottom = anchorRect.bottom;
            // The padding order is left, top, right, bottom, and it applies only with exactly four
            // values.
            if (padding != null && padding.length == 4) {
                minLeft -= padding[0];
                minTop -= padding[1];
                maxRight += padding[2];
                maxBottom += padding[3];
            }
            // Example: anchor (100,200,300,260) with padding {10,5,10,5} gives a 220x70 view at
            // margins 90,195.
            layoutParams.width = maxRight - minLeft;
            layoutParams.height = maxBottom - minTop;
            layoutParams.leftMargin = minLeft;
            layoutParams.topMargin = minTop;
            view.setLayoutParams(layoutParams);
        }
    }

    public GuideView setDismissOnTouch(boolean dismiss) {
        this.dismissOnTouch = dismiss;
        return this;
    }

    public GuideView setOnAnchorClickListener(OnAnchorClickListener listener) {
        anchorClickListener = listener;
        return this;
    }

    public GuideView setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
        return this;
    }

    public boolean isShowing() {
        synchronized (lock) {
            return showing;
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // The root rect stays empty until a guide task has run, so the first show waits 1000 ms
        // for layout; later shows run the queue at once.
        if (rootRect.isEmpty()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    runPendingGuides();
                }
            }, 1000L);
        } else {
            runPendingGuides();
        }
    }

    /**
     * Sets showing first, which blocks new appends, then drains the queue, redraws only if an
     * anchor was added, and reports state 1.
     */
    private void runPendingGuides() {
        synchronized (lock) {
            showing = true;
        }
        if (!pendingQueue.isEmpty()) {
            for (; ; ) {
                PendingTask task = pendingQueue.poll();
                if (task == null) {
                    break;
                }
                task.execute();
            }
        }
        if (anchors.size() > 0) {
            postInvalidate();
            requestLayout();
        }
        if (stateListener != null) {
            stateListener.onStateChanged(1, this);
        }
    }

    /**
     * Only changes visibility. Entries, the showing flag and listeners stay, so appends are still
     * ignored.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Ends the guide: it reopens the queue to appends, hides the children and the overlay, drops
     * the entries and reports state 2. Listeners are kept.
     */
    public void dismiss() {
        synchronized (lock) {
            showing = false;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setVisibility(GONE);
        }
        setVisibility(GONE);
        anchors.clear();
        tips.clear();
        if (stateListener != null) {
            stateListener.onStateChanged(2, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Anchors are drawn in ascending attachId order, and each tip is drawn right after its
        // anchor, so a later pair paints over an earlier one.
        int anchorCount = anchors.size();
        for (int i = 0; i < anchorCount; i++) {
            //draw anchor
            AnchorInfo anchorInfo = anchors.valueAt(i);
            // Drawing into the stored rect scales the bitmap if the rect is a different size.
            canvas.drawBitmap(anchorInfo.bitmap, null, anchorInfo.rect, null);

            //draw tip
            TipInfo tipInfo = tips.get(anchorInfo.attachId);
            if (tipInfo != null && tipInfo.bitmap != null) {
                canvas.drawBitmap(tipInfo.bitmap, null, tipInfo.rect, null);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int eventX = (int) event.getX();
            final int eventY = (int) event.getY();

            //如果点击位置在views区域里则优先处理
            if (anchorClickListener != null) {
                // The search runs from the highest attachId down, so where rects overlap the
                // topmost drawn anchor wins.
                for (int i = anchors.size() - 1; i >= 0; i--) {
                    AnchorInfo anchorInfo = anchors.valueAt(i);
                    if (anchorInfo.rect.contains(eventX, eventY)) {
                        anchorClickListener.onAnchorClick(this, anchorInfo.attachId, anchorInfo);
                        return true;
                    }
                }
            }
            // Tips are tested only if no anchor caught the touch.
            if (tipClickListener != null) {
                for (int i = tips.size() - 1; i >= 0; i--) {
                    TipInfo tipInfo = tips.valueAt(i);
                    if (tipInfo.rect.contains(eventX, eventY)) {
                        tipClickListener.onTipClick(this, tipInfo.attachId, tipInfo);
                        return true;
                    }
                }
            }
            // A touch that goes to a listener returns early and never dismisses the overlay.
            if (dismissOnTouch) {
                dismiss();
            }
        }
        //使下层GuideView接收不到View的ACTION_DOWN事件
        return true;
    }

    /**
     * state is 1 after the queue has run in show() and 2 after dismiss().
     */
    public interface OnStateChangeListener {
        void onStateChanged(int state, GuideView view);
    }

    public interface OnAnchorClickListener {
        void onAnchorClick(GuideView view, int id, AnchorInfo anchor);
    }

    public interface OnTipClickListener {
        void onTipClick(GuideView view, int id, TipInfo tip);
    }

    /**
     * Layout settings for a tip. Offsets and sizes are dimen resource ids rather than pixels, and
     * values of 0 or less are treated as unset.
     */
    public static class LayoutOptions {
        /**
         * By default the tip sits below the anchor, aligned to its left edge.
         */
        public int gravity = Gravity.BOTTOM;
        public @DimenRes
        int offsetX;
        public @DimenRes
        int offsetY;
        public @DimenRes
        int tipWidth;
        public @DimenRes
        int tipHeight;

        public LayoutOptions setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public LayoutOptions setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public LayoutOptions setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public LayoutOptions setTipWidth(int tipWidth) {
            this.tipWidth = tipWidth;
            return this;
        }

        public LayoutOptions setTipHeight(int tipHeight) {
            this.tipHeight = tipHeight;
            return this;
        }
    }

    /**
     * rect is the anchor's rect in overlay coordinates, as used for drawing and hit testing, and
     * bitmap is the anchor's snapshot.
     */
    public static class AnchorInfo {
        public int attachId;
        public Rect rect;
        public Bitmap bitmap;
    }

    public static class TipInfo {
        public int attachId;
        public Rect rect;
        public Bitmap bitmap;
    }
}
