/*
 * Extends Activity_MyRoom. It reads the two intent extras into the parent's fields before the
 * parent's onCreate runs, reports each content-view change to a view-change notifier, and offers
 * an IntentBuilder_ for starting the page with those extras. The keys "mDataInfo" and "mUserid"
 * link setDataInfo and setUserId to readIntentExtras, so both sides must use the same strings.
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

import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_MyRoom_
extends Activity_MyRoom
implements HasViews
{

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ and the parent's onCreate run, so
        // views set up then report to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // init_ must run before super.onCreate: the parent needs userId and dataInfo and sets its
        // content view, and window features must be requested before any content is added.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        readIntentExtras();
        requestWindowFeature(1);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows the content change, so listeners can already look up the new
        // views.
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

    public static Activity_MyRoom_.IntentBuilder_ createIntentBuilder(Context context) {
        return new Activity_MyRoom_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, the first, non-repeated back press is also routed to
        // onBackPressed here; normal key handling follows in every case.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        // Missing extras or keys leave the fields unchanged. A missing user id keeps userId null,
        // which makes the parent finish.
        if (extras_ != null) {
            if (extras_.containsKey("mDataInfo")) {
                this.dataInfo = extras_.getString("mDataInfo");
            }
            if (extras_.containsKey("mUserid")) {
                this.userId = extras_.getString("mUserid");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent re-reads the extras into the fields.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Carries the @Subscribe annotation on this class and delegates to the parent's handler.
        super.onMessageEvent(event);
    }

    public static class IntentBuilder_
    extends ActivityIntentBuilder<Activity_MyRoom_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Activity_MyRoom_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }  else {
                if (fragment_ != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                }  else {
                    // A non-Activity context cannot receive a result, so the page is started
                    // plainly instead, with launch options passed only from Jelly Bean on.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    }  else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        }  else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        public Activity_MyRoom_.IntentBuilder_ setDataInfo(String mDataInfo) {
            // Stored under "mDataInfo", the key readIntentExtras looks for.
            return super.extra("mDataInfo", mDataInfo);
        }

        public Activity_MyRoom_.IntentBuilder_ setUserId(String mUserid) {
            // Stored under "mUserid", the key readIntentExtras copies into userId.
            return super.extra("mUserid", mUserid);
        }

    }

}
