/*
 * Loads a filtered list of items and recommended items page by page, and reports progress to a
 * FilterResultFragment through status codes and data-change notices. The constructor can seed the
 * lists with items fetched elsewhere. When it does, refresh shows them without a network call, and
 * only a presenter built with a null item list asks the server on refresh. requestList drives
 * paging: it sends pageToken with each request and replaces it with the response cursor. An empty
 * token tells the success handler to clear both lists before appending.
 */
package com.jalvebex.miroro.presenter.filter;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.LiveList;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.FilterResultFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FilterResultPresenter extends BasePresenter<FilterResultFragment>
{
    private String filterType="";
    private String pageToken="";
    public List<ListItem> items = new ArrayList<>();
    /**
     * Kept as the caller's reference; null, as opposed to empty, is what makes refresh fetch from
     * the server.
     */
    private ArrayList<ListItem> initialItems = null;
    public ArrayList<ListItem> recommendItems = new ArrayList<>();

    public FilterResultPresenter(String strFilterType, String pageToken, ArrayList<ListItem> items,
                                 ArrayList<ListItem> recommendItems)
    {
        filterType = strFilterType;
        this.pageToken=pageToken;
        initialItems = items;
        // An empty or null seed leaves items empty, so a presenter built with an empty list
        // reaches status 6 on refresh instead of requesting.
        if(initialItems != null && initialItems.size() > 0)
        {
            if(this.items != null)
            {
                this.items.clear();
                this.items.addAll(items);
            }
        }
        if(recommendItems != null && this.recommendItems != null)
        {
            this.recommendItems.clear();
            this.recommendItems.addAll(recommendItems);
        }
    }
    public void refresh()
    {
        if(initialItems == null)
        {
            requestList(true);
        }
        else if(items != null && items.size() > 0)
        {
            if(hasView())
            {
                view.onStatusChanged(2);
                view.notifyDataChanged();
            }
        }
        else if(hasView())
        {
            view.onStatusChanged(6);
        }
    }
    public void requestList(final boolean isInit)
    {
        if(isInit)
        {
            // Clearing the token here sends an empty token with the request and also makes
            // onSuccess clear both lists, since it tests this same field.
            pageToken = "";
        }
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
                // With no view the response is dropped entirely, so pageToken is not advanced and
                // the next call sends the same token again.
                if(hasView())
                {
                    view.onStatusChanged(2);
                    ParserRet ret = Parser_List.parseFilterList(filterType, jsonRet);
                    if(ret.code == 0 && ret.data != null)
                    {
                        LiveList lst = (LiveList) ret.data;
                        ArrayList<ListItem> listItems = lst.items;
                        ArrayList<ListItem> recommItems = lst.recommendItems;
                        if(KasUtil.isEmpty(pageToken))
                        {
                            items.clear();
                            recommendItems.clear();
                        }
                        // Only items decides between status 6 and 7, so recommended items kept
                        // from earlier pages never count as existing content.
                        if(KasUtil.isEmpty(listItems) && KasUtil.isEmpty(recommItems))
                        {
                            if(KasUtil.isEmpty(items))
                            {
                                view.onStatusChanged(6);
                            }
                            else
                            {
                                view.onStatusChanged(7);
                            }
                        }
                        else
                        {
                            items.addAll(listItems);
                            recommendItems.addAll(recommItems);
                            view.notifyDataChanged();
                        }
                        // Stored even when this page was empty, so the next requestList(false)
                        // continues from the server's cursor.
                        pageToken = ret.cursor;
                    }
                    else
                    {
                        // Parse failures take the same onFailure path as network errors, carrying
                        // the parser's code and message.
                        onFailure(ret.code,ret.message);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg)
            {
                if(hasView())
                {
                    // The first argument tells the view whether any items are held, for example
                    // true after a failed first page.
                    view.onRequestFailed(KasUtil.isEmpty(items), errorCode, errorMsg);
                }
            }
        }, filterType, pageToken, true);
    }
}
