package com.jalvebex.miroro.view.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseFragment;

/**
 * The privacy page of the settings. The app has no privacy option of its own yet, so the page
 * shows that it is empty.
 */
public class PrivacySettingFragment extends BaseFragment {
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.tab_state_empty);
        return view;
    }
}
