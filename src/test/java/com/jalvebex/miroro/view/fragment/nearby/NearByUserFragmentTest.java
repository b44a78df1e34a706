package com.jalvebex.miroro.view.fragment.nearby;

import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;

import com.jalvebex.miroro.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J20: nearby people lists the other users, not the one looking. */
@RunWith(RobolectricTestRunner.class)
public class NearByUserFragmentTest extends AppTestBase {

    @Test
    public void listsTheOtherUsersNotOneself() throws Exception {
        // nothing in the app opens this page: it is hosted as a plain fragment
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        login(host, "13800000001");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NearByUserFragment()).commitNow();
        waitForText(host, "Bob");
        waitForText(host, "Carol");
        assertNull(findText(host.getWindow().getDecorView(), "Alice"));
    }
}
