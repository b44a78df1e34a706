package com.jalvebex.miroro.view.fragment.homepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseFragment;

/**
 * The board page named by a targetKey. No reply of the app's server carries a board, so the page
 * shows that it is empty.
 */
public class ChartsFragment extends BaseFragment {
    public static ChartsFragment newInstance(String targetKey) {
        ChartsFragment fragment = new ChartsFragment();
        Bundle args = new Bundle();
        args.putString("targetKey", targetKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.tab_state_empty);
        return view;
    }
}
