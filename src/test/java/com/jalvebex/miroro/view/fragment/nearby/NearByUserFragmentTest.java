package com.jalvebex.miroro.view.fragment.nearby;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.activity.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nearby people lists the other users, not the one looking, to the last of more than a page. */
@RunWith(RobolectricTestRunner.class)
public class NearByUserFragmentTest extends AppTestBase {

    @Test
    public void listsTheOtherUsersNotOneself() throws Exception {
        Object store = server.getClass().getDeclaredField("store");
        ((java.lang.reflect.Field) store).setAccessible(true);
        store = ((java.lang.reflect.Field) store).get(server);
        java.lang.reflect.Method add = store.getClass().getDeclaredMethod("addUser", String.class, String.class, String.class, String.class);
        add.setAccessible(true);
        for (int i = 0; i < 20; i++) { // with Bob and Carol, more than a page
            add.invoke(store, "139000000" + (10 + i), "x", "Viewer" + i, "male");
        }
        login(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001");
        // nothing in the app opens this page: its host, the one-fragment screen without a title, is started as Android would
        Activity host = Robolectric.buildActivity(SingleFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class).putExtra("type", 3)).setup().get();
        waitForText(host, "Bob");
        waitForText(host, "Carol");
        assertNull(findText(host.getWindow().getDecorView(), "Alice"));
        android.view.View row = waitForText(host, "Bob");
        while (row.findViewById(R.id.tv_state) == null) {
            row = (android.view.View) row.getParent();
        }
        TextView state = row.findViewById(R.id.tv_state), signature = row.findViewById(R.id.tv_bottom);
        android.graphics.Bitmap button = ((android.graphics.drawable.BitmapDrawable) state.getBackground()).getBitmap();
        assertTrue("直播中 or the signature can't be read", contrast(state.getCurrentTextColor(), button.getPixel(button.getWidth() / 2, button.getHeight() / 2)) >= 4.5
                && contrast(signature.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        scrollToEnd(host.getWindow().getDecorView(), "Viewer19", "Bob"); // to its last row and once more: it stays at its end
    }
}
