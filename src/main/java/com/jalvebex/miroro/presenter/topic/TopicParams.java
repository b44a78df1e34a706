package com.jalvebex.miroro.presenter.topic;

import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.constants.TopicList;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Topics;
import com.jalvebex.miroro.presenter.base.BaseTabPresenter;
import com.jalvebex.miroro.view.base.PageStatus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * State of the topic tab page: the category tabs (topics), the topics of the first reply
 * (categories) that go to the page of the selected category, and the reply's breakpoint
 * (categoryId) that page continues from.
 */
public class TopicParams extends BaseTabPresenter<Topic> {
    public ArrayList<Topic> categories = new ArrayList<>();
    public ArrayList<Topic> topics = new ArrayList<>();
    public String categoryId;
    public String selectedTopicId;
    public boolean useSelection;

    public TopicParams(String selectedTopicId, String categoryId) {
        this.selectedTopicId = selectedTopicId;
        this.categoryId = categoryId;
    }

    @Override
    public void load() {
        MyHttpMgr.getInstance().getTopicList(selectedTopicId, true, categoryId, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.showState(PageStatus.LOADING);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject obj) {
                ParserRet ret = Parser_Topics.parseTopicsList(obj);
                if (ret.code != 0 || ret.data == null) {
                    onFailure(ret.code, ret.message);
                    return;
                }
                TopicList list = (TopicList) ret.data;
                categories.clear();
                categories.addAll(list.topics);
                topics.clear();
                useSelection = false;
                if (list.tabs != null) {
                    for (GameTabItem tab : list.tabs) {
                        Topic item = new Topic();
                        item.id = tab.id;
                        item.title = tab.name;
                        if (item.id.equals(selectedTopicId)) {
                            useSelection = true;
                            tabPosition = topics.size();
                        }
                        topics.add(item);
                    }
                }
                categoryId = ret.breakpoint;
                if (isViewAttached()) {
                    view.showState(topics.isEmpty() ? PageStatus.EMPTY : PageStatus.CONTENT);
                    view.showTabs();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isViewAttached()) {
                    view.showState(PageStatus.fromErrorCode(code));
                }
            }
        });
    }
}
