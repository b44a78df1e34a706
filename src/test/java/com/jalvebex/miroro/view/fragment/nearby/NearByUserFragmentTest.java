package com.jalvebex.miroro.view.fragment.nearby;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.view.activity.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: nearby people lists the other users, not the one looking. */
@RunWith(RobolectricTestRunner.class)
public class NearByUserFragmentTest extends AppTestBase {

    @Test
    public void listsTheOtherUsersNotOneself() throws Exception {
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        // nothing in the app opens this page: its host, the one-fragment screen without a title, is started as Android would
        Activity host = Robolectric.buildActivity(SingleFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("type", 3)).setup().get();
        waitForText(host, "Bob");
        waitForText(host, "Carol");
        assertNull(findText(host.getWindow().getDecorView(), "Alice"));
    }
}
