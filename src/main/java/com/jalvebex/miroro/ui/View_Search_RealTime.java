/*
 * Shows live keyword suggestions for a partly typed search and passes a tapped suggestion to the
 * hosting Activity_Search. search sends one suggestion request at a time through MyHttpMgr. A key
 * typed while a request is in flight is parked in pendingKey. onDataLoaded parses the reply into
 * results, updates the private Adapter, clears the requesting flag and then replays the parked
 * key. Errors and empty replies blank the list and hide the empty view rather than showing a
 * message. Pull-to-refresh and load-more are turned off, so the list changes only through search.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.ViewHolder;
import com.jalvebex.miroro.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.json.JSONObject;

/**
 * 搜索关键字实时联想列表
 *
 */
@EFragment
public class View_Search_RealTime extends View_Base implements AdapterView.OnItemClickListener {
    public String keyword = "";
    /**
     * True while a suggestion request is outstanding. It is set in search and reset only in
     * onDataLoaded or when no request could be sent.
     */
    private boolean requesting = false;
    /**
     * Holds only the latest key typed during a request, since earlier ones are overwritten. For
     * example, typing "a", "ab" and "abc" during one request replays only "abc".
     */
    private String pendingKey = null;
    /**
     * Suggestions currently shown. It is null until the first non-empty reply and again after
     * clearData.
     */
    private ArrayList<String> results;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_list, null);
        if (MiroRoTVApp.mbInited) {
            if (context == null) {
                return view;
            }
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
        listView.setRefreshEnabled(false);
        adapter = new Adapter(context);
        listView.setListAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.rl_empty));
        listView.setLoadingEnabled(false, false);
        listView.setOnItemClickListener(this);
        KasLog.debug(tag, "init() ----->");
    }

    @UiThread
    public void refreshView() {
    }

    public void search(String key) {
        if (!requesting) {
            requesting = true;
            // Old results and the count are cleared before the request, so old and new suggestions
            // are never mixed.
            if (results != null) {
                results.clear();
            }
            itemCount = 0;
            keyword = key;
            if (AppUtils.isNetworkAvailable()) {
                MyHttpMgr.getInstance().getSearchSuggestions(httpCallback, key);
            } else {
                // 没有发出请求，不会有回调来复位标志
                requesting = false;
            }
        } else {
            // The key is not sent now; onDataLoaded calls search with it once the current reply
            // has been handled.
            pendingKey = key;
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
        if (results != null) {
            results.clear();
            results = null;
        }
    }

    @Override
    protected void onDataLoaded(JSONObject objResult) {
        // Replies that arrive after the activity has started finishing are ignored.
        if (((Activity) context).isFinishing()) {
            return;
        }

        if (objResult != null) {
            ParserRet rc = Parser_List.parseKeywordList(objResult);
            // A successful parse with a non-empty list updates the results. Code 0 with an empty
            // list is shown as error -2, a parser failure passes on its own code and message, and
            // a null reply becomes error -1.
            if (rc.code == 0 && rc.data != null) {
                ArrayList<String> alHot = (ArrayList<String>) rc.data;
                if (alHot != null && alHot.size() > 0) {
                    // The first reply's list is adopted directly. Later replies reuse the existing
                    // list, clearing it first while requesting is true, so a new request's
                    // suggestions replace the old ones rather than being appended.
                    if (results == null) {
                        results = alHot;
                    } else {
                        if (requesting) {
                            results.clear();
                        }
                        results.addAll(alHot);
                    }
                    itemCount = results.size();
                    adapter.setItems(results);
                    showList(itemCount);
                } else {
                    showError(-2, null);
                }
            } else {
                showError(rc.code, rc.message);
            }
        } else {
            showError(-1, null);
        }
        // The flag is reset only after the reply is handled. pendingKey is cleared before search
        // is called, so the replayed call can park yet another key afresh.
        requesting = false;
        if (pendingKey != null) {
            String next = pendingKey;
            pendingKey = null;
            search(next);
        }
    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    protected void showError(int iErrorCode, String strErrorInfo) {
        // Both adapters are blanked and the empty view is hidden, so a failure leaves the
        // suggestion area silent; the error code and text are not used here.
        if (((Activity) context).isFinishing()) {
            return;
        }

        if (adapter != null) {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (extraAdapter != null) {
            extraAdapter.setCount(0);
            extraAdapter.notifyDataSetChanged();
        }
        layoutView.findViewById(R.id.rl_empty).setVisibility(View.GONE);
    }

    @Override
    protected void showEmptyState() {
        // During a refresh only the count is reset. Otherwise an empty count makes the empty view
        // visible again after showError hid it.
        if (refreshing) {
            itemCount = 0;
        } else {
            if (itemCount == 0) {
                layoutView.findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
                showEmptyView();
            }
        }
    }

    @Override
    protected void onRetry() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is treated as one-based: position 1 selects results.get(0).
        if (position <= results.size()) {
            ((Activity_Search) context).search(results.get(position - 1));
        }
    }

    /**
     * Keeps its own copy of the suggestion list, so later changes to results reach the screen only
     * when setItems is called again.
     */
    private class Adapter extends View_Base_Adapter {
        private ArrayList items = new ArrayList();

        public Adapter(Context c) {
            super(c);
        }

        @Override
        public void setItems(ArrayList arr) {
            // A null list is ignored and the previous items stay.
            if (arr != null) {
                items = new ArrayList(arr);
            }
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            if (items != null) {
                obj = items.get(position);
            }
            return obj;
        }

        public void setItemHeight(View view, int dim) {
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            param.height = (int) context.getResources().getDimension(dim);
            view.setLayoutParams(param);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are inflated once and then reused; the fixed realtime_list_height is applied
            // only to newly inflated rows.
            if (view == null) {
                view = inflater.inflate(R.layout.list_search_realtime_item, null);
                setItemHeight(view, R.dimen.realtime_list_height);
            }
            // Positions at or beyond items.size() return the view unchanged.
            if (position < items.size()) {
                TextView textView = (TextView) ViewHolder.get(view, R.id.name);
                String keyword = (String) items.get(position);
                // A null entry leaves the reused row's text as it was, while an empty string
                // clears it.
                if (keyword != null) {
                    if (!TextUtils.isEmpty(keyword)) {
                        textView.setText(keyword);
                    } else {
                        textView.setText("");
                    }
                }
            }
            return view;
        }

    }
}
