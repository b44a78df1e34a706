package com.jalvebex.miroro.view.fragment.yungmodel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.YungModelActivity;
import com.jalvebex.miroro.view.base.BaseFragment;

/**
 * Step 1 of the youth mode screen: its state and one button. Off, the button sets a password to
 * turn it on; on, it asks for the password to turn it off.
 */
public class YungModelFragment extends BaseFragment {

    public static YungModelFragment newInstance(boolean needsPassword) {
        YungModelFragment f = new YungModelFragment();
        Bundle args = new Bundle();
        args.putBoolean("needsPassword", needsPassword);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yung_model, container, false);
        final boolean needsPassword = getArguments().getBoolean("needsPassword");
        ((TextView) view.findViewById(R.id.tv_top_title)).setText(needsPassword ? R.string.yungmodel_has_open : R.string.yungmodel_has_close);
        ((TextView) view.findViewById(R.id.tv_top_content)).setText(needsPassword ? R.string.yungmodel_has_open1 : R.string.yungmodel_has_close1);
        TextView button = (TextView) view.findViewById(R.id.tv_todo);
        button.setText(needsPassword ? R.string.yungmodel_close : R.string.yungmodel_open);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((YungModelActivity) getActivity()).showPasswordFragment(needsPassword,
                        getString(needsPassword ? R.string.yungmodel_input_password : R.string.yungmodel_set_password));
            }
        });
        return view;
    }
}
