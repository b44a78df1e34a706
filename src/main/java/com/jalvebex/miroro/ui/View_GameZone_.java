/*
 * The class the builder actually creates. FragmentBuilder_ stores the tab settings in the
 * arguments Bundle under "m"-prefixed keys. onCreate copies them back into the fields through
 * loadArguments before the base onCreate runs. findViewById searches the rootView captured in
 * onCreateView, which onDestroyView clears.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.constants.LiveList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_GameZone_ 
	extends View_GameZone implements HasViews {
	
	private View rootView;
	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

	public static FragmentBuilder_ builder() {
	    return new FragmentBuilder_();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes viewNotifier current while onCreate runs, then restores the previous one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
		// The fields are filled before super.onCreate and before onCreateView, whose init reads
		// autoStart, shouldLoad and targetKey.
		this.initArguments(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}
	
	@Override
	public View findViewById(int id) {
		// Returns null before the view is created or after it is destroyed.
		if (rootView == null) {
			return null;
		}
		return rootView.findViewById(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}
	
	private void initArguments(Bundle savedInstanceState) {
		loadArguments();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewNotifier.notifyViewChanged(this);
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, View_GameZone> {
	    
		public View_GameZone build() {
			View_GameZone_ fragment_ = new View_GameZone_();
			// The arguments Bundle is kept with the fragment, so loadArguments can restore the
			// fields when it is recreated.
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ setShouldLoad(boolean shouldLoad) {
			args.putBoolean("mShouldLoad", shouldLoad);
			return this;
		}

		public FragmentBuilder_ setAutoStart(boolean autoStart) {
			args.putBoolean("mAutoStart", autoStart);
			return this;
		}

		public FragmentBuilder_ setFromView(String fromView) {
			args.putString("mFromView", fromView);
			return this;
		}

		public FragmentBuilder_ setTargetKey(String targetKey) {
			args.putString("mTargetKey", targetKey);
			return this;
		}

		public FragmentBuilder_ setLiveList(LiveList liveList) {
			// putSerializable requires LiveList to be Serializable; each page's Bundle gets the
			// same list.
			args.putSerializable("mLiveList", liveList);
			return this;
		}

		public FragmentBuilder_ setPosition(int position) {
			args.putInt("mPosition", position);
			return this;
		}
		
	}
	
	/**
	 * A missing key leaves the field's default. The builder has no setter for mIsParentActivity,
	 * so pages it builds keep the default of true.
	 */
	private void loadArguments() {
		Bundle args = getArguments();
		if (args!= null) {
			if (args.containsKey("mShouldLoad")) {
				shouldLoad = ((boolean) args.getBoolean("mShouldLoad"));
			}
			if (args.containsKey("mAutoStart")) {
				autoStart = ((boolean) args.getBoolean("mAutoStart"));
			}
			if (args.containsKey("mFromView")) {
				fromView = args.getString("mFromView");
			}
			if (args.containsKey("mTargetKey")) {
				targetKey = args.getString("mTargetKey");
			}
			if (args.containsKey("mLiveList")) {
				liveList = ((LiveList) args.getSerializable("mLiveList"));
			}
			if (args.containsKey("mIsParentActivity")) {
				isParentActivity = ((boolean) args.getBoolean("mIsParentActivity"));
			}
			if (args.containsKey("mPosition")) {
				position = ((int) args.getInt("mPosition"));
			}
		}
	}

}
