/*
 * Queues incoming gifts and feeds them one at a time to a GiftFrameLayout through a Handler loop.
 * addGifts merges new gifts into mTipList, replacing queued entries or raising the combo count on
 * screen for equal gifts. Message 0 polls the head and shows it if the frame is idle, or puts it
 * back if the frame is busy. Bus events schedule or cancel hiding (message 2) after each gift's
 * timeout, scaled by speedScale, which shrinks as the queue grows. The constructor does not start
 * the loop, so scheduleNext or a TYPE_COMBO event must post the first message 0.
 */
package tv.miroro.record.ui.publicroom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.GiftAnimationEvent;
import com.jalvebex.miroro.constants.GiftRepeatedInfo;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.GiftFrameLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示礼物的管理类
 */
public class CsRecGiftShowManager {

    private String logTag = "GiftShowManager";
    private Context mContext;
    private List<GiftRepeatedInfo> mTipList;
    private boolean mLoopPending = true;
    private GiftFrameLayout mFrameLayout;
    /**
     * Static, so every instance shares it; updateSpeed sets it from the queue length.
     */
    public static double speedScale = 1;
    private List<GiftRepeatedInfo> shownGifts;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // pollGift removes the head, so a busy frame must reinsert the gift at index 0
                    // to keep its place.
                    GiftRepeatedInfo gifts = pollGift();
                    if (gifts != null) {
                        //换礼物或者第一个礼物直接触发
                        if (mFrameLayout != null) {
                            if (!mFrameLayout.isShowing()) {
                                mFrameLayout.show(gifts);
                            } else {
                                //本次loop消息未处理
                                mTipList.add(0, gifts);
                                updateSpeed();
                                // The first busy frame makes the loop re-poll at once and then
                                // clears mLoopPending. After that this branch stops re-posting,
                                // and only scheduleNext or a TYPE_COMBO event restarts polling.
                                if (mLoopPending) {
                                    mHandler.sendEmptyMessage(0);
                                    //loop阻塞，等待前一个消息处理完
                                    mLoopPending = false;
                                }
                            }
                        }
                    } else {
                        //本次loop处理完，但是没有礼物，进入待loop状态（建议延时等待，优化性能）
                        mHandler.sendEmptyMessageDelayed(0, 500);
                    }
                    break;
                case 2:
                    //连送结束
                    if (mFrameLayout != null) {
                        mFrameLayout.hide();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Subscribe
    public void onGiftAnimationEvent(GiftAnimationEvent e) {
        // Gifts are compared with ==, so only the exact object the frame shows counts as current.
        // The hide delay is timeout*speedScale ms: timeout 3000 with 5 queued gifts gives
        // speedScale 0.3, so 900 ms.
        if (e.type == GiftAnimationEvent.TYPE_REPEAT) {
            //连送
            if (mFrameLayout != null && mFrameLayout.getGiftInfo() == e.giftInfo) {
                //连送延时
                sendDelayedMessage(2, new Double(e.giftInfo.timeout*speedScale).longValue());
            } else {
                sendDelayedMessage(3, new Double(e.giftInfo.timeout*speedScale).longValue());
            }
        } else if (e.type == GiftAnimationEvent.TYPE_NORMAL) {
            //非连送
            if (mFrameLayout != null && mFrameLayout.getGiftInfo() == e.giftInfo) {
                //延时结束
                if (mHandler.hasMessages(2)) {
                    // Cancelling the pending hide keeps the shown gift on screen.
                    mHandler.removeMessages(2);
                }
            } else {
                if (mHandler.hasMessages(3)) {
                    mHandler.removeMessages(3);
                }
            }
        } else if (e.type == GiftAnimationEvent.TYPE_COMBO) {
            mHandler.sendEmptyMessageDelayed(0, 20);
        }
    }

    /**
     * Replaces any pending message of the same kind, so repeated events push the deadline back
     * instead of stacking timers.
     */
    private void sendDelayedMessage(int what, long delayTime) {
        if (mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
        mHandler.sendEmptyMessageDelayed(what, delayTime);
    }

    /**
     * Returns null on an empty queue; otherwise removes the head and recomputes speedScale from
     * the remaining count.
     */
    private GiftRepeatedInfo pollGift() {
        GiftRepeatedInfo giftTipInfo = null;
        if (mTipList != null && mTipList.size() > 0) {
            giftTipInfo = mTipList.get(0);
            mTipList.remove(0);
            //更新速度
            updateSpeed();
        }
        return giftTipInfo;
    }

    public CsRecGiftShowManager(Context context, GiftFrameLayout frameLayout) {
        mContext = context;
        mFrameLayout = frameLayout;
        mTipList = new ArrayList<>();
        BusProvider.registerAsync(this);
    }

    /**
     * Leaves mHandler and mFrameLayout null, so scheduleNext and addGifts expect to run before
     * this.
     */
    public void release() {
        BusProvider.unregisterAsync(this);
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(2);
            mHandler.removeMessages(3);
            mHandler = null;
            mFrameLayout = null;
            if (shownGifts != null) {
                shownGifts.clear();
                shownGifts = null;
            }
        }
    }

    /**
     * 礼物动画执行完毕，通知GiftShowManager调用下一轮loop执行挂起的动画。
     */
    public void scheduleNext() {
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * 添加礼物，处理连送
     */
    public void addGifts(List<GiftRepeatedInfo> gifts) {
        if (gifts != null && gifts.size() > 0) {
            for (int i = 0; i < gifts.size(); i++) {
                GiftRepeatedInfo gift = gifts.get(i);
                boolean toAdd = true;
                GiftRepeatedInfo giftInfo;
                // Scans from the tail, so the newest equal gift is checked first. Any equal entry
                // stops the frame check and the final append. If the new timeout is not shorter, a
                // higher comboCount replaces the entry in place; otherwise the gift goes to the
                // end. Example: queued combo 3, timeout 3000; new combo 5 replaces it, new combo 2
                // is appended, and new timeout 2000 is not queued.
                for (int k = mTipList.size() - 1; k >= 0; k--) {
                    giftInfo = mTipList.get(k);
                    if (giftInfo.equals(gift)) {
                        toAdd = false;
                        if (gift.timeout >= giftInfo.timeout) {
                            if (gift.comboCount > giftInfo.comboCount) {
                                //连送数更大，替换队列中的礼物
                                mTipList.set(k, gift);
                                break;
                            } else {
                                mTipList.add(gift);
                                break;
                            }
                        }
                    }
                }
                //判断隐藏的是否与新增的一致，如果一致，则更新。
                if (toAdd) {

                    // Reached only when nothing queued is equal, and needs mFrameLayout set. A
                    // higher count for the gift already shown raises its counter instead of
                    // queuing it.
                    GiftFrameLayout frameLayout = mFrameLayout;
                    if (frameLayout.getGiftInfo() != null && frameLayout.getGiftInfo().equals(gift)) {
                        if (gift.comboCount > mFrameLayout.getGiftInfo().comboCount) {
                            //更新combo条
                            frameLayout.updateCount(gift.comboCount);
                            toAdd = false;
                        }
                    }
                }
                if (toAdd) {
                    mTipList.add(gift);
                }
            }
            KasLog.log(logTag, "mTipList:" + mTipList.size());
        }
    }

    /**
     * 更新送礼速度
     */
    private void updateSpeed() {
        // Queue size 0 or 1 gives 1, 2 to 9 gives 0.3, 10 to 19 gives 0.2, and 20 or more gives
        // 0.1; a backlog of 12 hides each gift at a fifth of its timeout.
        if (KasUtil.isEmpty(mTipList)) {
            speedScale = 1;
        } else {
            int size = mTipList.size();
            if (size <= 1) {
                speedScale = 1;
            } else if (size < 10) {
                speedScale = 0.3;
            } else if (size >= 10 && size < 20) {
                speedScale = 0.2;
            } else {
                speedScale = 0.1;
            }
        }
    }
}
