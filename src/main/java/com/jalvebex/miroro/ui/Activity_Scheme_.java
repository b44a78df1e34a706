/*
 * Extends Activity_Scheme. It routes content-view changes to its own view-change notifier and
 * redeclares the RefreshEvent subscriber with the RxBus annotation. Its IntentBuilder_ can start
 * the page from a Context, a framework Fragment or a support Fragment. No extras are read, and
 * init_ does nothing.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.hwangjr.rxbus.annotation.Subscribe;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_Scheme_
    extends Activity_Scheme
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
        // Installs this instance's notifier for the duration of creation, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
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

    @Override
    @Subscribe
    public void onMessageEvent(RefreshEvent event) {
        super.onMessageEvent(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        protected IntentBuilder_() {
            super((android.content.Context) null, (Class<?>) null);
        }

        public IntentBuilder_(android.content.Context context) {
            super(context, Activity_Scheme_.class);
        }

        /**
         * The fragment constructors take the context from the fragment's activity and keep the
         * fragment, so startForResult starts from it and the result goes back there.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), Activity_Scheme_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), Activity_Scheme_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of preference: support fragment, then framework fragment (options passed only
            // from Jelly Bean on), then an Activity context through ActivityCompat. Last comes a
            // plain start from any other context, which gets no result.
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

    }

}
