/*
 * Shows gift messages as rows that slide in from the right across a non-touchable overlay window.
 * createLayoutParams has to run before showGift, because it sizes the window and fills the offsets
 * table that gives each new row a vertical slot. Rows take slots in turn and wrap back to the top.
 * Finished rows are hidden and kept in recycledViews, and showGift reuses the oldest of them
 * before inflating a new one. Both message entry points copy only the content text into a
 * DanmuItem and route it through showGift(DanmuItem).
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import tv.miroro.record.customview.anim.AnimationEndListener;
import tv.miroro.record.datastruct.ChatMessage;
import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class FloatingGiftBarView extends FrameLayout {
    // 每一行浮层的高度（40dp）
    private int stepPx = Math.round(getResources().getDisplayMetrics().density * 40.0F);

    // 浮层弹幕入场使用的位置偏移
    private int[] offsets;

    // 下一条弹幕使用的位置下标
    private int slotIndex = 0;

    // 浮层循环利用的view缓存
    private ArrayList<View> recycledViews = new ArrayList<>();

    // 录制状态提示文字
    private String captureText;

    /**
     * When false, showGift drops every message without showing anything.
     */
    private boolean enabled = true;

    public FloatingGiftBarView(Context context) {
        this(context, null);
    }

    public FloatingGiftBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingGiftBarView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts with the not-capturing caption.
        updateCaptureText(false);
    }

    /**
     * The flags make the window ignore touch and focus, so input goes to whatever lies beneath it.
     * With density 3 the step is 120px; a maxHeight of 400 gives 3 slots at offsets 0, 120 and
     * 240, and the leftover 40px is unused.
     */
    public WindowManager.LayoutParams createLayoutParams(int maxHeight) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, maxHeight,
                ToastUtils.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams
                        .FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams
                        .FLAG_NOT_TOUCH_MODAL, PixelFormat
                .TRANSPARENT);
        lp.gravity = Gravity.TOP;

        int slotCount = maxHeight / stepPx;
        offsets = new int[slotCount];
        for (int idx = 0; idx < slotCount; ++idx) {
            offsets[idx] = stepPx * idx;
        }

        return lp;
    }

    public void setBarEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * Only affects rows shown afterwards; rows already on screen keep their caption.
     */
    public void updateCaptureText(boolean isCapturing) {
        if (isCapturing) {
            captureText = getResources().getString(R.string
                    .csrec_rec_capture_y);
        } else {
            captureText = getResources().getString(R.string
                    .csrec_rec_capture_n);
        }
    }

    /**
     * A gift line of the live room's chat.
     */
    public void addGiftMessage(ChatMessage message) {
        if (message != null) {
            DanmuItem danmu = new DanmuItem();
            danmu.content = message.content;
            showGift(danmu);
        }
    }

    /**
     * A gift line of the floating chat room.
     */
    public void showGift(UserMsgInfo info) {
        if (info != null) {
            DanmuItem danmu = new DanmuItem();
            danmu.content = info.content;
            showGift(danmu);
        }
    }

    public void showGift(DanmuItem danmu) {
        if (!enabled || danmu == null) {
            return;
        }

        View viewToShow;
        if (recycledViews.size() > 0) {
            // A recycled row is still a child in GONE state, so it is removed before being added
            // again with new params.
            viewToShow = recycledViews.remove(0);
            removeView(viewToShow);
            viewToShow.setVisibility(View.VISIBLE);
        } else {
            viewToShow = LayoutInflater.from(getContext()).inflate(R
                    .layout.csrec_rec_desktop_gift_tip_floating_bar, this,
                    false);
        }

        SimpleDraweeSpanTextView holder = (SimpleDraweeSpanTextView)
                viewToShow.findViewById(R.id.csrec_tv_tip);
        TextView capture = (TextView) viewToShow.findViewById(R.id
                .csrec_tv_capture);
        capture.setText(captureText);
        Spanny itb = new Spanny();
        SegmentParser.parse(getContext(), itb, danmu.content, 14,
                Color.WHITE, holder);
        holder.setDraweeSpanStringBuilder(itb);

        // Measuring with no constraints yields the row's natural width, which is then fixed in its
        // params so the row wraps its text.
        viewToShow.measure(View.MeasureSpec.makeMeasureSpec(0, View
                .MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec
                (0, View.MeasureSpec.UNSPECIFIED));

        // Wrapping here, before use, keeps slotIndex inside the table even if createLayoutParams
        // rebuilt a shorter one.
        slotIndex %= offsets.length;
        LayoutParams lp = (LayoutParams) viewToShow.getLayoutParams();
        lp.setMargins(0, offsets[slotIndex], 0, 0);
        lp.width = viewToShow.getMeasuredWidth();
        ++slotIndex;

        addView(viewToShow, lp);

        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.csrec_float_desktop_gift_right_to_left_in);
        animation.setAnimationListener(new AnimationEndListener
                (viewToShow) {
            @Override
            public void onAnimationEnd(Animation animation) {
                // mData is cast back to the row this animation ran on; hiding it and pooling it
                // makes it available to the next showGift.
                View view = (View) mData;
                view.setVisibility(GONE);
                recycledViews.add(view);
            }
        });
        viewToShow.startAnimation(animation);
    }
}
