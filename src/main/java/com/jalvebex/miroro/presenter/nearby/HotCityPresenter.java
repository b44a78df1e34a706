/*
 * Keeps a paged list of city items for a nearby fragment and fills it from two endpoints,
 * getNearby and getNearbyCities. Both load methods share the cities list and the breakpoint
 * cursor. A refresh clears the cursor, a success with an empty cursor replaces the list, and every
 * success stores the server's next cursor. New items are appended and the view is told the index
 * where they begin. A page with no items shows state 6 when nothing is loaded and state 7
 * otherwise, and every callback does nothing once the view is detached.
 */
package com.jalvebex.miroro.presenter.nearby;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parse_NeayBy;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.nearby.NearByFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.Utils;

public class HotCityPresenter extends BasePresenter<NearByFragment> {
    /**
     * Items gathered across pages; the view reads them, and notifyDataChanged gets the index where
     * the newest page starts.
     */
    public ArrayList<ListItem> cities = new ArrayList<>();
    /**
     * Paging cursor sent with the next request; "" asks for the first page, and a successful
     * response replaces it with the server's value.
     */
    public String breakpoint = "";
    public String cityCode = "";
    public String cityName = "";

    /**
     * addAll copies the given items into this presenter's own list, so it carries on from earlier
     * results and cursor; a null or empty list leaves it empty.
     */
    public HotCityPresenter(ArrayList<ListItem> pCities, String pBreakpoint, String pCityCode, String pCityName) {
        if (!Utils.isEmpty(pCities)) {
            cities.addAll(pCities);
        }
        breakpoint = pBreakpoint;
        cityCode = pCityCode;
        cityName = pCityName;
    }

    /**
     * isRefresh restarts from the first page; isWaiting is only passed through to getNearby.
     */
    public void loadHotCities(boolean isRefresh, boolean isWaiting) {
        if (isRefresh) {
            breakpoint = "";
        }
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
                        // The cursor is updated only further down, so it is still "" when the
                        // first page answers, and that page replaces the list instead of appending
                        // to it.
                        if (Utils.isEmpty(breakpoint)) {
                            cities.clear();
                        }
                        // Example: 20 items shown and 10 arrive, so pPreCount is 20 and the view
                        // updates from index 20.
                        int pPreCount = cities.size();
                        List<ListItem> hotCities = (List<ListItem>) ret.data;
                        if (Utils.isEmpty(hotCities)) {
                            //没有数据了
                            if (Utils.isEmpty(cities)) {
                                view.showState(6);
                            } else {
                                view.showState(7);
                            }
                        } else {
                            cities.addAll(hotCities);
                            view.notifyDataChanged(pPreCount);
                        }
                        // Stored after an empty page as well, so the next call asks with whatever
                        // cursor the server sent.
                        breakpoint = ret.breakpoint;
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
                    // The first argument is true only when no items are loaded, so the view can
                    // tell a failed first load from a failed later page.
                    view.showError(cities.isEmpty(), errCode, errMsg);
                }
            }
        };
        MyHttpMgr.getInstance().getNearby(handler, breakpoint, isWaiting);
    }

    /**
     * Same flow as loadHotCities, but it calls getNearbyCities, notifies the view even after an
     * empty page, and reports every failure as if nothing were loaded.
     */
    public void loadCities(boolean isRefresh, boolean isWaiting) {
        if (isRefresh) {
            breakpoint = "";
        }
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
                        if (Utils.isEmpty(breakpoint)) {
                            cities.clear();
                        }
                        int pPreCount = cities.size();
                        List<ListItem> moreCities = (List<ListItem>) ret.data;
                        if (Utils.isEmpty(moreCities)) {
                            //没有数据了
                            if (Utils.isEmpty(cities)) {
                                view.showState(6);
                            } else {
                                view.showState(7);
                            }
                        } else {
                            cities.addAll(moreCities);
                        }
                        breakpoint = ret.breakpoint;
                        // Runs after an empty page too, with pPreCount equal to the list size,
                        // once the state 6 or 7 change is done.
                        view.notifyDataChanged(pPreCount);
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
                    // Passes true even when items are already on screen.
                    view.showError(true, errCode, errMsg);
                }
            }
        };
        MyHttpMgr.getInstance().getNearbyCities(handler, breakpoint, isWaiting);
    }
}
