/*
 * Converts a user-profile response into a UserProfile inside a ParserRet, copying the card fields
 * and the counters in its meta. code defaults to -1 and message to "". The profile is built only
 * when the server reports code 0 and sends a data object. In every other case data is null, so
 * callers must check it.
 */
package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.UserProfile;
import com.jalvebex.miroro.utils.KasLog;

import org.json.JSONObject;

public class Parser_UserProfile
{
	public static ParserRet parseUserProfile(JSONObject jsonObj)
	{
		int nRetCode = -1;
		String strRetMsg = "";
		UserProfile userProfile = null;
		
		if (jsonObj != null)
		{
            KasLog.info("Parser_UserProfile", "Parser_UserProfile :" + jsonObj.toString());
			nRetCode = jsonObj.optInt("code", -1);
			strRetMsg = jsonObj.optString("message", "");
			JSONObject jsonData = jsonObj.optJSONObject("data");
			// A non-zero code returns the server's code and message with null data, even when a
			// data object is present.
			if (nRetCode == 0 && jsonData  != null)
			{
				userProfile = new UserProfile();
				// The top-level managerLevel defaults to "0". The meta's own managerLevel is
				// stored separately in metaManagerLevel and defaults to "".
				userProfile.managerLevel = jsonData.optString("managerLevel", "0");
				JSONObject jsonUserCardInfo = jsonData.optJSONObject("userCardInfo");
				// Without userCardInfo the profile holds only managerLevel. Without meta, the
				// counters and flags keep the UserProfile defaults.
				if (jsonUserCardInfo != null)
				{
					userProfile.uid = jsonUserCardInfo.optString("uid", "");
					userProfile.avatar = jsonUserCardInfo.optString("avatar", "");
					userProfile.nickname = jsonUserCardInfo.optString("nickname", "");
					userProfile.gender = jsonUserCardInfo.optString("gender", "male");
					userProfile.signature = jsonUserCardInfo.optString("signature", "");
					JSONObject metaJsonObj = jsonUserCardInfo.optJSONObject("meta");
					if (metaJsonObj != null)
					{
						userProfile.roomId = metaJsonObj.optString("roomId", "");
						userProfile.fansCount = metaJsonObj.optLong("fansCount", 0);
						userProfile.idolsCount = metaJsonObj.optLong("idolsCount", 0);
						userProfile.timelineCount = metaJsonObj.optLong("timelineCount", 0);
						userProfile.subscribed = metaJsonObj.optBoolean("isSubscribed", false);
						userProfile.giftPointCount = metaJsonObj.optLong("giftPointCount", 0);
						userProfile.bangCount = metaJsonObj.optLong("bangCount", 0);
						userProfile.metaManagerLevel = metaJsonObj.optString("managerLevel");
						userProfile.professional = metaJsonObj.optBoolean("professional", false);
						userProfile.banned = metaJsonObj.optBoolean("isBanned", false);
					}
				}
			}
		}
		
		ParserRet ret = new ParserRet();
		ret.data = userProfile;
		ret.code = nRetCode;
		ret.message = strRetMsg;
		return ret;
	}
}
