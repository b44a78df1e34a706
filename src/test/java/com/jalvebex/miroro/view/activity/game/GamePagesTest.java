package com.jalvebex.miroro.view.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J15: the game pages list what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class GamePagesTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** The texts of the views with the given id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    static List<String> shown(Activity activity, int id) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        ServerRule.idleUntil(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            return !texts(root, id).isEmpty();
        });
        return texts(root, id);
    }

    /** GameCategoryActivity lists the games that rooms play. */
    @Test
    public void categoriesListTheGames() throws Exception {
        GameCategoryActivity page = Robolectric.buildActivity(GameCategoryActivity.class).setup().get();
        assertEquals(Arrays.asList("Honor of Kings", "PUBG Mobile"), shown(page, R.id.tv_name));
    }

    /** GameActivity (opened with the game as "targetKey") lists that game's live rooms, no other's. */
    @Test
    public void gamePageListsTheGamesRooms() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("targetKey", "Honor of Kings");
        GameActivity page = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        List<String> rooms = shown(page, R.id.tv_title);
        assertTrue(rooms.toString(), rooms.contains("Alice's room") && rooms.contains("Carol's room") && !rooms.contains("Bob's room"));
    }
}
