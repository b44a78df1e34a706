/*
 * Concrete subclass of View_System_Message_Tab that reads a SystemMessageUnReadBean argument into
 * messageBean and calls the parent's afterViews once the view has been created. During onCreate it
 * registers itself as a listener on its own notifier. That registration lets the notification in
 * onViewCreated reach onViewChanged and from there afterViews, so messageBean is set before
 * afterViews runs. The builder stores the bean under "mSystemMessageUnReadBean", the same key read
 * back here.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.constants.SystemMessageUnReadBean;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class View_System_Message_Tab_
    extends View_System_Message_Tab
    implements HasViews, OnViewChangedListener
{

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static View_System_Message_Tab_.FragmentBuilder_ builder() {
        return new View_System_Message_Tab_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier must be swapped in first, so that the registration inside
        // injectArguments lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView == null)?null:contentView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        contentView = null;
        super.onDestroyView();
    }

    private void injectArguments(Bundle args) {
        readMessageBeanArgument();
        // Registers on whichever notifier is current, and during onCreate that is this fragment's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call triggers onViewChanged below, so afterViews runs after the parent's
        // onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void readMessageBeanArgument() {
        Bundle args = getArguments();
        if (args!= null) {
            // If the key is absent, messageBean keeps its current value.
            if (args.containsKey("mSystemMessageUnReadBean")) {
                this.messageBean = ((SystemMessageUnReadBean) args.getSerializable("mSystemMessageUnReadBean"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Called once for each created view, so a view recreated after onDestroyView runs
        // afterViews again.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<View_System_Message_Tab_.FragmentBuilder_, View_System_Message_Tab>
    {


        public View_System_Message_Tab_.FragmentBuilder_ messageBean(SystemMessageUnReadBean messageBean) {
            args.putSerializable("mSystemMessageUnReadBean", messageBean);
            return this;
        }

        public View_System_Message_Tab build() {
            View_System_Message_Tab_ fragment = new View_System_Message_Tab_();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
