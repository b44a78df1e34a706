/*
 * Chooses the activity that runs a game from its web engine code and starts it with the game bean
 * attached as an intent extra.
 */
package com.jalvebex.game.utils;

import android.content.Context;
import android.content.Intent;

import com.jalvebex.game.ILog;
import com.jalvebex.game.bean.GameBean;
import com.jalvebex.game.ui.activity.EgretGameActivity;
import com.jalvebex.game.ui.activity.GameHotelGameActivity;
import com.jalvebex.game.ui.activity.X5GameActivity;

import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class RouteUtils {
    private static final String TAG = "RouteUtils";

    public static void openGame(Context context, GameBean game) {
        Intent intent = new Intent();
        String type = game.csghWebEngine;
        // An empty engine code is treated as "1", and the default branch below sends any
        // unrecognised code to the same activity.
        if (Utils.isEmpty(type)) {
            // 默认引擎
            type = "1";
        }
        ILog.info("openGame, type=" + type + ",LocalUri=" + game.csghLocalUri + ",StartGameUrl="
                + game.csghStartGameUrl + ",PackageUri=" + game.csghPackageUri);
        switch (type) {
            case "1":
                intent.setClass(context, GameHotelGameActivity.class);
                break;
            case "2":
                intent.setClass(context, X5GameActivity.class);
                break;
            case "3":
                // Engine "3" cannot start without a local URI; the method logs and returns without
                // launching anything.
                if (Utils.isEmpty(game.csghLocalUri)) {
                    KasLog.error(TAG, "白鹭必须有localUrl, gameId=" + game.csghGameId);
                    return;
                } else {
                    intent.setClass(context, EgretGameActivity.class);
                }
                break;
            default:
                intent.setClass(context, GameHotelGameActivity.class);
                break;
        }
        // Passing the bean through putExtra requires GameBean to be serializable or parcelable.
        intent.putExtra("gamebean", game);
        context.startActivity(intent);
    }
}
