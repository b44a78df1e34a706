/*
 * Concrete subclass of View_Search_Multiple that its builder creates. It reads the dataList
 * argument from the fragment's Bundle before the parent's onCreate runs, keeps the inflated root
 * so findViewById searches it, and notifies view-changed listeners once the view exists. The
 * nested builder stores the list under "mDataList", the same key readDataListArgument looks up, so
 * the two must change together.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.constants.PannelItem;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_Search_Multiple_
    extends View_Search_Multiple
    implements HasViews
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static View_Search_Multiple_.FragmentBuilder_ builder() {
        return new View_Search_Multiple_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only across argument injection and the parent's
        // onCreate; the previous one is restored afterwards, so listeners registered in that
        // window attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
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

    /**
     * The savedInstanceState parameter is not used; the value comes from getArguments().
     */
    private void injectArguments(Bundle args) {
        readDataListArgument();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void readDataListArgument() {
        Bundle args = getArguments();
        if (args!= null) {
            // A missing key leaves dataList as it was.
            if (args.containsKey("mDataList")) {
                this.dataList = ((ArrayList<PannelItem> ) args.getSerializable("mDataList"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<View_Search_Multiple_.FragmentBuilder_, View_Search_Multiple>
    {


        public View_Search_Multiple_.FragmentBuilder_ dataList(ArrayList<PannelItem> dataList) {
            args.putSerializable("mDataList", dataList);
            return this;
        }

        public View_Search_Multiple build() {
            // Creates the concrete subclass, so the lifecycle overrides above apply even though
            // the declared return type is the parent.
            View_Search_Multiple_ fragment = new View_Search_Multiple_();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
