package com.jalvebex.miroro.player.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Session;
import com.jalvebex.miroro.ui.Activity_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The room roles behind the user card's actions ("2" owner, "1" admin, "0" viewer): who may mute, who may appoint an admin. */
@RunWith(RobolectricTestRunner.class)
public class UserActionDialogTest {

    private final Activity_Settings host = Robolectric.buildActivity(Activity_Settings.class).setup().get();

    @Test
    public void onlyTheOwnerAppointsAdminsAndNobodyMutesTheOwner() {
        assertActions("2", "0", true, true);
        assertActions("1", "0", true, false);
        assertActions("0", "0", false, false);
        assertActions("2", "1", true, false);
        assertActions("1", "2", false, false);
    }

    private void assertActions(String myRole, String targetRole, boolean mute, boolean appoint) {
        Session target = new Session();
        target.description = "Bob";
        target.filters.role = targetRole;
        UserActionDialog dialog = new UserActionDialog(host);
        dialog.bind(target, myRole);
        String roles = myRole + " on " + targetRole;
        assertEquals(roles, mute ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.rlForbidSay).getVisibility());
        assertEquals(roles, appoint ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.rlAddAdmin).getVisibility());
    }
}
