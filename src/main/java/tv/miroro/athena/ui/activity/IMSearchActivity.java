/*
 * Search screen that switches between a search fragment and a result fragment in one container.
 * Clearing the box brings the search fragment back. The keyboard search key or the search icon
 * calls search, which rejects empty text, writes the trimmed text back, hides the keyboard and
 * passes the query to the result fragment before showing it. initData adds both fragments only
 * once, so showSearchFragment and showResult just toggle which one is visible.
 */
package tv.miroro.athena.ui.activity;

import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.search.IMSearchFragment;
import tv.miroro.athena.ui.fragment.search.IMSearchResultFragment;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.edittext.ClearEditText;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * 搜索Activity
 */
public class IMSearchActivity extends IMBaseActivity {

    private ClearEditText searchInput;
    private IMSearchResultFragment resultFragment;
    private IMSearchFragment searchFragment;

    @Override
    public void setupViews() {
        setContentView(R.layout.im_activity_search);

        searchInput = (ClearEditText) findViewById(R.id.search_text);
        ImageView searchIcon = (ImageView) findViewById(R.id.search_icon);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty trimmed box switches back; editing non-empty text leaves the
                // results shown until a new search.
                if (StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                    showSearchFragment();
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = searchInput.getText().toString().trim();
                // IME_NULL comes from the Enter key, whose event is checked so only the down press
                // searches and the up press does not repeat it; both action ids are consumed by
                // returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        search(text);
                    }
                    return true;
                }
                return false;
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = searchInput.getText().toString().trim();
                search(text);
            }
        });
    }


    @Override
    public void initData() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Both fragments are added once and switched with show and hide, so the result fragment
        // keeps its state between searches; fragments the manager restored are used again.
        searchFragment = (IMSearchFragment) fragmentManager.findFragmentByTag(IMSearchFragment.class.getName());
        resultFragment = (IMSearchResultFragment) fragmentManager.findFragmentByTag(IMSearchResultFragment.class.getName());
        // Setup is skipped only when both fragments were found.
        if (searchFragment != null && resultFragment != null) {
            return;
        }
        searchFragment = new IMSearchFragment();
        resultFragment = new IMSearchResultFragment();
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, searchFragment, IMSearchFragment.class.getName())
                .add(R.id.fragment_container, resultFragment, IMSearchResultFragment.class.getName())
                .show(searchFragment)
                .hide(resultFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        // The references are cleared before the base class teardown.
        searchInput = null;
        resultFragment = null;
        searchFragment = null;
        super.onDestroy();
    }

    private void showSearchFragment() {
        getSupportFragmentManager().beginTransaction()
                .show(searchFragment)
                .hide(resultFragment)
                .commit();
    }

    private void showResult(String content) {
        // The query reaches the result fragment before that fragment is shown.
        resultFragment.search(content);
        getSupportFragmentManager().beginTransaction()
                .show(resultFragment)
                .hide(searchFragment)
                .commit();
    }

    public void search(String content) {
        if (StringUtils.isEmpty(content)) {
            ToastUtils.show(context, R.string.im_search_empty_hint);
        } else {
            // Writing the trimmed text back fires afterTextChanged, but the text is non-empty so
            // the search fragment stays hidden. Example: typing "  cat " shows and searches "cat".
            searchInput.setText(content);
            KeyboardUtil.hideKeyboard(this);
            showResult(content);
        }
    }

}
