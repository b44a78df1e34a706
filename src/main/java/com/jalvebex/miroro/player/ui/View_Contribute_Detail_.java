/*
 * Builds this view in code: create constructs it and calls onFinishInflate directly, which
 * inflates view_contribute_list into the view once. It then binds the six annotated fields by id
 * and wires the empty-state icon's click to onRetryClick. The constructor registers the instance
 * with its own notifier before inflation, so the notification reaches onViewChanged.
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

public final class View_Contribute_Detail_ extends View_Contribute_Detail implements OnViewChangedListener {

    /**
     * Stops the layout from being inflated twice if onFinishInflate runs again.
     */
    private boolean _alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public View_Contribute_Detail_(Context context) {
        super(context);
        init_();
    }

    public static View_Contribute_Detail create(Context context) {
        View_Contribute_Detail_ instance_ = new View_Contribute_Detail_(context);
        // Called directly because the view is not inflated from XML; without this call no child
        // views or fields would exist.
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!_alreadyInflated_) {
            _alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_contribute_list, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() {
                @Override
                public View findViewById(int id) {
                    return View_Contribute_Detail_.this.findViewById(id);
                }
            });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The shared notifier is swapped only around the registration, so this listener attaches
        // to this instance's notifier, and the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_empty));
        listView = ((PullToRefreshRecyclerView) hasViews.findViewById(R.id.lv_list));
        emptyIcon = ((ImageView) hasViews.findViewById(R.id.iv_empty));
        loadingView = ((MyLoadingImageView) hasViews.findViewById(R.id.iv_loading));
        scrollView = ((NestedScrollView) hasViews.findViewById(R.id.nsv));
        emptyText = ((TextView) hasViews.findViewById(R.id.tv_empty));
        // The icon acts as a retry button by calling onRetryClick, which refreshes the list.
        if (emptyIcon != null) {
            emptyIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    View_Contribute_Detail_.this.onRetryClick();
                }

            }
            );
        }
    }

}
