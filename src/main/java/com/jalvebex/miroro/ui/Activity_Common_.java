/*
 * Extends Activity_Common with view binding, reading of the "mParameter" intent extra, and an
 * intent builder. onCreate makes this instance's notifier the current one, registers itself and
 * reads the extra, runs super.onCreate, restores the previous notifier, and then sets the titled
 * fragment layout. Each setContentView overload then triggers onViewChanged, which looks up the
 * title and back views and calls initViews. setIntent reads the extra again, and the builder's
 * setParameter writes it under the same key.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_Common_ extends Activity_Common implements HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier. Listeners registered while it is current are called from every
     * setContentView overload below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier current and returns the old one, so the registration
        // in initFromBundle lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate, so mParameter is already read when the superclass's onCreate
        // executes.
        this.initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back, so later registrations elsewhere do not attach to this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Still fires onViewChanged even though the notifier was restored, because the override
        // notifies onViewChangedNotifier_ directly.
        this.setContentView(R.layout.activity_fragment_withtittle);
    }

    private void initFromBundle(Bundle simpleArg0) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentParameter();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads end this way, so replacing the content again rebinds titleName and
        // backIcon and calls initViews again.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5 does this turn a first, non-repeated BACK press into onBackPressed. On
        // later versions it just hands the key on to super.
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
        // A lookup yields null when the current layout has no such id, and casting null succeeds,
        // so either field can be null when initViews runs.
        titleName = ((TextView) hasViews.findViewById(R.id.tittle_name));
        backIcon = ((ImageView) hasViews.findViewById(R.id.back_icon));
        initViews();
    }

    private void readIntentParameter() {
        Intent intent_ = this.getIntent();
        Bundle extras_ = intent_.getExtras();
        // If there are no extras or no "mParameter" key, mParameter keeps whatever value it
        // already had.
        if ((extras_!= null)) {
            if (extras_.containsKey("mParameter")) {
                this.mParameter = extras_.getString("mParameter");
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // Reading the extra again keeps mParameter in step when a caller replaces the intent. For
        // example, a new intent carrying "b" overwrites an earlier "a".
        super.setIntent(intent);
        readIntentParameter();
    }

    public static IntentBuilder_ createIntentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ createIntentBuilder(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
    }

    /**
     * Builds intents aimed at Activity_Common_. Extras added through extra() travel on the intent
     * that startForResult sends.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.app.Fragment fragment;

        private Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, Activity_Common_.class);
        }

        /**
         * Uses the support fragment's activity as the context and keeps the fragment, so
         * startForResult can deliver the result to it.
         */
        public IntentBuilder_(Fragment fragment_) {
            super(fragment_.getActivity(), Activity_Common_.class);
            supportFragment = fragment_;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context,
         * then a plain Context. Only the last case drops the request code, since startActivity
         * returns no result. lastOptions is passed only on API 16 and above, except on the
         * ActivityCompat path.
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

        /**
         * Stored under "mParameter", the same key readIntentParameter looks up.
         */
        public IntentBuilder_ setParameter(String mParameter) {
            return super.extra("mParameter", mParameter);
        }

    }

}
