package com.jalvebex.miroro.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The quality dialog marks the current quality and reports the picked one as its stored key. */
@RunWith(RobolectricTestRunner.class)
public class DefinitionDialogTest {

    @Test
    public void marksCurrentAndReportsPick() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("state", "gaoqing");
        DefinitionDialog dialog = DefinitionDialog.newInstance(args);
        List<String> picked = new ArrayList<>();
        dialog.setListener((position, state) -> picked.add(position + " " + state));
        dialog.show(host.getSupportFragmentManager(), "definition");
        ShadowLooper.idleMainLooper();

        TextView high = (TextView) dialog.getDialog().findViewById(R.id.tv_high);
        TextView middle = (TextView) dialog.getDialog().findViewById(R.id.tv_middle);
        assertNotNull("the current quality is marked", high.getCompoundDrawables()[2]);
        assertNull(middle.getCompoundDrawables()[2]);
        middle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[2 biaoqing]", picked.toString());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("definition"));
    }
}
