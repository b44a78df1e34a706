package com.jalvebex.miroro.player.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Session;
import com.jalvebex.miroro.ui.Activity_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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

    /** An ordinary user whose room role is unset gets the dialog; a target of role "3" does not. */
    @Test
    public void aTargetWithNoRoleGetsTheDialog() {
        UserActionDialog dialog = new UserActionDialog(host);
        dialog.bind(target(null), "2");
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        dialog.bind(target("3"), "2");
        dialog.show();
        assertFalse(dialog.isShowing());
    }

    /** The report row opens its reasons, which start folded away; each row a user taps is a line tall (as its label). */
    @Test
    public void reportRowUnfoldsItsReasonsAndEveryRowTakesATap() {
        UserActionDialog dialog = new UserActionDialog(host);
        dialog.bind(target("0"), "2");
        dialog.setBlacklisted(false);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.findViewById(R.id.rlOther).isShown());
        dialog.findViewById(R.id.rlReport).performClick();
        ShadowLooper.idleMainLooper();
        int line = dialog.findViewById(R.id.tv_blacklist).getHeight();
        assertTrue(line > 0);
        for (int row : new int[]{R.id.rlReport, R.id.rlDrag, R.id.rlSex, R.id.rlAd, R.id.rlPlugin, R.id.rlOther, R.id.rlForbidSay, R.id.rlAddAdmin, R.id.rl_blacklist}) {
            View v = dialog.findViewById(row);
            assertTrue(v.getResources().getResourceEntryName(row), v.isShown() && v.getHeight() >= line);
        }
    }

    private static Session target(String role) {
        Session target = new Session();
        target.description = "Bob";
        target.filters.role = role;
        return target;
    }

    private void assertActions(String myRole, String targetRole, boolean mute, boolean appoint) {
        UserActionDialog dialog = new UserActionDialog(host);
        dialog.bind(target(targetRole), myRole);
        String roles = myRole + " on " + targetRole;
        assertEquals(roles, mute ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.rlForbidSay).getVisibility());
        assertEquals(roles, appoint ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.rlAddAdmin).getVisibility());
    }
}
