/*
 * Holds hot search words from the API and search history from a local DAO in two public lists that
 * the home page view shows. Hot words load asynchronously through a callback. History is loaded,
 * cleared and removed synchronously, and the list and view are updated before the stored table
 * changes.
 */
package com.jalvebex.miroro.presenter.search;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.SimpleRecord;
import com.jalvebex.miroro.database.SearchHistoryDao;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.search.SearchHomePageFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class SearchHomePresenter extends BasePresenter<SearchHomePageFragment>
{
	public ArrayList<String> hotWords = new ArrayList<>();
	public ArrayList<SimpleRecord> historyItems = new ArrayList<>();

	public void loadHotWords()
	{
		ApiClient.getInstance().getHotWords(new ApiCallback()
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
					CacheEntry entry = SearchParser.parseHotWords(jo);
					// Hot words are replaced only on a parsed success. An empty result clears the
					// list without calling showHotWords, so the view keeps what it was last given.
					if (entry.count == 0 && entry.payload != null)
					{
						@SuppressWarnings("unchecked")
						List<String> data = (List<String>) entry.payload;
						hotWords.clear();
						if (!StringUtils.isEmptyCollection(data))
						{
							hotWords.addAll(data);
							view.showHotWords(hotWords);
						}
					}
				}
			}

			@Override
			public void onFailure(int code, String message)
			{
				if (isAttached())
				{
					// On failure the stored hotWords list is left as it was and only the view is
					// given null.
					view.showHotWords(null);
				}
			}
		});
	}

	public void loadHistory()
	{
		SearchHistoryDao dao = (SearchHistoryDao) SearchHistoryDao.getInstance();
		ArrayList<SimpleRecord> recordsList = dao.getSearchHistory();
		historyItems.clear();
		if (!StringUtils.isEmptyCollection(recordsList))
			historyItems.addAll(recordsList);
		// History is copied into historyItems even when no view is attached; only the showHistory
		// call waits on attachment.
		if (isAttached())
			view.showHistory(historyItems);
	}

	public void clearHistory()
	{
		historyItems.clear();
		view.showHistory(historyItems);
		SearchHistoryDao.getInstance().clearTable(SearchHistoryDao.tableName());
	}

	public void removeHistoryItem(int index)
	{
		// Out-of-range indexes are ignored. The item is read before removal so that the same
		// record can be deleted from the table after the view updates.
		if (index < 0 || index >= historyItems.size())
			return;
		SimpleRecord item = historyItems.get(index);
		historyItems.remove(index);
		view.showHistory(historyItems);
		((SearchHistoryDao) SearchHistoryDao.getInstance()).deleteSearchItem(SearchHistoryDao.tableName(), item);
	}
}
