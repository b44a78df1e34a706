/*
 * Binds the feedback screen's views and moves its UI calls onto the main thread. onCreate makes
 * this instance's notifier current, registers itself, runs super.onCreate, restores the previous
 * notifier, and then sets view_feed_back. That triggers onViewChanged, which finds the two inputs
 * and the commit button, attaches the click to onCommitClick, and calls initViews. showProgress,
 * hideProgress and showToast are posted to a main-looper Handler, so the HTTP callbacks can call
 * them from any thread.
 */
package com.jalvebex.miroro.ui;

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
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_FeedBack_ extends Activity_FeedBack implements HasViews, OnViewChangedListener {

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper. post always queues, even on the main thread, so a call made from a
     * click runs after the current event returns.
     */
    private Handler mainHandler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current, so registerViewListener attaches to it. The previous
        // notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged through the override below, which binds the
        // fields before initViews runs.
        this.setContentView(R.layout.view_feed_back);
    }

    private void registerViewListener(Bundle simpleArg0) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so replacing the content rebinds the fields and calls
        // initViews again.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static IntentBuilder_ createIntentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 only, a first BACK press becomes onBackPressed. Otherwise the key goes to
        // super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    this.onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // Maps layout ids to fields whose names differ from them. This method is the only place
        // the two are linked.
        this.contactInput = ((EditText) hasViews.findViewById(R.id.et_feed_back_contact));
        this.contentInput = ((EditText) hasViews.findViewById(R.id.et_feed_back_content));
        this.commitButton = ((TextView) hasViews.findViewById(R.id.tv_commit_button));
        // If the layout has no commit button, no click is attached and onCommitClick cannot be
        // reached from the UI.
        if (commitButton!= null) {
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity_FeedBack_.this.onCommitClick();
                }
            });
        }
        // Called after all three fields are assigned. A missing id leaves its field null here.
        initViews();
    }

    @Override
    public void hideProgress() {
        // Posted in call order. If showProgress is posted and a reply then posts hideProgress, the
        // hide runs after the show.
        mainHandler_.post(new Runnable() {
            @Override
            public void run() {
                Activity_FeedBack_.super.hideProgress();
            }
        });
    }

    @Override
    public void showToast(final String message) {
        // The message is captured in the Runnable. In the success path finish is called right
        // away, while the toast runs later from the queue.
        mainHandler_.post(new Runnable() {
            @Override
            public void run() {
                Activity_FeedBack_.super.showToast(message);
            }
        });
    }

    @Override
    public void showProgress() {
        mainHandler_.post(new Runnable() {
            @Override
            public void run() {
                Activity_FeedBack_.super.showProgress();
            }
        });
    }

    /**
     * Builds intents aimed at Activity_FeedBack_, starting from a plain Context.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;

        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, Activity_FeedBack_.class);
        }

        /**
         * Goes through the same chain of support fragment, platform fragment, Activity and plain
         * Context. Only the plain-Context case drops the request code, and lastOptions is used on
         * API 16 and above.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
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

    }

}
