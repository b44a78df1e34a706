package com.jalvebex.miroro.ui;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass that fills View_H5's fields from its arguments. Create it through builder().
 */
public final class View_H5_
extends View_H5 {

@Override
public void onCreate(Bundle savedInstanceState) {
readArguments();
super.onCreate(savedInstanceState);
}

public static FragmentBuilder_ builder() {
return new FragmentBuilder_();
}

private void readArguments() {
Bundle args_ = getArguments();
if(args_!= null){
if(args_.containsKey("url")){
this.url = args_.getString("url");
}
if(args_.containsKey("titleVisible")){
this.titleVisible = args_.getBoolean("titleVisible");
}
}}

public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_,View_H5> {
@Override
public View_H5 build() {
View_H5_ fragment_ = new View_H5_();
fragment_.setArguments(args);
return fragment_;
}

public FragmentBuilder_ url(String url) {
args.putString("url", url);
return this;
}

public FragmentBuilder_ titleVisible(boolean titleVisible) {
args.putBoolean("titleVisible", titleVisible);
return this;
}
}
}
