package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Copies fragment arguments into the inherited fields before View_Recycler_List.onCreate runs.
 */
public final class View_Recycler_List_
  extends View_Recycler_List
  implements HasViews
{
  private View contentView;
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  
  public void onCreate(Bundle paramBundle)
  {
    // Arguments are injected before super.onCreate, so targetKey is set by the time onResume reads
    // it. The previous notifier is restored afterwards.
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
    initFromArguments(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
  }
  
  public View findViewById(int paramInt)
  {
    // Null outside the span from onCreateView to onDestroyView.
    if (this.contentView == null) {
      return null;
    }
    return this.contentView.findViewById(paramInt);
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.contentView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    return this.contentView;
  }
  
  public void onDestroyView()
  {
    this.contentView = null;
    super.onDestroyView();
  }
  
  private void initFromArguments(Bundle paramBundle)
  {
    injectFragmentArguments();
  }
  
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    this.viewChangedNotifier.notifyViewChanged(this);
  }
  
  private void injectFragmentArguments()
  {
    Bundle localBundle = getArguments();
    if (localBundle != null)
    {
      // Only these "m"-prefixed keys are read. A missing key keeps the field's default, e.g.
      // autoStart stays true.
      if (localBundle.containsKey("mUserId")) {
        this.userId = localBundle.getString("mUserId");
      }
      if (localBundle.containsKey("mFromView")) {
        this.fromView = localBundle.getString("mFromView");
      }
      if (localBundle.containsKey("mAutoStart")) {
        this.autoStart = localBundle.getBoolean("mAutoStart");
      }
      if (localBundle.containsKey("mTargetKey")) {
        this.targetKey = localBundle.getString("mTargetKey");
      }
      if (localBundle.containsKey("mTablename")) {
        // Any value set here is replaced in onInitViews by the table derived from targetKey.
        this.tableName = localBundle.getString("mTablename");
      }
      if (localBundle.containsKey("mRoomId")) {
        this.roomId = localBundle.getString("mRoomId");
      }
      if (localBundle.containsKey("mTitle")) {
        this.title = localBundle.getString("mTitle");
      }
    }
  }
  
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, View_Recycler_List>
  {}
}
