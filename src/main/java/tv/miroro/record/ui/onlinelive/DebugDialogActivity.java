/*
 * Hosts DemoDialog in an otherwise empty activity, fixing portrait as the orientation for the
 * dialog's "any orientation" choice. On a fresh start the dialog is shown. After recreation the
 * restored fragment is found by tag and given the orientation again, because that value lives only
 * in a field.
 */
package tv.miroro.record.ui.onlinelive;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import tv.miroro.record.R;

public class DebugDialogActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_dialog);

        DemoDialog demoDialog = new DemoDialog();
        demoDialog.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            if (fragmentManager.findFragmentByTag("") instanceof DemoDialog) {
                ((DemoDialog) fragmentManager.findFragmentByTag("")).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return;
        }
        demoDialog.show(fragmentManager, "");
    }
}
