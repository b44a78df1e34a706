/*
 * A RelativeLayout that shows a black strip of video frame thumbnails with three draggable
 * handles: start, end, and a playback handle that stays hidden until shown. Handle positions live
 * only in their LayoutParams: the start and play handles use leftMargin from the left edge, and
 * the end handle uses rightMargin from the right edge. Each drag rewrites a margin, clamps it
 * against getMinMargin and the other handles, and re-lays out the handle. notifyPosition then maps
 * the margin onto a 0..maxPosition scale for the PositionListener. Until setMaxPosition runs,
 * maxPosition is 0, so every reported position is 0.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.utils.ImageUtils;

/**
 * 视频编辑界面进度选择布局
 */
public class VideoEditSlidLayout extends RelativeLayout {

    private Context context;

    private Bitmap thumbBitmap = null;

    private Bitmap playBitmap = null;

    private Rect hitRect = null;

    private ImageView leftThumb = null;

    private ImageView rightThumb = null;

    private ImageView playThumb = null;

    private LinearLayout thumbContainer = null;

    private PositionListener positionListener = null;

    /**
     * Upper end of the position scale that handle margins are mapped onto, set by setMaxPosition.
     */
    private int maxPosition = 0;

    private LayoutParams leftParams = null;

    private LayoutParams rightParams = null;

    private LayoutParams playParams = null;

    private LayoutParams containerParams = null;

    /**
     * Raw X of the finger at ACTION_DOWN for each handle. A move computes its offset from this
     * value rather than accumulating per-event deltas.
     */
    private float leftDownX = 0;

    private float rightDownX = 0;

    private float playDownX = 0;

    /**
     * Each handle's margin captured at ACTION_DOWN; the new margin is this value plus the finger
     * offset.
     */
    private float leftStartMargin = 0;

    private float rightStartMargin = 0;

    private float playStartMargin = 0;

    /**
     * Pixel width of every handle, and the unit used in all overlap checks.
     */
    private int thumbWidth = 0;

    /**
     * Horizontal padding of the thumbnail strip; handle centres rest on the padded edges.
     */
    private int thumbMargin = 0;

    private SlideAnimation animation = null;

    public enum SlidePointType {
        START,
        END,
        PLAY
    }

    /**
     * Last start and end positions reported through notifyPosition; endPosition is also reset by
     * setMaxPosition.
     */
    private int startPosition = 0;

    private int endPosition = 0;

    public VideoEditSlidLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public VideoEditSlidLayout(Context context) {
        this(context, null);
    }

    public VideoEditSlidLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        animation = new SlideAnimation();
        animation.setInterpolator(new LinearInterpolator());
        // Linear one-second animation; its progress is only reported through SlideAnimation's
        // listener.
        animation.setDuration(1000);

        // 计算左右两个滑块的宽度
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_width);
        // 设置缩略图容器
        thumbContainer = new LinearLayout(getContext());
        thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
        containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_layout_height));
        containerParams.addRule(CENTER_VERTICAL);
        thumbMargin = getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_layout_margin);
        thumbContainer.setBackgroundColor(Color.BLACK);
        addView(thumbContainer, containerParams);
        // The padding makes thumbnails begin thumbMargin in from each side, matching the width
        // budget used by computeSampleSize.
        thumbContainer.setPadding(thumbMargin, 0, thumbMargin, 0);

        // 设置左右溜块的图标
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.csrec_video_edit_thumb_n);
        playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.csrec_play_edit_thumb_n);

        // 左边的滑块
        leftThumb = new ImageView(getContext());
        leftThumb.setImageBitmap(thumbBitmap);
        leftParams = new LayoutParams(thumbWidth, LayoutParams.WRAP_CONTENT);
        // getMinMargin centres the handle on the strip's padded edge. For example, thumbMargin 20
        // and thumbWidth 16 give margin 12, so the handle spans 12..28 with its centre at 20.
        leftParams.leftMargin = getMinMargin();
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftThumb, leftParams);
        leftThumb.setId(62);

        // 右边的滑块
        rightThumb = new ImageView(getContext());
        rightThumb.setImageBitmap(thumbBitmap);
        rightParams = new LayoutParams(thumbWidth, LayoutParams.WRAP_CONTENT);
        rightParams.rightMargin = getMinMargin();
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightThumb, rightParams);
        rightThumb.setId(73);

        // 中间的滑块
        playThumb = new ImageView(getContext());
        playThumb.setImageBitmap(playBitmap);
        playThumb.setId(84);
        playParams = new LayoutParams(thumbWidth, LayoutParams.WRAP_CONTENT);
        playParams.leftMargin = getMinMargin();
        // Inserting at index 1 puts the play handle right after the strip and before the start and
        // end handles, so those two draw on top of it.
        addView(playThumb, 1, playParams);

        // Hidden until setPosition(PLAY) or showMiddleThumb makes it visible.
        playThumb.setVisibility(GONE);

        setupTouchListeners();
    }

    /**
     * 设置溜块的触摸监听事件
     */
    private void setupTouchListeners() {
        // Each listener returns true for every event so the handle keeps receiving the rest of the
        // gesture.
        leftThumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen X is used because the handle itself moves; view-relative X
                        // would shift under the finger.
                        leftDownX = event.getRawX();
                        leftStartMargin = leftParams.leftMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float dis = event.getRawX() - leftDownX;
                        final int lastLeftMargin = leftParams.leftMargin;
                        // 移动溜块
                        leftParams.leftMargin = (int) (dis + leftStartMargin);
                        if (leftParams.leftMargin < getMinMargin()) {
                            leftParams.leftMargin = getMinMargin();
                        }
                        // The start handle's right edge must stay strictly left of the end
                        // handle's left edge. With width 1000, rightMargin 12 and thumbWidth 16
                        // the limit is 956, so margin 955 is accepted and 956 is rejected.
                        int middleThumbX = getMeasuredWidth() - rightParams.rightMargin - thumbWidth * 2;
                        if (middleThumbX > leftParams.leftMargin) {
                            updateViewLayout(leftThumb, leftParams);
                            // 通知位置改变
                            notifyPosition(SlidePointType.START, leftParams.leftMargin);

                            // The play handle is pushed along so it never sits left of the start
                            // handle.
                            if (leftParams.leftMargin > playParams.leftMargin) {
                                // 应该更换中间溜块的位置
                                playParams.leftMargin = leftParams.leftMargin;
                                updateViewLayout(playThumb, playParams);
                            }
                        } else {
                            // A rejected move only restores the params; the view was not updated,
                            // so the handle stays where it was.
                            leftParams.leftMargin = lastLeftMargin;
                        }
                        break;
                }
                return true;
            }
        });

        rightThumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        rightDownX = event.getRawX();
                        rightStartMargin = rightParams.rightMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is negated because moving the finger right must shrink
                        // rightMargin.
                        final float dis = -(event.getRawX() - rightDownX);
                        final int lastRightMargin = rightParams.rightMargin;
                        rightParams.rightMargin = (int) (dis + rightStartMargin);
                        if (rightParams.rightMargin < getMinMargin()) {
                            rightParams.rightMargin = getMinMargin();
                        }
                        // Mirror of the start handle's check: the two handles may not touch or
                        // overlap.
                        int middleThumbX = getMeasuredWidth() - leftParams.leftMargin - thumbWidth * 2;
                        if (middleThumbX > rightParams.rightMargin) {
                            updateViewLayout(rightThumb, rightParams);
                            // The end handle passes its right edge x (width minus rightMargin),
                            // which notifyPosition maps with its own END formula.
                            notifyPosition(SlidePointType.END, getMeasuredWidth() - rightParams.rightMargin);
                        } else {
                            rightParams.rightMargin = lastRightMargin;
                        }
                        break;
                }
                return true;
            }
        });

        playThumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        playDownX = event.getRawX();
                        playStartMargin = playParams.leftMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float dis = event.getRawX() - playDownX;
                        playParams.leftMargin = (int) (dis + playStartMargin);

                        // The play handle is clamped between the start handle's left margin and
                        // the end handle's left edge, so it is never rejected like the outer
                        // handles.
                        if (playParams.leftMargin < leftParams.leftMargin) {
                            playParams.leftMargin = leftParams.leftMargin;
                        }

                        if (playParams.leftMargin > getMeasuredWidth() - rightParams.rightMargin - thumbWidth) {
                            Log.d("VideoEditSlidLayout",
                                    " current middle thumb left margin = " + playParams.leftMargin);

                            playParams.leftMargin = getMeasuredWidth() - rightParams.rightMargin - thumbWidth;

                        }

                        Log.d("VideoEditSlidLayout",
                                " current middle thumb left margin = " + playParams.leftMargin + " sss = " + (
                                        getMeasuredWidth() - getMinMargin()));
                        updateViewLayout(playThumb, playParams);
                        // Reported on every move event, including moves that were clamped.
                        notifyPosition(SlidePointType.PLAY, playParams.leftMargin);
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Margin that places a handle's centre on the strip's padded edge. It is negative when
     * thumbWidth exceeds twice thumbMargin.
     */
    private int getMinMargin() {
        return thumbMargin - thumbWidth / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        // getHitRect gives each handle's bounds in this layout's coordinates, the same space as
        // event.getX and getY.
        Rect leftRect = new Rect();
        Rect rightRect = new Rect();
        Rect playRect = new Rect();
        leftThumb.getHitRect(leftRect);
        playThumb.getHitRect(playRect);
        rightThumb.getHitRect(rightRect);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (leftRect.contains((int) event.getX(), (int) event.getY())) {
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Distance a handle's left margin can travel between the two minimum-margin positions. For
     * example, 1000 − 2×12 − 16 = 960.
     */
    private int getSliderRange() {
        return (getMeasuredWidth() - getMinMargin() * 2 - thumbWidth);
    }

    private void notifyPosition(SlidePointType pointType, int leftMargin) {
        // Linear map from margin to position. Example: margin 492, minimum 12, range 960 and
        // maxPosition 60000 give 480/960×60000 = 30000; the leftmost position gives 0.
        int pos = (int) (((float) (leftMargin - getMinMargin()) / getSliderRange()) * maxPosition);
        // startPosition and endPosition are stored only when a listener is set.
        if (positionListener != null) {
            switch (pointType) {
                case START:
                    startPosition = pos;
                    positionListener.onStartChanged(pos);
                    break;
                case END:
                    // END divides by width minus both minimum margins, because its argument is a
                    // right edge. With rightMargin at its minimum of 12 in a 1000px layout,
                    // (988−12)/976 gives exactly maxPosition.
                    int maxPos = (int) (((float) (leftMargin - this.getMinMargin()) / (getMeasuredWidth() - getMinMargin()
                            * 2)) * maxPosition);
                    endPosition = maxPos;
                    positionListener.onEndChanged(maxPos);
                    break;
                case PLAY:
                    positionListener.onPlayChanged(pos);
                    break;
            }

        }
    }

    /**
     * Only PLAY is handled; the other types leave every handle untouched.
     */
    public void setPosition(SlidePointType pointType, int pos) {
        switch (pointType) {
            case PLAY:
                // 更新播放滑块的位置
                int sliderLeftMargin = Math.round((float) pos / maxPosition * getSliderRange()) + getMinMargin();
                playParams.leftMargin = sliderLeftMargin;
                updateViewLayout(playThumb, playParams);
                // Shown first, then hidden again below if the new margin reaches or passes the end
                // handle's right edge.
                if (playThumb.getVisibility() == GONE) {
                    playThumb.setVisibility(VISIBLE);
                }

                if (getMeasuredWidth() - rightParams.rightMargin - playParams.leftMargin <= 0) {
                    playThumb.setVisibility(GONE);
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any animation still running on this view once it leaves the window.
        clearAnimation();
    }

    public void hideMiddleThumb() {
        if (playThumb.getVisibility() == VISIBLE) {
            playThumb.setVisibility(GONE);
        }
    }

    public void showMiddleThumb() {
        if (playThumb.getVisibility() == GONE) {
            playThumb.setVisibility(VISIBLE);
        }
    }

    /**
     * Also resets endPosition to the full length, matching an end handle at its rightmost place.
     */
    public void setMaxPosition(int duration) {
        this.maxPosition = duration;
        this.endPosition = this.maxPosition;
    }

    /**
     * Returns at once on a null or empty path. Otherwise it reads frames on a new thread and posts
     * the images to the strip; any exception, including a missing metadata field failing parseInt,
     * releases the retriever and prints the trace without posting anything.
     */
    public void loadThumbnails(final String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // 获取视频缩略的资源, 计算出个数和比例
        new Thread() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                    final List<Bitmap> list = new ArrayList<Bitmap>();
                    final int sampleSize = computeSampleSize(context, duration,
                            videoWidth > videoHeight ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                    // Number of thumbnails is duration divided by sample interval. A zero interval
                    // gives zero thumbnails, so the posted runnable just clears the strip.
                    final int thumbPageCount = sampleSize == 0 ? 0 : duration / sampleSize;
                    // Each thumbnail gets an equal share of the screen width left after both
                    // paddings. For example, (1080 − 40) / 13 = 80.
                    final int thumbWidth = (int) (((float) getResources().getDisplayMetrics().widthPixels - thumbMargin
                            * 2) / thumbPageCount);
                    final int thumbHeight = context.getResources()
                            .getDimensionPixelSize(R.dimen.csrec_video_thumb_layout_height);

                    for (int i = 0; i < thumbPageCount; i++) {
                        // getFrameAtTime takes microseconds, so the millisecond offset is
                        // multiplied by 1000.
                        Bitmap bitmap = retriever.getFrameAtTime(sampleSize * i * 1000L);
                        Bitmap result = null;
                        if (bitmap != null) {
                            result = ImageUtils.scaleBitmap(bitmap, thumbWidth, thumbHeight);
                            // The source frame is recycled only when scaling produced a separate
                            // bitmap; recycling the same object would destroy the image being
                            // kept.
                            if (result != bitmap) {
                                bitmap.recycle();
                            }
                        }
                        // A frame that could not be read still adds a null entry, leaving an empty
                        // slot so later thumbnails keep their place.
                        list.add(result);
                    }

                    retriever.release();

                    // Views may only be changed on the UI thread, so the finished list is handed
                    // over through post.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces any thumbnails from an earlier load.
                            thumbContainer.removeAllViews();
                            for (Bitmap bm : list) {
                                ImageView thumbImage = new ImageView(getContext());
                                thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, LayoutParams.MATCH_PARENT);
                                thumbContainer.addView(thumbImage, params);
                                thumbImage.setImageBitmap(bm);
                            }
                        }
                    });

                } catch (Exception e) {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Receives the animation's interpolated time, from 0 to 1.
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * Callbacks receive positions on the 0..maxPosition scale computed by notifyPosition.
     */
    public interface PositionListener {
        void onStartChanged(int startPosition);

        void onEndChanged(int endPosition);

        void onPlayChanged(int pos);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 拖动条位置动画
     */
    public class SlideAnimation extends Animation {

        private ProgressListener listener = null;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (listener != null) {
                listener.onProgress(interpolatedTime);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 计算每张缩略图对应的采样间隔
     *
     * @param context   上下文
     * @param srcW      视频时长（毫秒）
     * @param direction 1 图片竖直，横向填充满，0 图片水平，高填充满
     * @return 采样间隔
     */
    public static int computeSampleSize(Context context, int srcW, int direction) {
        // Divides the padded screen width by the width of one thumbnail of height
        // csrec_video_thumb_layout_height at 4:3 for landscape or 3:4 for portrait, giving how
        // many fit across, then splits the duration into that many intervals. Example: width 1040
        // and height 60 in landscape give 1040/80 = 13, so 26000 ms gives a 2000 ms interval.
        int width = context.getResources().getDisplayMetrics().widthPixels
                - context.getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_layout_margin) * 2;
        int compressRatio = width
                / (int) (context.getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_layout_height) * (direction == LinearLayout.HORIZONTAL ? 4.0f / 3
                : 3.0f / 4));
        return srcW / compressRatio;
    }

}
