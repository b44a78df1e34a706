/*
 * Subclass that is actually launched and that binds the views of Activity_Video. onCreate reads
 * the intent extras and registers this instance as a view listener before the base onCreate runs,
 * then sets the layout. Every setContentView variant notifies the listener, so onViewChanged binds
 * the fields by id, wires the back icon and finally calls initViews. IntentBuilder_ builds the
 * launching intent and stores gameId under the key that readExtras reads back.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_Video_
    extends Activity_Video
    implements HasViews, OnViewChangedListener
{

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as current, so that the registration made during
        // onCreate lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored; this binds the views and starts the
        // network request within onCreate.
        setContentView(R.layout.activity_video);
    }

    private void registerViewNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // gameId is filled before the layout is set, because setting the layout leads to initViews
        // and then requestList, which sends gameId.
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(((HasViews) this));
    }

    /**
     * Typical use: intent(context), then setGameId(id), then start().
     */
    public static Activity_Video_.IntentBuilder_ intent(Context context) {
        return new Activity_Video_.IntentBuilder_(context);
    }

    /**
     * Use this builder to instantiate {@link Activity_Video} intent
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<Activity_Video_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, Activity_Video_.class);
        }

        public Activity_Video_.IntentBuilder_ setGameId(String mGameId) {
            // The key "mGameId" must match the one readExtras looks for.
            return super.extra("mGameId", mGameId);
        }

        /**
         * Tries, in order, a support fragment, a platform fragment (with options on Jelly Bean and
         * later), an Activity via ActivityCompat, and finally a plain startActivity. A
         * non-Activity context cannot receive a result.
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
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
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

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first back-key press is routed to onBackPressed by hand; the event is
        // still passed to super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        emptyLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_empty));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        loadingView = ((MyLoadingImageView) hasViews.findViewById(R.id.iv_loading));
        emptyText = ((TextView) hasViews.findViewById(R.id.tv_empty));
        tabStrip = ((PagerSlidingTabStrip) hasViews.findViewById(R.id.main_tabs));
        emptyIcon = ((ImageView) hasViews.findViewById(R.id.iv_empty));
        {
            View view = hasViews.findViewById(R.id.back_icon);
            // The back icon is optional; when it is present, its click calls onBackClick.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        Activity_Video_.this.onBackClick();
                    }

                }
                );
            }
        }
        // Called last, so that initViews sees every field already bound.
        initViews();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        // gameId changes only when the key is present; otherwise it keeps its earlier value.
        if (extras_!= null) {
            if (extras_.containsKey("mGameId")) {
                gameId = extras_.getString("mGameId");
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // A new intent updates gameId, but nothing here reloads the list.
        super.setIntent(intent);
        readExtras();
    }

}
