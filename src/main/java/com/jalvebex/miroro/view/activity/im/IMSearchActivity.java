/*
 * Runs an instant-messaging search screen that swaps between two fragments stacked in one
 * container. Pressing the keyboard's search key, pressing Enter, or tapping the search icon each
 * lead to search(). search() hands the keyword to searchHomeFragment and shows it. Clearing the
 * box or pressing back brings searchResultFragment forward again. The two switch methods use both
 * fragment fields without null checks, so they rely on initData having set them first.
 */
package com.jalvebex.miroro.view.activity.im;

import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.database.SearchHistoryDao;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.im.search.IMSearchFragment;
import com.jalvebex.miroro.view.fragment.im.search.IMSearchHomeFragment;
import tv.miroro.zues.widget.edittext.ClearEditText;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class IMSearchActivity extends BaseActivity {
    private ClearEditText searchEditText;
    private IMSearchHomeFragment searchHomeFragment;
    private IMSearchFragment searchResultFragment;

    @Override
    public void initView() {
        setContentView(R.layout.im_activity_search);

        searchEditText = (ClearEditText) findViewById(R.id.search_text);
        ImageView searchIcon = (ImageView) findViewById(R.id.search_icon);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an emptied box switches views. search() calls setText with a non-empty
                // keyword, which re-enters this listener but does not undo the switch to
                // searchHomeFragment.
                if (StringUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    showSearchResult();
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String keyword = searchEditText.getText().toString().trim();
                boolean handled = false;
                // The soft keyboard's search button arrives as IME_ACTION_SEARCH with a null
                // event. A hardware Enter arrives as IME_NULL twice, once for key down and once
                // for key up.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // Searching only on key down (or a null event) keeps one Enter press from
                    // running search twice. The method still returns true for the key-up event, so
                    // that event is consumed too.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        search(keyword);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = searchEditText.getText().toString().trim();
                search(keyword);
            }
        });
    }

    @Override
    public void initData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        searchResultFragment = (IMSearchFragment) fragmentManager.findFragmentByTag(IMSearchFragment.class.getName());
        searchHomeFragment = (IMSearchHomeFragment) fragmentManager.findFragmentByTag(IMSearchHomeFragment.class.getName());
        // After a configuration change the fragment manager has already re-added both fragments
        // under their class-name tags. They are reused here instead of adding a second pair.
        if (searchResultFragment != null && searchHomeFragment != null) {
            return;
        }
        searchResultFragment = new IMSearchFragment();
        searchHomeFragment = new IMSearchHomeFragment();

        // Both fragments are added once, here, unless the fragment manager restored them. Later
        // switches only show and hide them, so searchResultFragment is the one visible at start.
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, searchResultFragment, IMSearchFragment.class.getName())
                .add(R.id.fragment_container, searchHomeFragment, IMSearchHomeFragment.class.getName())
                .show(searchResultFragment)
                .hide(searchHomeFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        searchEditText = null;
        searchHomeFragment = null;
        searchResultFragment = null;

        SearchHistoryDao.release();

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back from the keyword view returns to searchResultFragment rather than leaving the
        // activity. Any other back press goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchHomeFragment != null && searchHomeFragment.isVisible()) {
            showSearchResult();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void showSearchResult() {
        getSupportFragmentManager()
                .beginTransaction()
                .show(searchResultFragment)
                .hide(searchHomeFragment)
                .commit();
    }

    private void showSearchHome(String keyword) {
        searchHomeFragment.setCurrentKey(keyword);
        getSupportFragmentManager()
                .beginTransaction()
                .show(searchHomeFragment)
                .hide(searchResultFragment)
                .commit();
    }

    public void search(String keyword) {
        // An empty keyword shows a hint and leaves the views as they are. Callers trim first, so
        // whitespace-only input lands here too.
        if (StringUtils.isEmpty(keyword)) {
            ToastUtils.show(context, R.string.search_empty_hint);
        } else {
            // search is public, so the keyword may come from outside the box. Writing it back
            // keeps the box and the shown fragment in step.
            searchEditText.setText(keyword);
            KeyboardUtil.hideKeyboard(IMSearchActivity.this);
            showSearchHome(keyword);
        }
    }
}
