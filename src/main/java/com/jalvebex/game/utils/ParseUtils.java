/*
 * Turns server responses and launch data into bean objects for the game layer. Most of the JSON
 * parsers share one envelope: an integer code, usually a message, and a data object whose fields
 * are read only when code is 0. Several parsers also write shared state as a side effect: the
 * game, user and mic settings go to StatusMgr, and the payment parser advances
 * GameHotelConstants.lastLaunchTime. parseGameUser reads back the game that parseGameBean or
 * parseGameBeanFromUri stored, so one of those must run first. On a JSONException each parser logs
 * it and returns either null or a partly filled bean, which differs per method.
 */
package com.jalvebex.game.utils;

import android.net.Uri;

import com.jalvebex.game.GameHotelConstants;
import com.jalvebex.game.ILog;
import com.jalvebex.game.bean.AboutInfoBean;
import com.jalvebex.game.bean.EgretGameInfo;
import com.jalvebex.game.bean.EmptyWebBean;
import com.jalvebex.game.bean.FollowUser;
import com.jalvebex.game.bean.FriendsListBean;
import com.jalvebex.game.bean.GameBean;
import com.jalvebex.game.bean.GameShareInfo;
import com.jalvebex.game.bean.GameUpdateInfo;
import com.jalvebex.game.bean.GameUser;
import com.jalvebex.game.bean.MicBean;
import com.jalvebex.game.bean.RealtionshipBean;
import com.jalvebex.game.mgr.StatusMgr;
import com.jalvebex.game.mgr.WebServiceMgr;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.miroro.zues.utils.KasLog;

public class ParseUtils
{
	private static final String TAG = "ParseUtils";

    /**
     * Fills the caller's user object in place and returns that same object, so after a
     * JSONException the caller gets whatever fields were set before the failure rather than null.
     */
    public static GameUser parseGameUser(String response, GameUser user)
    {
    	ILog.debug("parserGameUser  response = " + response);
    	int iCode;
		String szErr;
    	try
		{
			JSONObject objRet = new JSONObject(response);
			if (objRet != null)
			{
				// optInt treats a missing or non-numeric code as 0, so such a response still takes
				// the success branch if data exists; message is required, and a missing one aborts
				// before code and errMsg are stored.
				iCode = objRet.optInt("code");
				szErr = objRet.getString("message");
				// The code is kept as text, e.g. 0 becomes "0".
				user.code = iCode+"";
				user.errMsg = szErr;
				if((0 == iCode) && (objRet.has("data")))
				{
					JSONObject objData = objRet.getJSONObject("data");
					if(objData != null)
					{
						// These four fields are required; the first missing one throws and skips
						// setUser below.
						user.openUid = objData.getString("openUid");
						user.accessToken = objData.getString("accessToken");
						user.balance = objData.getString("balance");
						user.currencyName = objData.getString("currencyName");
                        // 保存用户信息
                        StatusMgr.getInstance().setUser(user);

						// setUser has already run by this point, so a user is stored even when
						// userInfo is absent or malformed.
						if (objData.has("userInfo"))
						{
							// getString returns the value as text whether userInfo arrives as a
							// nested object or as a JSON-encoded string, and that text is then
							// parsed again.
							String userInfo = objData.getString("userInfo");
							JSONObject objUser = new JSONObject(userInfo);
							user.nickname = objUser.getString("nickname");
							user.gender = objUser.getString("gender");
							user.avatar = objUser.getString("avatar");
							// Launch mode, group id and member count come from the game held by
							// StatusMgr, not from this response, so a game must already be stored
							// there.
							user.launchMode = StatusMgr.getInstance().getGame().csghLaunchMode+"";
							user.csGroupId = StatusMgr.getInstance().getGame().csghCsGroupId;
							user.csGroupMemberCount = StatusMgr.getInstance().getGame().csghGroupMemberCount;
							// role and hostOpenUid are optional; optString leaves them empty when
							// absent, unlike the required fields above.
							user.role = objUser.optString("role");
							user.hostOpenUid = objUser.optString("hostOpenUid");
						}
					}
				}
			}
		}
		catch (JSONException e)
		{
			CheckUtils.logException(e);
		}
    	return user;
    }
	
    /**
     * Always returns a new GameShareInfo; on a non-zero code, missing data or a parse error its
     * fields stay at their defaults, so callers never get null.
     */
    public static GameShareInfo parseGameShareInfo(String response)
    {
    	ILog.debug(response);
		GameShareInfo GameShare = new GameShareInfo();
    	try
		{
			JSONObject objRet = new JSONObject(response);
			if (objRet != null)
			{
				int iCode = objRet.optInt("code");
				String szErr = objRet.getString("message");
				if((0 == iCode) && (objRet.has("data")))
				{
					JSONObject objData = objRet.getJSONObject("data");
					if(objData != null)
					{
						GameShare.shareUrl = objData.getString("shareUrl");
						// The game block is optional; its four fields are filled in order, and the
						// first missing one stops the rest.
						if (objData.has("game"))
						{
							String game = objData.getString("game");
                            JSONObject objGame = new JSONObject(game);
							GameShare.name = objGame.getString("name");
							GameShare.gameId = objGame.getString("gameId");
							GameShare.icon = objGame.getString("icon");
							GameShare.desc = objGame.getString("desc");
						}
					}
				}
			}
		}
		catch (JSONException e)
		{
			CheckUtils.logException(e);
		}
    	return GameShare;
    }

	/**
	 * Ignores the response code and looks only at data; returns an empty bean on success and null
	 * when the JSON cannot be parsed or a required mic field is missing.
	 */
	public static EmptyWebBean parseRoomResult(String response)
	{
		ILog.debug("parserRoomResult  response = " + response);
		EmptyWebBean user = null;
		try
		{
			user = new EmptyWebBean();
			JSONObject objRet = new JSONObject(response);
			if (objRet != null)
			{
				if((objRet.has("data")))
				{
					JSONObject objData = objRet.getJSONObject("data");
					// A mic is registered only when micToken is present and non-empty; csGroupId
					// is then required, and without it the call returns null before anything is
					// stored.
					if(!CheckUtils.isEmpty(objData.optString("micToken")))
					{
						MicBean micInfo = new MicBean();
						micInfo.enableMic = true;
						micInfo.channelKey = objData.getString("micToken");
						micInfo.micGroup = objData.getString("csGroupId");
						StatusMgr.getInstance().setMic(micInfo);
					}
				}
			}
		}
		catch (JSONException e)
		{
			user = null;
			CheckUtils.logException(e);
		}
		return user;
	}

	/**
	 * Uses optString throughout, so missing keys never fail the parse; only text that is not a
	 * JSON object yields null, and only a successful result is stored in StatusMgr.
	 */
	public static GameBean parseGameBean(String userInfo)
	{
		GameBean game = null;
		try
		{
			game = new GameBean();
			JSONObject objData = new JSONObject(userInfo);
			if (objData != null)
			{
				game.csghGameId = objData.optString("csghGameId");
				// Several keys differ from the field names: csghGroupId fills csghCsGroupId, and
				// csghPackageVersion, csghPackageUrl and csghLevel fill csghPackageVersionCode,
				// csghPackageUri and csghGameLevel.
				game.csghCsGroupId = objData.optString("csghGroupId");
				game.csghXappkey = objData.optString("csghXappkey");
				game.csghLaunchMode = objData.optString("csghLaunchMode");
				game.csghGroupMemberCount = objData.optString("csghGroupMemberCount");
				game.csghOrientation = objData.optString("csghOrientation");
				game.csghInviteMode = objData.optString("csghInviteMode");
				game.csghStartGameUrl = objData.optString("csghStartGameUrl");
				game.csghGameIcon = objData.optString("csghGameIcon");
				game.csghGameName = objData.optString("csghGameName");
				game.csghGameDesc = objData.optString("csghGameDesc");
				game.csghGameVersion = objData.optString("csghGameVersion");
				game.csghH5AppName = objData.optString("csghH5AppName");
				game.csghIsRestored = objData.optString("csghIsRestored");
				game.csghWebGameVersion = objData.optString("csghWebGameVersion");
				game.csghWebEngine = objData.optString("csghWebEngine");
				game.csghLocalUri = objData.optString("csghLocalUri");
				game.csghFactor = objData.optString("csghFactor");
				game.csghPackageVersionCode = objData.optString("csghPackageVersion");
				game.csghPackageUri = objData.optString("csghPackageUrl");
				game.csghGameLevel = objData.optString("csghLevel");
			}
		}
		catch (JSONException e)
		{
			CheckUtils.logException(e);
			game = null;
		}
		if(null != game)
    		StatusMgr.getInstance().setGame(game);
		return game;
	}

	/**
	 * Same mapping as parseGameBean but from a URI's query string; getQueryParameter gives null
	 * for an absent parameter, so missing values are null here rather than empty text.
	 * csghGameVersion, csghH5AppName and csghLevel are not read, and the bean is stored in
	 * StatusMgr unconditionally.
	 */
	public static GameBean parseGameBeanFromUri(String strUri)
    {
    	GameBean game = new GameBean();
		Uri uri = Uri.parse(strUri);
    	game.csghGameId = uri.getQueryParameter("csghGameId");
    	game.csghCsGroupId = uri.getQueryParameter("csghGroupId");
    	game.csghXappkey = uri.getQueryParameter("csghXappkey");
    	game.csghLaunchMode = uri.getQueryParameter("csghLaunchMode");
    	game.csghGroupMemberCount = uri.getQueryParameter("csghGroupMemberCount");
    	game.csghOrientation = uri.getQueryParameter("csghOrientation");
    	game.csghInviteMode = uri.getQueryParameter("csghInviteMode");
    	game.csghStartGameUrl = uri.getQueryParameter("csghStartGameUrl");
    	game.csghGameIcon = uri.getQueryParameter("csghGameIcon");
    	game.csghGameName = uri.getQueryParameter("csghGameName");
    	game.csghGameDesc = uri.getQueryParameter("csghGameDesc");
    	game.csghIsRestored = uri.getQueryParameter("csghIsRestored");
		game.csghWebEngine = uri.getQueryParameter("csghWebEngine");
		game.csghWebGameVersion = uri.getQueryParameter("csghWebGameVersion");
		game.csghLocalUri = uri.getQueryParameter("csghLocalUri");
		game.csghFactor = uri.getQueryParameter("csghFactor");
		game.csghPackageVersionCode = uri.getQueryParameter("csghPackageVersion");
		game.csghPackageUri = uri.getQueryParameter("csghPackageUrl");
    	StatusMgr.getInstance().setGame(game);
    	//给游戏赋值
    	return game;
    }

    /**
     * Converts a current/total pair to a whole percentage, truncating toward zero: progress 3 of
     * total 8 gives 37.5, returned as 37. A missing or non-integer field logs the error and
     * returns 0.
     */
    public static int parseProgress(String modelStr)
    {
    	int progress = 0;
        try
		{
			JSONObject model = new JSONObject(modelStr);
			int current = model.getInt("progress");
			int total = model.getInt("total");
			// Multiplying by 1.0 forces floating-point division; integer division would give 0 for
			// every current below total.
			double tProgress = ((current*1.0)/total)*100;
			progress = (int)tProgress;
		}
		catch (JSONException e)
		{
			CheckUtils.logException(e);
		}
        return progress;
    }

	/**
	 * code and message are required here; the bean is returned even after a JSONException, partly
	 * filled but never null.
	 */
	public static FollowUser parseFollowUser(String response)
	{
		ILog.debug("parserFollowUser  response = " + response);
		FollowUser user = null;
		try
		{
			user = new FollowUser();
			JSONObject objRet = new JSONObject(response);
			if (objRet != null)
			{
				int iCode = objRet.getInt("code");
				String szErr = objRet.getString("message");
				user.setCode(iCode);
				user.setMessage(szErr);
				if((0 == iCode) && (objRet.has("data")))
				{
					JSONObject objData = objRet.getJSONObject("data");
					// relationship is taken as text, while parseRealtionship reads the same key as
					// an int.
					user.setData(objData.getString("relationship"));
				}
			}
		}
		catch (JSONException e)
		{
			CheckUtils.logException(e);
		}
		return user;
	}

	/**
	 * Returns null on any JSON error; with a non-zero code the bean carries code and message but
	 * users is never assigned.
	 */
	public static RealtionshipBean parseRealtionship(String response)
	{
		ILog.debug("parserRealtionship  response = " + response);
		RealtionshipBean bean = null;
		try
		{
			bean = new RealtionshipBean();
			JSONObject objRet = new JSONObject(response);
			if (objRet != null)
			{
				int iCode = objRet.getInt("code");
				String szErr = objRet.getString("message");
				bean.code = iCode;
				bean.message = szErr;
				if((0 == iCode) && (objRet.has("data")))
				{
					JSONObject objData = objRet.getJSONObject("data");
					// Each entry needs openUid and an integer relationship; one bad entry discards
					// the whole result, because the catch sets bean to null.
					JSONArray users = objData.getJSONArray("users");
					int userlength = users.length();
					bean.users = new ArrayList<>();
					for(int j=0;j<userlength;j++)
					{
						JSONObject objUser = users.getJSONObject(j);
						String openUid = objUser.getString("openUid");
						int state = objUser.getInt("relationship");
						RealtionshipBean.UsersBean user = new RealtionshipBean.UsersBean();
						user.setOpenUid(openUid);
						user.setRelationship(state);
						bean.users.add(user);
					}
				}
			}
		}
		catch (JSONException e)
		{
			CheckUtils.logException(e);
			bean = null;
		}
		return bean;
	}

	/**
	 * Same envelope as parseRealtionship, adding breakpoint and totalCount, both copied as given;
	 * totalCount is not compared with the number of friends entries.
	 */
	public static FriendsListBean parseFriendList(String response)
	{
		ILog.debug("parserFriendList  response = " + response);
		FriendsListBean bean = null;
		try
		{
			bean = new FriendsListBean();
			JSONObject objRet = new JSONObject(response);
			if (objRet != null)
			{
				int iCode = objRet.getInt("code");
				String szErr = objRet.getString("message");
				bean.code = iCode;
				bean.message = szErr;
				if((0 == iCode) && (objRet.has("data")))
				{
					JSONObject objData = objRet.getJSONObject("data");
					String breakpoint = objData.getString("breakpoint");
					int totalCount = objData.getInt("totalCount");
					bean.breakpoint = breakpoint;
					bean.totalCount = totalCount;
					JSONArray users = objData.getJSONArray("friends");
					int userlength = users.length();
					bean.friends = new ArrayList<>();
					for(int j=0;j<userlength;j++)
					{
						// All four friend fields are required; a missing one in any entry makes
						// the method return null.
						JSONObject objUser = users.getJSONObject(j);
						String openUid = objUser.getString("openUid");
						String nickname = objUser.getString("nickname");
						String gender = objUser.getString("gender");
						String avatar = objUser.getString("avatar");
						FriendsListBean.FriendsBean user = new FriendsListBean.FriendsBean();
						user.openUid = openUid;
						user.nickname = nickname;
						user.gender = gender;
						user.avatar = avatar;
						bean.friends.add(user);
					}
				}
			}
		}
		catch (JSONException e)
		{
			CheckUtils.logException(e);
			bean = null;
		}
		return bean;
	}

	/**
	 * Reads code but not message; a non-zero code returns an empty bean, while a missing field or
	 * bad JSON returns null.
	 */
	public static AboutInfoBean parseAboutInfo(String response)
	{
		ILog.debug("parserAboutInfo  response = " + response);
		AboutInfoBean user = null;
		try
		{
			user = new AboutInfoBean();
			JSONObject objRet = new JSONObject(response);
			if (objRet != null)
			{
				int iCode = objRet.getInt("code");
				if((0 == iCode) && (objRet.has("data")))
				{
					JSONObject objData = objRet.getJSONObject("data");
					String gameName = objData.getString("gameName");
					String gameVersion = objData.getString("gameVersion");
					String title = objData.getString("title");
					String icon = objData.getString("icon");
					String desc = objData.getString("desc");
					user.gameName = gameName;
					user.gameVersion = gameVersion;
					user.title = title;
					user.icon = icon;
					user.desc = desc;

				}
			}
		}
		catch (JSONException e)
		{
			CheckUtils.logException(e);
			user = null;
		}
		return user;
	}

	/**
	 * Returns the bean even after a JSONException, with code and message set only if both were
	 * read.
	 */
	public static EmptyWebBean parsePaymentResult(String response)
	{
		ILog.debug("parserPaymentResult  response = " + response);
		EmptyWebBean user = null;
		try
		{
			user = new EmptyWebBean();
			JSONObject objRet = new JSONObject(response);
			if (objRet != null)
			{
				int iCode = objRet.getInt("code");
				String szErr = objRet.getString("message");
				user.code = iCode;
				user.message = szErr;
				if((0 == iCode) && (objRet.has("data")))
				{
					JSONObject objData = objRet.getJSONObject("data");
					long curTimestamp = objData.getLong("timestamp");
					// Only a timestamp strictly newer than the last one seen is applied: with
					// lastLaunchTime 1000, a result stamped 900 or 1000 is ignored and one stamped
					// 1200 updates the marker and reports the balance.
					if(curTimestamp > GameHotelConstants.lastLaunchTime)
					{
						GameHotelConstants.lastLaunchTime = curTimestamp;
						// lastLaunchTime is advanced before balance is read, so a newer response
						// without balance still moves the marker without notifying.
						String balance = objData.getString("balance");
						WebServiceMgr.notifyBalanceChanged(balance);
					}
				}
			}
		}
		catch (JSONException e)
		{
			CheckUtils.logException(e);
		}
		return user;
	}

	/**
	 * Walks the XML with a pull parser; the result exists only after a response tag with rc equal
	 * to 0, and elements seen before it are skipped while gameInfo is null. A response tag with
	 * any other rc returns null at once. Any exception is logged and whatever was built so far is
	 * returned.
	 */
	public static EgretGameInfo parseEgretGameInfo(String xml) {
        EgretGameInfo gameInfo = null;
        XmlPullParser parser = null;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            int currentEvent = parser.getEventType();
            while (currentEvent != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, but it is only switched on under START_TAG,
                // where it is set; a switch on a null String would throw.
                String tagName = parser.getName();
                switch (currentEvent) {
                case XmlPullParser.START_TAG:
                    switch (tagName) {
                        case "uri":
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() below moves past the element.
                            String localUri = parser.nextText();
                            if (localUri != null && gameInfo != null) {
                                gameInfo.mUrl = localUri;
                            }
                            break;
                        case "forceupdate":
                            String forceUpdate = parser.nextText();
                            if (forceUpdate != null && gameInfo != null) {
                                // Boolean.valueOf gives true only for "true" in any letter case;
                                // any other text gives false.
                                gameInfo.mForceUpdate = Boolean.valueOf(forceUpdate);
                            }
                            break;
                        case "response":
                            String returnCode = parser.getAttributeValue(null, "rc");
                            // Calling equalsIgnoreCase on the literal handles a missing rc
                            // attribute, which leads to the null return.
                            if ("0".equalsIgnoreCase(returnCode)) {
                                gameInfo = new EgretGameInfo();
                            } else {
                                return null;
                            }
                            break;
                        case "apk_versionCode":
                            String versionCode = parser.nextText();
                            if (versionCode != null && gameInfo != null) {
                                gameInfo.mGameVerionCode = versionCode;
                            }
                            break;
                        case "apk_name":
                            String gameName = parser.nextText();
                            if (gameName != null && gameInfo != null) {
                                gameInfo.mGameName = gameName;
                            }
                            break;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;
                    }
                currentEvent = parser.next();
            }
        } catch (Exception e) {
            KasLog.exception("ParseUtils", "", e);
        }
        return gameInfo;
    }

    /**
     * Maps a JSON array of package records to update infos in order; an empty array gives an empty
     * list and unparseable input gives null. Missing fields fall back to optInt's 0 and
     * optString's empty text, but an element that is not an object fails the whole list.
     */
    public static List<GameUpdateInfo> parseGameUpdateInfoList(String infoListStr) {
		List<GameUpdateInfo> gameInfoList = new ArrayList<>();
		try {
			JSONArray jsonInfoList = new JSONArray(infoListStr);
			int listLength = jsonInfoList.length();
			for (int i = 0; i < listLength; i++) {
				JSONObject jsonInfo = jsonInfoList.getJSONObject(i);
				GameUpdateInfo gameInfo = new GameUpdateInfo();
				gameInfo.mPackageVersionCode = jsonInfo.optInt("csghPackageVersion");
				gameInfo.mLocalUrl = jsonInfo.optString("csghLocalUri");
				gameInfo.mPackageUrl = jsonInfo.optString("csghPackageUrl");
				gameInfoList.add(gameInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			gameInfoList = null;
		}
		return gameInfoList;
	}
}
