/*
 * Builds the gift bar layout for GiftsView and binds its scroll view and item row fields by id.
 * The constructor registers this object on its own notifier, swapping the static one in and back
 * out. build() then forces onFinishInflate, which inflates only when the view has no children,
 * marks itself done and fires the notifier. That notifier calls onViewChanged to look the two
 * views up.
 */
package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalvebex.miroro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GiftsView_ extends GiftsView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GiftsView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Views made in code never get onFinishInflate from an inflater, so it is called here to build
     * the children and set the fields.
     */
    public static GiftsView build(Context context) {
        GiftsView_ instance = new GiftsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Skips inflation when children already exist, so content supplied by XML is kept.
            if (getChildCount() == 0) {
                inflate(getContext(), R.layout.gift_bar_view , this);
            }
            onViewChangedNotifier_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        daojuScrollView = ((HorizontalScrollView) hasViews.findViewById(R.id.hsvDaojus));
        daojuLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_daojus));
    }

}
