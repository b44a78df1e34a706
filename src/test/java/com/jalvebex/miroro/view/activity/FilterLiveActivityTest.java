package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J18: the live filter page (the home tab's filter icon) offers the server's games; picking one lists that game's live rooms. */
@RunWith(RobolectricTestRunner.class)
public class FilterLiveActivityTest extends AppTestBase {

    private static void find(View v, int id, List<TextView> out) {
        if (v.getId() == id && v instanceof TextView && v.isShown()) {
            out.add((TextView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private static List<TextView> shown(View root, int id, String text) throws InterruptedException {
        List<TextView> out = new ArrayList<>();
        ServerRule.idleUntil(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            out.clear();
            find(root, id, out);
            return out.stream().anyMatch(t -> t.getText().toString().equals(text));
        });
        return out;
    }

    @Test
    public void pickingAGameListsItsRooms() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        main.findViewById(R.id.iv_filter).performClick(); // the home tab's filter icon
        FilterLiveActivity page = openedFrom(main, FilterLiveActivity.class);
        View root = page.getWindow().getDecorView();
        List<TextView> games = shown(root, R.id.tv_name, "PUBG Mobile");
        ImageView back = page.findViewById(R.id.back_icon), search = page.findViewById(R.id.iv_search);
        View title = page.findViewById(R.id.tv_tittle_name);
        assertTrue("back or search draws nothing", back.getDrawable() != null && search.getDrawable() != null);
        assertTrue("the title bar is not one row", back.getTop() == search.getTop() && back.getRight() <= title.getLeft() && title.getRight() <= search.getLeft());
        for (TextView t : games) {
            if (t.getText().toString().equals("PUBG Mobile")) {
                ((View) t.getParent()).performClick();
            }
        }
        List<String> titles = new ArrayList<>();
        for (TextView t : shown(root, R.id.tv_title, "Bob's room")) {
            titles.add(t.getText().toString());
        }
        assertTrue(titles.toString(), titles.contains("Bob's room") && !titles.contains("Alice's room"));
        View list = page.findViewById(R.id.fragment_container);
        assertEquals("the hidden panel keeps half the page", ((View) list.getParent()).getHeight(), list.getBottom());
    }
}
