/*
 * Loads the first page of nearby items for the main nearby fragment and hands the whole list, with
 * the next-page cursor, to the view. loadNearby resets the cursor before every request, so it
 * never asks for later pages. Callbacks do nothing once the view is detached, and a parse result
 * with a nonzero code or no data goes through the same onFailure path as a network failure.
 */
package com.jalvebex.miroro.presenter.nearby;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parse_NeayBy;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.nearby.NearbyMainFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class NearByMainPresenter extends BasePresenter<NearbyMainFragment> {
    public int page;
    public String breakpoint = "";
    public String cityCode = "";
    public String cityName = "";

    public void loadNearby(boolean isWaiting) {
        // Cleared before the request is built, so getNearby always receives "" here.
        breakpoint = "";
        MyHttpHandler handler = new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String url, JSONObject jsonObj) {
                if (isViewAttached()) {
                    view.showState(2);
                    ParserRet ret = Parse_NeayBy.parseNearby(jsonObj);
                    if ((0 == ret.code) && (null != ret.data)) {
                        ArrayList<ListItem> pListItems = (ArrayList<ListItem>) ret.data;
                        // Kept in the presenter and also handed to the view, so both hold the same
                        // cursor for the next page.
                        breakpoint = ret.breakpoint;
                        view.setData("", pListItems, breakpoint);
                    } else {
                        //有错误
                        onFailure(ret.code, ret.message);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isViewAttached()) {
                    view.showState(2);
                    // true is passed whether or not the view already shows data.
                    view.showError(true, errCode, errMsg);
                }
            }
        };
        MyHttpMgr.getInstance().getNearby(handler, breakpoint, isWaiting);
    }
}
