package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live filter page (the home tab's filter icon) offers the server's games; picking one lists that game's live rooms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FilterLiveActivityTest extends AppTestBase {

    @Test
    public void pickingAGameListsItsRooms() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMainAsReturningUser();
        touch(main.findViewById(R.id.iv_filter)); // the home tab's filter icon
        FilterLiveActivity page = openedFrom(main, FilterLiveActivity.class);
        TextView game = waitForText(page, "PUBG Mobile");
        ImageView back = page.findViewById(R.id.back_icon), search = page.findViewById(R.id.iv_search);
        TextView title = page.findViewById(R.id.tv_tittle_name);
        assertTrue("back or search draws nothing", back.getDrawable() != null && search.getDrawable() != null);
        assertTrue("the title bar is not one row", back.getTop() == search.getTop() && back.getRight() <= title.getLeft() && title.getRight() <= search.getLeft());
        View grid = page.findViewById(R.id.recycler_view), header = (View) waitForText(page, "Games").getParent();
        assertEquals("the Games header does not span the grid's row", grid.getWidth(), header.getWidth());
        touch(game);
        waitForText(page, "Bob's room");
        assertNull("another game's room is listed", findText(page.getWindow().getDecorView(), "Alice's room"));
        View list = page.findViewById(R.id.fragment_container);
        assertEquals("the hidden panel keeps half the page", ((View) list.getParent()).getHeight(), list.getBottom());
        touch(page.findViewById(R.id.tv_title), "PUBG Mobile"); // the page's title reopens the panel
        assertTrue("the panel did not reopen", title.isShown());
        assertEquals("the reopened panel's title", "PUBG Mobile", title.getText().toString());
    }
}
