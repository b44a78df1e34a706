package com.jalvebex.miroro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.player.ui.View_PhotoView_;
import com.jalvebex.miroro.toolkit.permission.PermissionRationalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ui.dialog.KickOutConfirmDialog;

/** Dialogs and pages that nothing opens, started in a host: they show their views and answer taps. */
@RunWith(RobolectricTestRunner.class)
public class KeptOutDialogsTest {

    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void editBarCountsWhatIsLeftAndClearsOnDismiss() {
        KasEditBarDialog dialog = new KasEditBarDialog(host);
        dialog.show();
        EditText input = (EditText) findInDialogs(R.id.ed_text_brief_description);
        input.getText().append("hello");
        assertEquals("135", ((TextView) findInDialogs(R.id.tv_content_num)).getText().toString());
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("", dialog.getText());
    }

    @Test
    public void rationaleShowsTheReasonAndKickOutReportsTheChoice() {
        PermissionRationalDialog rationale = new PermissionRationalDialog();
        Bundle args = new Bundle();
        args.putString("reason", "camera needed");
        rationale.setArguments(args);
        rationale.show(host.getSupportFragmentManager(), "rational");
        ShadowLooper.idleMainLooper();
        assertEquals("camera needed", ((TextView) rationale.getDialog().findViewById(R.id.tv_content)).getText().toString());
        rationale.getDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("rational"));

        List<Boolean> ignored = new ArrayList<>();
        KickOutConfirmDialog kickOut = new KickOutConfirmDialog.Builder().setTitle("Refuse").setContent("Ignore later requests")
                .setListener((isIgnore, d) -> ignored.add(isIgnore)).build();
        kickOut.show(host.getSupportFragmentManager(), "kick");
        ShadowLooper.idleMainLooper();
        View root = kickOut.getView();
        assertEquals("Refuse", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        root.findViewById(R.id.rb_ignore).performClick();
        root.findViewById(R.id.tv_confirm).performClick();
        assertEquals("[true]", ignored.toString());
    }

    @Test
    public void photoPagesKeepOneDotMarked() {
        View_PhotoView_ page = new View_PhotoView_();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.vp_photoview);
        LinearLayout dots = (LinearLayout) page.getView().findViewById(R.id.ll_tabs);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(9, dots.getChildCount());
        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        assertTrue(dots.getChildAt(3).getBackground() != null);
        assertEquals(host.getDrawable(R.drawable.ad_radio_mark).getConstantState(), dots.getChildAt(3).getBackground().getConstantState());
        assertEquals(host.getDrawable(R.drawable.ad_radio_unmark).getConstantState(), dots.getChildAt(0).getBackground().getConstantState());
    }

    private static View findInDialogs(int id) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
