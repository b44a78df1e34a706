/*
 * Subclass of the View_Fans fragment that loads its user id and list type from the arguments and
 * binds the list and empty view after creation. It also supplies the view_fans layout when the
 * superclass gives no view. onCreate reads the mUserId and mbFans keys, and onCreateView stores
 * the root that findViewById searches. onViewCreated then runs onViewChanged through the instance
 * notifier. The builder writes those two keys into a Bundle that build attaches to a new
 * View_Fans_.
 */
package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Fans_ extends View_Fans
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        // Arguments are loaded before super.onCreate, so the superclass already sees userId and
        // fansType.
        registerAndInject(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so objects created later do not register with this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the window from onCreateView to onDestroyView, which leaves bound
        // fields null.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // When the superclass returns no view, view_fans is inflated without attaching to
            // container; the fragment manager attaches the returned root.
            contentView_ = inflater.inflate(R.layout.view_fans, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass teardown so lookups after this point return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void registerAndInject(Bundle savedInstanceState) {
        // Registers with viewChangedNotifier_, which onCreate made current just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadFansArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super.onViewCreated.
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only these two fields are assigned here; either is null if its id is absent from the
        // layout.
        listView2 = (PullToRefreshRecyclerView) hasViews.findViewById(R.id.lv_list);
        emptyView2 = (EmptyLoadingView) hasViews.findViewById(R.id.emptyview);
    }

    private void loadFansArguments() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each key is optional. An absent key leaves that field unchanged. Keys must match
            // uid and fans.
            if (args_.containsKey("mUserId")) {
                userId = args_.getString("mUserId");
            }
            if (args_.containsKey("mbFans")) {
                // getInt expects the int the builder stores; for example, fans(false) stores 1, so
                // fansType becomes 1.
                fansType = args_.getInt("mbFans");
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, View_Fans> {

        public View_Fans build() {
            // Returns View_Fans but builds the View_Fans_ subclass, so argument loading and
            // binding run.
            View_Fans_ fragment_ = new View_Fans_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ uid(String userId) {
            // Stored under mUserId, the key loadFansArguments reads into userId.
            args.putString("mUserId", userId);
            return this;
        }

        public FragmentBuilder_ fans(boolean fans) {
            // View_Fans reads the list type: 0 fans, 1 subscriptions.
            args.putInt("mbFans", fans ? 0 : 1);
            return this;
        }
    }
}
