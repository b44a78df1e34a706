package tv.miroro.play.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import tv.miroro.basis.router.facade.business.Play;
import tv.miroro.play.ui.im.PlayBlackListFragment;
import tv.miroro.play.ui.im.PlayIMSettingsFragment;

/**
 * Hosts one play page full screen: the IM settings or the blacklist (extra "page"). Its Service is
 * the module's Play service, which the app registers in the Router.
 */
public class PlayActivity extends FragmentActivity {

    public static final int PAGE_SETTINGS = 1;
    public static final int PAGE_BLACKLIST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment page = getIntent().getIntExtra("page", PAGE_SETTINGS) == PAGE_BLACKLIST
                    ? new PlayBlackListFragment() : new PlayIMSettingsFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        }
    }

    private static void open(Activity activity, int page) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PlayActivity.class).putExtra("page", page));
        }
    }

    public static class Service implements Play {
        @Override
        public void openSettings(Activity activity) {
            open(activity, PAGE_SETTINGS);
        }

        @Override
        public void openBlackList(Activity activity) {
            open(activity, PAGE_BLACKLIST);
        }
    }
}
