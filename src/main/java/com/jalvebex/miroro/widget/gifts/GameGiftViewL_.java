/*
 * Inflates the landscape send-gift layout into GameGiftViewL on its first onFinishInflate and then
 * fires its notifier. Unlike the gift bar views, it inflates even if children already exist. Its
 * three constructors match RelativeLayout's. Each one swaps in its own notifier and restores the
 * previous one, with no listener registered in between.
 */
package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvebex.miroro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameGiftViewL_ extends GameGiftViewL implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GameGiftViewL_(Context context) {
        super(context);
        init_();
    }

    public GameGiftViewL_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GameGiftViewL_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate call from inflating the layout a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.game_send_gift_view_l, this);
            onViewChangedNotifier_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

}
