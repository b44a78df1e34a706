/*
 * Fetches one tab's topic page through getTopicList in tab mode and replaces items and tabItems
 * from the reply. It then looks up tabId among the tabs to mark that tab selected and set
 * tabPosition. cursor, items, tabPosition and view come from BaseTabPresenter; load sends the
 * current cursor and replaces it with the reply's breakpoint.
 */
package com.jalvebex.miroro.presenter.topic;

import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.constants.TopicList;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Topics;
import com.jalvebex.miroro.presenter.base.BaseTabPresenter;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads topics for one tab and marks which tab in tabItems matches tabId; items are the topics
 * of the first reply, which the selected tab's page shows first.
 */
public class TopicTabPresenter extends BaseTabPresenter<Topic> {
    public String tabId;
    public ArrayList<GameTabItem> tabItems = new ArrayList<>();
    public String extraData;
    /**
     * Set true once tabId matches a tab; load never resets it to false.
     */
    public boolean tabFound;
    /**
     * The tab object marked by the last match, kept so the next match can clear its flag.
     */
    private GameTabItem selectedTab;

    public TopicTabPresenter(String tabId, String cursor) {
        this.tabId = tabId;
        this.cursor = cursor;
    }

    @Override
    public void load() {
        MyHttpMgr.getInstance().getTopicList(tabId, true, cursor, new MyHttpHandler() {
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
                    if (err == 0) {
                        // With a zero code but no data, the previous items, tabs and extraData
                        // stay, and the tab search runs over the old tabs.
                        if (ret.data != null) {
                            // items and tabItems are both replaced on each successful parse.
                            items.clear();
                            items.addAll(((TopicList) ret.data).topics);
                            List<GameTabItem> tempGameTabList = ((TopicList) ret.data).tabs;
                            tabItems.clear();
                            tabItems.addAll(tempGameTabList);
                            extraData = ((TopicList) ret.data).subTitle;
                        }
                        // ends at tabItems.size() when no tab matches
                        int i = 0;
                        // a match on any tab moves the selection
                        for (; i < tabItems.size(); i++) {
                            // Tabs are compared by id with equals, and the first match wins.
                            if (tabItems.get(i).id.equals(tabId)) {
                                tabFound = true;
                                // Clears the flag on the previously chosen tab object, which may
                                // come from an earlier tabItems list.
                                if (selectedTab != null) {
                                    selectedTab.selected = false;
                                }
                                tabItems.get(i).selected = true;
                                selectedTab = tabItems.get(i);
                                break;
                            }
                        }
                        // For example, with three tabs and a match at index 1, tabPosition is 1;
                        // with no match it is 3.
                        tabPosition = i;
                        // The next page position comes from breakpoint, not cursor.
                        cursor = ret.breakpoint;
                        // Code 6 only when there are neither topics nor tabs; either one alone is
                        // enough to show the tabs.
                        if (KasUtil.isEmpty(items) && KasUtil.isEmpty(tabItems)) {
                            view.showStatus(6);
                        } else {
                            view.showTabs();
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
                    view.showError(items.isEmpty(), code, err);
                }
            }
        });
    }

}
