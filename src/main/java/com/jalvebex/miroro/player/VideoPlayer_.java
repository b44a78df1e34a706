/*
 * Activity subclass of VideoPlayer that adds view-change notification, window setup, bus
 * subscriptions and a deferred stop. onCreate makes its own notifier current, requests a
 * title-less window, runs the parent, then restores the previous notifier. Each setContentView
 * variant tells the notifier the views changed. The event handlers re-declare the parent's methods
 * with Otto's @Subscribe and defer to them. IntentBuilder_ starts the activity from a support
 * fragment, a platform fragment or a context, in that order of preference.
 */
package com.jalvebex.miroro.player;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.NotifyEvent;
import com.jalvebex.miroro.base.bus.events.SendGameGiftEvent;
import com.jalvebex.miroro.base.bus.events.ShowEditBarEvent;
import com.jalvebex.miroro.base.bus.events.StartRoomEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPlayer_
    extends VideoPlayer
    implements HasViews {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The displaced notifier is kept so it can be put back once super.onCreate returns,
        // leaving the current notifier as it was before this activity's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // requestWindowFeature must be called before any content is set, so it runs ahead of
        // super.onCreate.
        setupWindow(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    private void setupWindow(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the content is attached means listeners look views up in the new
        // layout; the same holds for the other two overloads.
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Route the back key to onBackPressed on API levels below 5
        if ( SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Subscribe
    public void onStartRoomEvent(StartRoomEvent event) {
        super.onStartRoomEvent(event);
    }

    @Override
    @Subscribe
    public void onShowEditBarEvent(ShowEditBarEvent event) {
        super.onShowEditBarEvent(event);
    }

    @Override
    @Subscribe
    public void onNotifyEvent(NotifyEvent event) {
        super.onNotifyEvent(event);
    }

    @Override
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
    }

    @Override
    @Subscribe
    public void onSendGameGiftEvent(SendGameGiftEvent event) {
        super.onSendGameGiftEvent(event);
    }

    @Override
    public void onDelayedStop() {
        // The parent's onDelayedStop runs 200 ms later on the main looper, whatever thread called
        // this, and this call returns at once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                VideoPlayer_.super.onDelayedStop();
            }
        }, 200);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoPlayer_.IntentBuilder_> {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        @Override
        public void startForResult(int requestCode) {
            // A support fragment wins, then a platform fragment, then the context; only the
            // fragment paths deliver the result to a fragment.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload that takes options exists only from API 16, so older versions
                    // start without lastOptions.
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                 } else {
                    // A context that is not an Activity cannot receive a result, so requestCode is
                    // dropped and a plain startActivity is used.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        protected IntentBuilder_() {
            super(null, (Class<?>) null);
        }
    }
}
