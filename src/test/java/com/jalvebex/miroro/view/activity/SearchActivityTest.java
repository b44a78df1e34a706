package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.ui.Activity_MyRoom_;
import com.jalvebex.miroro.view.fragment.search.SearchResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search page as the home tab's search icon opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestBase {

    /** A keyword and the search button: the results are tabbed by kind, each tab listing and counting its own, a found user's card opening her space; no match, the empty text. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void searchShowsTheServersResultsTabbedByKind() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        call("api/search/all.htm", "keyword", "Bob"); // a searched word: the page's hot word
        MiroRoTV main = startMain();
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = openedFrom(main, SearchActivity.class);
        View hot = waitForText(search, "Bob");
        drawFrame(hot);
        assertTrue("the hot word fills its line", hot.isShown() && hot.getWidth() > 0 && hot.getWidth() < search.getWindow().getDecorView().getWidth() / 2);
        String clear = search.getString(R.string.search_clear_history); // no searches yet: no clear word over an empty history
        assertNull("clear shown over no history", findText(search.getWindow().getDecorView(), clear));
        ((EditText) search.findViewById(R.id.search_text)).setText("Ca"); // the server's suggestions: rows to touch, their words clear of the edge
        android.widget.TextView suggestion = waitForText(search, "Carol's room");
        drawFrame(suggestion);
        float dp = search.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        suggestion.getLocationInWindow(at);
        assertTrue("suggestion row " + suggestion.getHeight() + " px, word at " + at[0], suggestion.getId() == R.id.tv_key_word && suggestion.getHeight() >= 40 * dp && at[0] + suggestion.getTotalPaddingLeft() >= 8 * dp);
        ((EditText) search.findViewById(R.id.search_text)).setText("Carol");
        search.findViewById(R.id.search_icon).performClick();
        SearchResultFragment results = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            results = f instanceof SearchResultFragment ? (SearchResultFragment) f : results;
        }
        SearchResultFragment page = results;
        assertTrue("no result", waitFor(() -> page.isVisible() && findText(page.getView(), "Carol's room") != null));
        View back = search.findViewById(R.id.back_icon), icon = search.findViewById(R.id.search_icon), field = search.findViewById(R.id.search_text);
        assertTrue("back or search draws nothing", back instanceof ImageView && ((ImageView) back).getDrawable() != null && ((ImageView) icon).getDrawable() != null);
        assertTrue("the search bar is not one row", back.getTop() == icon.getTop() && back.getRight() <= field.getLeft() && field.getRight() <= icon.getLeft());
        touch(waitForText(search, "用户")); // the users tab
        assertTrue("users tab empty", waitFor(() -> findText(shownTab(page), "Carol") != null && findText(shownTab(page), "Carol's room") == null));
        assertTrue("users tab header", waitFor(() -> findText(shownTab(page), "共找到1个相关的结果") != null));
        drawFrame(page.getView()); // the pager's scroll to the tab ends
        View card = findText(shownTab(page), "Carol"); // a touch on the found user's card opens her space
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        touch(card);
        String carol = as("13800000003", "api/user/login.htm", "account=13800000003&password=e10adc3949ba59abbe56e057f20f883e").getJSONObject("data").getString("uid");
        assertEquals(carol, next(search, Activity_MyRoom_.class).userId);
        // A keyword nothing matches: the page's empty text instead of the tabs.
        ((EditText) search.findViewById(R.id.search_text)).setText("Qzxw");
        search.findViewById(R.id.search_icon).performClick();
        assertTrue("no empty text", waitFor(() -> findText(page.getView(), "这里什么都没有") != null));
        // A search the server can't answer: the page's error view instead of empty tabs.
        server.stop();
        ((EditText) search.findViewById(R.id.search_text)).setText("Bob");
        search.findViewById(R.id.search_icon).performClick();
        String refresh = search.getString(R.string.im_pagestatus_action_refresh);
        assertTrue("a failed search shows empty tabs", waitFor(() -> findText(page.getView(), refresh) != null && findText(page.getView(), refresh).isShown()));
        search.onBackPressed(); // back to the history, whose row's delete draws and removes it
        ImageView close = ((View) waitForText(search, "Qzxw").getParent()).findViewById(R.id.close);
        assertTrue("the history's delete draws nothing", close.getDrawable() != null);
        close.performClick();
        assertTrue(waitFor(() -> findText(search.getWindow().getDecorView(), "Qzxw") == null));
        touch(waitForText(search, clear), clear); // the clear word, shown over the history, empties it
        assertTrue(waitFor(() -> findText(search.getWindow().getDecorView(), "Carol") == null));
    }

    /** More users found than a page: the users tab, scrolled to its end, shows the last found and stays there. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void usersTabOfMoreThanAPageEndsAtTheLastFound() throws Exception {
        java.lang.reflect.Field store = server.getClass().getDeclaredField("store");
        store.setAccessible(true);
        java.lang.reflect.Method add = store.getType().getDeclaredMethod("addUser", String.class, String.class, String.class, String.class);
        add.setAccessible(true);
        for (int i = 0; i < 21; i++) {
            add.invoke(store.get(server), "139000000" + (10 + i), "x", "Zed" + i, "male");
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = openedFrom(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_text)).setText("Zed");
        search.findViewById(R.id.search_icon).performClick();
        touch(waitForText(search, "用户"));
        SearchResultFragment page = (SearchResultFragment) search.getSupportFragmentManager().findFragmentByTag(SearchActivity.TAG_RESULT);
        assertTrue(waitFor(() -> findText(shownTab(page), "Zed0") != null));
        scrollToEnd(shownTab(page), "Zed20", "Zed0");
    }

    /** The view of the result tab the user sees. */
    private static View shownTab(SearchResultFragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        return page.getView();
    }
}
