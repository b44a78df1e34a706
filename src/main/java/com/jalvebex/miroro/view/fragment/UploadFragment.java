package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload page a web page opens: it keeps the page's JS method and upload parameter and hands
 * them back with the results when the host finishes. Nothing has been uploaded until the user
 * uploads, so the results start empty.
 */
public class UploadFragment extends BaseFragment {
    private final List<Parcelable> uploadResults = new ArrayList<>();

    public static UploadFragment newInstance(String jsMethod, String uploadParam) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putString("jsMethod", jsMethod);
        args.putString("uploadParam", uploadParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.tab_state_empty);
        return view;
    }

    public List<Parcelable> getUploadResults() {
        return uploadResults;
    }

    public String getJsMethod() {
        return getArguments().getString("jsMethod");
    }

    public String getUploadCallback() {
        return getArguments().getString("uploadParam");
    }
}
