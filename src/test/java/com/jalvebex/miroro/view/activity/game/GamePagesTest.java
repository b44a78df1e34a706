package com.jalvebex.miroro.view.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jalvebex.miroro.KasConfigManager;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** J15: the game pages list what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class GamePagesTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** GameCategoryActivity lists the games that rooms play. */
    @Test
    public void categoriesListTheGames() throws Exception {
        GameCategoryActivity page = Robolectric.buildActivity(GameCategoryActivity.class).setup().get();
        assertEquals(Arrays.asList("Honor of Kings", "PUBG Mobile"), ServerRule.shown(page, R.id.tv_name));
    }

    /** GameActivity (opened with the game as "targetKey") lists that game's live rooms, no other's. */
    @Test
    public void gamePageListsTheGamesRooms() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("targetKey", "Honor of Kings");
        GameActivity page = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        List<String> rooms = ServerRule.shown(page, R.id.tv_title);
        assertTrue(rooms.toString(), rooms.contains("Alice's room") && rooms.contains("Carol's room") && !rooms.contains("Bob's room"));
    }

    /** The game page's header offers the game's package: its download button asks to download that game. */
    @Test
    public void gamePageDownloadsTheGame() throws Exception {
        KasConfigManager.getInstance().offlineMode = KasConfigManager.getInstance().debugMode = true; // storage, wifi
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("targetKey", "PUBG Mobile");
        GameActivity page = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        ServerRule.idleUntil(() -> page.findViewById(R.id.tv_download_button) != null && page.findViewById(R.id.tv_download_button).isShown());
        page.findViewById(R.id.tv_download_button).performClick();
        TextView ask = (TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        assertEquals(page.getString(R.string.str_download_check, "PUBG Mobile"), ask.getText().toString());
    }
}
