/*
 * Parses topic responses (the topic list, a topic's detail and a page of hot timelines) into
 * beans, each wrapped in a ParserRet with code defaulting to -1 and message to "". parseTopic
 * converts one topic object and is shared by the list and detail parsers. Timeline entries are
 * handed to Parser_Dynamics.parseTimeLine. The response's breakpoint is copied into the ParserRet
 * for paging, or into TopicDetail.cursor for the detail view. No state is kept between calls.
 */
package com.jalvebex.miroro.myhttp;

import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.HotTimelineItem;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.constants.TopicDetail;
import com.jalvebex.miroro.constants.TopicList;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser_Topics
{
	/** 
	 * 专题列表 解析
	 */
	public static ParserRet parseTopicsList(JSONObject jsonObj)
	{
		// The TopicList is returned even for a null or failed response, in which case it is empty
		// with code -1 or the server's code. The same breakpoint goes into both breakpoint and
		// cursor, so either field can drive paging.
		KasLog.debug("Parser_Topics", "%s%s", "parseTopicsList:", jsonObj);
		int nRetCode = -1;
		String strRetMsg = "";
		TopicList topicList = new TopicList();
		String breakKey = "";
		if (jsonObj != null)
		{
			nRetCode = jsonObj.optInt("code", -1);
			strRetMsg = jsonObj.optString("message", "");
			JSONObject jsonData = jsonObj.optJSONObject("data");
			if (jsonData != null)
			{
				//分页用
				breakKey = jsonData.optString("breakpoint", "");

				JSONObject jsonObjList = jsonData.optJSONObject("items");
				if (jsonObjList != null)
				{
					//专题数据
					JSONArray topics = jsonObjList.optJSONArray("topicInfo");
					if (topics != null)
					{
						int size = topics.length();
						if (size > 0)
						{
							for(int i=0; i<size; i++)
							{
								JSONObject topicHead = topics.optJSONObject(i);
								if (topicHead != null)
								{
									Topic topic = new Topic();
									//头部标记
									topic.type = "HEADER";
									topic.title = topicHead.optString("name", "");	//list head 标题
									topic.icon = topicHead.optString("icon", "");
									// A section whose name is empty gets no header row, but its
									// topics below are still added, so they follow the previous
									// section's rows.
									if(!KasUtil.isEmpty(topic.title))
									{
										topicList.topics.add(topic);
									}
									JSONArray tops = topicHead.optJSONArray("topics");
									if (tops != null)
									{
										int len = tops.length();
										if (len > 0)
										{
											for(int j=0; j<len; j++)
											{
												JSONObject token = tops.optJSONObject(j);
												if(token != null)
												{
													// token is already checked for null here, which
													// parseTopic requires.
													Topic item = parseTopic(token);
													topicList.topics.add(item);
												}
											}
										}
									}
								}
							}
						}
					}
					
					//精彩时间轴 头部文字
					String textUnderTopic = jsonObjList.optString("subTitle", "");
					// subTitle is "" when the response has none.
					topicList.subTitle = textUnderTopic;
					
					//游戏分类显示
					JSONArray categoryList = jsonObjList.optJSONArray("categoryList");
					if (categoryList != null)
					{
						int size = categoryList.length();
						if (size > 0)
						{
							for(int i=0; i<size; i++)
							{
								JSONObject cate = categoryList.optJSONObject(i);
								// Each category becomes a GameTabItem holding only its id and
								// name, kept in server order.
								GameTabItem item = new GameTabItem();
								item.id = cate.optString("id", "");
								item.name = cate.optString("name", "");
								topicList.tabs.add(item);
							}
						}
					}
				}
			}
		}
		
		ParserRet ret = new ParserRet();
		ret.code = nRetCode;
		ret.message = strRetMsg;
		ret.data = topicList;
		ret.breakpoint = breakKey;
		ret.cursor = breakKey;
		return ret;
	}
	
	/**
	 * 专题详情 解析
	 */
	public static ParserRet parseTopicsDetail(JSONObject jsonObj)
	{
		// data stays null without a data object. Otherwise each of the four parts is filled only
		// when its own field is present, so any of them may keep the TopicDetail defaults.
		KasLog.debug("Parser_Topics", "%s%s", "parseTopicsDetail:", jsonObj);
		int nRetCode = -1;
		String strRetMsg = "";
		TopicDetail data = null;
		if (jsonObj != null)
		{
			nRetCode = jsonObj.optInt("code", -1);
			strRetMsg = jsonObj.optString("message", "");
			JSONObject jsonData = jsonObj.optJSONObject("data");
			if (jsonData != null)
			{
				data = new TopicDetail();
				//1.专题详情
				JSONObject topic = jsonData.optJSONObject("topic");
				if (topic != null)
				{
					// Without a topic object, data.topic keeps the TopicDetail default rather than
					// an empty Topic.
					data.topic = parseTopic(topic);
				}

				//2.其他专题
				JSONArray topics = jsonData.optJSONArray("hotTopics");
				if (topics != null)
				{
					int size = topics.length();
					if (size > 0)
					{
						for(int i=0; i<size; i++)
						{
							JSONObject token = topics.optJSONObject(i);
							if (token != null)
							{
								Topic item = parseTopic(token);
								data.topics.add(item);
							}
						}
					}
				}
				
				//3.精彩
				JSONObject hotlist = jsonData.optJSONObject("hotTimelineList");
				if (hotlist != null)
				{
					JSONArray hotarray = hotlist.optJSONArray("items");
					if (hotarray != null)
					{
						int size = hotarray.length();
						if (size > 0)
						{
							for(int i=0; i<size; i++)
							{
								JSONObject token = hotarray.optJSONObject(i);
								if (token != null)
								{
									TimeLine line = Parser_Dynamics.parseTimeLine(token);
									// Entries for which Parser_Dynamics.parseTimeLine returns null are
									// dropped, so the list holds no nulls.
									if (line != null)
									{
										// the hot bar's entries (hotItems): a dynamic each, named by its text
										HotTimelineItem item = new HotTimelineItem();
										// Every hot entry gets type "1", and its title and icon
										// are taken from the timeline's content and its creator's
										// avatar.
										item.type = "1";
										item.targetKey = line.mId;
										item.title = line.mContent;
										item.icon = line.mCreator.mAvatar;
										item.tls = line._tls;
										data.hotItems.add(item);
									}
								}
							}
						}
					}
				}
				
				//4.最新
				JSONObject newlist = jsonData.optJSONObject("newTimelineList");
				if (newlist != null)
				{
					// optString without a default gives "" when newTimelineList has no breakpoint.
					data.cursor = newlist.optString("breakpoint");
					JSONArray newarray = newlist.optJSONArray("items");
					if (newarray != null)
					{
						int size = newarray.length();
						if (size > 0)
						{
							for(int i=0; i<size; i++)
							{
								JSONObject token = newarray.optJSONObject(i);
								if (token != null)
								{
									TimeLine line = Parser_Dynamics.parseTimeLine(token);
									if (line != null)
									{
										data.timeLines.add(line);
									}
								}
							}
						}
					}
				}
			}
		}
		
		ParserRet ret = new ParserRet();
		ret.code = nRetCode;
		ret.message = strRetMsg;
		// Always "" here: the paging key for the newest timelines is carried in
		// data.cursor, and the hot list has none.
		ret.breakpoint = "";
		ret.data = data;
		return ret;
	}
	
	/**
	 * 精彩热点列表 动态列表解析
	 */
	public static ParserRet parseTopicHotList(JSONObject jsonObj)
	{
		// The returned list is never null, and entries that parseTimeLine returns null for are
		// left out. breakpoint and cursor carry the same key, which is "" when absent.
		KasLog.debug("Parser_Topics", "%s%s", "ParseTopicHotList:", jsonObj);
		int nRetCode = -1;
		String strRetMsg = "";
		List<TimeLine> list = new ArrayList<TimeLine>();
		String breakKey = "";
		if (jsonObj != null)
		{
			nRetCode = jsonObj.optInt("code", -1);
			strRetMsg = jsonObj.optString("message", "");
			JSONObject jsonData = jsonObj.optJSONObject("data");
			if (jsonData != null)
			{
				breakKey = jsonData.optString("breakpoint");
				JSONArray jsonarray = jsonData.optJSONArray("items");
				if (jsonarray != null)
				{
					int size = jsonarray.length();
					if (size > 0)
					{
						for(int i=0; i<size; i++)
						{
							JSONObject token = jsonarray.optJSONObject(i);
							if (token != null)
							{
								TimeLine line = Parser_Dynamics.parseTimeLine(token);
								if (line != null)
								{
									list.add(line);
								}
							}
						}
					}
				}
			}
		}
		
		ParserRet ret = new ParserRet();
		ret.code = nRetCode;
		ret.message = strRetMsg;
		ret.breakpoint = breakKey;
		ret.cursor = breakKey;
		ret.data = list;
		return ret;
	}
	
	/**
	 * 专题单个数据通用解析
	 */
	public static Topic parseTopic(JSONObject topicParse)
	{
		// topicParse must not be null, because optString is called on it directly and would throw
		// a NullPointerException. Each caller here checks first. count is kept as the server's
		// string, and type is not set, so it stays at the Topic default.
		Topic topic = new Topic();
		topic.id = topicParse.optString("id", "");
		topic.icon = topicParse.optString("icon", "");
		topic.content = topicParse.optString("content", "");
		topic.count = topicParse.optString("count", "");
		topic.title = topicParse.optString("title", "");
		return topic;
	}
}
