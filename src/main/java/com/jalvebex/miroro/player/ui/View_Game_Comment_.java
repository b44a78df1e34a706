/*
 * Extends View_Game_Comment by finding its views and reading its arguments. onCreate registers
 * this fragment with its own notifier and reads the "mVideoId" argument. After onViewCreated the
 * notifier calls onViewChanged, which finds listView and runs onAfterViews. FragmentBuilder_
 * creates instances carrying the builder's arguments.
 */
package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.widget.PullToRefreshListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Game_Comment_ extends View_Game_Comment
        implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registration in init_ goes to it, then restores
        // the previous notifier after onCreate.
        OnViewChangedNotifier previousNotifer = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifer);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so lookups return
        // null.
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        contentView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView must be assigned before onAfterViews, because init2 hands it to
        // refreshListView.
        listView = (PullToRefreshListView) hasViews.findViewById(R.id.list_game_banrrage);
        onAfterViews();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Leaves videoId unchanged when the argument is absent.
            if (args.containsKey("mVideoId")) {
                videoId = args.getString("mVideoId");
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, View_Game_Comment> {

        @Override
        public View_Game_Comment build() {
            View_Game_Comment_ fragment_ = new View_Game_Comment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
