/*
 * Subclass of the View_Manage fragment that takes a room id from its arguments and binds a child
 * view pager and tab strip after the view is created. onCreate makes the instance notifier
 * current, registers this fragment and reads mRoomId before super.onCreate. onCreateView keeps the
 * superclass root for findViewById, and onViewCreated triggers onViewChanged. DeleteManagerEvent
 * is handled through the RxBus Subscribe annotation and passed to the superclass. The builder puts
 * the room id in the arguments of a new View_Manage_.
 */
package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.DeleteManagerEvent;
import com.jalvebex.miroro.widget.KasChildViewPager;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import com.hwangjr.rxbus.annotation.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Manage_ extends View_Manage
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        registerAndInject(savedInstanceState);
        // roomId is set before this call, so the superclass onCreate already sees it.
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations do not go to this fragment's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no fallback layout; a null root from the superclass leaves viewPager and
        // tabStrip null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass teardown so later lookups return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void registerAndInject(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadRoomIdArgument();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds viewPager and tabStrip after super.onViewCreated, which already built the tabs.
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = (KasChildViewPager) hasViews.findViewById(R.id.contribute_kasvp);
        tabStrip = (PagerSlidingTabStrip) hasViews.findViewById(R.id.contribute_psts);
    }

    private void loadRoomIdArgument() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves roomId unchanged. The key must match roomId().
            if (args_.containsKey("mRoomId")) {
                roomId = args_.getString("mRoomId");
            }
        }
    }

    @Override
    @Subscribe
    public void onDeleteManagerEvent(DeleteManagerEvent event) {
        // The override carries the RxBus annotation on this class and passes the event unchanged.
        super.onDeleteManagerEvent(event);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, View_Manage> {

        public View_Manage build() {
            // Returns View_Manage but builds the View_Manage_ subclass, so the argument loading
            // and view binding above run.
            View_Manage_ fragment_ = new View_Manage_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ roomId(String roomId) {
            // Stored under mRoomId, the key loadRoomIdArgument reads.
            args.putString("mRoomId", roomId);
            return this;
        }
    }
}
