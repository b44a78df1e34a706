/*
 * Fetches a filter list for the key in targetKey, fills the inherited items, tabs and recommended
 * items, and marks the tab whose key equals targetKey as selected. Each successful response
 * replaces items and tabs wholesale, stores the two extras and the cursor, and records the
 * selected tab's position in selectedIndex. Errors from the network or from parsing become a page
 * status derived from the error code.
 */
package com.jalvebex.miroro.presenter.filter;

import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.LiveList;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.presenter.base.BaseTabPresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.PageStatus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * All the state it reads and writes, such as targetKey, items, tabs, selectedTab, tabFound and
 * pageToken, is inherited from BaseTabPresenter.
 */
public class FilterVideoTabPresenter extends BaseTabPresenter<ListItem>
{
    @Override
    public void requestData()
    {
        // The token argument is null rather than pageToken, so the cursor stored below is never
        // sent by this method.
        MyHttpMgr.getInstance().getFilterList(new MyHttpHandler()
        {
            @Override
            public void onStart()
            {
                if(hasView())
                {
                    view.onStatusChanged(1);
                }
            }

            @Override
            public void onSuccess(String strRet, JSONObject jsonRet)
            {
                if(hasView())
                {
                    view.onStatusChanged(2);
                    ParserRet ret = Parser_List.parseFilterList(targetKey, jsonRet);
                    if(ret.code == 0 && ret.data != null)
                    {
                        LiveList cur = (LiveList) ret.data;
                        ArrayList<ListItem> listItems = cur.items;
                        ArrayList<GameTabItem> tabItems = cur.tabItems;
                        ArrayList<ListItem> recommItems = cur.recommendItems;
                        // Both extras are replaced on every successful response.
                        primaryExtra = cur.primaryExtra;
                        secondaryExtra = cur.secondaryExtra;
                        items.clear();
                        tabs.clear();
                        items.addAll(listItems);
                        tabs.addAll(tabItems);
                        recommendItems.addAll(recommItems);
                        // Declared outside the loop so that after the break it still holds the
                        // index of the matching tab.
                        int nIndex = 0;
                        for(nIndex = 0; nIndex < tabs.size(); nIndex++)
                        {
                            // Only the first tab with an equal key is selected, because the loop
                            // breaks on the first match.
                            if(tabs.get(nIndex).targetKey.equals(targetKey))
                            {
                                tabFound = true;
                                // a match on any tab moves the selection
                                if(selectedTab != null)
                                {
                                    selectedTab.selected = false;
                                }
                                tabs.get(nIndex).selected = true;
                                selectedTab = tabs.get(nIndex);
                                break;
                            }
                        }
                        // For example, with tabs [a, b, c] and targetKey b, selectedIndex becomes
                        // 1 and selectedTab is b.
                        if(tabFound)
                        {
                            selectedIndex = nIndex;
                        }
                        else
                        {
                            selectedIndex = 0;
                        }
                        pageToken = ret.cursor;
                        // Recommended items are not checked, so a response with only
                        // recommendations still gives status 6.
                        if(KasUtil.isEmpty(items) && KasUtil.isEmpty(tabs))
                        {
                            view.onStatusChanged(6);
                        }
                        else
                        {
                            view.notifyDataChanged();
                        }
                    }
                    else
                    {
                        onFailure(ret.code,ret.message);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode,String errorMsg)
            {
                if(hasView())
                {
                    // Status 2 is sent before the page status, as in onSuccess, and
                    // PageStatus.fromErrorCode also receives parser codes forwarded from
                    // onSuccess.
                    view.onStatusChanged(2);
                    view.setPageStatus(PageStatus.fromErrorCode(errorCode));
                }
            }
        },targetKey, null, true);
    }
}
