package com.jalvebex.miroro.view.fragment.systemmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A new fan shows under the messages' "follows me" tab (SystemMsgFollowPresenter), and following back reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SystemMsgFollowTest extends AppTestBase {

    @Test
    public void newFanIsListedAndFollowedBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, "13800000002");
        assertEquals(0, call("api/subscribe/add.htm", "uid", "1004").getInt("code")); // Bob follows Alice
        login(activity, "13800000001");
        MiroRoTV main = startMain();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.iv_message) != null && main.findViewById(R.id.iv_message).isShown());
        main.findViewById(R.id.iv_message).performClick();
        SystemMessageActivity messages = openedFrom(main, SystemMessageActivity.class);
        touch(waitForText(messages, messages.getString(R.string.follow_message_title)));
        drawFrame(messages.getWindow().getDecorView()); // the pager's scroll to the tab ends
        View row = waitForText(messages, "Bob");
        while (row.findViewById(R.id.subscribe_btn) == null) {
            row = (View) row.getParent();
        }
        assertTrue("the avatar spans the row", row.findViewById(R.id.iv_avatar).getWidth() < row.getWidth() / 3);
        touch(row.findViewById(R.id.subscribe_btn), messages.getString(R.string.str_subscribe_btn));
        assertTrue("not followed back", waitFor(() -> isFollowed("1008")));
    }

    private static boolean isFollowed(String uid) {
        try {
            return call("api/user/profile.htm", "uid", uid).getJSONObject("data").getJSONObject("userCardInfo").getBoolean("isSubscribed");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
