/*
 * Runs a search screen that holds a recommended-search page and a results page in one container
 * and switches between them with show/hide transactions. Clearing the search field brings back the
 * recommended page. The keyboard's search action or a tap on the search icon goes through
 * this_search, which rejects an empty key, writes the trimmed key back into the field and passes
 * it to the results fragment before showing that fragment. Pressing back while results are visible
 * returns to the recommended page instead of closing the screen, and DBManager_Search.clear runs
 * when the activity is destroyed.
 */
package com.jalvebex.miroro.view.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.database.DBManager_Search;
import com.jalvebex.miroro.im.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.IMSearchHomeFragment;
import com.jalvebex.miroro.view.fragment.IMSearchRecommendedFragment;
import com.jalvebex.miroro.widget.ClearEditText;

/**
 * 搜索
 */
public class IMSearchActivity extends BaseActivity{
    /**
     * Both fragment fields are set only in initData, and this_showRecommended and this_showResult
     * use them directly, so the switches need initData to have run first.
     */
    private IMSearchRecommendedFragment recommendedFragment;//推荐
    private IMSearchHomeFragment homeFragment;//搜索结果
    private ClearEditText searchEditText;

    @Override
    public void initView() {
        setContentView(R.layout.im_activity_search);

        searchEditText = (ClearEditText) findViewById(R.id.search_text);
        ImageView view = (ImageView) findViewById(R.id.search_icon);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This checks the whole field after every edit. Typing non-empty text never starts
                // a search; only empty or whitespace-only text switches back to recommendations.
                if(KasUtil.isEmpty(searchEditText.getText().toString().trim())){
                    this_showRecommended();
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchKey = searchEditText.getText().toString().trim();
                // Hardware Enter arrives as IME_NULL with a key event for each of down and up. The
                // ACTION_DOWN check runs the search once per press, and returning true consumes
                // both events.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {

                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        this_search(searchKey);
                    }
                    return true;
                }
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon skips the action checks and relies on this_search to report an empty
                // key.
                String searchKey = searchEditText.getText().toString().trim();

                this_search(searchKey);
            }
        });
    }

    @Override
    public void initData() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the tagged fragments, and reusing them
        // keeps a second copy from being added to the container.
        recommendedFragment = (IMSearchRecommendedFragment) fm.findFragmentByTag("recommended");
        homeFragment = (IMSearchHomeFragment) fm.findFragmentByTag("home");
        if (recommendedFragment != null && homeFragment != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        recommendedFragment = new IMSearchRecommendedFragment();
        homeFragment = new IMSearchHomeFragment();
        // 指令显示fragment
        ft.add(R.id.fragment_container,recommendedFragment,"recommended")
                .add(R.id.fragment_container,homeFragment,"home")
                .show(recommendedFragment)
                .hide(homeFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DBManager_Search.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The null check covers a back press before initData has created the fragments.
        if (keyCode == KeyEvent.KEYCODE_BACK && homeFragment != null && homeFragment.isVisible()) {
            this_showRecommended();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //显示推荐搜索
    private void this_showRecommended(){
        getSupportFragmentManager().beginTransaction()
                .show(recommendedFragment)
                .hide(homeFragment)
                .commit();
    }


    //显示搜索结果
    private void this_showResult(String key){
        // The key goes to the results fragment before it is shown.
        homeFragment.search(key);
        getSupportFragmentManager().beginTransaction()
                .show(homeFragment)
                .hide(recommendedFragment)
                .commit();
    }

    //搜索
    public void this_search(String searchKey){
        if (KasUtil.isEmpty(searchKey)) {
            T.show(context, R.string.search_empty_hint);
            return;
        }
        // Setting the trimmed key fires afterTextChanged, but the key is non-empty here, so the
        // watcher does not switch back to recommendations.
        searchEditText.setText(searchKey);
        KeyboardUtil.a(IMSearchActivity.this);

        this_showResult(searchKey);
    }

}
