/*
 * Loads paged like notifications into a shared messages list that the view's adapter reads. The
 * cursor starts empty; an empty cursor marks the first page and clears old items. Each parsed
 * success stores the response key as the next cursor. Responses are parsed with the reply-message
 * parser.
 */
package com.jalvebex.miroro.presenter.systemmsg;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.SystemMessage;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.MessageParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.systemmsg.SystemMsgLikeFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class SystemMsgLikePresenter extends BasePresenter<SystemMsgLikeFragment>
{
	public List<SystemMessage> messages = new ArrayList<>();
	private String cursor = "";

	public void loadMessages(boolean refresh)
	{
		if (refresh)
			cursor = "";
		// The cursor is read here, when the request is built; a refresh resets it to empty first.
		ApiClient.getInstance().getLikeMessages(cursor, new ApiCallback()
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
					if (count == 0 && entry.payload != null)
					{
						view.onLoadSuccess();
						// An empty cursor means the first page, so old items are replaced
						if (StringUtils.isEmpty(cursor))
							messages.clear();
						@SuppressWarnings("unchecked")
						List<SystemMessage> msgs = (List<SystemMessage>) entry.payload;
						// An empty page shows state 6 if nothing is loaded and state 7 if earlier
						// pages remain, and the cursor still advances.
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
					// True is passed only when no messages are loaded.
					view.showLoadError(StringUtils.isEmptyCollection(messages), code, message);
				}
			}
		});
	}

}
