package com.jalvebex.miroro.presenter.search;

import com.jalvebex.miroro.constants.SearchHistoryItem;
import com.jalvebex.miroro.data.SimpleRecord;
import com.jalvebex.miroro.database.SearchHistoryDao;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.search.SearchHistoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored search history (newest first) for SearchHistoryFragment: load, remove one entry,
 * clear all. Each change is shown at once and written to the history table.
 */
public class SearchHistoryPresenter extends BasePresenter<SearchHistoryFragment> {
    public final List<SearchHistoryItem> dataList = new ArrayList<>();

    @Override
    public void attachView(SearchHistoryFragment view) {
        super.attachView(view);
        loadHistory();
    }

    public void loadHistory() {
        dataList.clear();
        List<SimpleRecord> records = ((SearchHistoryDao) SearchHistoryDao.getInstance()).getSearchHistory();
        if (records != null) {
            for (SimpleRecord record : records) {
                SearchHistoryItem item = new SearchHistoryItem();
                item.keyword = record.name;
                dataList.add(item);
            }
        }
        if (isViewAttached()) {
            view.showHistory(dataList);
        }
    }

    public void removeHistory(int position) {
        SimpleRecord record = new SimpleRecord();
        record.name = dataList.remove(position).keyword;
        ((SearchHistoryDao) SearchHistoryDao.getInstance()).deleteSearchItem(SearchHistoryDao.tableName(), record);
        if (isViewAttached()) {
            view.showHistory(dataList);
        }
    }

    public void clearHistory() {
        dataList.clear();
        SearchHistoryDao.getInstance().clearTable(SearchHistoryDao.tableName());
        if (isViewAttached()) {
            view.showHistory(dataList);
        }
    }
}
