/*
 * Subclass that the builder instantiates to supply the injection steps of View_His_News_Detail.
 * During onCreate it reads the mReplyId, mRoomId and mStyle arguments into the fields and
 * registers itself with its own notifier; after onViewCreated that notifier calls onViewChanged,
 * which runs initAfterViews. FragmentBuilder_ writes the same three keys that readArguments reads.
 */
package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_His_News_Detail_ extends View_His_News_Detail
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    private View contentView_;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around onCreate, so the registration in injectArguments
        // lands on this fragment's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view exists when onViewChanged calls initAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectArguments(Bundle args_) {
        readArguments();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    private void readArguments() {
        Bundle args = this.getArguments();
        // Missing keys leave the defaults (null ids, style 0), which shows the bars without
        // loading.
        if (args != null) {
            if (args.containsKey("mReplyId")) {
                mReplyId = args.getString("mReplyId");
            }

            if (args.containsKey("mRoomId")) {
                mRoomId = args.getString("mRoomId");
            }

            if (args.containsKey("mStyle")) {
                mStyle = args.getInt("mStyle");
            }
        }
    }

    public static View_His_News_Detail_.FragmentBuilder_ builder() {
        return new View_His_News_Detail_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<View_His_News_Detail_.FragmentBuilder_, View_His_News_Detail> {

        @Override
        public View_His_News_Detail build() {
            View_His_News_Detail_ view_His_News_Detail_ = new View_His_News_Detail_();
            // The arguments survive re-creation and are read again in onCreate.
            view_His_News_Detail_.setArguments(this.args);
            return view_His_News_Detail_;
        }

        public View_His_News_Detail_.FragmentBuilder_ setReplyId(String replyId) {
            args.putString("mReplyId", replyId);
            return this;
        }

        public View_His_News_Detail_.FragmentBuilder_ setRoomId(String roomId) {
            args.putString("mRoomId", roomId);
            return this;
        }

        public View_His_News_Detail_.FragmentBuilder_ setStyle(int style) {
            args.putInt("mStyle", style);
            return this;
        }

    }
    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }
}
