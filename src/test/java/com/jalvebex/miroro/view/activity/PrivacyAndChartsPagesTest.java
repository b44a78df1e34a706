package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.im.IMEntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.miroro.im.client.ImClientExecutor;

/** Nothing in the app opens host types 3 and 11: each test starts the host with its type's intent. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndChartsPagesTest extends AppTestBase {

    private SingleFragmentWithTitleActivity open(MiroRoTV main, int type, String targetKey, String name) {
        main.startActivity(new Intent(main, SingleFragmentWithTitleActivity.class).putExtra("type", type).putExtra("targetKey", targetKey).putExtra("name", name));
        return next(main, SingleFragmentWithTitleActivity.class);
    }

    /** The privacy page shows Bob's IM receive choice kept on the server, and its switch changes it there; its blacklist row opens his blacklist. */
    @Test
    public void privacyShowsAndKeepsTheImReceiveChoice() throws Exception {
        startIm();
        as("13800000002", "im-server/api/chat/config/set-up.htm", "type=1&value=1"); // Bob receives no private messages
        as("13800000002", "im-server/api/chat/blacklist/add.htm", "blackUid=1012"); // and blacklists Carol
        login(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "13800000002");
        assertTrue("IM not connected", waitFor(() -> !ImClientExecutor.getImClientId().isEmpty()));
        SingleFragmentWithTitleActivity page = open(startMain(), SingleFragmentWithTitleActivity.TYPE_PRIVACY_SETTING, null, null);
        waitForText(page, page.getString(R.string.str_setting_privacy));
        waitForText(page, page.getString(R.string.im_settings_receive));
        assertTrue("the server's choice not shown", waitFor(() -> !((CompoundButton) page.findViewById(R.id.switch_setting)).isChecked()));

        tap(page, page.getString(R.string.im_settings_receive));
        assertTrue("not kept by the server", waitFor(() -> {
            try {
                return as("13800000002", "im-server/api/chat/config/list.htm", "").getJSONArray("data").getJSONObject(0).getString("value").equals("0");
            } catch (Exception e) {
                return false;
            }
        }));
        tap(page, page.getString(R.string.str_manage_blacklist));
        waitForText(next(page, IMEntranceActivity.class), "Carol");
    }

    /** A game's board lists its anchors by the coins their rooms received, most first; another game's anchor is not on it. */
    @Test
    public void chartsRankAGamesAnchorsByCoinsReceived() throws Exception {
        as("13800000002", "api/gift/send.htm", "roomId=1005&count=2"); // Bob to Alice's room
        as("13800000002", "api/gift/send.htm", "roomId=1013&count=5"); // Bob to Carol's room
        SingleFragmentWithTitleActivity page = open(startMain(), SingleFragmentWithTitleActivity.TYPE_NAMED_TITLE, "Honor of Kings", "Honor of Kings board");
        waitForText(page, "Honor of Kings board");
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null));
        String board;
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
            board = in.useDelimiter("\\A").next();
        }
        assertTrue(board, board.contains("<li>Carol: 5</li><li>Alice: 2</li></ol>") && !board.contains("Bob: "));
    }
}
