package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.base.bus.events.AddNewsCommitSuccessEvent;
import com.jalvebex.miroro.base.bus.events.UpdateRoomInfoEvent;
import com.jalvebex.miroro.base.bus.events.UpdateSubscriberEvent;
import com.jalvebex.miroro.constants.RoomInfo;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_RoomDetail_Simple_
    extends View_RoomDetail_Simple
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public static View_RoomDetail_Simple_.FragmentBuilder_ builder() {
        return new View_RoomDetail_Simple_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    @Subscribe
    public void onUpdateSubscriberEvent(UpdateSubscriberEvent event) {
        super.onUpdateSubscriberEvent(event);
    }

    @Override
    @Subscribe
    public void onAddNewsCommitSuccessEvent(AddNewsCommitSuccessEvent event) {
        super.onAddNewsCommitSuccessEvent(event);
    }

    @Override
    @Subscribe
    public void onUpdateRoomInfoEvent(UpdateRoomInfoEvent event) {
        super.onUpdateRoomInfoEvent(event);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("roomInfo")) {
                roomInfo = ((RoomInfo) args_.getSerializable("roomInfo"));
            }
            if (args_.containsKey("anchorId")) {
                anchorId = args_.getString("anchorId");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<View_RoomDetail_Simple_.FragmentBuilder_, View_RoomDetail_Simple>
    {

        @Override
        public View_RoomDetail_Simple build() {
            View_RoomDetail_Simple_ fragment_ = new View_RoomDetail_Simple_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public View_RoomDetail_Simple_.FragmentBuilder_ roomInfo(RoomInfo roomInfo) {
            args.putSerializable("roomInfo", roomInfo);
            return this;
        }

        public View_RoomDetail_Simple_.FragmentBuilder_ anchorId(String anchorId) {
            args.putString("anchorId", anchorId);
            return this;
        }
    }
}
