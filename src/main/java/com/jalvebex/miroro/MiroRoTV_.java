/*
 * Every override ends in the matching MiroRoTV method, so the screen's logic stays in the base
 * class and only thread, timing and notification change here. This activity's notifier is the
 * active one during onCreate and fires after each setContentView; the OnMainThread methods go
 * through a main-looper Handler and the load and sync methods through BackgroundExecutor.
 * IntentBuilder_ launches this subclass from a Context, a platform Fragment or a support Fragment.
 */
package com.jalvebex.miroro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wraps MiroRoTV to add view-change notification, main-thread posting and background execution
 * around the base methods.
 */
public final class MiroRoTV_ extends MiroRoTV
        implements HasViews
{

    /**
     * Gathers view-change listeners that register while onCreate has it installed, and notifies
     * them with this activity once a layout is set.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Created on the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previous notifier and installs this one only while extras and super.onCreate
        // run, then puts the old one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);

        initExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void initExtras(Bundle extras_) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is attached, so listeners can find its views; each setContentView
        // overload does the same.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 a first BACK press, repeat count 0, becomes onBackPressed;
        // super.onKeyDown still runs for every key.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
    }

    @Override
    public void refreshOnMainThread() {
        // Returns at once; the base method runs later on the main thread, queued rather than
        // inline even when called there. Show, hide and update below work the same way.
        handler.post(new Runnable() {


            @Override
            public void run() {
                MiroRoTV_.super.refreshOnMainThread();
            }

        });
    }

    @Override
    public void showOnMainThread() {
        handler.post(new Runnable() {


            @Override
            public void run() {
                MiroRoTV_.super.showOnMainThread();
            }

        });
    }

    @Override
    public void hideOnMainThread() {
        handler.post(new Runnable() {


            @Override
            public void run() {
                MiroRoTV_.super.hideOnMainThread();
            }

        });
    }

    @Override
    public void updateOnMainThread() {
        handler.post(new Runnable() {


            @Override
            public void run() {
                MiroRoTV_.super.updateOnMainThread();
            }

        });
    }

    @Override
    public void loadInBackground() {
        // Queues the base load with an empty id and serial and zero delay; the caller does not
        // wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MiroRoTV_.super.loadInBackground();
                } catch (Throwable e) {
                    // Any Throwable from the base method goes to the default uncaught-exception
                    // handler along with the worker thread.
                    Thread.currentThread().getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadDelayedInBackground() {
        // Like loadInBackground but the task is delayed 1500 ms; syncDelayedInBackground below
        // uses the same delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1500, "") {


            @Override
            public void execute() {
                try {
                    MiroRoTV_.super.loadDelayedInBackground();
                } catch (Throwable e) {
                    Thread.currentThread().getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void syncDelayedInBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1500, "") {


            @Override
            public void execute() {
                try {
                    MiroRoTV_.super.syncDelayedInBackground();
                } catch (Throwable e) {
                    Thread.currentThread().getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds an intent for MiroRoTV_; the constructor used sets at most one of fragment and
     * supportFragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        /**
         * Tries support fragment, platform fragment, then an Activity context via ActivityCompat;
         * a plain Context cannot return results, so requestCode is dropped there. lastOptions is
         * passed on Jelly Bean and later for fragment and Context launches.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context),intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        protected IntentBuilder_() {
            super(null, null);
        }

        public IntentBuilder_(Context context) {
            super(context, MiroRoTV_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Context comes from the fragment's activity, but startForResult launches through the
            // stored fragment so its onActivityResult receives the result.
            super(fragment.getActivity(), MiroRoTV_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MiroRoTV_.class);
            this.supportFragment = fragment;
        }

    }

}
