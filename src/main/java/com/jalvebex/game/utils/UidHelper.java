/*
 * Resolves numeric uids to open ids for the current game in one request and hands the caller a map
 * from uid to open id.
 */
package com.jalvebex.game.utils;

import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UidHelper {

    public static void convertUidsToOpenIds(int[] uids, final UidtoOpenidCallback callback) {
        // A null or empty array returns without calling the callback; a response that fails JSON
        // parsing also ends without calling it.
        if (uids == null || uids.length == 0) {
            return;
        }
        final HashMap<Integer, String> openIdMap = new HashMap<Integer, String>();
        StringBuilder sb = new StringBuilder();
        // Builds a comma-separated list, e.g. {5, 7, 9} becomes "5,7,9"; the single-element branch
        // produces the same form the loop would.
        if (uids.length == 1) {
            sb.append(uids[0]);
        } else {
            for (int i = 0; i < uids.length - 1; i++) {
                sb.append(uids[i]);
                sb.append(",");
            }
            sb.append(uids[uids.length - 1]);
        }

        // The game id is read from StatusMgr when the request is made, so a game must already be
        // stored there.
        HttpMgr.getInstance().getOpenList(new HttpMgr.HttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Each key of data is a uid in text form and its value the open id; uids the
                    // server leaves out are simply absent from the map.
                    Iterator iterator = data.keys();
                    while (iterator.hasNext()) {
                        String k = iterator.next().toString();
                        String v = data.getString(k);
                        openIdMap.put(Integer.valueOf(k), v);
                    }
                    callback.onOpenIdsReceived(openIdMap);
                } catch (JSONException e) {
                    CheckUtils.logException(e);
                }
            }
        }, StatusMgr.getInstance().getGame().csghGameId, sb.toString());
    }

    public interface UidtoOpenidCallback {
        void onOpenIdsReceived(HashMap<Integer, String> mapResult);
    }

}
