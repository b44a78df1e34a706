/*
 * Applies this fragment's AndroidAnnotations bindings. During onCreate it reads roomInfo from the
 * "mRoominfo" argument and registers itself for view-change notification. After onViewCreated it
 * looks up viewPager, tabStrip and emptyLayout by id in the inflated root, then calls initViews.
 * FragmentBuilder_ creates instances with that argument already set.
 */
package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.widget.KasChildViewPager;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Contribute_
    extends View_Contribute
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only while init_ runs, so the registration lands on this
        // fragment's own notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because lookups go through the
        // kept root view.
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
        // This runs only once the view exists, so onViewChanged can bind the fields before it
        // calls initViews.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public static View_Contribute_.FragmentBuilder_ builder() {
        return new View_Contribute_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((KasChildViewPager) hasViews.findViewById(R.id.contribute_kasvp));
        tabStrip = ((PagerSlidingTabStrip) hasViews.findViewById(R.id.contribute_psts));
        emptyLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_empty));
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key, roomInfo keeps its prior value, which is null for a new instance.
            if (args_.containsKey("mRoominfo")) {
                roomInfo = ((RoomInfo) args_.getSerializable("mRoominfo"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<View_Contribute_.FragmentBuilder_, View_Contribute>
    {


        @Override
        public View_Contribute build() {
            View_Contribute_ fragment_ = new View_Contribute_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored under the same key that injectFragmentArguments_ reads back in onCreate.
         */
        public View_Contribute_.FragmentBuilder_ setRoomInfo(RoomInfo roomInfo) {
            args.putSerializable("mRoominfo", roomInfo);
            return this;
        }

    }

}
