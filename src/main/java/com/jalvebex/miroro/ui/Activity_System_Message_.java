/*
 * Extends Activity_System_Message to fill its unReadBean from intent extras and to bind its
 * layout. Extras are read before the parent's onCreate and again whenever setIntent is called. The
 * message view layout is set after onCreate, and onViewChanged then calls initViews.
 * IntentBuilder_ carries the bean under the one extras key that loadExtras reads back, and starts
 * the activity from a fragment or a context.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SystemMessageUnReadBean;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_System_Message_ extends Activity_System_Message
        implements HasViews, OnViewChangedListener  {

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }


    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, registerViewListener's static registration binds to it;
        // the old notifier comes back once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_system_message_view);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        // Loading extras before super.onCreate means the parent's onCreate already sees
        // unReadBean.
        loadExtras();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 there is no automatic onBackPressed, so a non-repeated back press is
        // routed there before the parent handles the key.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initViews();
    }

    private void loadExtras() {
        Bundle extras = this.getIntent().getExtras();
        // With no extras or no matching key, unReadBean keeps whatever value it had, including one
        // from an earlier intent.
        if (extras!= null) {
            if (extras.containsKey("mSystemMessageUnReadBean")) {
                // The stored value must be a SystemMessageUnReadBean; any other Serializable under
                // this key fails the cast.
                this.unReadBean = ((SystemMessageUnReadBean) extras.getSerializable("mSystemMessageUnReadBean"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras keeps unReadBean in step when the activity's intent is replaced;
        // initViews is not rerun here.
        loadExtras();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, Activity_System_Message_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment wins over a platform fragment, and either wins over the context,
            // so the result goes to whichever started the activity.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Without an Activity no result can come back, so the request code is ignored;
                    // lastOptions goes along only on API 16 and up.
                    if (Build.VERSION.SDK_INT >= 16) {
                        context.startActivity(intent, lastOptions);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        }

        /**
         * Stores the bean under the key loadExtras reads; it must be Serializable to travel in the
         * intent.
         */
        public IntentBuilder_ withUnReadBean(SystemMessageUnReadBean value) {
            return ((IntentBuilder_) super.extra("mSystemMessageUnReadBean", value));
        }

    }

}
