package com.jalvebex.miroro.view.activity;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.fragment.search.SearchResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J17: the search page as Navigator.openSearch opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestBase {

    /** A keyword and the search button: the results page lists what the server matched. */
    @Test
    public void searchShowsTheServersResults() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openSearch(activity);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("Carol");
        search.findViewById(R.id.search_icon).performClick();
        SearchResultFragment results = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            results = f instanceof SearchResultFragment ? (SearchResultFragment) f : results;
        }
        SearchResultFragment page = results;
        assertTrue("no result", waitFor(() -> page.isVisible() && findText(page.getView(), "Carol's room") != null));
    }
}
