package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.CommonBean;
import com.jalvebex.miroro.data.Contact;
import com.jalvebex.miroro.constants.FansMessageBean;
import com.jalvebex.miroro.constants.FansMessageItem;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.data.Playlist;
import com.jalvebex.miroro.data.UserProfile;
import com.jalvebex.miroro.im.voice.ImDataConverter;
import com.jalvebex.miroro.parser.CommonParser;
import com.jalvebex.miroro.parser.GiftParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import tv.miroro.im.client.json.ImJsonObject;

/**
 * A room's page: the room card and its owner. data stays null unless code is 0 and "data" is an
 * object.
 */
public class Parser_Room
{
	/**
	 * @param roomId the room asked for, kept when the reply has none
	 * @param cached true when json comes from the local cache rather than the server
	 */
	public static ParserRet parseRoomInfo(String roomId, JSONObject json, boolean cached)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message", "");
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code == 0 && data != null)
		{
			Playlist room = new Playlist();
			GiftParser.parseRoom(data, room.info);
			if (room.info.roomId == null || room.info.roomId.length() == 0)
			{
				room.info.roomId = roomId;
			}
			// 用户空间读的字段：signature 是房间公告，nickname 是房间号（没有房间为空），
			// userKey 是昵称，phone 是头像，birthday 是签名，bio / createdAt 是粉丝数 / 关注数，
			// online 是已关注，rank 1 是认证主播，tags 是相册，friends 是贡献榜前三的头像，
			// updateAt 是动态数，score / devices 是所在群组的个数 / 群组（如 TA 的群组页的条目），
			// badges 是最新动态的图片（url、title）
			room.info.signature = data.optString("announcement");
			// 分享设置：链接为空（没有 shareInfo）时分享只提示失败
			JSONObject share = data.optJSONObject("shareInfo");
			room.info.settings = CommonParser.parseShareInfo(share == null ? new JSONObject() : share);
			JSONArray images = data.optJSONArray("images");
			for (int i = 0; images != null && i < images.length(); i++)
			{
				Contact picture = new Contact();
				picture.name = images.optJSONObject(i).optString("uid");
				picture.phone = images.optJSONObject(i).optString("id");
				picture.email = images.optJSONObject(i).optString("avatar");
				room.info.tags.add(picture);
			}
			JSONArray contributors = data.optJSONArray("contributors");
			for (int i = 0; contributors != null && i < contributors.length(); i++)
			{
				room.info.friends.add(contributors.optJSONObject(i).optString("avatar"));
			}
			JSONArray groups = data.optJSONArray("groups");
			for (int i = 0; groups != null && i < groups.length(); i++)
			{
				room.info.devices.add(ImDataConverter.toChatGroupFromJson(new ImJsonObject(groups.optJSONObject(i))));
			}
			room.info.score = room.info.devices.size();
			JSONArray pictures = data.optJSONArray("timelineImages");
			for (int i = 0; pictures != null && i < pictures.length(); i++)
			{
				UserProfile.Reference picture = new UserProfile.Reference();
				picture.url = pictures.optJSONObject(i).optString("url");
				picture.title = pictures.optJSONObject(i).optString("title");
				room.info.badges.add(picture);
			}
			JSONObject owner = data.optJSONObject("owner");
			if (owner != null)
			{
				room.info.userKey = owner.optString("nickname");
				room.info.phone = owner.optString("avatar");
				room.info.birthday = owner.optString("signature");
				room.info.online = owner.optBoolean("isSubscribed");
				// 喜欢的游戏：标签显示 link，点开的游戏（GameActivity 的 targetKey）是 text
				JSONObject meta = owner.optJSONObject("meta");
				if (meta != null)
				{
					room.info.nickname = meta.optString("roomId");
					room.info.bio = meta.optString("fansCount", "0");
					room.info.createdAt = meta.optLong("idolsCount");
					room.info.updateAt = meta.optLong("timelineCount");
					room.info.rank = meta.optBoolean("professional") ? 1 : 0;
					room.info.lastLogin = meta.optLong("lastLoginTime");
				}
				JSONArray games = meta == null ? null : meta.optJSONArray("favoriteGames");
				for (int i = 0; games != null && i < games.length(); i++)
				{
					UserProfile.Tip game = new UserProfile.Tip();
					game.text = games.optJSONObject(i).optString("name");
					game.link = game.text;
					room.info.albums.add(game);
				}
			}
			ret.data = room;
		}
		return ret;
	}

	/**
	 * 动态列表（data.items 每条一项），或一条动态的详情（data.timeline 为主消息，data.items 为它的回复）。
	 * data 为 ArrayList<FansMessageItem>，每项的 breakPoint 是下一页的起点。
	 */
	public static ParserRet parseFansMessages(JSONObject json)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message", "");
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (ret.code != 0 || data == null)
		{
			return ret;
		}
		ret.breakpoint = data.optString("breakpoint");
		ArrayList<FansMessageItem> items = new ArrayList<FansMessageItem>();
		JSONArray list = data.optJSONArray("items");
		JSONObject main = data.optJSONObject("timeline");
		if (main != null)
		{
			FansMessageItem item = new FansMessageItem();
			item.mainMessage = parseFansBean(main, "timelineId");
			item.breakPoint = ret.breakpoint;
			for (int i = 0; list != null && i < list.length(); i++)
			{
				FansMessageBean reply = parseFansBean(list.optJSONObject(i), "commentId");
				reply.breakPoint = ret.breakpoint;
				item.replies.add(reply);
			}
			items.add(item);
		}
		else
		{
			for (int i = 0; list != null && i < list.length(); i++)
			{
				items.add(parseFansMessage(list.optJSONObject(i), ret.breakpoint));
			}
		}
		ret.data = items;
		return ret;
	}

	private static FansMessageItem parseFansMessage(JSONObject o, String breakpoint)
	{
		FansMessageItem item = new FansMessageItem();
		item.mainMessage = parseFansBean(o, "timelineId");
		item.breakPoint = breakpoint;
		JSONArray replies = o.optJSONArray("replies");
		for (int i = 0; replies != null && i < replies.length(); i++)
		{
			item.replies.add(parseFansBean(replies.optJSONObject(i), "commentId"));
		}
		item.replySize = item.replies.size();
		return item;
	}

	private static FansMessageBean parseFansBean(JSONObject o, String idKey)
	{
		FansMessageBean bean = new FansMessageBean();
		bean.id = o.optString(idKey);
		bean.content = o.optString("content");
		bean.createTime = o.optLong("createdTime");
		bean.replyCount = o.optString("commentCount", "0");
		bean.attachments = new ArrayList<Object>();
		JSONArray attachments = o.optJSONArray("attachments");
		for (int i = 0; attachments != null && i < attachments.length(); i++)
		{
			JSONObject a = attachments.optJSONObject(i);
			if (a != null) // the post's pictures (type 1), or its video (type 0), opened by its id
			{
				CommonBean attachment = new CommonBean();
				attachment.type = a.optInt("type", 1);
				attachment.thumbnail = a.optString("thumbImageUrl", a.optString("imageUrl"));
				if (attachment.type == 0)
				{
					attachment.data = new ListItem();
					attachment.data.type = "3";
					attachment.data.targetKey = a.optString("roomId");
					attachment.data.name = a.optString("title");
				}
				bean.attachments.add(attachment);
			}
		}
		JSONObject creator = o.optJSONObject("creator");
		if (creator != null)
		{
			bean.creatorId = creator.optString("uid");
			bean.creatorName = creator.optString("nickname");
			bean.creatorAvatar = creator.optString("avatar");
			bean.creatorGender = creator.optString("gender");
		}
		return bean;
	}
}
