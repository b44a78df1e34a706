/*
 * Pages tips for one source id into the public tips list, using nextCursor as the continuation
 * token between calls. loadTips(true) restarts from the first page; loadTips(false) continues from
 * the cursor of the last reply.
 */
package com.jalvebex.miroro.presenter.dynamics;

import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.TipItem;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Dynamics;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsTipListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicsTipListPresenter extends BasePresenter<DynamicsTipListFragment> {
    public String sourceId;
    public List<TipItem> tips = new ArrayList<>();
    /**
     * Null until a refresh or a reply assigns it; an empty value when the reply arrives makes
     * onSuccess replace tips instead of appending.
     */
    public String nextCursor;

    public DynamicsTipListPresenter(String sourceId) {
        this.sourceId = sourceId;
    }

    public void loadTips(final boolean isRefreshingInit) {
        if (isRefreshingInit) {
            nextCursor = "";
        }
        MyHttpMgr.getInstance().requestDynamicsTips(sourceId, nextCursor, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if (isViewAttached()) {
                    view.showState(2);

                    ParserRet ret = Parser_Dynamics.parseTips(object);
                    int code = ret.code;
                    String msg = ret.message;
                    if (code == 0 && ret.data != null) {
                        // Checked before nextCursor is overwritten below, so it reflects the
                        // cursor this request was sent with.
                        if (KasUtil.isEmpty(nextCursor)) {
                            tips.clear();
                        }
                        List<TipItem> tmp = (List<TipItem>) ret.data;
                        if (KasUtil.isEmpty(tmp)) {
                            // An empty page shows state 6 when no tips are held at all, and state
                            // 7 when earlier tips remain.
                            if (KasUtil.isEmpty(tips)){
                                view.showState(6);
                            }else{
                                view.showState(7);
                            }
                        }else{
                            tips.addAll(tmp);
                            view.notifyAdapter();
                        }
                        nextCursor = ret.cursor;
                    } else {
                        onFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(int errorid, String msg) {
                if (isViewAttached()) {
                    // Passes whether no tips are held, so the view can tell a failed first load
                    // from a failed later page.
                    view.showError(tips.isEmpty(), errorid, msg);
                }
            }
        });
    }
}
