/*
 * Presenter that pages Ranking entries for one tipKey into a DynamicsTipListFragment. loadTips
 * uses the same cursor scheme as the dynamics list: a refresh empties cursor, a response under an
 * empty cursor clears tips, the parsed page is appended, and the returned key becomes the next
 * cursor.
 */
package com.jalvebex.miroro.dynamics;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Ranking;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsTipListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * 动态打赏逻辑处理类
 */
public class DynamicsTipListPresenter extends BasePresenter<DynamicsTipListFragment> {
    public List<Ranking> tips = new ArrayList<>();
    /**
     * Starts as null; only loadTips(true) sets it to an empty string before a request.
     */
    public String cursor;//打赏列表游标
    public String tipKey;

    public DynamicsTipListPresenter(String tipKey) {
        this.tipKey = tipKey;
    }

    /**
     * 加载打赏列表
     *
     * @param isRefresh 是否刷新
     */
    public void loadTips(boolean isRefresh) {
        if (isRefresh) {
            cursor = "";
        }
        // Unlike the dynamics list loaders, this call passes no canceled flag.
        ApiClient.getInstance().getTimelineTipList(tipKey, cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.onStateChanged(1);
                }
            }

            @Override
            public void onSuccess(String rawData, JSONObject result) {
                if (!isAttached()) {
                    return;
                }
                view.onStateChanged(2);
                CacheEntry cacheEntry = DynamicsParser.parseVideoTipList(result);
                int returnCode = cacheEntry.count;
                String message = cacheEntry.tag;
                // A non-zero code or missing payload is reported through this callback's
                // onFailure.
                if (returnCode != 0 || cacheEntry.payload == null) {
                    onFailure(returnCode, message);
                    return;
                }
                // An empty cursor means a first-page response, so old tips are dropped before the
                // new page is appended.
                if (StringUtils.isEmpty(cursor)) {
                    tips.clear();
                }
                List<Ranking> list = (List<Ranking>) cacheEntry.payload;
                if (StringUtils.isEmpty(list)) {
                    // Empty page: state 6 when no tips are held, state 7 when earlier pages are
                    // shown.
                    if (StringUtils.isEmpty(tips)) {
                        view.onStateChanged(6);
                    } else {
                        view.onStateChanged(7);
                    }
                } else {
                    tips.addAll(list);
                    view.notifyDataChanged();
                }
                // Stored even for an empty page; on failure the cursor stays, so the same page is
                // requested again.
                cursor = cacheEntry.key;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isAttached()) {
                    view.onStateChanged(2);
                    // The first argument tells the view whether any tips are listed.
                    view.onRequestFinished(tips.isEmpty(), errCode, errMsg);
                }
            }
        });
    }
}
