/*
 * Runs group creation as two steps in one container: a creation form, then an invite page for the
 * new group. initView builds two header labels, each an icon followed by text, and initData adds
 * the creation fragment once. When onCreateSuccess receives the new group id, that fragment is
 * replaced by the invite fragment and both labels are redrawn with their selected icons. The
 * fragment fields and the header views are shared by these steps and are dropped in onDestroy.
 */
package tv.miroro.athena.ui.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.IMInviteFragment;
import tv.miroro.athena.ui.fragment.group.IMCreateGroupFragment;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class IMCreateGroupActivity extends IMBaseActivity implements IMCreateGroupFragment.CreateSuccessListener
{
    /**
     * Each fragment is kept so that it is created at most once; a null value means that step has
     * not been shown yet.
     */
    private IMCreateGroupFragment createGroupFragment;
    private IMInviteFragment inviteFragment;
    private TextView groupInfoText;
    private TextView inviteText;

    @Override
    public void initView()
    {
        setContentView(R.layout.im_activity_create_group);
        groupInfoText = (TextView) findViewById(R.id.tv_group_info);
        inviteText = (TextView) findViewById(R.id.tv_group_invite);

        // Both labels start with their normal icons, so neither step is marked until creation
        // succeeds.
        Spanny builder1 = new Spanny();
        builder1.appendDrawable(context, R.drawable.im_create_group_1_normal, R.dimen.im_create_group_icon_size, R.dimen.im_create_group_icon_size);
        builder1.append(getString(R.string.im_create_group_info));
        groupInfoText.setText(builder1);

        Spanny builder2 = new Spanny();
        builder2.appendDrawable(context, R.drawable.im_create_group_2_normal, R.dimen.im_create_group_icon_size, R.dimen.im_create_group_icon_size);
        builder2.append(getString(R.string.im_create_group_invite));
        inviteText.setText(builder2);
    }

    /**
     * 显示创建群组页面
     */
    @Override
    public void initData()
    {
        // Three guards keep a second form out of the container: the activity must not be
        // finishing, no form may have been made yet, and the container must hold no fragment, such
        // as one the FragmentManager restored after recreation.
        if (!isFinishing() && (createGroupFragment == null)
                && (getSupportFragmentManager().findFragmentById(R.id.fl_create_group_container) == null))
        {
            createGroupFragment = new IMCreateGroupFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fl_create_group_container, createGroupFragment);
            transaction.show(createGroupFragment);
            transaction.commit();
        }

    }

    /**
     * 显示群聊邀请页面
     */
    @Override
    public void onCreateSuccess(String groupId)
    {
        // Only the first success swaps in the invite page; a repeated callback skips the
        // transaction and only redraws the labels.
        if (inviteFragment == null)
        {
            inviteFragment = IMInviteFragment.newInstance(groupId);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // replace removes the creation fragment from the container, so the user cannot go back
            // to the form within this activity.
            transaction.replace(R.id.fl_create_group_container, inviteFragment);
            transaction.show(inviteFragment);
            transaction.commit();
        }

        // Both labels are rebuilt with the selected icon variants, so after success both steps
        // show as reached.
        Spanny builder1 = new Spanny();
        builder1.appendDrawable(context, R.drawable.im_create_group_1_selected, R.dimen.im_create_group_icon_size, R.dimen.im_create_group_icon_size);
        builder1.append(getString(R.string.im_create_group_info));
        groupInfoText.setText(builder1);

        Spanny builder2 = new Spanny();
        builder2.appendDrawable(context, R.drawable.im_create_group_2_selected, R.dimen.im_create_group_icon_size, R.dimen.im_create_group_icon_size);
        builder2.append(getString(R.string.im_create_group_invite));
        inviteText.setText(builder2);
    }

    @Override
    public void onDestroy()
    {
        // The references are cleared before super.onDestroy runs, so nothing here holds the views
        // or fragments after the activity is gone.
        groupInfoText = null;
        inviteText = null;
        createGroupFragment = null;
        inviteFragment = null;
        super.onDestroy();
    }
}
