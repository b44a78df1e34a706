/*
 * Shows the system-message list in a pull-to-refresh list and pages it by message id. The first
 * page and pull-to-refresh send a null id, and loading more sends the id of the last loaded
 * message. Results come back through onLoadSuccess and onLoadError, which merge pages into the
 * shared messages field, update mCount and call refreshList. The adapter renders from its own
 * copy, taken from messages in onDataChanged. The refreshing flag marks a pull-to-refresh, so that
 * the next success replaces the list instead of appending to it.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.ListResult;
import com.jalvebex.miroro.data.SystemMessage;
import com.jalvebex.miroro.data.MessageJsonParser;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.helper.WebLauncher;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;
import com.jalvebex.miroro.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.TimeUtils;
import tv.miroro.zues.utils.ViewUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.FrescoConfig.ImageSize;

public class View_System_Message extends View_Base implements AdapterView.OnItemClickListener {

    /**
     * Accumulated messages across pages, null until the first non-empty page arrives and again
     * after clearData. loadMore reads its last element, so it must hold at least one item by then.
     */
    private ArrayList<SystemMessage> messages;
    /**
     * Set only by refresh when a request is actually sent, and cleared at the end of every
     * onLoadSuccess and onLoadError.
     */
    private boolean refreshing = false;// 是否是刷新

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for resources, toasts, the adapter and opening
        // detail pages.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View s = inflater.inflate(R.layout.view_list, null);
        initView(s);
        return s;
    }

    @Override
    public void initView(View view) {
        Logger.debug(TAG, "init() <-----");
        super.initView(view);
        // Lets loadFirstPage run again. In this class, only here is isLoading cleared.
        isLoading = false;
        mRootView = view;
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
        listView.setDividerHeight(mContext.getResources().getDimensionPixelSize(R.dimen.c_page_spac_v_10));
        adapter = new SystemMessageAdapter(mContext);
        listView.attachAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.rl_empty));
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLoadMoreListener(loadMoreListener);
        listView.setOnItemClickListener(this);
        Logger.debug(TAG, "init() ----->");
    }

    /**
     * isLoading is set before the network check, so after a no-network error, later calls return
     * early until initView runs again.
     */
    private void loadFirstPage() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (DeviceUtils.isNetworkAvailable()) {
            RequestManager.getInstance().getSystemMessages(requestTag, null);
        } else {
            showError(mContext.getString(R.string.s_no_available_network));
        }
    }

    public void loadIfNeeded() {
        if (!isLoading) {
            loadFirstPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The row's tag holds the SystemMessage that getView stored, so the click is resolved from
        // the view rather than from the position argument.
        Object item = arg1.getTag(R.id.tag_position);
        if (item != null) {
            SystemMessage message = (SystemMessage) item;
            openDetail(message);
        }
    }

    public void openDetail(SystemMessage message) {
        // A message without a detail URL opens nothing, which matches getView hiding the detail
        // hint for such rows.
        if (StringUtils.isEmpty(message.detailUrl)) {
            Logger.info(TAG, "null url sys_msg");
            return;
        }
        Logger.info(TAG, "detail url sys_msg");
        WebLauncher.openUrl(mContext, message.detailUrl, message.title);
    }

    @Override
    protected void onRefreshStart() {
        // 刷新
        if (shouldResetCount) {
            // With nothing loaded yet (mCount 0) and no reset requested, the full loading view is
            // shown instead of the refresh header alone.
            mCount = 0;
        } else {
            if (mCount == 0) {
                showLoadingView();
            }
        }
    }

    @Override
    protected void onLoadError(int err_code, String error) {
        // mCount 0 means no rows are shown, so the error replaces the list. For example, an empty
        // first page calls onLoadError(-2, null), which picks the no-data text over the
        // network-busy text. Once rows exist, the list is kept, the load-more and refresh
        // indicators are ended, and a toast is shown.
        if (mCount == 0) {
            if (StringUtils.isEmpty(error)) {
                error = mContext.getString(R.string.s_network_busy);
                if (err_code == -2) {
                    error = mContext.getString(R.string.str_nodata);
                }
            }
            showError(error);
        } else {
            listView.completeLoadMore(true, true);
            completeRefresh();
            String str = error;
            if (StringUtils.isEmpty(error)) {
                str = getString(R.string.s_network_busy);
            }
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        }
        refreshing = false;
    }

    @Override
    protected void onLoadSuccess(JSONObject json) {
        if (json != null) {
            ((SystemMessageActivity) getActivity()).setBadgeCount(3, 0);
            ListResult result = MessageJsonParser.parseSystemMessages(json);
            // Only code 0 with data counts as success; any other code is passed to onLoadError
            // together with the server's message.
            if (result.code == 0 && result.data != null) {
                ArrayList<SystemMessage> messages = (ArrayList<SystemMessage>) result.data;
                if (messages == null || messages.size() == 0) {
                    // An empty page after rows exist means paging reached the end, so load-more is
                    // finished with false flags. An empty first page is instead treated as no
                    // data.
                    if (mCount > 0) {
                        // 滚动到底部
                        Toast.makeText(mContext, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
                        listView.completeLoadMore(false, false);
                    } else {
                        onLoadError(-2, null);
                    }
                } else {
                    // The first page's parsed list becomes the storage itself. For example, 20
                    // loaded plus a load-more of 20 gives mCount 40, while a refresh that returns
                    // 20 clears first and gives mCount 20.
                    if (this.messages == null) {
                        this.messages = messages;
                    } else {
                        if (refreshing) {// 如果是刷新，需要将原先的数据删除
                            this.messages.clear();
                        }
                        this.messages.addAll(messages);
                    }
                    if (this.messages != null) {
                        mCount = this.messages.size();
                    }
                    refreshList(mCount);
                    listView.completeLoadMore(true, false);
                }
                completeRefresh();
            } else {
                onLoadError(result.code, result.message);
            }
        } else {
            onLoadError(-1, null);
        }
        refreshing = false;
    }

    @Override
    protected void loadMore() {
        if (DeviceUtils.isNetworkAvailable()) {
            // Sends the id of the last loaded message instead of the null used for the first page
            // and for refresh.
            int last_index = messages.size() - 1;
            String message_id = messages.get(last_index).id;
            RequestManager.getInstance().getSystemMessages(requestTag, message_id);
        } else {
            listView.completeLoadMore(true, true);
            Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void refresh() {
        if (DeviceUtils.isNetworkAvailable()) {
            // The flag is set before the request, so the matching success clears the old rows
            // before adding the new ones.
            refreshing = true;
            RequestManager.getInstance().getSystemMessages(requestTag, null);
        } else {
            completeRefresh();
            Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void clearData() {
        // After this, the next successful page is adopted as the new storage. The adapter's own
        // copy is not touched.
        if (messages != null) {
            messages.clear();
            messages = null;
        }
    }

    private class SystemMessageAdapter extends BaseListAdapter {
        /**
         * A separate snapshot, so changes to messages reach the list only when onDataChanged
         * copies them.
         */
        private ArrayList<SystemMessage> items = new ArrayList<SystemMessage>();

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        public SystemMessageAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void onDataChanged(int count) {
            // When messages is null, the previous snapshot is kept.
            if (messages != null) {
                items = new ArrayList<SystemMessage>(messages);
            }
        }

        public SystemMessage getMessage(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.system_message_item, null);
            }

            SystemMessage message = getMessage(position);

            // 保存数据
            convertView.setTag(R.id.tag_position, message);

            if (position < items.size()) {
                FrescoThumbnailView ivThumb = (FrescoThumbnailView) ViewUtils.findView(convertView, R.id.iv_thumb);
                TextView topText = (TextView) ViewUtils.findView(convertView, R.id.tv_top);
                TextView bottomText = (TextView) ViewUtils.findView(convertView, R.id.tv_bottom);
                TextView timeText = (TextView) ViewUtils.findView(convertView, R.id.tv_time);
                TextView tvMsgDetail = (TextView) ViewUtils.findView(convertView, R.id.tvMsgDetail);

                // 显示
                ivThumb.loadImage(message.iconUrl, R.drawable.system_message_default_icon, ImageSize.DEFAULT_SIZE,
                        ImageSize.DEFAULT_SIZE);
                if (StringUtils.isEmpty(message.detailUrl)) {
                    tvMsgDetail.setVisibility(View.GONE);
                } else {
                    tvMsgDetail.setVisibility(View.VISIBLE);
                }
                // Empty fields are set to "" so that a recycled row does not show the previous
                // message's text.
                if (message.title != null && message.title.length() > 0) {
                    topText.setText(message.title);
                } else {
                    topText.setText("");
                }

                if (message.content != null && message.content.length() > 0) {
                    bottomText.setText(message.content);
                } else {
                    bottomText.setText("");
                }

                // A time of 0 is treated as unset and leaves the time blank.
                if (message.time != 0L) {
                    timeText.setText(TimeUtils.formatTime(message.time));
                } else {
                    timeText.setText("");
                }
            }
            return convertView;
        }

    }

}
