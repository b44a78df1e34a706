/*
 * Handles a VIEW intent whose URI has this scheme and the gameH5 host. It reads the share code
 * from the query, asks HttpMgr for a redirect URL, turns it into a game URL with GameHotelMgr, and
 * starts GameNextActivity with that URL. Each failed check on the intent or URI logs and finishes
 * before any network call is made.
 */
package com.jalvebex.game.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalvebex.game.ILog;
import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

/**
 * 通过scheme打开H5游戏的activity，跳转到 GameNextActivity
 */
public class GameSchemeActivity extends BaseActivity {

    private static final String TAG = "SchemeActivity";
    public static final String SCHEME_NAME = "chushougame";
    public static final String HOST_GAME_H5 = "gameH5";
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        // The action must match ACTION_VIEW exactly, because compareTo returns 0 only for equal
        // strings. The log text is the same for all three failures.
        if (null == intent || null == intent.getAction() || intent.getAction().compareTo(Intent.ACTION_VIEW) != 0) {
            Logger.e(TAG, "intent is null!");
            finish();
            return;
        }

        Uri uri = intent.getData();
        if (null == uri) {
            Logger.e(TAG, "uri is null!");
            finish();
            return;
        }

        Logger.i(TAG, "intent.getData=" + uri.toString());
        String scheme = uri.getScheme();
        // String.equals is case-sensitive, so a scheme such as ChushouGame is rejected.
        if (scheme == null || !scheme.equals(SCHEME_NAME)) {
            Logger.e(TAG, "not support scheme :" + scheme);
            finish();
            return;
        }
        String type = uri.getHost();
        if (StringUtils.isEmpty(type)) {
            Logger.e(TAG, "type is empty");
            finish();
            return;
        }
        if (type.equals(HOST_GAME_H5)) {
            Log.e("dbg", "uri = " + uri);
            // getQueryParameter returns null when the parameter is absent, and that null is passed
            // on to getRedirectUrl unchanged.
            String csghShareCode = uri.getQueryParameter("csghShareCode");
            HttpMgr.getInstance().getRedirectUrl(new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    Log.e("dbg", "response = " + response);
                    try {
                        // The response is expected to look like {"data": ...} with a redirectUrl
                        // inside data. Because getString coerces the data value to a string and it
                        // is parsed again, data may be a nested object or a string holding JSON.
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String redirectUrl = jsonObject1.getString("redirectUrl");
                        String url = GameHotelMgr.getInstance().buildUrl(redirectUrl);
                        // This local intent shadows the one read in onCreate. It carries only the
                        // built URL to the next screen.
                        Intent intent = new Intent(GameSchemeActivity.this, GameNextActivity.class);
                        intent.putExtra("url", url);
                        ILog.log("NextActivity url = " + url);
                        GameSchemeActivity.this.startActivity(intent);
                        // finish() runs here after a successful parse. On JSONException the
                        // catch below finishes the activity as well.
                        finish();
                    } catch (JSONException e) {
                        // A missing key or malformed body lands here, so nothing is launched and
                        // the activity closes.
                        e.printStackTrace();
                        finish();
                    }
                }
            }, csghShareCode);

        }
    }

}
