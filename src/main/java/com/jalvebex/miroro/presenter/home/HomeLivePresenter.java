/*
 * Fetches the live-stream list for the home tab and keeps the most recent list in lives for the
 * fragment. Each successful response replaces the whole list and stores the next cursor, which is
 * sent with the following loadLives call. Errors are shown as a page state only when no list has
 * loaded yet.
 */
package com.jalvebex.miroro.presenter.home;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.HomeParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.view.fragment.home.HomeLiveFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * 直播tab
 */
public class HomeLivePresenter extends BasePresenter<HomeLiveFragment> {
    /**
     * Null until the first success. After that it holds cacheEntry.key, and every later loadLives
     * call sends it.
     */
    private String cursor = null;
    /**
     * Null until a load succeeds; afterwards it is replaced, never appended to.
     */
    public ArrayList<Packet> lives;

    public void loadLives() {
        // The cache is used only when a user name is stored in preferences. With no stored name,
        // every load goes to the network.
        boolean useCache = !StringUtils.isEmpty(PrefsManager.getInstance().getUserName());
        ApiCallback callBack = new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showStatus(1);
                }
            }

            @Override
            public void onSuccess(String msg, JSONObject json) {
                if (isAttached()) {
                    view.showStatus(2);
                    if (json == null) {
                        onFailure(-1, null);
                    } else {
                        CacheEntry cacheEntry = HomeParser.parseHomeMainLive(json);
                        int code = cacheEntry.count;
                        String message = cacheEntry.tag;
                        if (code == 0 && cacheEntry.payload != null) {
                            cursor = cacheEntry.key;
                            // This is an unchecked cast; the parser's payload is taken to be a
                            // list of Packet.
                            lives = (ArrayList<Packet>) cacheEntry.payload;
                            view.updateList(lives);
                        } else {
                            onFailure(code, message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if (isAttached()) {
                    view.showStatus(2);
                    boolean status = StringUtils.isEmpty(lives);
                    // When lives already has data, the failure is silent apart from status 2, so
                    // the old list stays visible.
                    if (status) view.showState(ErrorMessages.getLoadState(errorCode));
                }
            }
        };
        ApiClient.getInstance().getHomeLive(callBack, cursor, useCache);
    }

}
