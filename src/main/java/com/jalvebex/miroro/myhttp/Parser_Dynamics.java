package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.DynamicsCategory;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.constants.TimeLineAttachment;
import com.jalvebex.miroro.constants.TimeLineComment;
import com.jalvebex.miroro.constants.TimeLineCommentWrapper;
import com.jalvebex.miroro.constants.TimeLineLikeBean;
import com.jalvebex.miroro.constants.TimeLineUser;
import com.jalvebex.miroro.constants.TimeLineWrapper;
import com.jalvebex.miroro.constants.TimelineCategory;
import com.jalvebex.miroro.constants.TipItem;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.data.Rank;
import com.jalvebex.miroro.data.StatsInfo;
import com.jalvebex.miroro.parser.CommonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dynamics (timelines): lists, one dynamic with its comments, likers, tips and categories. Every
 * method reads code and message; data stays null unless code is 0 and "data" is an object. Pages
 * hand on their "breakpoint" in breakpoint and cursor.
 */
public class Parser_Dynamics
{
	public static ParserRet parseDynamicsList(JSONObject json)
	{
		return parseTimeLines(json);
	}

	public static ParserRet parseTimeLines(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = data(ret, json);
		if (data != null)
		{
			List<TimeLine> list = new ArrayList<>();
			JSONArray items = data.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++)
			{
				JSONObject o = items.optJSONObject(i);
				if (o != null)
				{
					list.add(parseTimeLine(o));
				}
			}
			ret.data = list;
			paging(ret, data);
		}
		return ret;
	}

	/** One dynamic with the current page of its comments. */
	public static ParserRet parseDynamicsDetail(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = data(ret, json);
		if (data != null && data.optJSONObject("timeline") != null)
		{
			TimeLineWrapper wrapper = new TimeLineWrapper();
			wrapper.timeline = parseTimeLine(data.optJSONObject("timeline"));
			wrapper.commentPermissionType = data.optInt("commentPermissionType", 0);
			JSONArray items = data.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++)
			{
				JSONObject o = items.optJSONObject(i);
				if (o != null)
				{
					TimeLineComment comment = new TimeLineComment();
					comment.mId = o.optString("commentId");
					comment.mContent = o.optString("content");
					comment.mCreateTime = o.optString("createdTime");
					comment.mCreator = parseUser(o.optJSONObject("creator"));
					wrapper.timeline.mComments.add(comment);
				}
			}
			ret.data = wrapper;
			paging(ret, data);
		}
		return ret;
	}

	/**
	 * A page of a dynamic's comments, as the game video panel lists them: each a Rank (its creator
	 * in stats, time in score, id in title, content in subtitle); count is the dynamic's comment count.
	 */
	public static ParserRet parseTimeLineComments(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = data(ret, json);
		if (data != null)
		{
			TimeLineCommentWrapper wrapper = new TimeLineCommentWrapper();
			wrapper.mTimeLineComments = new ArrayList<>();
			JSONArray items = data.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++)
			{
				JSONObject o = items.optJSONObject(i);
				if (o != null)
				{
					Rank comment = new Rank();
					if (o.optJSONObject("creator") != null)
					{
						comment.stats = CommonParser.parseUser(o.optJSONObject("creator"));
					}
					comment.score = o.optLong("createdTime");
					comment.title = o.optString("commentId");
					comment.subtitle = o.optString("content");
					wrapper.mTimeLineComments.add(comment);
				}
			}
			JSONObject timeline = data.optJSONObject("timeline");
			wrapper.count = timeline == null ? "0" : timeline.optString("commentCount", "0");
			ret.data = wrapper;
			paging(ret, data);
		}
		return ret;
	}

	public static ParserRet parseLikeList(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = data(ret, json);
		if (data != null)
		{
			List<TimeLineLikeBean> list = new ArrayList<>();
			JSONArray items = data.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++)
			{
				JSONObject o = items.optJSONObject(i);
				if (o != null)
				{
					TimeLineLikeBean like = new TimeLineLikeBean();
					like.mUser = parseUser(o.optJSONObject("user"));
					like.mTime = o.optString("createdTime");
					list.add(like);
				}
			}
			ret.data = list;
			paging(ret, data);
		}
		return ret;
	}

	public static ParserRet parseTips(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = data(ret, json);
		if (data != null)
		{
			List<TipItem> list = new ArrayList<>();
			JSONArray items = data.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++)
			{
				JSONObject o = items.optJSONObject(i);
				if (o != null)
				{
					TipItem tip = new TipItem();
					tip.user = new StatsInfo();
					JSONObject user = o.optJSONObject("user");
					if (user != null)
					{
						tip.user.id = user.optString("uid");
						tip.user.uid = tip.user.id;
						tip.user.nickname = user.optString("nickname");
						tip.user.avatar = user.optString("avatar");
						tip.user.gender = user.optString("gender", "male");
					}
					tip.amount = o.optString("amount");
					tip.count = o.optString("count");
					list.add(tip);
				}
			}
			ret.data = list;
			paging(ret, data);
		}
		return ret;
	}

	/** Hot categories first, then the others. */
	public static ParserRet parseCategories(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = data(ret, json);
		if (data != null)
		{
			List<TimelineCategory> list = new ArrayList<>();
			for (String key : new String[]{"hotList", "otherList"})
			{
				JSONArray items = data.optJSONArray(key);
				for (int i = 0; items != null && i < items.length(); i++)
				{
					JSONObject o = items.optJSONObject(i);
					if (o != null)
					{
						TimelineCategory category = new TimelineCategory();
						category.id = o.optString("id");
						category.title = o.optString("name");
						category.name = category.title;
						category.icon = o.optString("icon");
						category.iconUrl = category.icon;
						category.type = key;
						list.add(category);
					}
				}
				if (key.equals("hotList") && !list.isEmpty())
				{
					// the row between the hot and the other zones (DynamicsParser.parseAllCategories does the same)
					TimelineCategory divider = new TimelineCategory();
					divider.type = "divider";
					list.add(divider);
				}
			}
			ret.data = list;
		}
		return ret;
	}

	/** A category page: its hot topics and first page of dynamics. */
	public static ParserRet parseCategoryDetail(JSONObject json)
	{
		ParserRet ret = frame(json);
		JSONObject data = data(ret, json);
		if (data != null)
		{
			DynamicsCategory category = new DynamicsCategory();
			category.id = data.optString("id");
			category.name = data.optString("name");
			JSONArray topics = data.optJSONArray("hotTopics");
			for (int i = 0; topics != null && i < topics.length(); i++)
			{
				JSONObject o = topics.optJSONObject(i);
				if (o != null)
				{
					Topic topic = new Topic();
					topic.id = o.optString("id");
					topic.title = o.optString("title");
					topic.name = topic.title;
					topic.icon = o.optString("icon");
					topic.content = o.optString("content");
					topic.count = o.optString("count");
					category.topics.add(topic);
				}
			}
			ParserRet lines = parseTimeLines(json);
			if (lines.data != null)
			{
				category.timeLines.addAll((List<TimeLine>) lines.data);
			}
			category.cursor = data.optString("breakpoint");
			ret.data = category;
			paging(ret, data);
		}
		return ret;
	}

	static TimeLine parseTimeLine(JSONObject o)
	{
		TimeLine line = new TimeLine();
		line.mId = o.optString("timelineId");
		line.id = line.mId;
		line.mContent = o.optString("content");
		line.mCreatTime = o.optLong("createdTime");
		line.mType = o.optString("type", "");
		line.type = line.mType;
		line.mStatus = o.optString("status", "");
		line.mOrder = o.optString("order", "");
		line._tls = o.optString("_tls");
		line.mLikeCount = o.optInt("upCount");
		line.likeCount = line.mLikeCount;
		line.mReplyCount = o.optInt("commentCount");
		line.mViewCount = o.optInt("viewCount");
		line.mIsLiked = o.optBoolean("isUp");
		line.isLiked = line.mIsLiked;
		line.liked = line.mIsLiked;
		JSONObject creator = o.optJSONObject("creator");
		line.mCreator = parseUser(creator);
		line.mIsSubscribed = creator != null && creator.optBoolean("isSubscribed");
		line.mSubscribedState = line.mIsSubscribed ? 1 : 0;
		line.mAttachments = parseAttachments(o.optJSONArray("attachments"));
		line.mLikeList = new ArrayList<TimeLineLikeBean>();
		JSONArray likes = o.optJSONArray("likes");
		for (int i = 0; likes != null && i < likes.length(); i++)
		{
			JSONObject l = likes.optJSONObject(i);
			if (l != null)
			{
				TimeLineLikeBean like = new TimeLineLikeBean();
				like.mUser = parseUser(l.optJSONObject("user"));
				like.mTime = l.optString("createdTime");
				line.mLikeList.add(like);
			}
		}
		line.mComments = new ArrayList<TimeLineComment>();
		return line;
	}

	/** A post's attachments: pictures (type 1) and its video (type 0, the video's id as roomId). */
	public static ArrayList<TimeLineAttachment> parseAttachments(JSONArray attachments)
	{
		ArrayList<TimeLineAttachment> list = new ArrayList<TimeLineAttachment>();
		for (int i = 0; attachments != null && i < attachments.length(); i++)
		{
			JSONObject a = attachments.optJSONObject(i);
			if (a != null)
			{
				TimeLineAttachment attachment = new TimeLineAttachment();
				attachment.mType = a.optInt("type", 1);
				attachment.mImageUrl = a.optString("imageUrl");
				attachment.mThumbImageUrl = a.optString("thumbImageUrl", attachment.mImageUrl);
				attachment.mImageWidth = a.optInt("width");
				attachment.mImageHeight = a.optInt("height");
				attachment.mRoomId = a.optString("roomId");
				list.add(attachment);
			}
		}
		return list;
	}

	private static TimeLineUser parseUser(JSONObject o)
	{
		TimeLineUser user = new TimeLineUser();
		if (o != null)
		{
			user.mUid = o.optString("uid");
			user.mNickName = o.optString("nickname");
			user.mAvatar = o.optString("avatar");
			user.mAvatarFrame = o.optString("avatarFrame");
			user.mGender = o.optString("gender", "male");
			user.mSignature = o.optString("signature");
		}
		return user;
	}

	private static ParserRet frame(JSONObject json)
	{
		ParserRet ret = new ParserRet();
		ret.code = json == null ? -1 : json.optInt("code", -1);
		ret.message = json == null ? "" : json.optString("message", "");
		return ret;
	}

	private static JSONObject data(ParserRet ret, JSONObject json)
	{
		return ret.code == 0 && json != null ? json.optJSONObject("data") : null;
	}

	private static void paging(ParserRet ret, JSONObject data)
	{
		ret.breakpoint = data.optString("breakpoint");
		ret.cursor = ret.breakpoint;
	}
}
