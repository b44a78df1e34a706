/*
 * Subclass of the View_Banrrage fragment that fills in its arguments, view fields and threading
 * around the superclass code. onCreate reads the serialized room info under the key mRoomInfo.
 * onCreateView keeps the root view so findViewById can search it. onViewCreated then triggers
 * onViewChanged, which binds the list and scroll button and calls initViews. refreshBanrrage and
 * clearBanrrage post the superclass work to the main looper, while loadBanrrageInBackground hands
 * it to the AndroidAnnotations BackgroundExecutor after a delay. The nested builder stores the
 * room info in a Bundle that build sets as the new fragment's arguments.
 */
package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.RefreshPrivilegeEvent;
import com.jalvebex.miroro.base.bus.events.UpdateBanrrageTurnEvent;
import com.jalvebex.miroro.base.bus.events.UpdateRoomInfoEvent;
import com.jalvebex.miroro.base.bus.events.UpdateSubscriberEvent;
import com.jalvebex.miroro.constants.RoomInfo;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Banrrage_ extends View_Banrrage
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only while registerAndInject runs, so
        // registerOnViewChangedListener adds this fragment to viewChangedNotifier_. The previous
        // notifier is restored afterwards so later registrations do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        // mRoomInfo is assigned before super.onCreate, so the superclass onCreate can already read
        // it.
        registerAndInject(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups outside that window
        // give null fields.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes entirely from the superclass; if it returns null, every field bound in
        // onViewChanged ends up null before initViews runs.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass teardown so later lookups return null instead of views
        // from the destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void registerAndInject(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadRoomInfoArgument();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, the listener registered in onCreate, so view
        // fields are bound only after the superclass onViewCreated has finished.
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rcv_banrrage = (RecyclerView) hasViews.findViewById(R.id.list_banrrage);
        btnScrollDownView = (Button) hasViews.findViewById(R.id.btn_scrollbottom);
        // Runs after both fields are assigned, so initViews can rely on rcv_banrrage and
        // btnScrollDownView.
        initViews();
    }

    private void loadRoomInfoArgument() {
        Bundle args_ = getArguments();
        // With no arguments or no mRoomInfo key, mRoomInfo keeps its current value; the cast
        // expects the stored Serializable to be a RoomInfo.
        if (args_ != null) {
            if (args_.containsKey("mRoomInfo")) {
                mRoomInfo = ((RoomInfo) args_.getSerializable("mRoomInfo"));
            }
        }
    }

    @Override
    @Subscribe
    public void onUpdateSubscriberEvent(UpdateSubscriberEvent event) {
        super.onUpdateSubscriberEvent(event);
    }

    @Override
    @Subscribe
    public void onUpdateBanrrageTurnEvent(UpdateBanrrageTurnEvent event) {
        super.onUpdateBanrrageTurnEvent(event);
    }

    @Override
    @Subscribe
    public void onRefreshPrivilegeEvent(RefreshPrivilegeEvent event) {
        super.onRefreshPrivilegeEvent(event);
    }

    @Override
    @Subscribe
    public void onUpdateRoomInfoEvent(UpdateRoomInfoEvent event) {
        super.onUpdateRoomInfoEvent(event);
    }

    // Runs on the main thread
    @Override
    public void refreshBanrrage() {
        // Posting always queues the work, even when called on the main thread, so the superclass
        // refresh runs later rather than inside the caller.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                View_Banrrage_.super.refreshBanrrage();
            }
        });
    }

    // Runs on the main thread
    @Override
    public void clearBanrrage() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                View_Banrrage_.super.clearBanrrage();
            }
        });
    }

    // Runs in the background after a 1500 ms delay
    @Override
    public void loadBanrrageInBackground() {
        // The 1500 argument is the delay in milliseconds before execute runs on a background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1500, "") {
            @Override
            public void execute() {
                try {
                    View_Banrrage_.super.loadBanrrageInBackground();
                } catch (Throwable e) {
                    // A throwable from the superclass load goes to the default uncaught exception
                    // handler instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, View_Banrrage> {

        public View_Banrrage build() {
            // Builds the View_Banrrage_ subclass even though the return type is View_Banrrage, so
            // the argument loading and binding above take effect.
            View_Banrrage_ fragment_ = new View_Banrrage_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ withRoomInfo(RoomInfo roomInfo) {
            // Same key that loadRoomInfoArgument reads back into mRoomInfo.
            args.putSerializable("mRoomInfo", roomInfo);
            return this;
        }
    }
}
