/*
 * A final Fragment subclass of View_PushList that ties its initViews call to the
 * AndroidAnnotations view-change notifier. During onCreate it installs its own notifier and
 * registers itself as a listener. After super.onViewCreated, the notifier calls onViewChanged,
 * which runs initViews once the view exists. The builder passes an argument Bundle but no named
 * arguments.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_PushList_
extends View_PushList
implements HasViews, OnViewChangedListener  {
private View rootView;
private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

@Override
public void onCreate(Bundle savedInstanceState) {
// Registration must happen while this fragment's notifier is current, or onViewChanged would not
// be reached from onViewCreated.
OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
registerListener(savedInstanceState);
super.onCreate(savedInstanceState);
OnViewChangedNotifier.replaceNotifier(previousNotifier);
}

@Override
public View findViewById(int id) {
// Returns null until onCreateView has stored the root view, and again after onDestroyView.
return (rootView == null)?null:rootView.findViewById(id);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
rootView = super.onCreateView(inflater,container,savedInstanceState);
return rootView;
}

@Override
public void onDestroyView() {
rootView = null;
super.onDestroyView();
}

private void registerListener(Bundle savedInstanceState) {
// Registers with whichever notifier is current, which at this point is viewChangedNotifier_.
OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
}

@Override
public void onViewCreated(View viewArg, Bundle savedInstanceState) {
super.onViewCreated(viewArg,savedInstanceState);
// This call leads to onViewChanged and so to initViews, after the superclass has finished its own
// view setup.
viewChangedNotifier_.notifyViewChanged((HasViews) this);
}

public static FragmentBuilder_ builder() {
return new FragmentBuilder_();
}

@Override
public void onViewChanged(HasViews hasViews) {
// initViews runs on each view creation, so it runs again if the view is destroyed and recreated.
initViews();
}

/**
 * build creates the subclass so that the listener wiring above is used.
 */
public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_,View_PushList> {
@Override
public View_PushList build() {
View_PushList_ fragment_ = new View_PushList_();
fragment_.setArguments(args);
return fragment_;
}
}
}
