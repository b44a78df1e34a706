package com.jalvebex.miroro.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.jalvebex.miroro.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-fragment page without a title (nothing in the app opens it): its follow and post-category pages. */
@RunWith(RobolectricTestRunner.class)
public class SingleFragmentActivityTest extends AppTestBase {

    private static SingleFragmentActivity open(int type) {
        return Robolectric.buildActivity(SingleFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("type", type)).setup().get();
    }

    @Test
    public void followPageListsAFollowedAnchorsLive() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        call("api/subscribe/toggle.htm", "uid", "1008");
        waitForText(open(1), "Bob's room"); // the followed anchor's live, on the first page
    }

    @Test
    public void categoryPageListsThePostCategories() throws Exception {
        waitForText(open(2), "PUBG Mobile");
    }
}
