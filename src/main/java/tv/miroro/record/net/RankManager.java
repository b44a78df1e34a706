/*
 * Polls the live point data for the current room every ten minutes, parses the reply into BangInfo
 * and GiftInfo lists and passes them to one RankListener. requestRank() separately fetches the
 * point ranking, stores its bangTime and reports the outcome to a StatusListener. startRefresh()
 * restarts the chain through refreshHandler, whose message 1 sends getLivePoint and re-posts
 * itself. destroy() removes that message and drops the singleton, so the next getInstance() builds
 * a new one with a freshly read room id.
 */
package tv.miroro.record.net;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.datastruct.BangInfo;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.utils.ShaPreUtil;

public class RankManager {

    /**
     * Created lazily without synchronization; destroy() sets it back to null.
     */
    private static RankManager instance = null;

    private ArrayList<BangInfo> bangList = new ArrayList<>();
    private ArrayList<GiftInfo> giftList = new ArrayList<>();


    /**
     * Read from the stored room id at construction, so a room change takes effect only through
     * destroy() and a new getInstance().
     */
    long userId = 0;

    private RankListener rankListener = null;
    private StatusListener statusListener = null;
    private long bangTime = 0;

    public RankManager() {
        userId = ShaPreUtil.getInstance().getRoomId();
    }

    public static RankManager getInstance() {
        if (instance == null) {
            instance = new RankManager();
        }
        return instance;
    }

    public void startRefresh() {
        // Removing first ensures that only one refresh chain runs, however often this is called.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessage(1);
    }

    public void requestRank() {
        RecordApi.getInstance().getPointRanking(userId, bangCallback);
    }

    public void destroy() {
        refreshHandler.removeMessages(1);
        instance = null;
    }

    public long getBangTime() {
        return bangTime;
    }

    public interface RankListener {
        void onRankUpdated(List<BangInfo> bangList, List<GiftInfo> giftList, int level);
    }

    public interface StatusListener {
        void onStatus(boolean success, String errMsg);
    }

    public void setRankListener(RankListener rankListener) {
        this.rankListener = rankListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RecordApi.getInstance().getLivePoint(userId, rankCallback);
                    // Re-posts right after sending, so the 600000 ms (ten-minute) period counts
                    // from send time and continues whether the requests succeed or fail.
                    sendEmptyMessageDelayed(1, 600000);
                default:
                    break;
            }
        }
    };

    private ResultCallback<JSONObject> bangCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            // bangTime keeps its previous value when "data" is missing, and becomes 0 when the
            // bangTime field is missing.
            JSONObject dataObject = json.optJSONObject("data");
            if (dataObject != null) {
                bangTime = dataObject.optLong("bangTime");
            }
            if (statusListener != null) {
                statusListener.onStatus(true, "");
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            if (statusListener != null) {
                statusListener.onStatus(false, msg);
            }
        }
    };

    private ResultCallback<JSONObject> rankCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            // Stays -1 when no data object comes back; listeners also get -1 on failure.
            int level = -1;
            JSONObject dataObject = json.optJSONObject("data");
            if (dataObject != null) {
                level = dataObject.optInt("point");
                JSONArray bangArray = dataObject.optJSONArray("bangList");
                // Both lists are cleared and refilled in place, so listeners hold the same list
                // objects that the next reply overwrites.
                bangList.clear();
                if (bangArray != null && bangArray.length() > 0) {
                    for (int i = 0; i < bangArray.length(); i++) {
                        JSONObject arrayObject = bangArray.optJSONObject(i);
                        BangInfo bangInfo = new BangInfo();
                        bangInfo.name = arrayObject.optString("name");
                        bangInfo.point = arrayObject.optInt("point");
                        bangInfo.readyIcon = arrayObject.optString("readyIcon");
                        bangInfo.icon = arrayObject.optString("bangIcon");

                        bangList.add(bangInfo);
                    }
                }
                JSONArray giftArray = dataObject.optJSONArray("giftList");
                giftList.clear();
                if (giftArray != null && giftArray.length() > 0) {
                    for (int i = 0; i < giftArray.length(); i++) {
                        JSONObject arrayObject = giftArray.optJSONObject(i);
                        GiftInfo giftInfo = new GiftInfo();
                        giftInfo.id = arrayObject.optInt("id");
                        giftInfo.name = arrayObject.optString("name");
                        giftInfo.desc = arrayObject.optString("desc");
                        giftInfo.iconUrl = arrayObject.optString("icon");
                        giftInfo.point = arrayObject.optInt("point");

                        giftList.add(giftInfo);
                    }
                }
            }
            if (rankListener != null) {
                rankListener.onRankUpdated(bangList, giftList, level);
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // On failure, the lists from the last successful reply are reported again with level
            // -1.
            if (rankListener != null) {
                rankListener.onRankUpdated(bangList, giftList, -1);
            }
        }
    };
}
