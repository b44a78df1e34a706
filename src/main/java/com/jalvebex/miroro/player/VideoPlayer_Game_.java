/*
 * Fragment subclass of VideoPlayer_Game that reads the cover argument, binds the preview, game
 * container and content views plus a click on rl_right, and defers three callbacks. Its onCreate
 * makes its own notifier current, registers itself as listener, loads the cover, runs the parent
 * and restores the old notifier. onViewCreated then triggers onViewChanged, which ends in
 * initViews. onDelayedFinish waits 200 ms, while onPageChanged and onResumed are only posted to
 * the next main-loop turn.
 */
package com.jalvebex.miroro.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.R;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPlayer_Game_
    extends VideoPlayer_Game
    implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // This step also registers the listener, not only arguments; it must stay inside the
        // notifier swap for onViewChanged to fire later.
        initArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView.
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent runs so no destroyed view is held.
        rootView = null;
        super.onDestroyView();
    }

    private void initArguments(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadCoverArgument();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so rootView is set when onViewChanged looks views
        // up.
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        videoPreview = ((FrescoThumbnailView) hasViews.findViewById(R.id.htvVideoPreview));
        gameFragment = ((FrameLayout) hasViews.findViewById(R.id.game_fragment));
        videoPlayerContent = ((RelativeLayout) hasViews.findViewById(R.id.videoplayer_content));
        // rl_right is not kept in a field; only its click is wired, and a layout without that id
        // gets no listener.
        View view_rl_right = hasViews.findViewById(R.id.rl_right);
        if (view_rl_right != null) {
            view_rl_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayer_Game_.this.onRightClicked();
                }
            });
        }
        // Called after every field is bound.
        initViews();
    }

    private void loadCoverArgument() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // cover changes only when the key is present; otherwise it keeps its initial value.
            if (args_.containsKey("mCover")) {
                cover = args_.getString("mCover");
            }
        }
    }

    @Override
    public void onDelayedFinish() {
        // The parent's onDelayedFinish runs 200 ms later on the main looper, and this call returns
        // at once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                VideoPlayer_Game_.super.onDelayedFinish();
            }
        }, 200);
    }

    @Override
    public void onPageChanged(final int curPos) {
        // The current position is captured and passed to the parent on a later main-loop turn.
        handler.post(new Runnable() {

            @Override
            public void run() {
                VideoPlayer_Game_.super.onPageChanged(curPos);
            }
        });
    }

    @Override
    public void onResumed() {
        // The parent's onResumed runs on a later main-loop turn.
        handler.post(new Runnable() {

            @Override
            public void run() {
                VideoPlayer_Game_.super.onResumed();
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, VideoPlayer_Game> {

        public VideoPlayer_Game build() {
            VideoPlayer_Game_ fragment_ = new VideoPlayer_Game_();
            // The builder's args bundle becomes the fragment's arguments, read by
            // loadCoverArgument during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ cover(String mCover) {
            args.putString("mCover", mCover);
            return this;
        }
    }
}
