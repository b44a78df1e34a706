/*
 * Subclass that fills View_Recycler_List's argument fields from the fragment's arguments bundle
 * before the parent's onCreate runs. It also keeps the inflated root view for findViewById and
 * fires its own OnViewChangedNotifier once the view has been created.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Recycler_List_
  extends View_Recycler_List
  implements HasViews
{
  private View contentView;
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The fragment's own notifier is current only while the parent's onCreate runs, and the
    // previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
    // Injected before super.onCreate, so targetKey and the other fields are set by the time
    // onCreateView and onResume read them.
    initFromArguments(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public View findViewById(int id)
  {
    // Returns null outside the window between onCreateView and onDestroyView.
    if (this.contentView == null) {
      return null;
    }
    return this.contentView.findViewById(id);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.contentView = super.onCreateView(inflater, container, savedInstanceState);
    return this.contentView;
  }
  
  public void onDestroyView()
  {
    this.contentView = null;
    super.onDestroyView();
  }
  
  private void initFromArguments(Bundle savedInstanceState)
  {
    injectFragmentArguments();
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.viewChangedNotifier.notifyViewChanged(this);
  }
  
  private void injectFragmentArguments()
  {
    // Without a bundle, every field keeps its declared default, for example autoStart stays true.
    Bundle args = getArguments();
    if (args != null)
    {
      // Bundle keys carry an "m" prefix, and only keys that are present overwrite a field; the
      // injected tableName is later replaced in onInitViews.
      if (args.containsKey("mUserId")) {
        this.userId = args.getString("mUserId");
      }
      if (args.containsKey("mFromView")) {
        this.fromView = args.getString("mFromView");
      }
      if (args.containsKey("mAutoStart")) {
        this.autoStart = args.getBoolean("mAutoStart");
      }
      if (args.containsKey("mTargetKey")) {
        this.targetKey = args.getString("mTargetKey");
      }
      if (args.containsKey("mTablename")) {
        this.tableName = args.getString("mTablename");
      }
      if (args.containsKey("mRoomId")) {
        this.roomId = args.getString("mRoomId");
      }
      if (args.containsKey("mTitle")) {
        this.title = args.getString("mTitle");
      }
    }
  }
  
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, View_Recycler_List>
  {}
}
