package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.constants.ParserRet;

import org.json.JSONObject;

/**
 * The user as a profile change returns it (nickname, signature, avatar ...).
 */
public class Parser_User
{
	/**
	 * data is a MyUserInfo when code is 0 and the reply has a "data" object, else null.
	 */
	public static ParserRet parseUserInfo(JSONObject json)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message", "");
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			MyUserInfo info = new MyUserInfo();
			info.userId = data.optString("uid");
			info.mUserID = info.userId;
			info.nickname = data.optString("nickname");
			info.autograph = data.optString("signature");
			info.avatar = data.optString("avatar");
			info.gender = data.optString("gender");
			info.roomId = data.optString("roomId");
			ret.data = info;
		}
		return ret;
	}
}
