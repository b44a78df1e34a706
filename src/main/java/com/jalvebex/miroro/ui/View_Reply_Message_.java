/*
 * Extends View_Reply_Message with AndroidAnnotations view handling: it keeps the root view
 * returned by onCreateView so findViewById searches it, and clears it in onDestroyView. During
 * onCreate it installs its own OnViewChangedNotifier, restoring the previous one afterwards, and
 * fires it in onViewCreated. The builder creates the fragment with its arguments.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Reply_Message_ extends View_Reply_Message implements HasViews {

    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only for the duration of onCreate; the previous one
        // is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (rootView == null)? null: rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewNotifier.notifyViewChanged(this);
    }

    public static View_Reply_Message_.FragmentBuilder_ builder() {
        return new View_Reply_Message_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<View_Reply_Message_.FragmentBuilder_, View_Reply_Message>
    {


        @Override
        public View_Reply_Message build() {
            View_Reply_Message_ fragment_ = new View_Reply_Message_();
            // The builder's collected arguments become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
