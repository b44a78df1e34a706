package com.jalvebex.miroro.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.ShowEditBarEvent;
import com.jalvebex.miroro.base.bus.events.ShowHisNewsDetailMenuEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that wires view lookup, argument injection and the after-views callback onto
 * VideoPlayer_UserPage.
 */
public final class VideoPlayer_UserPage_
  extends VideoPlayer_UserPage
  implements HasViews, OnViewChangedListener
{
  private View rootView2;
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // This fragment's notifier is swapped in so the listener registered in init lands on it; the
    // previous notifier is restored after super.onCreate.
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
    init(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
  }
  
  @Override
  public View findViewById(int paramInt)
  {
    // Returns null before onCreateView and after onDestroyView.
    if (this.rootView2 == null) {
      return null;
    }
    return this.rootView2.findViewById(paramInt);
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView2 = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    return this.rootView2;
  }
  
  @Override
  public void onDestroyView()
  {
    // Cleared first so findViewById stops returning views from a destroyed hierarchy.
    this.rootView2 = null;
    super.onDestroyView();
  }
  
  private void init(Bundle paramBundle) {
      findViews();
      OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, so onAfterViews runs only once the view exists.
        viewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    public static FragmentBuilder_ initData() { return new FragmentBuilder_(); }

    private void findViews()
  {
    Bundle localBundle = getArguments();
    // userId is only overwritten when the "mUid" argument is present.
    if ((localBundle != null) && (localBundle.containsKey("mUid"))) {
      this.userId = localBundle.getString("mUid");
    }
  }
  
  @Override
  @Subscribe
  public void onMessageEvent(MessageEvent paramMessageEvent)
  {
    super.onMessageEvent(paramMessageEvent);
  }
  
  @Override
  @Subscribe
  public void showEditBar(ShowEditBarEvent event)
  {
    super.showEditBar(event);
  }

  @Override
  @Subscribe
  public void showHisNewsDetailMenu(ShowHisNewsDetailMenuEvent event)
  {
    super.showHisNewsDetailMenu(event);
  }

  @Override
  public void onViewChanged(HasViews paramHasViews)
  {
    onAfterViews();
  }
  
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, VideoPlayer_UserPage>
  {
    public VideoPlayer_UserPage build()
    {
      VideoPlayer_UserPage_ localVideoPlayer_UserPage_ = new VideoPlayer_UserPage_();
      localVideoPlayer_UserPage_.setArguments(this.args);
      return localVideoPlayer_UserPage_;
    }
    
    public FragmentBuilder_ withUid(String paramString)
    {
      // Key must match the "mUid" read in findViews.
      this.args.putString("mUid", paramString);
      return this;
    }
  }
}
