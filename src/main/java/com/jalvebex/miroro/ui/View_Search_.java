/*
 * Subclass of View_Search that binds its view fields and calls init once the view exists. onCreate
 * installs a private notifier, registers this fragment as its listener, then runs the parent's
 * onCreate. onViewCreated fires the notifier, and onViewChanged looks up the empty layout, image,
 * loading view and text by ID before calling init. builder() creates instances carrying the given
 * arguments.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.ShowSearchMenuEvent;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Search_
		extends View_Search
		implements HasViews, OnViewChangedListener {

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The previous notifier is restored after onCreate, so only registrations made during this
		// call go to this fragment's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Lookups return null before onCreateView and after onDestroyView, so any binding made
		// then would be null.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		contentView_ = null;
		super.onDestroyView();
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged((HasViews) this);
	}

	public static FragmentBuilder_ builder()
	{
		return new FragmentBuilder_();
	}

	public static class FragmentBuilder_
			extends FragmentBuilder< FragmentBuilder_, View_Search >
	{
		public View_Search build() {
			View_Search_ fragment_ = new View_Search_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		emptyLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_empty));
		emptyImage = ((ImageView) hasViews.findViewById(R.id.iv_empty));
		loadingView = ((MyLoadingImageView) hasViews.findViewById(R.id.iv_loading));
		emptyText = ((TextView) hasViews.findViewById(R.id.tv_empty));
		emptyTopLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_empty_top));
		// init runs only after all five fields are set, so showLoading and setEmptyMessage see
		// bound views.
		init();
	}

	@Subscribe
	@Override
	public void onGetDataEvent(ShowSearchMenuEvent event) {
		super.onGetDataEvent(event);
	}
}
