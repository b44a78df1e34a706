/*
 * Loads, page by page, the gang-up rooms for a FollowGangupFragment and keeps them in rooms.
 * loadData sends the current pageToken, appends each parsed page and saves the response cursor for
 * the next call. Passing true resets the token, so the next success replaces the list instead of
 * extending it.
 */
package com.jalvebex.miroro.presenter.follow;

import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Gangup;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.follow.FollowGangupFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowGangupPresenter extends BasePresenter<FollowGangupFragment>
{
    public List<GangupRoom> rooms = new ArrayList<GangupRoom>();
    private String pageToken = "";

    public void loadData(final boolean isRefresh)
    {
        if(isRefresh)
        {
            pageToken = "";
        }
        MyHttpMgr.getInstance().getFollowGangupList(pageToken, new MyHttpHandler()
        {
            @Override
            public void onStart()
            {
                if(isViewAttached())
                {
                    view.onStatusChanged(1);
                }
            }

            @Override
            public void onSuccess(String strRet, JSONObject jsonRet)
            {
                // Responses that arrive after the view is detached are ignored, leaving rooms and
                // pageToken unchanged.
                if(isViewAttached())
                {
                    view.onStatusChanged(2);
                    ParserRet ret = Parser_Gangup.parseGangupList(jsonRet);
                    if(ret.code == 0 && ret.data != null)
                    {
                        // The token tested here is the one the request was sent with, because it
                        // is only overwritten after this check.
                        if(KasUtil.isEmpty(pageToken))
                        {
                            rooms.clear();
                        }
                        List<GangupRoom> list = (List<GangupRoom>) ret.data;
                        // An empty page after earlier ones gives status 7 and an empty first page
                        // gives status 6; rooms is left unchanged either way.
                        if(KasUtil.isEmpty(list))
                        {
                            if(KasUtil.isEmpty(rooms))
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
                            rooms.addAll(list);
                            view.notifyDataChanged();
                        }
                        pageToken = ret.cursor;
                    }
                    else
                    {
                        onFailure(ret.code,ret.message);
                    }

                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg)
            {
                if(isViewAttached())
                {
                    view.onStatusChanged(2);
                    // A failed refresh leaves the old rooms in place, so this passes false when
                    // earlier pages are still shown.
                    view.showError(rooms.isEmpty(),errorCode, errorMsg);
                }
            }
        });
    }
}
