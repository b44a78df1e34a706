/*
 * Shows a list of search results that was handed in as a fragment argument, without fetching
 * anything itself. onCreate captures the hosting activity as context. onCreateView inflates the
 * shared list layout and, once the app reports it is initialised and the activity is still alive,
 * calls initView to fill the adapter from dataList and show it. resetSearch and clearData drop
 * that list. showError and showEmptyState choose between a full-screen message, a toast or the
 * empty view, depending on whether any items are already shown.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONObject;

@EFragment
public class View_Search_Multiple extends View_Base {
    /**
     * Last key accepted by resetSearch; new keys are compared against it to decide whether the
     * current list must be dropped.
     */
    public String keyword = "";
    private boolean requesting = false;

    @FragmentArg
    ArrayList<PannelItem> dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_list, null);
        // When the app is not yet initialised, the bare layout is returned and initView is
        // skipped, so the list gets no adapter in that case.
        if (MiroRoTVApp.mbInited) {
            if (context == null) {
                return view;
            }
            // The cast assumes the host is an Activity; a finishing activity also gets the bare
            // layout.
            if (((Activity) context).isFinishing()) {
                return view;
            }
            initView(view);
        }

        return view;
    }

    @Override
    public void initView(View view) {
        KasLog.debug(tag, "init() <-----");
        super.initView(view);
        loaded = false;
        layoutView = view;
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
        adapter = new View_List_SearchMultiple_Adapter(context, "6");
        // A blank, non-selectable spacer row whose height is the grid vertical spacing offsets the
        // first result from the top of the list.
        listView.addHeaderView(createHeaderView(), null, false);
        listView.setListAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.rl_empty));

        // With no argument list, itemCount keeps its earlier value, and showList decides what is
        // visible from that count.
        if (dataList != null) {
            itemCount = dataList.size();
            if (adapter != null) {
                adapter.setItems(dataList);
            }
        }
        showList(itemCount);
        KasLog.debug(tag, "init() ----->");
    }

    private View createHeaderView() {
        View headerView = new View(context);
        int height = context.getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_v_def);
        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(1, height);
        headerView.setLayoutParams(listParams);
        return headerView;
    }

    @Override
    public void resetSearch(String key, boolean keyChange) {
        // Runs when the caller forces it or the key differs. For example, the same key "abc" with
        // keyChange false leaves the list untouched. TextUtils.equals treats two nulls as equal.
        if (keyChange || !TextUtils.equals(key, keyword)) {
            if (!requesting) {
                requesting = true;
                if (dataList != null) {
                    dataList.clear();
                }
                itemCount = 0;
                keyword = key;
                requesting = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void clearData() {
        // After this, initView and resetSearch skip the list through their null checks.
        dataList = null;
    }

    @Override
    protected void onDataLoaded(JSONObject objResult) {
    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    protected void showError(int iErrorCode, String strErrorInfo) {
        // With nothing on screen, the error replaces the list as a message. An empty info string
        // falls back to the busy-network text, or to the str_nosearch text when the code is -2.
        // With items already shown, only a short toast appears, so the list stays visible.
        if (itemCount == 0) {
            String strInfo = strErrorInfo;
            if (KasUtil.isEmpty(strErrorInfo)) {
                strInfo = context.getString(R.string.s_network_busy);
                if (iErrorCode == -2) {
                    strInfo = context.getString(R.string.str_nosearch);
                }
            }
            showMessage(strInfo);
        } else {
            String strInfo = strErrorInfo;
            if (KasUtil.isEmpty(strErrorInfo)) {
                strInfo = context.getString(R.string.s_network_busy);
            }
            Toast.makeText(context, strInfo, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void showEmptyState() {
        if (itemCount == 0) {
            showEmptyView();
        }
    }

    @Override
    protected void onRetry() {

    }

}
