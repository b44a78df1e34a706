/*
 * Extends Activity_UserAgreement to read snsType from the intent, bind its four views and launch
 * it. Before the parent's onCreate runs, the listener is registered on this instance's notifier
 * and extras are loaded. After it, the agreement layout is set, which fires onViewChanged to look
 * up the confirm button, title, cancel button and web view and then call initViews. setIntent
 * reloads extras, and IntentBuilder_ carries snsType under the key loadExtras reads.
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
import android.widget.Button;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.widget.cswebview.CSWebView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_UserAgreement_ extends Activity_UserAgreement
        implements HasViews, OnViewChangedListener  {

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }


    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerViewListener's static registration target this instance; the
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_useragreement);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate so snsType is set before any parent code uses it.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is in place lets onViewChanged find the views; each call
        // rebinds all four fields and reruns initViews.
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
        // On API levels below 5 the first back press is sent to onBackPressed here; the parent's
        // onKeyDown then still runs and consumes the key.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields must be bound before initViews, since loadWebPage dereferences the
        // title, the web view and both buttons without null checks.
        confirmButton = ((Button) hasViews.findViewById(R.id.confirm_button));
        titleName = ((TextView) hasViews.findViewById(R.id.tittle_name));
        cancelButton = ((Button) hasViews.findViewById(R.id.cancel_button));
        webView = ((CSWebView) hasViews.findViewById(R.id.web_view));
        initViews();
    }

    private void loadExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras!= null) {
            // With no extras or no key, snsType keeps its prior value, which is zero for a fresh
            // instance.
            if (extras.containsKey("mSnsType")) {
                this.snsType = ((int) extras.getInt("mSnsType"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reloading here updates snsType when the intent is replaced; the confirm listener reads
        // the field at click time, so it sends the newer value.
        loadExtras();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, Activity_UserAgreement_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else {
                // Only an Activity context can get the result back; otherwise requestCode is
                // dropped, and options are passed from API 16, where the overload exists.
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

        public IntentBuilder_ withSnsType(int value) {
            // Writes the key loadExtras reads, so a value set here arrives as snsType.
            return ((IntentBuilder_) super.extra("mSnsType", value));
        }

    }

}
