package com.jalvebex.miroro.view.fragment.homepage;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.ui.View_H5_;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseFragment;

/**
 * The board (榜单) named by a targetKey, as the server's H5 billboard page: m/billboard/<targetKey>.htm
 * beside a room's m/room-billboard/<roomId>.htm; with no targetKey, the whole billboard.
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
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(R.id.fragment_container);
        return view;
    }

    @Override
    protected void initView() {
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return; // restored with its page
        }
        String targetKey = getArguments() == null ? null : getArguments().getString("targetKey");
        String url = TextUtils.isEmpty(targetKey) ? ApiClient.getUrl(2) : ApiClient.baseUrl + "m/billboard/" + Uri.encode(targetKey) + ".htm";
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_container, View_H5_.builder().url(KasUtil.appendUrlParams(url)).titleVisible(false).build())
                .commit();
    }
}
