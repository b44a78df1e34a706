/*
 * Base for list fragments that auto-play one live video at a time in a RecyclerView.
 * setupRecyclerView installs a scroll listener and a position getter. When scrolling settles, a
 * player that has left the screen is released and a delayed message is posted. The handler from
 * initHandler then calls playVisibleVideo, which starts the first visible item whose VideoBar is
 * fully on screen. playingView, mCurrentPlayBar and playingPosition describe the current player
 * and are set and cleared together. Pause and visibility changes stop playback and tear down the
 * play engine unless the host activity shows a full-screen player.
 */
package com.jalvebex.miroro.view.fragment.dynamics;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.activity.FilterLiveActivity;
import com.jalvebex.miroro.view.activity.game.GameActivity;
import com.jalvebex.miroro.view.adapter.dynamics.DynamicsAdHolder;
import com.jalvebex.miroro.view.adapter.dynamics.DynamicsNormalHolder;
import com.jalvebex.miroro.view.adapter.dynamics.VideoBarPlay;
import com.jalvebex.miroro.view.adapter.listitem.SingleVideoVideoBarViewHolder;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.recycle.ItemsPositionGetter;
import com.jalvebex.miroro.view.recycle.RecyclerViewItemPositionGetter;
import com.jalvebex.miroro.widget.timeline.TimeLineBottomBar;
import com.jalvebex.miroro.widget.timeline.VideoBar;

import java.util.List;

import tv.miroro.zues.player.PlayEngineManager;
import com.jalvebex.miroro.utils.WeakHandler;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public abstract class DynamicsListBaseFragment extends BaseFragment {

    /**
     * Returned by getListType; the field is final, so subclasses change the type by overriding
     * getListType.
     */
    protected final int type = 1;

    /**
     * Must be assigned by the subclass before setupRecyclerView, because the position getter
     * captures it there.
     */
    protected LinearLayoutManager layoutManager;
    protected ItemsPositionGetter positionGetter;
    /**
     * Null until initHandler runs, and every scheduling path checks for null, so auto-play stays
     * off until then.
     */
    protected WeakHandler playHandler;

    // 当前播放的view和view holder的信息
    protected View playingView;
    /**
     * Only updatePlayingItem sets this; it may be the same object as mCurrentPlayBar.
     */
    protected SingleVideoVideoBarViewHolder playingHolder;
    protected VideoBarPlay mCurrentPlayBar;
    /**
     * -1 means nothing is playing; it is reset together with playingView and mCurrentPlayBar.
     */
    protected int playingPosition = -1;

    protected SwipRefreshRecyclerView swipeRecyclerView;

    // 自动播放相关
    protected boolean scrolling = false;

    /**
     * Mirrors the last setUserVisibleHint value, so onResume only restarts auto-play for a visible
     * page.
     */
    private boolean userVisible = false;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void initData() {

    }

    protected int getListType() {
        return type;
    }

    protected void initHandler() {
        // Message code 1 is the only one handled; scheduleVisibilityCheck posts it with a 300 ms
        // delay.
        playHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // At run time the list must be idle, the activity alive and the subclass
                        // must report data; otherwise the check is dropped, not retried.
                        if (!scrolling && positionGetter != null
                                && layoutManager != null && getActivity() != null
                                && !getActivity().isFinishing() && hasData()) {
                            playVisibleVideo(positionGetter,
                                    layoutManager.findFirstVisibleItemPosition(),
                                    layoutManager.findLastVisibleItemPosition());
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    protected abstract boolean hasData();

    /**
     * Finds the item's VideoBar by the holder type in the view tag, then tests whether the bar is
     * completely inside its visible area. A root with exactly one child is unwrapped one level,
     * e.g. root → FrameLayout → VideoBar. Only direct children of that level are searched.
     */
    protected boolean isItemFullyVisible(View view) {
        if (view == null
                || view.getTag() == null) {
            return false;
        }
        View videoBar = null;
        try {
            if (view.getTag() instanceof SingleVideoVideoBarViewHolder) {
                // A non-ViewGroup view throws ClassCastException here; it is caught below and the
                // result is false.
                ViewGroup parent = (ViewGroup) view;
                if (parent.getChildCount() == 1) {
                    parent = (ViewGroup) parent.getChildAt(0);
                }
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child != null && child instanceof VideoBar) {
                        videoBar = child;
                        break;
                    }
                }
            } else if (view.getTag() instanceof DynamicsNormalHolder
                    || view.getTag() instanceof DynamicsAdHolder) {
                ViewGroup parent = (ViewGroup) view;
                if (parent.getChildCount() == 1) {
                    parent = (ViewGroup) parent.getChildAt(0);
                }
                View timeLineBar = null;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child != null && child instanceof TimeLineBottomBar) {
                        timeLineBar = child;
                        break;
                    }
                }
                if (timeLineBar != null) {
                    parent = (ViewGroup) timeLineBar;
                    if (parent.getChildCount() == 1) {
                        parent = (ViewGroup) parent.getChildAt(0);
                    }
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View child = parent.getChildAt(i);
                        if (child != null && child instanceof VideoBar) {
                            videoBar = child;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoBar == null) {
            return false;
        }
        final Rect viewRect = new Rect();

        // The rect is in the bar's own coordinates, so full visibility means it equals (0, 0,
        // width, height). For example, a 720×400 bar with its top 100 px scrolled off gives top =
        // 100 and fails.
        final boolean isViewVisible = videoBar.getLocalVisibleRect(viewRect);
        if (isViewVisible) {
            if (viewRect.left == 0
                    && viewRect.top == 0
                    && videoBar.getWidth() == viewRect.right
                    && videoBar.getHeight() == viewRect.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as the TimeLineBottomBar branch above, without checking the tag; a null view
     * raises an exception that is caught, giving false.
     */
    protected boolean isVideoBarFullyVisible(View view) {
        View videoBar = null;
        try {
            ViewGroup parent = (ViewGroup) view;
            if (parent.getChildCount() == 1) {
                parent = (ViewGroup) parent.getChildAt(0);
            }
            View timeLineBar = null;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != null && child instanceof TimeLineBottomBar) {
                    timeLineBar = child;
                    break;
                }
            }
            if (timeLineBar != null) {
                parent = (ViewGroup) timeLineBar;
                if (parent.getChildCount() == 1) {
                    parent = (ViewGroup) parent.getChildAt(0);
                }
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child != null && child instanceof VideoBar) {
                        videoBar = child;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoBar == null) {
            return false;
        }
        final Rect viewRect = new Rect();

        final boolean isViewVisible = videoBar.getLocalVisibleRect(viewRect);
        if (isViewVisible) {
            if (viewRect.left == 0
                    && viewRect.top == 0
                    && videoBar.getWidth() == viewRect.right
                    && videoBar.getHeight() == viewRect.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks first..last inclusive and stops at the first item whose playLive(true) succeeds. The
     * -1/-1 pair is what LinearLayoutManager returns when no item is visible.
     */
    protected void playVisibleVideo(ItemsPositionGetter getter, int first, int last) {
        if (first == -1 && last == -1) {
            return;
        }
        for (int i = first; i <= last; i++) {
            View view = getter.getChildAt(i);
            if (view != null) {
                if (isItemFullyVisible(view)) {
                    VideoBarPlay videoBarPlay = null;
                    // The tag must hold a RecyclerView.ViewHolder that also implements
                    // VideoBarPlay; other holders are skipped.
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)
                            getter.getChildAt(i).getTag();
                    if (holder != null && holder instanceof VideoBarPlay) {
                        videoBarPlay = (VideoBarPlay) holder;
                        boolean bSuccess = videoBarPlay.playLive(true);
                        if (bSuccess) {
                            // Recorded so the scroll listener and stopPlayback can release this
                            // player later.
                            playingView = view;
                            mCurrentPlayBar = videoBarPlay;
                            playingPosition = i;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while a full-screen player is open, and only schedules when both debugMode and
     * autoPlaySwitch are on. Removing the pending message first collapses bursts: calls at 0 ms
     * and 200 ms yield one check at 500 ms.
     */
    protected void scheduleVisibilityCheck() {
        if (!hasFullScreenVideo()) {
            if (KasConfigManager.getInstance().debugMode && PrefsManager.getInstance().autoPlaySwitch) {
                if (playHandler != null) {
                    playHandler.removeMessages(1);
                    playHandler.sendEmptyMessageDelayed(1, 300);
                }
            }
        }
    }

    /**
     * Change animations and all animator durations are turned off, but only when the animator is a
     * SimpleItemAnimator.
     */
    protected void setupRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.getItemAnimator().setAddDuration(0);
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setMoveDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                boolean needPlay = false;
                if (scrolling) {
                    scrolling = false;
                }
                // Dragging cancels any pending check, so no video starts while the finger is
                // moving.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (playHandler != null) {
                        playHandler.removeMessages(1);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (layoutManager == null) {
                        return;
                    }
                    // When idle, release the current player if its position lies outside the
                    // visible range or its bar is no longer fully visible. For example,
                    // playingPosition 3 with visible range 5..9 is released. A replacement check
                    // is then scheduled.
                    if (playingView == null) {
                        needPlay = true;
                    } else if (((playingPosition >= 0
                            && (playingPosition < layoutManager.findFirstVisibleItemPosition()
                            || playingPosition > layoutManager.findLastVisibleItemPosition()))
                            || !isItemFullyVisible(playingView))
                            && mCurrentPlayBar != null) {
                        mCurrentPlayBar.releasePlayLive();
                        mCurrentPlayBar = null;
                        playingView = null;
                        playingPosition = -1;
                        needPlay = true;
                    }
                    if (needPlay) {
                        if (KasConfigManager.getInstance().debugMode && PrefsManager.getInstance().autoPlaySwitch) {
                            scheduleVisibilityCheck();
                        }
                    }
                }
            }
        });
        // Built after the listener from the current layoutManager; a null layoutManager here is
        // captured as-is.
        positionGetter = new RecyclerViewItemPositionGetter(layoutManager, recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescheduling only for a visible page keeps hidden pager pages from starting video on
        // resume.
        if (userVisible) {
            scheduleVisibilityCheck();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the player and cancels pending checks whenever the fragment leaves the
        // foreground.
        stopPlayback();
    }

    /**
     * Only the three known host activity types are asked; any other host, or a finishing one,
     * counts as having no full-screen player.
     */
    private boolean hasFullScreenVideo() {
        boolean result = false;
        // 这里会判断直播是不是打开了全屏！
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof MiroRoTV) {
                result = ((MiroRoTV) getActivity()).hasVideoListPlayFullFragment();
            } else if (getActivity() instanceof FilterLiveActivity) {
                result = ((FilterLiveActivity) getActivity()).hasVideoListPlayFullFragment();
            } else if (getActivity() instanceof GameActivity) {
                result = ((GameActivity) getActivity()).hasVideoListPlayFullFragment();
            }
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before acting so that a later onResume sees the same visibility.
        userVisible = isVisibleToUser;
        if (!isVisibleToUser) {
            stopPlayback();
        } else {
            scheduleVisibilityCheck();
        }
    }

    /**
     * Same as the hint handler but leaves userVisible untouched, for hosts that report visibility
     * themselves.
     */
    public void onVisibilityChanged(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            stopPlayback();
        } else {
            scheduleVisibilityCheck();
        }
    }

    /**
     * Cancelling the pending message first keeps a queued check from restarting playback right
     * after release.
     */
    protected void stopPlayback() {
        if (playHandler != null) {
            playHandler.removeMessages(1);
        }
        if (mCurrentPlayBar != null) {
            mCurrentPlayBar.releasePlayLive();
            mCurrentPlayBar = null;
            playingView = null;
            playingPosition = -1;
        }
        // Destroying the engine is skipped while a full-screen player is shown, so that player
        // keeps running.
        if (!hasFullScreenVideo()) {
            // 只有在全屏没有播放时才停止所有实例
            PlayEngineManager.destroy();
        }
    }

    /**
     * Empty by default; subclasses may override it to react to loaded timeline entries.
     */
    protected void onTimeLinesLoaded(List<TimeLine> lines) {

    }

    /**
     * Switches tracking to the item at position, releasing whatever played before; the same
     * position is a no-op.
     */
    protected void updatePlayingItem(View view, int position) {
        if (position == playingPosition) {
            return;
        }
        // Skipped when the bar is the same object as playingHolder, which is released just below,
        // so it is released once.
        if (mCurrentPlayBar != null && mCurrentPlayBar != playingHolder) {
            mCurrentPlayBar.releasePlayLive();
        }
        if (playingHolder != null) {
            playingHolder.releasePlayLive();
            playingHolder = null;
        }
        playingView = null;
        mCurrentPlayBar = null;
        playingPosition = -1;
        Object holder = view.getTag();
        // Only SingleVideoVideoBarViewHolder tags are adopted, and the cast relies on it
        // implementing VideoBarPlay; any other tag leaves nothing playing with position -1.
        if (holder != null && holder instanceof SingleVideoVideoBarViewHolder) {
            playingHolder = (SingleVideoVideoBarViewHolder) holder;
            playingView = view;
            mCurrentPlayBar = (VideoBarPlay) holder;
            playingPosition = position;
        }
    }
}
