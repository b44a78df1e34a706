/*
 * Subclass of the favorites fragment that keeps the inflated root so view lookups work, fires a
 * view-changed notification once the view exists, and offers a builder that creates it with
 * arguments. onCreate makes this instance's notifier current while the parent runs, then restores
 * the previous one.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_FavoriteSet_
    extends View_FavoriteSet
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root returned by the parent's onCreateView; null before it runs and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups before the view is created or after it is destroyed return null instead of
        // failing.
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
        // Cleared before the parent tears down, so later lookups do not reach a detached
        // hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so listeners see the complete view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<View_FavoriteSet_.FragmentBuilder_, View_FavoriteSet>
    {


        @Override
        public View_FavoriteSet build() {
            // Builds this subclass, typed as the parent, and hands it the collected argument
            // bundle.
            View_FavoriteSet_ fragment_ = new View_FavoriteSet_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
