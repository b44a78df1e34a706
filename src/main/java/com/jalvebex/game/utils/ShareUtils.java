/*
 * Starts game sharing flows: an invite dialog built from share info and the relation list, and a
 * share of the current game through the hotel service. Both do their work inside HTTP callbacks,
 * so nothing is shown or shared until the server answers.
 */
package com.jalvebex.game.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.jalvebex.game.R;
import com.jalvebex.game.bean.GameBean;
import com.jalvebex.game.bean.GameShareInfo;
import com.jalvebex.game.bean.InviteListBean;
import com.jalvebex.game.mgr.GameHotelMgr;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.mgr.WebServiceMgr;
import com.jalvebex.game.toolkit.share.ShareCallBack;
import com.jalvebex.game.ui.fragment.invite.GameInviteDialog;

import tv.miroro.zues.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils
{
	public static void shareGameInvite(final Context context, final GameShareInfo info,
	                                   final GameShareInfo inviteInfo) {
		// Does nothing unless context is an AppCompatActivity, because the dialog is shown through
		// its support fragment manager; a response JsonUtils cannot turn into a bean is ignored.
		if (context instanceof AppCompatActivity) {
			HttpMgr.getInstance().getRelationList(new HttpMgr.HttpCallback() {
				@Override
				public void onResponse(String response) {
					InviteListBean bean = JsonUtils.fromJson(response, InviteListBean.class);
					if (bean != null) {
						AppCompatActivity activity = (AppCompatActivity) context;
						try {
							// The dialog receives the share fields as a JSON string keyed Title,
							// Description, Url and imageUrl, plus the room id taken from
							// inviteInfo.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("Title", info.name);
							jsonObject.put("Description", info.desc);
							jsonObject.put("Url", info.shareUrl);
							jsonObject.put("imageUrl", info.icon);
							GameInviteDialog.newInstance(jsonObject.toString(), inviteInfo.gameRoomId, bean.data.tabs)
									.show(activity.getSupportFragmentManager());
						} catch (JSONException e) {
							CheckUtils.logException(e);
						}
					}
				}
			}, 1, "");
		}
	}

	//功能未开放
	public static void showShareUnopened(Context context) {
		Toast.makeText(context, R.string.game_share_unopened, Toast.LENGTH_SHORT).show();
	}

	public static void shareGame(final Context context) {
		GameBean game = StatusMgr.getInstance().getGame();
		// Uses the game held in StatusMgr; without one no request is sent.
		if(!CheckUtils.isEmpty(game)){
			String gameId = game.csghGameId;
			String launchMode = game.csghLaunchMode;
			HttpMgr.getInstance().shareAction(new HttpMgr.HttpCallback() {
				@Override
				public void onResponse(String response) {
					if(CheckUtils.isValidResponse(response)){
						// The response is parsed twice to get two separate objects, so each gets
						// its own suffix without changing the other: a shareUrl ending in ?g=1
						// becomes ?g=1&foreign=1 in one and ?g=1&foreign=0 in the other.
						GameShareInfo baseInfo = ParseUtils.parseGameShareInfo(response);
						GameShareInfo basegameInvoke = ParseUtils.parseGameShareInfo(response);
						baseInfo.shareUrl += "&foreign=1";
						basegameInvoke.shareUrl += "&foreign=0";
						GameHotelMgr.getInstance().getHotelService().share(context, baseInfo, basegameInvoke, new ShareCallBack() {
							@Override
							public void onShareSuccess() {
								// Only a successful share is reported.
								WebServiceMgr.reportGameType(11);
							}
						});
					}
				}
			}, gameId, launchMode, "", null, 1);

		}
	}
}
