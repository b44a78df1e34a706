/*
 * Builds the view tree for View_HomeDetail: create constructs the view and calls onFinishInflate,
 * which inflates home_detail_view into it, then tells the notifier so onViewChanged binds listView
 * to lv_list. The constructor registers this view only with its own notifier and restores the
 * previous global one.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.widget.ListView;

import com.jalvebex.miroro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_HomeDetail_ extends View_HomeDetail
        implements HasViews, OnViewChangedListener {

    /**
     * Makes any later onFinishInflate call skip inflation and notification.
     */
    private boolean isInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public View_HomeDetail_(Context context)
    {
        super(context);
        initNotifier();
    }

    public static View_HomeDetail create(Context context) {
        View_HomeDetail_ _view = new View_HomeDetail_(context);
        _view.onFinishInflate();
        return _view;
    }

    @Override
    public void onFinishInflate() {
        if (!isInflated) {
            isInflated = true;
            inflate(getContext(), R.layout.home_detail_view, this);

            viewChangedNotifier.notifyViewChanged(this);

        }
        super.onFinishInflate();
    }

    private void initNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (ListView) hasViews.findViewById(R.id.lv_list);
    }
}
