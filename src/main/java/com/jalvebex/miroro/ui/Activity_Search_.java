/*
 * Extends Activity_Search with view binding and an intent builder. onCreate makes this instance's
 * notifier current while the parent's onCreate runs, then sets the search title layout. Each
 * setContentView overload then fires onViewChanged, which looks up the back icon, search input and
 * search icon, attaches their click handlers and calls initAfterViews. Parent fields stay null
 * until that layout is set. IntentBuilder_ starts the activity from a fragment, an activity or any
 * other context.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvebex.miroro.R;
import tv.miroro.zues.widget.edittext.ClearEditText;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_Search_ extends Activity_Search
        implements HasViews, OnViewChangedListener  {

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }


    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in first makes the static registration in registerViewListener
        // land on viewChangedNotifier_; the previous notifier is restored right after the parent's
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fragment_searchtitle);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is set lets onViewChanged find the new views; a second call
        // rebinds the fields and reruns initAfterViews.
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
        // onBackPressed exists from API level 5; below it the first back press (repeat count 0) is
        // routed there by hand, and the key still reaches the parent handler.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // clearIcon holds the back_icon view, whose click runs onBackClick; an id missing from the
        // layout leaves its field null and no listener set.
        clearIcon = (ImageView) hasViews.findViewById(R.id.back_icon);
        searchInput = (ClearEditText) hasViews.findViewById(R.id.search_text);
        View searchIcon = hasViews.findViewById(R.id.search_icon);
        if (searchIcon != null) {
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSearchClick();
                }

            });
        }

        if (clearIcon != null) {
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClick();
                }

            });
        }
        // Called last so initAfterViews sees searchInput and clearIcon already bound.
        initAfterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, Activity_Search_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then the context, so a
            // result returns to whichever started the activity.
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
