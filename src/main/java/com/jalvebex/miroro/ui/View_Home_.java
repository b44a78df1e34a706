/*
 * Adds view lookup, lifecycle hooks, bus subscriptions and a fragment builder on top of View_Home.
 * During onCreate this fragment registers itself with its own OnViewChangedNotifier; once the view
 * exists, onViewCreated fires that notifier, which calls back into onViewChanged and so starts
 * loadContent. The inflated root view is kept between onCreateView and onDestroyView so that
 * findViewById can search it.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.base.bus.events.MainContentFailEvent;
import com.jalvebex.miroro.base.bus.events.MainContentGotEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Home_
  extends View_Home
  implements HasViews, OnViewChangedListener
{
  /**
   * Root view returned by the parent's onCreateView; it is null before that call and again after
   * onDestroyView.
   */
  private View contentView;
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  private Handler mainHandler;
  
  public View_Home_()
  {
    // Bound to the main looper, so any work posted through it runs on the UI thread, whatever
    // thread posted it.
    this.mainHandler = new Handler(Looper.getMainLooper());
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The static registration below targets whichever notifier is current, so this fragment's
    // notifier is swapped in first and the previous one is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
    registerViewListener(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public View findViewById(int id)
  {
    // Returns null instead of throwing when no view exists yet or it has already been torn down.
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
    // Cleared before the parent tears down, so lookups made during teardown return null rather
    // than stale views.
    this.contentView = null;
    super.onDestroyView();
  }
  
  private void registerViewListener(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Fired after the parent's setup, which leads to onViewChanged and then loadContent on the
    // finished view.
    this.viewChangedNotifier.notifyViewChanged(this);
  }
  
  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }
  
  @Subscribe
  public void onMainContentFailEvent(MainContentFailEvent event)
  {
    super.onMainContentFailEvent(event);
  }
  
  @Subscribe
  public void onMainContentGotEvent(MainContentGotEvent event)
  {
    super.onMainContentGotEvent(event);
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    loadContent();
  }
  
  public void refreshOnMainThread()
  {
    // Always deferred through the main handler, so the parent's refresh runs later even when this
    // is called on the UI thread.
    this.mainHandler.post(new Runnable()
    {
      public void run()
      {
        View_Home_.super.refreshOnMainThread();
      }
    });
  }
  
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, View_Home>
  {
    public View_Home build()
    {
      // The instance is this subclass, so the extra wiring above applies, and it receives the
      // arguments collected by the builder.
      View_Home_ fragment = new View_Home_();
      fragment.setArguments(this.args);
      return fragment;
    }
  }
}
