/*
 * Fetches one game zone from the URL given to the constructor and hands the parsed result to the
 * attached GameZoneActivity, copying its list items into the public items list. Every callback
 * first checks isViewAttached, so a reply that arrives with no view attached is neither parsed nor
 * stored.
 */
package com.jalvebex.miroro.presenter;

import com.jalvebex.miroro.constants.GameZoneItem;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_GameZoom;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.activity.GameZoneActivity;
import com.jalvebex.miroro.view.base.PageStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameZonePresenter extends BasePresenter<GameZoneActivity> {
    private String url;
    /**
     * Replaced as a whole on each successful load with the zone's listItems, so entries from two
     * loads are never mixed.
     */
    public List<ListItem> items=new ArrayList<>();
    /**
     * Null until a load succeeds; getGameZone returns it as it is.
     */
    private GameZoneItem gameZone;
    public GameZonePresenter(String url){
        this.url=url;
    }
    public GameZoneItem getGameZone(){
        return gameZone;
    }
    public void loadGameZone(){
        MyHttpMgr.getInstance().getGameZone(new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()){
                    view.showState(1);
                }
            }
            @Override
            public void onSuccess(String tag,JSONObject result) {
                if (isViewAttached()){
                    view.showState(2);
                    ParserRet ret= Parser_GameZoom.parseGameZone(result);
                    // A nonzero code or missing data goes to onFailure, so the view gets a page
                    // status built from ret.code instead of an update.
                    if (ret.code==0&&ret.data!=null) {
                        gameZone = (GameZoneItem)ret.data;
                        items.clear();
                        items.addAll(gameZone.listItems);
                        view.updateGameInfo(gameZone);
                    } else {
                        onFailure(ret.code,ret.message);
                    }
                }
            }
            @Override
            public void onFailure(int errorid,String msg) {
                if (isViewAttached()){
                    view.showState(2);
                    // PageStatus.fromErrorCode turns the request's error id into what the page
                    // shows.
                    view.showPageStatus(PageStatus.fromErrorCode(errorid));
                }
            }
        }, url);
    }
}
