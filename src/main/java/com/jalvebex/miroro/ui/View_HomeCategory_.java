/*
 * Extends View_HomeCategory so that fragment arguments are copied into its fields before its own
 * onCreate runs, and so that saveShortCuts and loadShortCuts run on a BackgroundExecutor thread
 * instead of the caller's. The root view returned by the parent's onCreateView is held until
 * onDestroyView, and findViewById searches only that tree. A notifier is swapped in for the span
 * of onCreate and fired from onViewCreated, after the parent has finished its own view setup.
 * FragmentBuilder_ creates instances: it puts the target key into the argument Bundle and attaches
 * that Bundle to a new fragment.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_HomeCategory_
    extends View_HomeCategory
    implements HasViews
{

    /**
     * Set in onCreateView and cleared in onDestroyView; findViewById reads it.
     */
    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public View_HomeCategory_() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier active before this call is kept and restored after super.onCreate, so the
        // swap lasts only for this fragment's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the parent's onCreate already sees
        // mTargetKey, mTitle, mTablename and mAutoStart.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View findViewById(int viewId) {
        // Before onCreateView or after onDestroyView there is no view tree, so lookups return
        // null.
        if (rootView == null) {
            return null;
        }
        return ((rootView.findViewById(viewId)));
    }

    private void init_(Bundle savedInstanceState) {
        injectArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so lookups made during teardown also return null.
        rootView = null;
        super.onDestroyView();
    }

    private void injectArguments() {
        Bundle args_ = getArguments();
        // Without a Bundle the fields keep their initial values. With a Bundle, each field is
        // replaced only when its key is present.
        if (args_ != null) {
            if (args_.containsKey("mTargetKey")) {
                mTargetKey = args_.getString("mTargetKey");
            }
            if (args_.containsKey("mTitle")) {
                mTitle = args_.getString("mTitle");
            }
            if (args_.containsKey("mTablename")) {
                mTablename = args_.getString("mTablename");
            }
            if (args_.containsKey("mAutoStart")) {
                mAutoStart = args_.getBoolean("mAutoStart");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated so listeners see the parent's finished view.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void saveShortCuts() {
        // Returns at once: the parent's save runs later on an executor thread, so callers cannot
        // rely on it having finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    View_HomeCategory_.super.saveShortCuts();
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler with the
                    // worker thread, so it is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadShortCuts() {
        // Same as saveShortCuts: the parent's load runs on an executor thread and this method
        // returns before it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    View_HomeCategory_.super.loadShortCuts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, View_HomeCategory>
    {

        @Override
        public View_HomeCategory build() {
            // Builds this subclass rather than the parent, so argument injection and background
            // execution apply to the instance.
            View_HomeCategory_ fragment_ = new View_HomeCategory_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ targetKey(String targetKey) {
            // Uses the same key that injectArguments reads back into mTargetKey.
            args.putString("mTargetKey", targetKey);
            return this;
        }

    }

}
