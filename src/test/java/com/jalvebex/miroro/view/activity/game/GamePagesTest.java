package com.jalvebex.miroro.view.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.KasConfigManager;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.ui.Activity_MyRoom_;
import com.jalvebex.miroro.view.activity.GameZoneVideoListActivity;
import com.jalvebex.miroro.view.fragment.follow.FollowLiveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The game tab and the game pages list what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class GamePagesTest extends AppTestBase {

    /** The game tab has a tab a game; its more button opens the categories, and a pick there selects that game's tab. */
    @Test
    public void gameTabCategoryPickSelectsThatGamesTab() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(2);
        waitForText(main, "PUBG Mobile");
        View pages = main.findViewById(R.id.tab_view_pager);
        assertTrue(waitFor(() -> findText(pages, "Alice's room") != null));
        assertFalse("loading shows beside the rooms", pages.findViewById(R.id.empty_view).isShown());
        main.findViewById(R.id.btn_tab_more).performClick();
        GameCategoryActivity categories = openedFrom(main, GameCategoryActivity.class);
        assertEquals(Arrays.asList("Honor of Kings", "PUBG Mobile"), ServerRule.shown(categories, R.id.tv_name));
        assertTrue("the search icon draws nothing", ((android.widget.ImageView) categories.findViewById(R.id.right_img)).getDrawable() != null);
        assertFalse("a blank slot beside the search icon", categories.findViewById(R.id.right_img2).isShown());
        ((View) waitForText(categories, "PUBG Mobile").getParent()).performClick();
        assertTrue(categories.isFinishing());
        shadowOf(main).receiveResult(categories.getIntent(), shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        ViewPager games = main.findViewById(R.id.tab_view_pager);
        assertEquals("PUBG Mobile", games.getAdapter().getPageTitle(games.getCurrentItem()));
    }

    /** 32 games, more than a page: the categories, flung to their end and once more, list each game once and stay; a touch on the last selects its tab. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void categoriesOfMoreThanAPageEndAtTheLastGame() throws Exception {
        java.lang.reflect.Field at = server.getClass().getDeclaredField("store");
        at.setAccessible(true);
        Object store = at.get(server);
        java.lang.reflect.Method add = store.getClass().getDeclaredMethod("addUser", String.class, String.class, String.class, String.class);
        java.lang.reflect.Method open = store.getClass().getDeclaredMethod("openRoom", add.getReturnType(), String.class, String.class);
        add.setAccessible(true);
        open.setAccessible(true);
        for (int i = 10; i < 40; i++) { // 30 games beside Honor of Kings and PUBG Mobile, Tetris 39 the last by name
            open.invoke(store, add.invoke(store, "139000000" + i, "x", "Viewer" + i, "male"), "Room " + i, "Tetris " + i);
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(2);
        waitForText(main, "PUBG Mobile");
        main.findViewById(R.id.btn_tab_more).performClick();
        GameCategoryActivity categories = openedFrom(main, GameCategoryActivity.class);
        View root = categories.getWindow().getDecorView();
        waitForText(categories, "Honor of Kings");
        android.support.v7.widget.RecyclerView list = find(root, android.support.v7.widget.RecyclerView.class);
        for (int i = 0; i < 20 && findText(root, "Tetris 39") == null; i++) { // a user's flings down, each ending idle, where the list asks for more
            list.smoothScrollBy(0, 1600);
            waitFor(() -> list.getScrollState() == 0 && list.canScrollVertically(1));
        }
        list.smoothScrollBy(0, 1600); // once more at the end
        assertFalse("the categories restarted", waitFor(() -> findText(root, "Tetris 39") == null));
        org.junit.Assert.assertNull("the loading footer stays", findText(root, "正在加载"));
        List<String> names = new java.util.ArrayList<>();
        tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter<?> games = (tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter<?>)
                ((tv.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter) list.getAdapter()).getInnerAdapter();
        for (int i = 0; i < games.getItemCount(); i++) {
            names.add(((com.jalvebex.miroro.data.CategoryItem) games.getItem(i)).name);
        }
        assertEquals(names.toString(), 32, names.size());
        assertEquals(names.toString(), 32, new java.util.HashSet<>(names).size());
        touch((View) findText(root, "Tetris 39").getParent());
        assertTrue(categories.isFinishing());
        shadowOf(main).receiveResult(categories.getIntent(), shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        ViewPager tabs = main.findViewById(R.id.tab_view_pager);
        assertEquals("Tetris 39", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
    }

    /** Opened from elsewhere (the follow tab's empty list), the categories show each game's live count, and a tap opens that game's room list instead. */
    @Test
    public void categoryFromTheFollowTabOpensTheGamesList() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001"); // follows nobody
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        View[] empty = {null};
        assertTrue(waitFor(() -> {
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (android.support.v4.app.Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.Collections.<android.support.v4.app.Fragment>emptyList()) {
                    empty[0] = c instanceof FollowLiveFragment && c.getView() != null ? c.getView().findViewById(R.id.tv_empty) : empty[0];
                }
            }
            return empty[0] != null && empty[0].isShown();
        }));
        empty[0].performClick();
        GameCategoryActivity categories = openedFrom(main, GameCategoryActivity.class);
        ServerRule.shown(categories, R.id.tv_name);
        for (String[] game : new String[][]{{"Honor of Kings", "2"}, {"PUBG Mobile", "1"}}) { // each game's live rooms on the server
            View cell = (View) waitForText(categories, game[0]).getParent();
            assertEquals(categories.getString(R.string.live_count, game[1]), ((TextView) cell.findViewById(R.id.tv_left)).getText().toString());
        }
        ((View) waitForText(categories, "PUBG Mobile").getParent()).performClick();
        Intent list = shadowOf(categories).getNextStartedActivity();
        assertEquals(GameZoneVideoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("PUBG Mobile", list.getStringExtra("targetKey"));

        categories.findViewById(R.id.back_icon).performClick(); // the title bar's back icon leaves the page
        assertTrue(categories.isFinishing());
    }

    /** Alice's own space (the mine tab's name) lists her room's game among her favourites; its tag opens GameActivity with that game's live rooms, no other's; its header names the official room with its fans, offers the gift page, and 官方房间 opens that room. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void favouriteGameOpensTheGamePage() throws Exception {
        as("13800000002", "api/subscribe/add.htm", "roomId=1005"); // Bob follows Alice, whose room is the game's most watched
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        assertTrue(waitFor(() -> main.findViewById(R.id.user_zone) != null && main.findViewById(R.id.user_zone).isShown()));
        main.findViewById(R.id.user_zone).performClick();
        Activity_MyRoom_ space = next(main, Activity_MyRoom_.class);
        assertEquals(Arrays.asList("Honor of Kings"), ServerRule.shown(space, R.id.tv_tag));
        space.findViewById(R.id.tv_tag).performClick();
        GameActivity page = next(space, GameActivity.class);
        List<String> rooms = ServerRule.shown(page, R.id.tv_title);
        assertTrue(rooms.toString(), rooms.contains("Alice's room") && rooms.contains("Carol's room") && !rooms.contains("Bob's room"));
        View cover = page.findViewById(R.id.iv_single_banner); // the game's cover heads its rooms
        assertTrue("cover " + cover.getWidth() + "x" + cover.getHeight(), cover.isShown() && cover.getHeight() * 3 > cover.getWidth());
        assertTrue("no official room", ((TextView) page.findViewById(R.id.tv_game_bottom)).getText().toString().endsWith("1005   粉丝:1"));
        assertTrue("no gift page", page.findViewById(R.id.tv_gift_button).isShown());
        touch(page.findViewById(R.id.tv_officalroom), page.getString(R.string.game_zone_official_room));
        Intent room = shadowOf(page).getNextStartedActivity();
        assertEquals("官方房间 opened no room", "1005", room == null ? null : room.getStringExtra("roomId"));
        page.findViewById(R.id.back_icon).performClick();
        assertTrue(page.isFinishing());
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
