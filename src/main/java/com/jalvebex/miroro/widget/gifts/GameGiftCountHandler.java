/*
 * Handles the reply to a balance request for a GameGiftViewL: on success it reads the stored point
 * balance and shows it through owner.showMyCount. owner must be set before a reply arrives.
 * Failure and start are ignored.
 */
package com.jalvebex.miroro.widget.gifts;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.prefs.PrefsManager;

import org.json.JSONObject;

class GameGiftCountHandler extends MyHttpHandler {

    GameGiftViewL owner;

    @Override
    public void onSuccess(String strMsg, JSONObject result) {
        // Stops quietly once the player screen has been detached or is closing, so no text is set
        // on a dead view.
        if (owner.videoPlayer == null)
            return;
        if (owner.videoPlayer.isFinishing()) {
            return;
        }
        String balance = PrefsManager.getInstance().getPoint();
        // A null or empty balance leaves the shown count unchanged rather than formatting a blank
        // value.
        if (null != balance && balance.length() > 0)
            owner.showMyCount(owner.videoPlayer.getString(
                    R.string.str_miroro_mycount, balance));
    }

    @Override
    public void onFailure(int errCode, String strErrMsg) {

    }

    @Override
    public void onStart() {

    }
}
