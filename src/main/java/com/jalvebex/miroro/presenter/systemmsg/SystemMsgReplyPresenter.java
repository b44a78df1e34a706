/*
 * Loads paged reply notifications into a shared messages list and sends a reply to one selected
 * message. setSelectedMessage must be called before replyToMessage, which otherwise returns
 * without making a request. A successful reply is reported to the view and then triggers a reload
 * from the first page, so the list is rebuilt.
 */
package com.jalvebex.miroro.presenter.systemmsg;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.SystemMessage;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.CommonParser;
import com.jalvebex.miroro.parser.MessageParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.systemmsg.SystemMsgReplyFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class SystemMsgReplyPresenter extends BasePresenter<SystemMsgReplyFragment>
{
	public List<SystemMessage> messages = new ArrayList<>();
	private String cursor = "";
	/**
	 * Message the next reply targets. It stays set after a reply, so a second reply goes to the
	 * same message.
	 */
	private SystemMessage selectedMessage;
    private String fromView = LoginHelper.buildJsonString(new Object[] { "_fromView", "17" });

	public void loadMessages(boolean refresh)
	{
		if (refresh)
			cursor = "";
		ApiClient.getInstance().getReplyMessages(new ApiCallback()
		{
			@Override
			public void onStart()
			{
				if (isAttached())
					view.setLoadState(1);
			}

			@Override
			public void onSuccess(String tag, JSONObject jo)
			{
				if (isAttached())
				{
					view.setLoadState(2);
					CacheEntry entry = MessageParser.parseReplyMessages(jo);
					int count = entry.count;
					String msg = entry.tag;
					// Only count 0 is required for success here; the payload goes straight to the
					// empty check.
					if (count == 0)
					{
						view.onLoadSuccess();
						// An empty cursor means the first page, so old items are replaced
						if (StringUtils.isEmpty(cursor))
							messages.clear();
						@SuppressWarnings("unchecked")
						List<SystemMessage> msgs = (List<SystemMessage>) entry.payload;
						if (StringUtils.isEmptyCollection(msgs))
						{
							if (StringUtils.isEmptyCollection(messages))
								view.setLoadState(6);
							else
								view.setLoadState(7);
						}
						else
						{
							messages.addAll(msgs);
							view.refreshAdapter();
						}
						// Stored after each parsed success, even an empty page, so the next
						// non-refresh call continues from it.
						cursor = entry.key;
					}
					else
					{
						onFailure(count, msg);
					}
				}
			}

			@Override
			public void onFailure(int code, String message)
			{
				if (isAttached())
				{
					view.setLoadState(2);
					// True only when no messages are loaded.
					view.showLoadError(messages.isEmpty(), code, message);
				}
			}
		}, cursor);
	}

	public void setSelectedMessage(SystemMessage msg)
	{
		selectedMessage = msg;
	}

	public void replyToMessage(String content)
	{
		if (selectedMessage == null)
			return;
		// Sends the selected message's timelineId and uid with the content and the fromView JSON;
		// selectedMessage is read when the request is built.
		ApiClient.getInstance().replyComment(new ApiCallback()
		{
			@Override
			public void onStart()
			{

			}

			@Override
			public void onSuccess(String tag, JSONObject jo)
			{
				if (isAttached())
				{
					CacheEntry entry = CommonParser.parseResult(jo);
					if (entry.count == 0)
					{
						view.onReplyResult(true, -1, null);
						// Refresh resets the cursor, so after a reply the list is rebuilt from the
						// first page.
						loadMessages(true);
					}
					else
					{
						onFailure(entry.count, entry.tag);
					}
				}
			}

			@Override
			public void onFailure(int code, String message)
			{
				if (isAttached())
				{
					view.onReplyResult(false, code, message);
				}
			}
		}, selectedMessage.timelineId, selectedMessage.uid, content, fromView); // the post, and the one who wrote the message
	}
}
