/*
 * Shows a list of topic banners, either seeded from a list passed to the constructor or fetched
 * page by page with a cursor, and sets the fragment's view states. init uses the seed when one was
 * given and otherwise loads from the first page. loadList appends each page to topics and keeps
 * the returned cursor for the next request.
 */
package com.jalvebex.miroro.topic;

import com.jalvebex.miroro.data.Banner;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Section;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ApiParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.topic.TopicListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * 专题推荐
 */

public class TopicListPresenter extends BasePresenter<TopicListFragment> {
    public List<Banner> topics = new ArrayList<>();
    private String listId = "";
    private String cursor = "";
    private ArrayList<Banner> initialTopics=null;

    /**
     * A non-empty seed is copied into topics; an empty non-null seed leaves topics empty, and init
     * then shows state 6.
     */
    public TopicListPresenter(String name, String pageCursor, ArrayList<Banner> arrTopics) {
        listId = name;
        cursor = pageCursor;
        initialTopics=arrTopics;
        if (initialTopics != null && initialTopics.size() > 0) {
            if (topics != null) {
                topics.clear();
                topics.addAll(initialTopics);
            }
        }
    }

    public void init(){
        // The choice depends on initialTopics being null, not on its size.
        if (initialTopics == null) {
            loadList(true);
        } else {
            if (topics != null&&topics.size()>0) {
                if (isAttached()) {
                    view.setViewState(2);
                    view.notifyDataChanged();
                }
            } else {
                if (isAttached()) {
                    view.setViewState(6);
                }
            }
        }
    }
    public void loadList(boolean reload) {
        // reload resets the cursor so the next success clears topics before adding.
        if (reload) {
            cursor = "";
        }
        ApiClient.getInstance().getTopicList(listId, false, cursor, new ApiCallback() {

            @Override
            public void onStart() {
                if (isAttached()) {
                    view.setViewState(1);
                }
            }

            @Override
            public void onSuccess(String json, JSONObject jo) {
                if (isAttached()) {
                    view.setViewState(2);
                    CacheEntry result = ApiParser.parseList(jo);
                    int errorCode = result.count;
                    String message = result.tag;
                    if (errorCode == 0 && result.payload != null) {
                        if (StringUtils.isEmpty(cursor)) {
                            topics.clear();
                        }
                        Section section = (Section) result.payload;
                        // The cursor is updated before the banners are checked, so an empty page
                        // still advances it.
                        cursor = result.key;
                        if(StringUtils.isEmpty(section.banners)){
                        // An empty page shows state 6 when there are no topics at all, and state 7
                        // when earlier pages exist.
                        if (StringUtils.isEmpty(topics)) {
                            view.setViewState(6);
                        } else {
                            view.setViewState(7);
                        }
                        }else{
                            topics.addAll(section.banners);
                            view.notifyDataChanged();
                        }
                    } else {
                        onError(errorCode, message);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (isAttached()) {
                    view.setViewState(2);
                    // The error is shown as full-page only when no topics are loaded.
                    view.showError(topics.isEmpty(), code, msg);
                }
            }
        });
    }
}
