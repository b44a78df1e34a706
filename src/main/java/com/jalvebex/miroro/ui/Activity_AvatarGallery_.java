/*
 * Hooks Activity_AvatarGallery into the AndroidAnnotations view lifecycle. onCreate registers this
 * activity with its own notifier and reads the avatar list extra, then sets the gallery layout.
 * Each setContentView call fires onViewChanged, which looks up the back icon and grid and then
 * calls initViews. IntentBuilder_ is the matching launcher and stores the list under the same
 * "mAvatarList" key that getAvatarCount reads.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ImageInfo;
import com.jalvebex.miroro.widget.KasGridView;

import java.io.Serializable;
import java.util.ArrayList;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_AvatarGallery_
  extends Activity_AvatarGallery
  implements HasViews, OnViewChangedListener
{

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // registerOnViewChangedListener adds to whichever notifier is statically installed, so
    // this.notifier is swapped in around registration and super.onCreate, and the previous one is
    // put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
    registerViewListener(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the previous notifier is restored. This activity is already held by
    // this.notifier, so the resulting notifyViewChanged still reaches onViewChanged.
    setContentView(R.layout.activity_avatar_gallery);
  }
  
  private void registerViewListener(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    getAvatarCount();
  }
  
  @Override
public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.notifier.notifyViewChanged(this);
  }
  
  @Override
public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.notifier.notifyViewChanged(this);
  }
  
  @Override
public void setContentView(View view)
  {
    super.setContentView(view);
    this.notifier.notifyViewChanged(this);
  }
  
  public static Activity_AvatarGallery_.IntentBuilder_ createIntentBuilder(Context context)
  {
    return new Activity_AvatarGallery_.IntentBuilder_(context);
  }
  
  @Override
public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Below API level 5 the platform does not dispatch onBackPressed, so a first, non-repeated
    // back press is routed to it here; the event still goes on to super.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.closeButton = ((ImageView)hasViews.findViewById(R.id.back_icon));
    this.avatarGrid = ((KasGridView)hasViews.findViewById(R.id.gv_avatar_gallery));
    initViews();
  }
  
  private void getAvatarCount()
  {
    // When there are no extras or no "mAvatarList" key, avatars keeps whatever value it already
    // had.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null)
    {
      if (bundle.containsKey("mAvatarList")) {
        this.avatars = ((ArrayList<ImageInfo>) (ArrayList)bundle.getSerializable("mAvatarList"));
      }
    }
  }
  
  @Override
public void setIntent(Intent newIntent)
  {
    // Re-reads the extras so that a replacement intent's avatar list takes effect.
    super.setIntent(newIntent);
    getAvatarCount();
  }
  
  public static class IntentBuilder_
    extends ActivityIntentBuilder<Activity_AvatarGallery_.IntentBuilder_>
  {
    private Fragment fragment;
    
    public IntentBuilder_(Context context)
    {
      super(context, Activity_AvatarGallery_.class);
    }

    @Override
    public void startForResult(int requestCode)
    {
      // A set fragment starts the activity itself, and an Activity context goes through
      // ActivityCompat with the last options. Any other context falls back to startActivity, where
      // requestCode is dropped and no result comes back.
      if (this.fragment != null)
      {
        this.fragment.startActivityForResult(intent, requestCode);
      }
      else if ((context instanceof Activity))
      {
        ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
      }
      else
      {
        context.startActivity(intent);
      }
    }
    
    public Activity_AvatarGallery_.IntentBuilder_ avatarList(ArrayList<ImageInfo> value)
    {
      // Stored as a Serializable extra, which matches the getSerializable read in getAvatarCount.
      return super.extra("mAvatarList", (Serializable) value);
    }
  }
}
