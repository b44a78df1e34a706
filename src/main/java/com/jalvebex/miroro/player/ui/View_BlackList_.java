/*
 * Subclass of the View_BlackList custom view that inflates R.layout.view_contribute_list into
 * itself, binds the child views and hooks the empty-state image click. The constructor registers
 * this view on its own notifier. The first onFinishInflate inflates and notifies, so onViewChanged
 * runs before the superclass onFinishInflate. build creates the view in code by calling
 * onFinishInflate directly.
 */
package com.jalvebex.miroro.player.ui;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_BlackList_ extends View_BlackList
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public View_BlackList_(Context context) {
        super(context);
        registerNotifier();
    }

    public static View_BlackList build(Context context) {
        View_BlackList_ view = new View_BlackList_(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once even if onFinishInflate is reached both through
        // build and through the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_contribute_list, this);
            viewChangedNotifier_.notifyViewChanged(((HasViews) this));
        }
        // Runs after binding, so the superclass onFinishInflate sees the assigned fields.
        super.onFinishInflate();
    }

    private void registerNotifier() {
        // Registration must happen while viewChangedNotifier_ is current; the previous notifier is
        // put back so this view does not collect later registrations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iv_loading = (MyLoadingImageView) hasViews.findViewById(R.id.iv_loading);
        iv_Empty = (ImageView) hasViews.findViewById(R.id.iv_empty);
        lv_list = (PullToRefreshRecyclerView) hasViews.findViewById(R.id.lv_list);
        tv_empty = (TextView) hasViews.findViewById(R.id.tv_empty);
        rl_empty = (RelativeLayout) hasViews.findViewById(R.id.rl_empty);
        nsv = (NestedScrollView) hasViews.findViewById(R.id.nsv);
        {
            // The click hook is skipped when the layout has no iv_empty view; otherwise a tap
            // calls onEmptyClicked.
            if (iv_Empty != null) {
                iv_Empty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onEmptyClicked();
                    }
                });
            }
        }
    }
}
