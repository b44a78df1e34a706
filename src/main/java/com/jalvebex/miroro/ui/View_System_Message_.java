/*
 * Concrete subclass of View_System_Message that adds view lookup against the inflated root,
 * view-changed notification after onViewCreated, and a builder. It reads no fragment arguments, so
 * build only attaches the builder's argument Bundle.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_System_Message_
    extends View_System_Message
    implements HasViews
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static View_System_Message_.FragmentBuilder_ builder() {
        return new View_System_Message_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after the parent's onCreate, so this fragment's
        // notifier is current only during creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Looks only inside the view returned by onCreateView, and returns null when there is
        // none, including after onDestroyView.
        return ((rootView == null)?null:rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown, so lookups during and after destruction return
        // null.
        rootView = null;
        super.onDestroyView();
    }

    private void injectArguments(Bundle args) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells any listeners registered on this fragment's notifier that the views are ready,
        // after the parent has handled onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<View_System_Message_.FragmentBuilder_, View_System_Message>
    {


        public View_System_Message build() {
            View_System_Message_ fragment = new View_System_Message_();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
