/*
 * Fragment subclass of VideoPlayer_FullScreen that reads its view type and orientation arguments,
 * keeps the created root view for lookups, and posts setOrientation to the main thread. Unlike the
 * embedded and game screens, it registers no view listener of its own, so the notification it
 * fires in onViewCreated binds nothing here.
 */
package com.jalvebex.miroro.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPlayer_FullScreen_
    extends VideoPlayer_FullScreen
    implements HasViews {

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Arguments are loaded before the parent's onCreate, so viewType and orientation are
        // already set when it runs.
        initArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null outside the span between onCreateView and onDestroyView.
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropped before the parent tears down the view, so no stale hierarchy is kept.
        rootView = null;
        super.onDestroyView();
    }

    private void initArguments(Bundle savedInstanceState) {
        loadArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void loadArguments() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each key is read only when present, so a missing key leaves viewType or orientation
            // at its field value; orientation comes back as the int the builder stored.
            if (args_.containsKey("mViewType")) {
                viewType = args_.getString("mViewType");
            }
            if (args_.containsKey("mExtraOrientation")) {
                orientation = args_.getInt("mExtraOrientation");
            }
        }
    }

    @Override
    public void setOrientation(final int orientation) {
        // Returns at once; the parent's setOrientation runs with the captured value on a later
        // main-loop turn.
        handler.post(new Runnable() {

            @Override
            public void run() {
                VideoPlayer_FullScreen_.super.setOrientation(orientation);
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, VideoPlayer_FullScreen> {

        public VideoPlayer_FullScreen build() {
            VideoPlayer_FullScreen_ fragment_ = new VideoPlayer_FullScreen_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ viewType(String mViewType) {
            args.putString("mViewType", mViewType);
            return this;
        }

        public FragmentBuilder_ orientation(int orientation) {
            // Stored under mExtraOrientation, the key loadArguments reads back into orientation.
            args.putInt("mExtraOrientation", orientation);
            return this;
        }
    }
}
