/*
 * Fetches search suggestions for a keyword and appends them to a public list that the view's
 * adapter reads. A loading flag drops new requests while one is pending. The callback clears that
 * flag on success or failure, then sets load state 2 and refreshes the view only while it is
 * attached.
 */
package com.jalvebex.miroro.presenter.search;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.search.SearchAssociatedFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class SearchAssociatedPresenter extends BasePresenter<SearchAssociatedFragment>
{
	/**
	 * Shared with the view's adapter and cleared at each accepted request, so it holds only the
	 * latest keyword's suggestions.
	 */
	public List<String> suggestions = new ArrayList<>();
	private boolean loading = false;

	public void loadSuggestions(final String keyword)
	{
		// A call made while a request is pending is dropped, not queued, so its keyword is never
		// fetched.
		if (loading)
			return;
		suggestions.clear();
		loading = true;

		ApiClient.getInstance().getSearchSuggestions(new ApiCallback()
		{
			@Override
			public void onStart()
			{
				if (isAttached())
				{
					view.setLoadState(1);
				}
			}

			@Override
			public void onSuccess(String tag, JSONObject jo)
			{
				loading = false;
				if (isAttached())
				{
					view.setLoadState(2);
					CacheEntry entry = SearchParser.parseKeywords(jo);
					// Count 0 with a payload marks a parsed success; any other count goes to
					// onFailure with the count as code and the tag as message.
					if (entry.count == 0 && entry.payload != null)
					{
						@SuppressWarnings("unchecked")
						List<String> kyewords = (List<String>) entry.payload;
						if (!StringUtils.isEmptyCollection(kyewords))
						{
							suggestions.addAll(kyewords);
							view.refreshAdapter();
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
				loading = false;
				if (isAttached())
				{
					view.setLoadState(2);
					view.refreshAdapter();
				}
			}
		}, keyword);
	}
}
