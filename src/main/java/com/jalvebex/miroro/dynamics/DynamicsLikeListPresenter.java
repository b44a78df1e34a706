/*
 * Pages through the users who liked one post and collects them in likes. A refresh empties cursor,
 * and a response with an empty cursor clears likes before appending its page. An empty page shows
 * state 6 when nothing is listed and state 7 otherwise. Errors go to onLoadResult along with
 * whether the list is empty.
 */
package com.jalvebex.miroro.dynamics;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Fans;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsLikeListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class DynamicsLikeListPresenter extends BasePresenter<DynamicsLikeListFragment> {

    public List<Fans> likes = new ArrayList<>();
    private String dynamicId;
    /**
     * Null until a refresh or a response sets it.
     */
    private String cursor;

    /**
     * The given id is the post whose likes are listed.
     */
    public DynamicsLikeListPresenter(String channelName) {
        this.dynamicId = channelName;
    }

    public void loadLikes(boolean refresh) {
        if(refresh) {
            cursor = "";
        }
        ApiClient.getInstance().getDynamicsLikeList(dynamicId,cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if(isAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if(isAttached()) {
                    view.showState(2);
                    CacheEntry entry = DynamicsParser.parseLikeList(object);
                    int errNo = entry.count;
                    String err = entry.tag;
                    if(errNo == 0 && entry.payload != null) {
                        // Clearing and notifying before appending drops the rows from an earlier
                        // load.
                        if(StringUtils.isEmpty(cursor)) {
                            likes.clear();
                            view.notifyDataChanged();
                        }
                        List<Fans> list = (List<Fans>) entry.payload;
                        if(StringUtils.isEmpty(list)) {
                            if(StringUtils.isEmpty(likes)) {
                                view.showState(6);
                            } else {
                                view.showState(7);
                            }
                        }else{
                            likes.addAll(list);
                            view.notifyDataChanged();
                        }
                        // The parser's key becomes the cursor for the next page, even when the
                        // page is empty.
                        cursor = entry.key;
                    } else {
                        onFailure(errNo, err);
                    }
                }
            }

            @Override
            public void onFailure(int errNo, String tag) {
                if(isAttached()) {
                    view.showState(2);
                    // The first argument is true when no likes are held, so an earlier page stays
                    // shown after a failed later one.
                    view.onLoadResult(likes.isEmpty(), errNo, tag);
                }
            }
        });
    }

}
