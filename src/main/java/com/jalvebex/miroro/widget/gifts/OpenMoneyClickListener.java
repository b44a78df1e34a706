/*
 * Opens the balance page in an H5 screen for the current room and records analytics event "19". It
 * first lets the owner's callback react. owner and its videoPlayer must be set before a click.
 */
package com.jalvebex.miroro.widget.gifts;

import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;

class OpenMoneyClickListener implements View.OnClickListener {
    GameGiftViewL owner;

    @Override
	public void onClick(View v) {
		if(owner.callBack != null)
			owner.callBack.onAction();
		
		// The page address is built from app id 4 and the room id of the player's current room.
		String strAppID = MyHttpMgr.getAppId(4);
		String strurl = KasUtil.buildUrl(strAppID, owner.videoPlayer.getRoomInfo().roomId);
		Navigator.openH5(owner.videoPlayer, strurl, owner.videoPlayer.getString(R.string.str_ownmoney_title));
		EventTracker.onEvent(owner.videoPlayer, "19", false);
	}

}
