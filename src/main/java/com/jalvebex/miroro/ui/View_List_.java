/*
 * Extends View_List so that fragment arguments are copied into its public fields before
 * View_List.onCreate runs, and so that findViewById searches the view tree returned by
 * View_List.onCreateView. That tree is kept from onCreateView until onDestroyView. A notifier is
 * swapped in during onCreate and fired after View_List's onViewCreated. FragmentBuilder_ puts
 * count, autoStart, targetKey, title and fromView into the argument Bundle. mTablename, mRoomId
 * and mUserId are injected only when a Bundle holding those keys is supplied some other way.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_List_
    extends View_List
    implements HasViews
{

    /**
     * Private to this class and separate from the rootView that View_List.initView assigns; set
     * only in onCreateView.
     */
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The earlier notifier is restored after super.onCreate, so the swap covers only this
        // fragment's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens first, so View_List.onCreate and the later initView already see
        // mTargetKey and the other arguments.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int viewId) {
        // Returns null outside the onCreateView to onDestroyView window.
        if (rootView == null) {
            return null;
        }
        return (rootView.findViewById(viewId));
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
        // Cleared before super.onDestroyView so lookups during teardown return null.
        rootView = null;
        super.onDestroyView();
    }

    private void injectArguments() {
        Bundle args = getArguments();
        // Keys are the field names. A missing key keeps View_List's default, such as mAutoStart
        // true or mCount "0".
        if (args != null) {
            if (args.containsKey("mTablename")) {
                mTablename = args.getString("mTablename");
            }
            if (args.containsKey("mRoomId")) {
                mRoomId = args.getString("mRoomId");
            }
            if (args.containsKey("mCount")) {
                mCount = args.getString("mCount");
            }
            if (args.containsKey("mAutoStart")) {
                mAutoStart = args.getBoolean("mAutoStart");
            }
            if (args.containsKey("mUserId")) {
                mUserId = args.getString("mUserId");
            }
            if (args.containsKey("mTargetKey")) {
                mTargetKey = args.getString("mTargetKey");
            }
            if (args.containsKey("mTitle")) {
                mTitle = args.getString("mTitle");
            }
            if (args.containsKey("mFromView")) {
                mFromView = args.getString("mFromView");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after View_List's own onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, View_List>
    {

        @Override
        public View_List build() {
            // Returns this subclass so argument injection takes place.
            View_List_ fragment_ = new View_List_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ count(String count) {
            // Stored as a string; View_List parses it for the search count header.
            args.putString("mCount", count);
            return this;
        }

        public FragmentBuilder_ autoStart(boolean autoStart) {
            // false stops View_List.onResume from fetching the first page by itself.
            args.putBoolean("mAutoStart", autoStart);
            return this;
        }

        public FragmentBuilder_ targetKey(String targetKey) {
            // Also decides the cache table, because View_List.initView derives mTablename from
            // this key.
            args.putString("mTargetKey", targetKey);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString("mTitle", title);
            return this;
        }

        public FragmentBuilder_ fromView(String fromView) {
            args.putString("mFromView", fromView);
            return this;
        }

    }

}
