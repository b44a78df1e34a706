package com.jalvebex.miroro.view.activity.qq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvebex.miroro.AppTestBase;
import com.jalvebex.miroro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QQ authorization list, with no QQ account signed in through the sign-in stand-in, shows its empty state. */
@RunWith(RobolectricTestRunner.class)
public class QQAuthListActivityTest extends AppTestBase {

    @Test
    public void noSignedInAccountShowsTheEmptyState() throws Exception {
        QQAuthListActivity page = Robolectric.buildActivity(QQAuthListActivity.class).setup().get();
        android.widget.TextView title = waitForText(page, page.getString(R.string.qq_auth_list_title)); // its title bar
        assertTrue("title unreadable", contrast(title.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) title.getBackground()).getColor()) >= 4.5);
        waitForText(page, page.getString(R.string.im_pagestatus_empty));
        assertFalse(page.findViewById(R.id.recycler_view).isShown());
    }
}
