/*
 * Subclass that hooks View_PhotoView into the view-lifecycle callbacks. onCreate installs this
 * fragment's own notifier, registers itself as its listener, then restores the previous notifier.
 * onViewCreated fires that notifier, whose callback runs initAfterViews. It keeps its own rootView
 * so findViewById searches the fragment's layout, clears it in onDestroyView, and offers a builder
 * that creates it with arguments.
 */
package com.jalvebex.miroro.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_PhotoView_ extends View_PhotoView implements HasViews, OnViewChangedListener
{
	private View rootView;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Registration goes to whichever notifier is current, so it has to happen between this
		// swap and the restore below.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
		this.registerViewChangedListener(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}
	
	@Override
	public View findViewById(int id)
	{
		return (this.rootView == null ? null : this.rootView.findViewById(id));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		this.rootView = null;
		super.onDestroyView();
	}
	
	private void registerViewChangedListener(Bundle savedInstanceState)
	{
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// This is where initAfterViews ends up running, after the view hierarchy exists.
		this.onViewChangedNotifier.notifyViewChanged(this);
	}
	
	@Override
	public void onViewChanged(HasViews hasViews)
	{
		this.initAfterViews();
	}
	
	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, View_PhotoView>
	{
		@Override
		public View_PhotoView build()
		{
			View_PhotoView_ fragment_ = new View_PhotoView_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
