/*
 * Binds Activity_ChangeTags to its layout. onCreate registers this activity on its own notifier
 * and sets activity_change_tags, and each setContentView call notifies that notifier.
 * onViewChanged then fills the nine view fields from their ids before calling initViews, so
 * initViews runs with the views already assigned. IntentBuilder_ launches this activity.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import tv.miroro.zues.widget.FlowLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Activity_ChangeTags_
  extends Activity_ChangeTags
  implements HasViews, OnViewChangedListener
{

    /** HasViews asks for the plain View form; the Activity's own lookup does the work. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
  /**
   * Only listeners registered while this notifier was installed during onCreate receive the
   * notifyViewChanged calls below.
   */
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // registerOnViewChangedListener adds to whichever notifier is statically installed, so this
    // one is swapped in around registration and super.onCreate, and the previous one is then put
    // back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
    registerViewListener(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set last, after registration, so onViewChanged and initViews run with
    // super.onCreate already finished.
    setContentView(R.layout.activity_change_tags);
  }
  
  private void registerViewListener(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // All three setContentView overloads notify, so replacing the content by any route re-binds
    // the fields and runs initViews again.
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
  
  public static Activity_ChangeTags_.IntentBuilder_ createIntentBuilder(Context context)
  {
    return new Activity_ChangeTags_.IntentBuilder_(context);
  }
  
  @Override
public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // On API levels below 5, a first back press that is not a repeat is sent to onBackPressed and
    // then still passed to super.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.allTagsScrollView = ((ScrollView)hasViews.findViewById(R.id.sv_all_tags));
    this.backIcon = ((ImageView)hasViews.findViewById(R.id.back_icon));
    this.allTagsLayout = ((FlowLayout)hasViews.findViewById(R.id.flowlayout_all_tags));
    this.tagsLoadFailedView = ((TextView)hasViews.findViewById(R.id.tv_tags_load_failed));
    this.titleView = ((TextView)hasViews.findViewById(R.id.tittle_name));
    this.tagInput = ((EditText)hasViews.findViewById(R.id.et_input));
    this.tagConfirmView = ((TextView)hasViews.findViewById(R.id.tv_input_tags_confirm));
    this.submitView = ((TextView)hasViews.findViewById(R.id.tv_chang_tag_submit));
    this.selectedTagsLayout = ((FlowLayout)hasViews.findViewById(R.id.flowlayout_selected_tags));
    // initViews runs only after every field above is assigned; an id that is missing from the
    // layout leaves its field null.
    initViews();
  }
  
  public static class IntentBuilder_
    extends ActivityIntentBuilder<Activity_ChangeTags_.IntentBuilder_>
  {
    private Fragment fragment;
    
    public IntentBuilder_(Context context)
    {
      super(context, Activity_ChangeTags_.class);
    }

    @Override
    public void startForResult(int requestCode)
    {
      // A set fragment starts the activity itself, and an Activity context goes through
      // ActivityCompat with the last options. Any other context falls back to startActivity and
      // ignores requestCode.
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
  }
}
