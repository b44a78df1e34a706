package com.jalvebex.miroro.view.fragment.loyalfans;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseFragment;

/**
 * The user's loyal fans, all of them or the new ones. No reply of the app's server lists them,
 * so the page shows that it is empty.
 */
public class LoyalFansListFragment extends BaseFragment {
    public static LoyalFansListFragment newFansListInstance() {
        return newInstance(false);
    }

    public static LoyalFansListFragment newNewFansInstance() {
        return newInstance(true);
    }

    private static LoyalFansListFragment newInstance(boolean newFans) {
        LoyalFansListFragment fragment = new LoyalFansListFragment();
        Bundle args = new Bundle();
        args.putBoolean("newFans", newFans);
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
