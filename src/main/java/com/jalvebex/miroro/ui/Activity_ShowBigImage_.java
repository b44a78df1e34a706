/*
 * Shows the big-image activity with its photo list taken from the launch intent and its pager
 * bound once the layout is set. onCreate puts this instance's own notifier in place, registers
 * itself and reads the "mPhotoList" extra before the parent onCreate runs, then restores the
 * previous notifier and sets the layout. Each setContentView overload then notifies, so
 * onViewChanged looks up the pager and calls initPage with imageList already filled.
 * IntentBuilder_ lets callers attach the list under the same key and start the activity.
 */
package com.jalvebex.miroro.ui;

import android.view.View;
import com.jalvebex.miroro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

public final class Activity_ShowBigImage_
    extends Activity_ShowBigImage
    implements HasViews, OnViewChangedListener
{

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public Activity_ShowBigImage_() {
    }

    public void onCreate(android.os.Bundle savedInstanceState) {
        // Swapping the static notifier makes the registration in initViewNotifier attach this
        // activity to its own notifier; the previous one is restored once super.onCreate returns.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(notifier);
        initViewNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last so the notify from setContentView reaches onViewChanged after
        // imageList has been read.
        setContentView(R.layout.activity_show_big_image);
    }

    private void initViewNotifier(android.os.Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        setupPager();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    public void setContentView(android.view.View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    public static Activity_ShowBigImage_.IntentBuilder_ intentBuilder(android.content.Context context) {
        return new Activity_ShowBigImage_.IntentBuilder_(context);
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Below SDK 5 the platform does not route Back to onBackPressed, so a first (non-repeated)
        // Back press is routed there by hand; super still gets the event either way.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case android.view.KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        photoPager = ((com.jalvebex.miroro.widget.photoview.PhotoViewPager) hasViews.findViewById(R.id.photo_viewpager));
        initPage();
    }

    private void setupPager() {
        // With no extras or no "mPhotoList" key, imageList keeps whatever value it already had.
        android.os.Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mPhotoList")) {
                imageList = ((java.util.ArrayList<java.lang.String> ) extras_.getStringArrayList("mPhotoList"));
            }
        }
    }

    @Override
    public void setIntent(android.content.Intent newIntent) {
        super.setIntent(newIntent);
        // The extra is re-read so imageList follows the new intent.
        setupPager();
    }

    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<Activity_ShowBigImage_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragment;

        public IntentBuilder_(android.content.Context context) {
            super(context, Activity_ShowBigImage_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Prefers the fragment so the result returns to it, then an Activity context with the
            // stored options; any other context cannot receive a result, so it falls back to a
            // plain start.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof android.app.Activity) {
                    android.support.v4.app.ActivityCompat.startActivityForResult(((android.app.Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

        public Activity_ShowBigImage_.IntentBuilder_ setPhotoList(java.util.ArrayList<java.lang.String> mPhotoList) {
            // Uses the same "mPhotoList" key that setupPager reads back.
            return super.extra("mPhotoList", mPhotoList);
        }

    }

}
