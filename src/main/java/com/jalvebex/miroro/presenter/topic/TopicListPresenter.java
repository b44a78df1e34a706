/*
 * Holds a paged topic list for one topic key. The list starts either from topics passed to the
 * constructor, which are shown without a request, or from a network load. Each loadTopics reply
 * replaces the list when the cursor is empty and appends to it otherwise, then stores the reply's
 * cursor for the next page.
 */
package com.jalvebex.miroro.presenter.topic;

import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.constants.TopicList;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Topics;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.topic.TopicListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicListPresenter extends BasePresenter<TopicListFragment> {
    public List<Topic> topics = new ArrayList<>();
    private String topicKey = "";
    private String cursor = "";

    public TopicListPresenter(String topicKey, String cursor, ArrayList<Topic> topics) {
        this.topicKey = topicKey;
        this.cursor = cursor;
        // Field initializers run before the constructor body wherever they are declared, so the
        // later "= null" does not undo this assignment.
        this.initialTopics = topics;
        // Only a non-empty list is copied. An empty list still counts as given, so loadInitial
        // shows code 6 without making a request.
        if (initialTopics != null && initialTopics.size() > 0 && this.topics != null) {
            this.topics.clear();
            this.topics.addAll(initialTopics);
        }
    }

    private ArrayList<Topic> initialTopics = null;

    public void loadInitial() {
        // A null initial list means none was passed, so the first page is fetched.
        if (initialTopics == null) {
            loadTopics(true);
        } else {
            if (topics != null && topics.size() > 0) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    view.refreshList();
                }
            } else {
                if (isViewAttached()) {
                    view.showStatus(6);
                }
            }
        }
    }

    public void loadTopics(boolean isRefresh) {
        if (isRefresh) {
            cursor = "";
        }
        MyHttpMgr.getInstance().getTopicList(topicKey, false, cursor, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.showStatus(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject obj) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    ParserRet ret = Parser_Topics.parseTopicsList(obj);
                    int err = ret.code;
                    String msg = ret.message;
                    if (err == 0 && ret.data != null) {
                        // The cursor is read when the reply arrives: empty means a first page,
                        // which replaces the list.
                        if (KasUtil.isEmpty(cursor)) {
                            topics.clear();
                        }
                        TopicList topicList = (TopicList) ret.data;
                        // Stored before the empty check, so an empty page still advances the
                        // cursor.
                        cursor = ret.cursor;
                        if (KasUtil.isEmpty(topicList.topics)) {
                            // Code 6 when the whole list is empty; code 7 when an empty page
                            // follows existing topics.
                            if (KasUtil.isEmpty(topics)) {
                                view.showStatus(6);
                            } else {
                                view.showStatus(7);
                            }
                        } else {
                            topics.addAll(topicList.topics);
                            view.refreshList();
                        }
                    } else {
                        this.onFailure(err, msg);
                    }
                }
            }

            @Override
            public void onFailure(int code, String err) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    // True only when no topics are held.
                    view.showError(topics.isEmpty(), code, err);
                }
            }
        });
    }
}
