package com.jalvebex.miroro.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The one-fragment host without a title (nothing in the app opens it), started with each type's intent: QQ groups, my loyal fans, follows, post likers, filters. */
@RunWith(RobolectricTestRunner.class)
public class SingleFragmentWithoutTitleActivityTest extends AppTestBase {

    private Activity host;

    private SingleFragmentWithoutTitleActivity open(int type, String key, String value) {
        host.startActivity(new Intent(host, SingleFragmentWithoutTitleActivity.class).putExtra("type", type).putExtra(key, value));
        return next(host, SingleFragmentWithoutTitleActivity.class);
    }

    private void loginAlice() throws InterruptedException {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        login(host, "13800000001");
    }

    @Test
    public void myQQGroupSavesItsJoinPermissionAndClearsItsBlacklist() throws Exception {
        loginAlice();
        call("api/play/blacklist/add.htm", "uid", "1008"); // Alice blacklists Bob
        SingleFragmentWithoutTitleActivity groups = open(SingleFragmentWithoutTitleActivity.MY_QQ_GROUPS, "", "");
        tap(groups, "Alice的粉丝群");
        SingleFragmentWithoutTitleActivity setting = next(groups, SingleFragmentWithoutTitleActivity.class);
        waitForText(setting, "1人 · Alice's room");
        waitForText(setting, "需要群主验证").performClick();
        assertTrue(waitFor(() -> groupPermission() == -1));
        tap(setting, "QQ群黑名单");
        SingleFragmentWithoutTitleActivity blacklist = next(setting, SingleFragmentWithoutTitleActivity.class);
        tap(blacklist, "Bob", R.id.tv_remove_blacklist);
        waitForText(blacklist, blacklist.getString(R.string.im_pagestatus_empty));
        assertEquals(0, call("api/play/blacklist/list.htm").getJSONObject("data").getInt("count"));
        for (Activity page : new Activity[]{setting, blacklist}) { // a title bar above the page: back, drawn as an image, beside the title
            View back = page.findViewById(R.id.back_icon), title = page.findViewById(R.id.tittle_name);
            assertTrue("back draws no image", back instanceof ImageView && ((ImageView) back).getDrawable() != null);
            assertTrue("title not beside back", title.getParent() == back.getParent() && title.getTop() < back.getBottom());
        }
        blacklist.findViewById(R.id.back_icon).performClick();
        assertTrue(blacklist.isFinishing());
    }

    private static int groupPermission() {
        try {
            return call("api/tencent/group/list.htm").getJSONArray("data").getJSONObject(0).getInt("permission");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void otherPagesShowTheirData() throws Exception {
        loginAlice();
        as("13800000002", "api/gift/send.htm", "roomId=1005&count=5"); // Bob's gift to Alice's room
        as("13800000002", "api/timeline/like.htm", "id=1007"); // Bob likes Alice's post
        call("api/subscribe/toggle.htm", "uid", "1012"); // Alice follows Carol
        waitForText(open(SingleFragmentWithoutTitleActivity.QQ_GROUP_LIST, "uid", "1008"), "Bob的粉丝群");
        waitForText(open(SingleFragmentWithoutTitleActivity.LOYAL_MY_FANS, "", ""), "Bob");
        waitForText(open(SingleFragmentWithoutTitleActivity.USER_FOLLOWEE, "", ""), "Carol");
        waitForText(open(SingleFragmentWithoutTitleActivity.DYNAMICS_LIKE_LIST, "timelineId", "1007"), "Bob");
        SingleFragmentWithoutTitleActivity filters = open(SingleFragmentWithoutTitleActivity.FILTER_LIVE_TITLED, "title", "Games");
        waitForText(filters, "Games");
        tap(filters, "PUBG Mobile");
        next(filters, GameZoneVideoListActivity.class);
    }
}
