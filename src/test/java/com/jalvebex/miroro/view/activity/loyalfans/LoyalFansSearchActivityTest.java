package com.jalvebex.miroro.view.activity.loyalfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.host.ServerRule;
import com.jalvebex.miroro.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Loyal fans search: a user who backed a room with gifts is found by nickname; one who did not is not. */
@RunWith(RobolectricTestRunner.class)
public class LoyalFansSearchActivityTest extends AppTestBase {

    @Test
    public void findsGiftSendersByName() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        login(host, "13800000002");
        String bobsRoom = LoginManager.getInstance().getUser().rooms.get(0).roomId;
        login(host, "13800000001");
        assertEquals(0, call("api/gift/send.htm", "roomId", bobsRoom, "count", "5").optInt("code", -1));

        LoyalFansSearchActivity page = Robolectric.buildActivity(LoyalFansSearchActivity.class).setup().get();
        EditText search = (EditText) page.findViewById(R.id.search_text);
        search.setText("ali");
        page.findViewById(R.id.search_icon).performClick();
        List<String> names = ServerRule.shown(page, R.id.tv_name);
        assertEquals(1, names.size());
        assertTrue(names.get(0), names.get(0).startsWith("Alice"));

        search.setText("bob");
        page.findViewById(R.id.search_icon).performClick();
        assertTrue(ServerRule.idleUntil(() -> !page.findViewById(R.id.recycler_view).isShown()));
    }
}
