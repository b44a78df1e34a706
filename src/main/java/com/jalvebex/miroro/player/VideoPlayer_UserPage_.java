/*
 * Extends VideoPlayer_UserPage with argument reading, view lookup and bus wiring for the fragment.
 * onCreate swaps in this instance's notifier while init copies the "mUid" argument into userId and
 * registers this object as a view-changed listener, then restores the previous notifier.
 * onViewCreated later fires that notifier, which runs onAfterViews once the view exists.
 * findViewById searches only the view kept from onCreateView until onDestroyView drops it, and
 * FragmentBuilder_ creates instances that carry the uid argument.
 */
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

public final class VideoPlayer_UserPage_
  extends VideoPlayer_UserPage
  implements HasViews, OnViewChangedListener
{
  /**
   * Root view returned by the parent's onCreateView; it is null before creation and after
   * onDestroyView, and findViewById then returns null.
   */
  private View contentView_;
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The swap must surround init so that registerOnViewChangedListener attaches this object to
    // this instance's notifier and not to whichever notifier was current.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public View findViewById(int id)
  {
    if (this.contentView_ == null) {
      return null;
    }
    return this.contentView_.findViewById(id);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return this.contentView_;
  }
  
  @Override
  public void onDestroyView()
  {
    this.contentView_ = null;
    super.onDestroyView();
  }
  
  private void init(Bundle savedInstanceState) {
      readArguments();
      OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the parent's own setup has run, so onAfterViews, reached through
        // onViewChanged, sees a populated view.
        viewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    /**
     * Entry point for creating the fragment, e.g. initData().withUid(uid).build().
     */
    public static FragmentBuilder_ initData() { return new FragmentBuilder_(); }

    private void readArguments()
  {
    Bundle args = getArguments();
    // Without the key, userId keeps whatever value the parent gives it.
    if ((args != null) && (args.containsKey("mUid"))) {
      this.userId = args.getString("mUid");
    }
  }
  
  @Override
  @Subscribe
  public void onMessageEvent(MessageEvent event)
  {
    super.onMessageEvent(event);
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
  public void onViewChanged(HasViews hasViews)
  {
    onAfterViews();
  }
  
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, VideoPlayer_UserPage>
  {
    public VideoPlayer_UserPage build()
    {
      VideoPlayer_UserPage_ fragment = new VideoPlayer_UserPage_();
      fragment.setArguments(this.args);
      return fragment;
    }
    
    public FragmentBuilder_ withUid(String uid)
    {
      // Key must match the "mUid" read in readArguments.
      this.args.putString("mUid", uid);
      return this;
    }
  }
}
