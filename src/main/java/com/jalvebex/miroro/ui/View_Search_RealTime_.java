/*
 * Concrete subclass of View_Search_RealTime that its builder creates. It keeps the inflated root
 * for findViewById, notifies view-changed listeners once the view exists, and runs refreshView on
 * the main thread. The fragment reads no arguments, so injectArguments does nothing and build only
 * attaches the builder's Bundle.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Search_RealTime_
    extends View_Search_RealTime
    implements HasViews
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static View_Search_RealTime_.FragmentBuilder_ builder() {
        return new View_Search_RealTime_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while arguments are injected and the parent's
        // onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((rootView == null)?null:rootView.findViewById(id));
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

    private void injectArguments(Bundle args) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void refreshView() {
        // Always posts, even when already on the main thread, so the parent's refreshView runs
        // later rather than before this call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                View_Search_RealTime_.super.refreshView();
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<View_Search_RealTime_.FragmentBuilder_, View_Search_RealTime>
    {


        /**
         * Returns the subclass, typed as the parent.
         */
        public View_Search_RealTime build() {
            View_Search_RealTime_ fragment = new View_Search_RealTime_();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
