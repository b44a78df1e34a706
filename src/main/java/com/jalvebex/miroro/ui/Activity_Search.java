/*
 * Runs a search page that swaps three fragments in one container by tag. A home view covers empty
 * or all-digit input, a real-time view searches as the text changes, and a results view handles
 * submitted searches. Typing drives the text watcher. A submit, from the button or the keyboard's
 * search action, saves the keyword to history and starts the results search. The fragments are
 * created or restored once in initAfterViews and afterwards only shown and hidden;
 * ignoreTextChange keeps programmatic text changes from switching fragments.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SearchBean;
import com.jalvebex.miroro.database.DBManager_Search;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import tv.miroro.zues.widget.edittext.ClearEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class Activity_Search extends Activity_Base {

    @ViewById
    ClearEditText searchInput;

    /**
     * Set once in initFragments, then reused by showFragment, search and the text watcher.
     */
    public View_Search searchFragment;
    public View_Search_RealTime realTimeFragment;
    public View_Search_HomePage homePageFragment;

    @ViewById
    ImageView clearIcon;

    private TextWatcher textWatcher;
    /**
     * True while search writes the keyword into the field, so the watcher does not switch to the
     * real-time view.
     */
    private boolean ignoreTextChange = false;

    @Click
    void onSearchClick() {
        search(searchInput.getText().toString());
    }

    @Click
    void onBackClick() {
        finish();
    }

    public void initListeners() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Both the keyboard's search action and unspecified actions submit the current
                // text. Other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

                    search(searchInput.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or all-digit text shows the home view; any other text shows the real-time
                // view and runs its search. Example: "42" stays on home, while "4a" shows
                // real-time results for "4a".
                if (!ignoreTextChange) {
                    if (editable.toString().equals("") || isNumeric(editable.toString())) {
                        showFragment("search_homepage_tag");
                    } else {
                        showFragment("search_realtime_tag");
                        if (realTimeFragment != null) {
                            realTimeFragment.search(editable.toString());
                        }
                    }
                }
            }
        };
        searchInput.addTextChangedListener(textWatcher);
    }

    /**
     * Scans from the last character back, and any non-digit returns false. An empty string returns
     * true because the loop never runs. Character.isDigit also accepts digits from other Unicode
     * scripts.
     */
    public static boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private void saveSearchHistory(String keyword) {
        // Each submitted keyword is stored with an empty extra and the current time in
        // milliseconds.
        SearchBean searchBean = new SearchBean();
        searchBean.keyword = keyword;
        searchBean.extra = "";
        searchBean.time = System.currentTimeMillis();
        DBManager_Search.insert(searchBean);
    }

    @Override
    public void onBackPressed() {
        // Back from the real-time or results view returns to home and clears the field instead of
        // leaving the page. Clearing also runs the watcher with empty text, which asks for home
        // too.
        if (homePageFragment != null && homePageFragment.isHidden()) {
            showFragment("search_homepage_tag");
            searchInput.setText("");
        } else {
            super.onBackPressed();
        }
    }

    public void search(String keyword) {
        ignoreTextChange = true;
        // An empty keyword only shows a toast. Otherwise the flag is reset right after setText, so
        // later typing is handled again.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, R.string.alert_toast_search_null, Toast.LENGTH_SHORT).show();
            ignoreTextChange = false;
            return;
        } else {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            ignoreTextChange = false;
            KeyboardUtil.hideKeyboard(this);
        }
        // The results view is shown first, then the keyword is saved to history, then the search
        // starts on the results fragment.
        showFragment("search_tag");
        saveSearchHistory(keyword);
        if (searchFragment != null) {
            searchFragment.startSearch(keyword);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs an analytics event each time the page is created.
        EventTracker.onEvent(activity, "搜索_num", null);
    }

    @AfterViews
    void initAfterViews() {
        // Runs after views are bound. If the app's global state is not ready, the page closes
        // before any fragment is added.
        if (!MiroRoTVApp.mbInited) {
            finish();
        } else {
            getWindow().setBackgroundDrawable(null);
            // The fragments must exist before the listeners are attached, because the watcher and
            // the editor action use them.
            initFragments();
            initSearchInput();
            initListeners();
        }
    }

    public void initSearchInput() {
        // Makes the keyboard show a search action, which the editor listener handles.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setClearDrawable(ContextCompat.getDrawable(this, R.drawable.login_clear));
    }

    protected void showFragment(String frameLayout) {
        Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("search_homepage_tag");
        Fragment realtimeFragment = getSupportFragmentManager().findFragmentByTag("search_realtime_tag");
        Fragment searchFragment = getSupportFragmentManager().findFragmentByTag("search_tag");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // For the requested tag: add its instance if no fragment holds that tag, return without
        // committing if it is already visible, otherwise show it; the other two are hidden. Home
        // is refreshed each time it is switched to. An unknown tag commits an empty transaction.
        if (frameLayout.equals("search_homepage_tag")) {
            if (homeFragment == null) {
                fragmentTransaction.add(R.id.fl_fragment, homePageFragment, "search_homepage_tag");
            } else if (!homeFragment.isHidden()) {
                return;
            } else {
                fragmentTransaction.show(homeFragment);
            }
            if (realtimeFragment != null) {
                fragmentTransaction.hide(realtimeFragment);
            }
            if (searchFragment != null) {
                fragmentTransaction.hide(searchFragment);
            }
            homePageFragment.refresh();
        } else if (frameLayout.equals("search_realtime_tag")) {
            if (realtimeFragment == null) {
                fragmentTransaction.add(R.id.fl_fragment, realTimeFragment, "search_realtime_tag");
            } else if (!realtimeFragment.isHidden()) {
                return;
            } else {
                fragmentTransaction.show(realtimeFragment);
            }
            if (homeFragment != null) {
                fragmentTransaction.hide(homeFragment);
            }
            if (searchFragment != null) {
                fragmentTransaction.hide(searchFragment);
            }
        } else if (frameLayout.equals("search_tag")) {
            if (searchFragment == null) {
                fragmentTransaction.add(R.id.fl_fragment, this.searchFragment, "search_tag");
            } else if (!searchFragment.isHidden()) {
                return;
            } else {
                fragmentTransaction.show(searchFragment);
            }
            if (homeFragment != null) {
                fragmentTransaction.hide(homeFragment);
            }
            if (realtimeFragment != null) {
                fragmentTransaction.hide(realtimeFragment);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the state was saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * All three fragments are added in one transaction with only home visible; fragments restored
     * under their tags are reused instead. Later switches reuse these instances through show and hide.
     */
    protected void initFragments() {
        Fragment restoredHome = getSupportFragmentManager().findFragmentByTag("search_homepage_tag");
        Fragment restoredRealTime = getSupportFragmentManager().findFragmentByTag("search_realtime_tag");
        Fragment restoredSearch = getSupportFragmentManager().findFragmentByTag("search_tag");
        if (homePageFragment == null) {
            homePageFragment = restoredHome != null ? (View_Search_HomePage) restoredHome : View_Search_HomePage_.loadHistory().build();
        }
        if (searchFragment == null) {
            searchFragment = restoredSearch != null ? (View_Search) restoredSearch : View_Search_.builder().build();
        }
        if (realTimeFragment == null) {
            realTimeFragment = restoredRealTime != null ? (View_Search_RealTime) restoredRealTime : View_Search_RealTime_.builder().build();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (restoredHome == null) {
            fragmentTransaction.add(R.id.fl_fragment, homePageFragment, "search_homepage_tag");
        }
        if (restoredRealTime == null) {
            fragmentTransaction.add(R.id.fl_fragment, realTimeFragment, "search_realtime_tag");
        }
        if (restoredSearch == null) {
            fragmentTransaction.add(R.id.fl_fragment, this.searchFragment, "search_tag");
        }
        fragmentTransaction.show(homePageFragment);
        fragmentTransaction.hide(realTimeFragment);
        fragmentTransaction.hide(this.searchFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view, fragment and watcher references after the base teardown.
        searchInput = null;
        searchFragment = null;
        realTimeFragment = null;
        homePageFragment = null;
        clearIcon = null;
        textWatcher = null;
    }
}
