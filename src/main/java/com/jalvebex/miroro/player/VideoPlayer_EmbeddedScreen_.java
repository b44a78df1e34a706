/*
 * Fragment subclass of VideoPlayer_EmbeddedScreen that binds its views, reads the cover argument
 * and moves three callbacks onto the main thread. In onCreate it makes its own notifier current,
 * registers itself as listener and loads the cover. After onViewCreated the notifier calls
 * onViewChanged, which looks up the views, wires the pao icon click and calls initViews.
 * findViewById searches only the view kept from onCreateView, which onDestroyView clears.
 * FragmentBuilder_ stores the cover under the key the load step reads.
 */
package com.jalvebex.miroro.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.UpdateRoomInfoEvent;
import tv.miroro.zues.widget.viewpager.KasViewPager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPlayer_EmbeddedScreen_
    extends VideoPlayer_EmbeddedScreen
    implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Registration adds this fragment to the current notifier, so it must happen between the
        // two replaceNotifier calls, or onViewChanged would never be called.
        initViewChangedNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView instead of throwing, so late
        // lookups just yield null.
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent runs, so the fragment keeps no reference to a destroyed view
        // hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void initViewChangedNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadCoverArgument();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, when rootView is set, so the lookups in
        // onViewChanged find real views.
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        paoIcon = ((RelativeLayout) hasViews.findViewById(R.id.rl_paoicon));
        tabs = ((PagerSlidingTabStrip) hasViews.findViewById(R.id.tabs));
        videoPreview = ((FrescoThumbnailView) hasViews.findViewById(R.id.htvVideoPreview));
        pao = ((RelativeLayout) hasViews.findViewById(R.id.rlPao));
        viewPager = ((KasViewPager) hasViews.findViewById(R.id.vp_main));
        // findViewById returns null for ids missing from the layout, so any field may be null; the
        // click is wired only when paoIcon exists.
        if (paoIcon != null) {
            paoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayer_EmbeddedScreen_.this.onPaoIconClicked();
                }
            });
        }
        // Runs last so it sees every field already bound.
        initViews();
    }

    private void loadCoverArgument() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Only a present key overwrites cover; with no arguments or no mCover key the field
            // keeps its initial value.
            if (args_.containsKey("mCover")) {
                cover = args_.getString("mCover");
            }
        }
    }

    @Override
    @Subscribe
    public void onUpdateRoomInfoEvent(UpdateRoomInfoEvent event) {
        super.onUpdateRoomInfoEvent(event);
    }

    @Override
    public void onPageChanged(final int curPos) {
        // Posting defers the parent's onPageChanged to a later main-loop turn, on the UI thread,
        // after this call returns.
        handler.post(new Runnable() {

            @Override
            public void run() {
                VideoPlayer_EmbeddedScreen_.super.onPageChanged(curPos);
            }
        });
    }

    @Override
    public void onResumed() {
        // The parent's onResumed likewise runs on a later main-loop turn.
        handler.post(new Runnable() {

            @Override
            public void run() {
                VideoPlayer_EmbeddedScreen_.super.onResumed();
            }
        });
    }

    @Override
    public void onPageSelected(final int position) {
        // The selected position is captured and handed to the parent on a later main-loop turn.
        handler.post(new Runnable() {

            @Override
            public void run() {
                VideoPlayer_EmbeddedScreen_.super.onPageSelected(position);
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, VideoPlayer_EmbeddedScreen> {

        public VideoPlayer_EmbeddedScreen build() {
            VideoPlayer_EmbeddedScreen_ fragment_ = new VideoPlayer_EmbeddedScreen_();
            // The builder's args bundle becomes the fragment's arguments, which loadCoverArgument
            // reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ cover(String mCover) {
            args.putString("mCover", mCover);
            return this;
        }
    }
}
