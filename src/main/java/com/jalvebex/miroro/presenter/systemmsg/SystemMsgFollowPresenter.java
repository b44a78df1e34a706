/*
 * Loads paged follow notifications for the logged-in user into a shared messages list and lets the
 * user follow a listed fan back. Paging rests on cursor: an empty cursor asks for the first page
 * and replaces the list, and each parsed success stores the response key as the next cursor.
 * Following sends the fan's uid with the fromView JSON. On success it marks that fan's state as 1
 * and reports the fan's row to the view.
 */
package com.jalvebex.miroro.presenter.systemmsg;

import com.jalvebex.miroro.constants.FanUser;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.CommonParser;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.systemmsg.SystemMsgFollowFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class SystemMsgFollowPresenter extends BasePresenter<SystemMsgFollowFragment>
{
	public final List<FanUser> messages = new ArrayList<>();
	private String cursor = "";
	/**
	 * JSON string built from the _fromView key and the value "17", sent with each follow request.
	 */
	public final String fromView = LoginHelper.buildJsonString(new Object[]{"_fromView", "17"});

	public void loadMessages(boolean refresh)
	{
		// Refresh resets paging; without it the request continues from the cursor of the last
		// successful page.
		if (refresh)
			cursor = "";
		RoomInfo ri = LoginManager.getInstance().getUser();
		// With no logged-in user, state 5 is shown and no request is made.
		if (ri == null)
		{
			if (isAttached())
				view.setLoadState(5);
			return;
		}
		// The value sent as uid is taken from the user's startTime field.
		String uid = String.valueOf(ri.startTime);
		ApiClient.getInstance().getFollowMessages(uid, cursor, new ApiCallback()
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
					CacheEntry entry = ResponseParser.parseFollowMessages(jo);
					int count = entry.count;
					String msg = entry.tag;
					if (count == 0 && entry.payload != null)
					{
						view.onLoadSuccess();
						// An empty cursor means the first page, so old items are replaced
						if (StringUtils.isEmpty(cursor))
							messages.clear();
						@SuppressWarnings("unchecked")
						List<FanUser> msgs = (List<FanUser>) entry.payload;
						// An empty page shows state 6 when the list holds nothing at all, and
						// state 7 when earlier pages are present.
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
							view.notifyAdapterChanged();
						}
						// Stored after every parsed success, including empty pages, so the next
						// non-refresh call asks for the page after this one.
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
					// The first argument is true only when no messages are loaded.
					view.showLoadError(StringUtils.isEmptyCollection(messages), code, message);
				}
			}
		});
	}

	public void followUser(final FanUser comment)
	{
		// Only fans not followed back (state 0) can be followed, and null is ignored.
		if (comment == null || comment.subscribeState != 0)
			return;
		ApiClient.getInstance().followUser(new ApiCallback()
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
						// The fan may be gone after a refresh. Then the follow still
						// succeeded, but no row is updated.
						int pos = messages.indexOf(comment);
						if (pos != -1)
						{
							// State 1 marks the fan as followed, so a second call returns
							// early.
							comment.subscribeState = 1;
							view.onSubscribeResult(true, pos, -1, null);
						}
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
					view.onSubscribeResult(false, -1, code, message);
				}
			}
		}, null, comment.uid, fromView);
	}
}
