/*
 * Runs a search screen with three stacked fragments: home with history, live suggestions, and
 * results. It swaps among them by show and hide as the query box changes. Typing moves to
 * suggestions, and emptying the box returns home. Submitting from the keyboard or the search icon
 * goes through doSearch to the results fragment and stores the keyword in the history database.
 * Each time home is shown, the box's hint starts cycling through saved entries, and a hint showing
 * an entry can itself be submitted. The one disposable field holds that hint timer.
 */
package com.jalvebex.miroro.view.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SearchBean;
import com.jalvebex.miroro.data.SimpleRecord;
import com.jalvebex.miroro.database.SearchHistoryDao;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.search.SearchAssociatedFragment;
import com.jalvebex.miroro.view.fragment.search.SearchHomePageFragment;
import com.jalvebex.miroro.view.fragment.search.SearchResultFragment;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.play.kotlin.KtExtention;
import tv.miroro.zues.toolkit.simple.SimpleTextWatcher;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.edittext.ClearEditText;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG_HOME = "tag_home";
    public static final String TAG_ASSOCIATED = "tag_associated";
    public static final String TAG_RESULT = "tag_result";
    /**
     * Values of the "searchType" intent extra. Only SEARCH_TYPE_GAMEMATE changes anything here: it
     * picks the other placeholder hint.
     */
    public static final int SEARCH_TYPE_DEFAULT = 1;
    public static final int SEARCH_TYPE_GAMEMATE = 2;

    private SearchHomePageFragment homePageFragment;
    private SearchAssociatedFragment associatedFragment;
    private SearchResultFragment resultFragment;
    /**
     * Names the visible fragment. switchTab is the only place that changes it, so it matches the
     * last committed show/hide.
     */
    private String currentTag = TAG_HOME;
    private ClearEditText searchEditText;
    /**
     * Holds the running hint rotation or its one-shot timer. It is disposed before a new rotation
     * starts, when the box gains focus, when a search runs and in onDestroy.
     */
    private Disposable disposable;
    /**
     * The placeholder hint. The submit paths compare the current hint against both placeholder
     * strings to tell it from a history entry.
     */
    private int hintTitleResId = R.string.search_title;

    @Override
    public void initView() {
        EventTracker.onEvent(context, "搜索_num", null);
        setContentView(R.layout.activity_search);
        searchEditText = (ClearEditText) findViewById(R.id.search_text);
        View searchIcon = findViewById(R.id.search_icon);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        int searchType = getIntent().getIntExtra("searchType", SEARCH_TYPE_DEFAULT);
        hintTitleResId = (searchType == SEARCH_TYPE_GAMEMATE) ? R.string.search_gamemate : R.string.search_title;
        searchEditText.setHintString(KtExtention.getString(hintTitleResId));
        searchEditText.setClearDrawable(ContextCompat.getDrawable(this, R.drawable.login_clear));
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty or all-space box goes home. Any other text shows suggestions for the
                // trimmed text. The tag check avoids a new transaction on every keystroke.
                String searchText = s.toString().trim();
                if (Utils.isEmpty(searchText)) {
                    switchTab(TAG_HOME);
                } else {
                    if (!currentTag.equals(TAG_ASSOCIATED)) {
                        switchTab(TAG_ASSOCIATED);
                    }
                    if (associatedFragment != null) {
                        associatedFragment.search(searchText);
                    }
                }
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // 0 also matches EditorInfo.IME_NULL, which the platform passes for a plain Enter key
            // press.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 0) {
                String searchText = searchEditText.getText().toString().trim();
                if (Utils.isEmpty(searchText)) {
                    // With an empty box, a hint that shows a history entry becomes the query. A
                    // placeholder hint is skipped, leaving an empty string, for which doSearch
                    // shows the toast.
                    String hintString = searchEditText.getHintString();
                    if (!Utils.isEmpty(hintString) && !hintString.equals(context.getString(R.string.search_title))
                            && !hintString.equals(context.getString(R.string.search_gamemate))) {
                        searchText = hintString;
                    }
                }
                search(searchText, KasUtil.buildJsonString("_fromView", "6", "_fromPos", "70"));
                EventTracker.onEvent(context, "搜索_click", "键盘回车");
                return true;
            }
            return false;
        });
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // switchTab(TAG_HOME) starts a hint rotation, and the dispose just below stops it
                // again. The 400 ms task then puts back the placeholder, so while the box is
                // focused the hint stays fixed.
                List<SearchBean> history = getSearchHistory();
                if (!Utils.isEmpty(history)) {
                    switchTab(TAG_HOME);
                }
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
                RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 400L, TimeUnit.MILLISECONDS, new Runnable() {
                    @Override
                    public void run() {
                        if (searchEditText == null || context == null) {
                            return;
                        }
                        // Runs on the main thread 400 ms after focus. Its handle is not kept, so
                        // the dispose calls elsewhere do not cancel it.
                        searchEditText.setHintString(context.getString(hintTitleResId));
                    }
                });
            }
        });
        searchIcon.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        findViewById(tv.miroro.play.R.id.back_icon).setOnClickListener(this);
    }

    @Override
    public void initData() {
        int searchType = getIntent().getIntExtra("searchType", SEARCH_TYPE_DEFAULT);
        homePageFragment = new SearchHomePageFragment();
        associatedFragment = new SearchAssociatedFragment();
        resultFragment = new SearchResultFragment();
        // All three fragments are added once, with only home visible. Later switches just show and
        // hide, so each fragment keeps its own state.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, resultFragment, TAG_RESULT)
                .hide(resultFragment)
                .add(R.id.fragment_container, associatedFragment, TAG_ASSOCIATED)
                .hide(associatedFragment)
                .add(R.id.fragment_container, homePageFragment, TAG_HOME)
                .show(homePageFragment)
                .commit();
        currentTag = TAG_HOME;
        searchEditText.setHint("");
        startHintRotation();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when home is visible, or before initData has built the
        // fragments. From suggestions or results it first returns home. Clearing the text also
        // fires the watcher, which switches home.
        if (homePageFragment == null || !homePageFragment.isHidden()) {
            super.onBackPressed();
        } else {
            searchEditText.clearFocus();
            searchEditText.setText("");
            switchTab(TAG_HOME);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == tv.miroro.play.R.id.back_icon) {
            // The back icon finishes directly and does not return to home first as onBackPressed
            // does.
            finish();
        } else if (i == R.id.search_icon) {
            String fromPagram = KasUtil.buildJsonString("_fromView", "6", "_fromPos", "70");
            String searchText = searchEditText.getText().toString().trim();
            if (Utils.isEmpty(searchText)) {
                searchText = searchEditText.getHintString();
                // Unlike the keyboard path, this shows the toast itself when only a placeholder
                // hint is present. The event label differs for a hint-entry search versus a typed
                // query.
                if (Utils.isEmpty(searchText) || searchText.equals(context.getString(R.string.search_title)) || searchText.equals(context.getString(R.string.search_gamemate))) {
                    T.show(context, R.string.alert_toast_search_null);
                } else {
                    search(searchText, fromPagram);
                    EventTracker.onEvent(context, "搜索_click", "历史点击");
                }
            } else {
                search(searchText, fromPagram);
                EventTracker.onEvent(context, "搜索_click", "搜索按钮");
            }
        }
    }

    public void doSearch(String keyWord, boolean skipSaveHistory, String _fromPagram) {
        if (Utils.isEmpty(keyWord)) {
            T.show(context, R.string.alert_toast_search_null);
            return;
        }
        // Stops the hint timer so the hint no longer changes once a result is shown.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // setText fires the watcher synchronously, which shows suggestions and queries them for
        // the keyword. The switch to results must come after it, or the suggestions tab would stay
        // on top.
        searchEditText.setText(keyWord);
        searchEditText.setSelection(keyWord.length());
        KeyboardUtil.hideKeyboard(this);
        switchTab(TAG_RESULT);
        // skipSaveHistory lets callers rerun a search without adding a history row. search()
        // always passes false.
        if (!skipSaveHistory) saveSearchHistory(keyWord);
        if (resultFragment != null) {
            resultFragment.search(keyWord);
        }
    }

    public void search(String keyWord, String _fromPagram) {
        doSearch(keyWord, false, _fromPagram);
    }

    /**
     * Needs the three fragments made in initData. An unknown tag commits an empty transaction and
     * leaves currentTag unchanged. commitAllowingStateLoss lets a switch run after the state is
     * saved, but such a change can be lost on restore.
     */
    public void switchTab(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (TAG_HOME.equals(tag)) {
            transaction.show(homePageFragment).hide(associatedFragment).hide(resultFragment);
            currentTag = TAG_HOME;
            // Home re-reads the history each time it is shown, and the hint rotation restarts from
            // the first entry.
            homePageFragment.refreshHistory();
            startHintRotation();
        } else if (TAG_ASSOCIATED.equals(tag)) {
            transaction.show(associatedFragment).hide(homePageFragment).hide(resultFragment);
            currentTag = TAG_ASSOCIATED;
        } else if (TAG_RESULT.equals(tag)) {
            transaction.show(resultFragment).hide(homePageFragment).hide(associatedFragment);
            currentTag = TAG_RESULT;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Stores the keyword as the record name and the current time in milliseconds as its amount.
     * mBreakPoint is set on the bean only, and the bean is not saved.
     */
    private void saveSearchHistory(String mSearchText) {
        SearchBean searchBean = new SearchBean();
        searchBean.mSearchText = mSearchText;
        searchBean.mBreakPoint = "";
        searchBean.mSearchTime = System.currentTimeMillis();
        SimpleRecord record = new SimpleRecord();
        record.name = searchBean.mSearchText;
        record.amount = searchBean.mSearchTime;
        SearchHistoryDao.updateSearchHistory(record);
    }

    /**
     * Maps each stored record back to a SearchBean with text and time. A null result from the DAO
     * gives an empty list, so callers get a non-null list.
     */
    private List<SearchBean> getSearchHistory() {
        List<SearchBean> history = new ArrayList<>();
        List<SimpleRecord> records = ((SearchHistoryDao) SearchHistoryDao.getInstance()).getSearchHistory();
        if (records != null) {
            for (SimpleRecord record : records) {
                SearchBean bean = new SearchBean();
                bean.mSearchText = record.name;
                bean.mSearchTime = record.amount;
                history.add(bean);
            }
        }
        return history;
    }

    // Cycles the hint through the search history; the extra tick at the end of each round shows no entry
    private void startHintRotation() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // Resets to the placeholder first, so an empty history leaves the placeholder showing.
        searchEditText.setHintString(context.getString(hintTitleResId));
        final List<SearchBean> history = getSearchHistory();
        if (!Utils.isEmpty(history)) {
            if (history.size() == 1) {
                // With one entry there is nothing to cycle. The hint changes once, after 1 second.
                disposable = RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 1L, TimeUnit.SECONDS, new Runnable() {
                    @Override
                    public void run() {
                        searchEditText.setHintString(history.get(0).mSearchText);
                    }
                });
            } else {
                // Emits indexes 0 to n after a 1 s delay, one every 5 s, and repeat resubscribes
                // with the same delay. With 3 entries, ticks 0, 1, 2 and 3 land at 1, 6, 11 and 16
                // s, and entry 0 returns at 17 s. Entry 2 therefore stays 6 s and the others 5 s.
                // Ticks are computed on the io scheduler and delivered on the main thread.
                disposable = Flowable.intervalRange(0, history.size() + 1, 1, 5, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .repeat()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long index) throws Exception {
                                // index is a Long and is unboxed, so the comparison with the int
                                // size is numeric.
                                if (index != history.size()) {
                                    searchEditText.setHintString(history.get(index.intValue()).mSearchText);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Rx ends the subscription after an error, so the rotation stops
                                // until startHintRotation runs again.
                                KasLog.error(tag, "ERROR", throwable);
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the hint timer so it cannot set the hint after the activity is destroyed.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroy();
    }
}
