package tv.miroro.record.ui.onlinelive;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.growingio.android.sdk.agent.VdsAgent;

import tv.miroro.record.R;

/**
 * Exists only to host DemoDialog in portrait. DemoDialog finishes this activity when it detaches.
 */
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
        // DemoDialog is a DialogFragment, so this is always true and the VdsAgent branch is the
        // one that runs.
        boolean isDialogFragment = demoDialog instanceof DialogFragment;
        if (!isDialogFragment){
            demoDialog.show(fragmentManager, "");

        } else{
            VdsAgent.showDialogFragment((DialogFragment)demoDialog, fragmentManager, "");
        }
    }
}
