/*
 * Subclass that wires Activity_HisNewsDetail to its layout. onCreate reads the intent extras and
 * sets the layout. Each setContentView call notifies this activity as the view-changed listener.
 * onViewChanged then looks up the views by id, routes the send button's click to onSendClick and
 * calls afterViews. IntentBuilder_ builds the intent with the same extra keys that readExtras
 * reads, and picks what starts the activity.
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
import android.widget.EditText;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.ShowEditBarEvent;
import com.jalvebex.miroro.widget.editbar.EditBar;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_HisNewsDetail_ extends Activity_HisNewsDetail implements HasViews, OnViewChangedListener
{

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-activity notifier; onCreate makes it the current notifier only while listeners are being
     * registered.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Swapping in this activity's notifier makes the registration below attach to it; the
        // previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Extras are read here, before super.onCreate, so roomId and replyId are set before the
        // layout is built and afterViews runs.
        registerViewChange(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and runs afterViews;
        // during super.onCreate there is no layout yet, so the view fields are still null.
        setContentView(R.layout.activity_his_news_detail);
    }

    private void registerViewChange(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so any layout change rebinds the views and runs
        // afterViews again.
        viewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    public static Activity_HisNewsDetail_.IntentBuilder_ intentBuilder(Context context)
    {
        return new Activity_HisNewsDetail_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only below SDK level 5 is the first press of back turned into onBackPressed here; on
        // later levels only the parent's handling runs.
        if(SdkVersionHelper.getSdkInt() < 5)
        {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Field names and ids differ: editBar comes from fullEditBar, inputEdit from et_input,
        // sendButton from btn_send and photoPager from expanded_image. A view missing from the
        // layout leaves its field null.
        editBar = (EditBar) hasViews.findViewById(R.id.fullEditBar);
        inputEdit = (EditText) hasViews.findViewById(R.id.et_input);
        sendButton = (Button) hasViews.findViewById(R.id.btn_send);
        photoPager = (PhotoViewPager) hasViews.findViewById(R.id.expanded_image);
        // The click listener is only set when the send button is in the layout.
        if(sendButton != null)
        {
            sendButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Activity_HisNewsDetail_.this.onSendClick();
                }
            });
        }
        afterViews();
    }

    private void readExtras()
    {
        Bundle extras_ = getIntent().getExtras();
        if(extras_ != null)
        {
            // The containsKey checks keep whatever value is already in a field when its extra is
            // absent.
            if(extras_.containsKey("mRoomid"))
            {
                roomId = extras_.getString("mRoomid");
            }
            if(extras_.containsKey("mReplyId"))
            {
                replyId = extras_.getString("mReplyId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        // Replacing the intent re-reads the extras, so later uses see the new ids; the fragment
        // built earlier is not rebuilt here.
        readExtras();
    }

    /**
     * Re-declared with Subscribe on this class and only forwards to the parent's handler.
     */
    @Override
    @Subscribe
    public void onShowEditBarEvent(ShowEditBarEvent event)
    {
        super.onShowEditBarEvent(event);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<Activity_HisNewsDetail_.IntentBuilder_>
    {
        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;



        public IntentBuilder_(Context context)
        {
            super(context, Activity_HisNewsDetail_.class);
        }

        @Override
        public void startForResult(int requestCode)
        {
            // Launch order is a support fragment, then a framework fragment, then an Activity
            // context; any other context can only start the activity, so requestCode is dropped.
            if(supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
            }
            else if(fragment != null)
            {
                // The framework fragment's overload that takes options needs Jelly Bean, so older
                // versions start without lastOptions.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                }
                else
                {
                    fragment.startActivityForResult(intent, requestCode);
                }
            }
            else if(context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            }
            else
            {
                if(Build.VERSION.SDK_INT >= 16)
                {
                    context.startActivity(intent, lastOptions);
                }
                else
                {
                    context.startActivity(intent);
                }
            }
        }

        public Activity_HisNewsDetail_.IntentBuilder_ roomId(String roomId)
        {
            // These keys match the ones readExtras looks for: "mRoomid" here and "mReplyId" below.
            return super.extra("mRoomid", roomId);
        }

        public Activity_HisNewsDetail_.IntentBuilder_ replyId(String replyId)
        {
            return super.extra("mReplyId", replyId);
        }
    }
}
