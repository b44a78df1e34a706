/*
 * A final Fragment subclass of View_ModifyNickname that feeds its arguments in and hooks it into
 * the AndroidAnnotations view-change notifier. The builder stores the original nickname under
 * "mOrgNickname" in the argument Bundle; readArguments copies it into mOrgNickname during
 * onCreate, before the superclass's onCreate runs. findViewById is answered from the view returned
 * by onCreateView and is null outside the view's lifetime.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_ModifyNickname_
extends View_ModifyNickname
implements HasViews  {
private View rootView;
private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

@Override
public void onCreate(Bundle savedInstanceState) {
// While super.onCreate runs, this fragment's notifier is the current one, so listeners registered
// meanwhile attach to it. The previous notifier is restored afterwards.
OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
initFromBundle(savedInstanceState);
super.onCreate(savedInstanceState);
OnViewChangedNotifier.replaceNotifier(previousNotifier);
}

@Override
public View findViewById(int id) {
// Returns null before onCreateView and after onDestroyView.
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

private void initFromBundle(Bundle savedInstanceState) {
readArguments();
}

@Override
public void onViewCreated(View viewArg, Bundle savedInstanceState) {
super.onViewCreated(viewArg,savedInstanceState);
// Notification comes after super.onViewCreated, so any listeners see a fully created view.
viewChangedNotifier_.notifyViewChanged(this);
}

public static FragmentBuilder_ builder() {
return new FragmentBuilder_();
}

/**
 * If the arguments are missing or lack the key, mOrgNickname keeps its current value.
 */
private void readArguments() {
Bundle args_ = getArguments();
if(args_!= null){
if(args_.containsKey("mOrgNickname")){
this.mOrgNickname = args_.getString("mOrgNickname");
}

}}

/**
 * build creates the subclass, not the base class, so the argument reading above takes effect.
 * withOrgNickname must be called before build for the nickname to be in the arguments.
 */
public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_,View_ModifyNickname> {
@Override
public View_ModifyNickname build() {
View_ModifyNickname_ fragment_ = new View_ModifyNickname_();
fragment_.setArguments(args);
return fragment_;
}
public FragmentBuilder_ withOrgNickname(String orgNickname) {
args.putString("mOrgNickname", orgNickname);
return this;
}
}
}
