package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.parser.ApiCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The play history page (a single-fragment page), from the mine tab, lists the rooms the user watched. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest extends AppTestBase {

    @Test
    public void historyListsTheWatchedRoom() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        watch("1005");
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        main.findViewById(R.id.rl_play_history).performClick();
        SingleFragmentWithTitleActivity page = openedFrom(main, SingleFragmentWithTitleActivity.class);
        assertEquals(Collections.singletonList("Alice's room"), ServerRule.shown(page, R.id.tv_title));
    }

    /** More watched rooms than a page: scrolled to its end, the history shows its last (the first watched) and stays there. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void historyOfMoreThanAPageEndsAtTheFirstWatched() throws Exception {
        Object store = field(server, "store");
        java.lang.reflect.Method add = store.getClass().getDeclaredMethod("addUser", String.class, String.class, String.class, String.class);
        java.lang.reflect.Method open = store.getClass().getDeclaredMethod("openRoom", add.getReturnType(), String.class, String.class);
        add.setAccessible(true);
        open.setAccessible(true);
        for (int i = 0; i < 20; i++) { // 23 rooms: Alice's, Bob's, Carol's and 20 more
            open.invoke(store, add.invoke(store, "139000000" + (10 + i), "x", "Viewer" + i, "male"), "Room " + i, "PUBG Mobile");
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        for (Object room : ((java.util.Map<?, ?>) field(store, "rooms")).values()) {
            java.lang.reflect.Field live = room.getClass().getDeclaredField("live");
            live.setAccessible(true);
            live.setBoolean(room, true);
            watch(String.valueOf(field(room, "roomId")));
        }
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        main.findViewById(R.id.rl_play_history).performClick();
        SingleFragmentWithTitleActivity page = openedFrom(main, SingleFragmentWithTitleActivity.class);
        waitForText(page, "Room 19");
        scrollToEnd(page.getWindow().getDecorView(), "Alice's room", "Room 19");
    }

    private static Object field(Object of, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** The player asks for the room's stream, as watching it does. */
    private static void watch(String roomId) throws InterruptedException {
        boolean[] played = {false};
        com.jalvebex.miroro.network.RequestManager.getInstance().getPlayUrl(new ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(String body, JSONObject json) {
                played[0] = true;
            }

            public void onFailure(int errCode, String errMsg) {
            }
        }, roomId, null);
        assertTrue(waitFor(() -> played[0]));
    }
}
