/*
 * Runs a keyword search and hands the view two lists: result items and the groups they came from.
 * On a parsed success, each result item with a non-negative type takes extraInfo from the first
 * group whose header targetKey equals its own, and then both lists are replaced. The keyword is
 * saved only after a success, so a successful keyword is not searched again while a failed one can
 * be retried.
 */
package com.jalvebex.miroro.presenter.search;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.search.SearchResultFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class SearchResultPresenter extends BasePresenter<SearchResultFragment>
{
	private ArrayList<Packet> groups = new ArrayList<>();
	private ArrayList<CategoryItem> results = new ArrayList<>();
	/**
	 * Last keyword that returned results; empty until the first success.
	 */
	private String keyword = "";

	public void search(final String keyword)
	{
		// Example: after a successful search for "a", search("a") returns at once with no request,
		// while search("b") runs. An empty stored keyword never blocks.
		if (!StringUtils.isEmpty(this.keyword) && this.keyword.equals(keyword))
			return;

		ApiClient.getInstance().search(new ApiCallback()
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
				if (isAttached())
				{
					view.setLoadState(2);
					CacheEntry entry = SearchParser.parseSearchResult(jo);
					if (entry.count == 0 && entry.payload != null)
					{
						SearchResultPresenter.this.keyword = keyword;
						@SuppressWarnings("unchecked")
						ArrayList<Packet> data = (ArrayList<Packet>) entry.payload;
						@SuppressWarnings("unchecked")
						ArrayList<CategoryItem> categoryItems = (ArrayList<CategoryItem>) entry.extra;

						// Copy extra info from the group whose header matches each result item
						for (CategoryItem categoryItem : categoryItems)
						{
							// Only items whose type parses to 0 or more get extraInfo; the others
							// keep theirs.
							if (StringUtils.parseInt(categoryItem.type) >= 0)
							{
								for (Packet packet : data)
								{
									if (packet.header != null && !StringUtils.isEmpty(packet.header.targetKey)
											&& packet.header.targetKey.equals(categoryItem.targetKey))
									{
										categoryItem.extraInfo = packet.header.extraInfo;
										// Stops at the first matching group, so when targetKeys
										// repeat, the earliest group's extraInfo wins.
										break;
									}
								}
							}
						}

						groups.clear();
						groups.addAll(data);
						results.clear();
						results.addAll(categoryItems);
						view.showResults(results, groups);
					}
					else
					{
						// A parse error reuses onFailure, passing the count as the code and the
						// tag as the message.
						onFailure(entry.count, entry.tag);
					}
				}
			}

			@Override
			public void onFailure(int code, String message)
			{
				if (isAttached())
				{
					view.setLoadState(2);
					view.showLoadError(true, code, message);
				}
			}
		}, keyword);
	}

}
