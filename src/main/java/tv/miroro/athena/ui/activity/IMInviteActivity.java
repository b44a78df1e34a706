/*
 * Hosts the invite screen by placing an IMInviteFragment, built with the "groupid" extra, in the
 * fragment container under the tag "invite".
 */
package tv.miroro.athena.ui.activity;

import android.support.v4.app.FragmentTransaction;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.IMInviteFragment;

/**
 * 邀请朋友界面
 */
public class IMInviteActivity extends IMBaseActivity {
    @Override
    public void setupViews() {
        setContentView(R.layout.im_activity_invite);
    }

    @Override
    public void initData() {
        String groupId = getIntent().getStringExtra("groupid");
        IMInviteFragment inviteFragment = (IMInviteFragment)getSupportFragmentManager().findFragmentByTag("invite");
        // A fragment restored under the same tag is reused, so recreating the activity does not
        // add a second one.
        if (inviteFragment == null) {
            inviteFragment = IMInviteFragment.newInstance(groupId);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, inviteFragment, "invite");
            fragmentTransaction.commit();
        }
    }
}
