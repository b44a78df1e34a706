/*
 * Runs a two-step group creation. Two step labels, each with a drawable in front, sit above a
 * shared container. The creation fragment is shown first. When it reports success through
 * onCreateSuccess, the container switches to an invite fragment for the new group id, and both
 * step labels switch to their selected icons. onDestroy releases the view and fragment references.
 */
package com.jalvebex.miroro.view.activity.im;

import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.im.IMInviteFragment;
import com.jalvebex.miroro.view.fragment.im.group.CreateGroupFragment;

import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * The CreateSuccessListener interface is the link through which the create step moves the screen
 * on to the invite step.
 */
public class IMCreateGroupActivity extends BaseActivity implements CreateGroupFragment.CreateSuccessListener {

    private TextView infoText;
    private TextView inviteText;
    private CreateGroupFragment createGroupFragment;
    private IMInviteFragment inviteFragment;


    @Override
    public void initView() {
        setContentView(R.layout.im_activity_create_group);
        infoText = (TextView) findViewById(R.id.tv_group_info);
        inviteText = (TextView) findViewById(R.id.tv_group_invite);

        Spanny infoBuilder = new Spanny();
        // The drawable is put in front of the text at the size of create_group_icon_size, which is
        // used for both width and height.
        infoBuilder.appendDrawable(mContext, R.drawable.im_create_group_1_normal, R.dimen.create_group_icon_size, R.dimen.create_group_icon_size);
        infoBuilder.append(getString(R.string.create_group_info));
        infoText.setText(infoBuilder);

        Spanny inviteBuilder = new Spanny();
        inviteBuilder.appendDrawable(mContext, R.drawable.im_create_group_2_normal, R.dimen.create_group_icon_size, R.dimen.create_group_icon_size);
        inviteBuilder.append(getString(R.string.create_group_invite));
        inviteText.setText(inviteBuilder);

    }

    @Override
    public void initData() {
        // The fragment is added only when the activity is not finishing, no fragment was created
        // here, and the container does not already hold a fragment, for example one restored after
        // recreation. This stops fragments from stacking up. In the restored case
        // createGroupFragment stays null.
        if(!isFinishing() && null == createGroupFragment
                && null == getSupportFragmentManager().findFragmentById(R.id.fl_create_group_container)){
            createGroupFragment = new CreateGroupFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_create_group_container, createGroupFragment).show(createGroupFragment).commit();
        }
    }

    @Override
    public void onCreateSuccess(String groupId) {
        // Only the first success creates the invite fragment. Later calls only redraw the labels.
        if(null == inviteFragment){
            inviteFragment = IMInviteFragment.newInstance(groupId);
            // The replace takes the creation fragment out of the container, so only the invite
            // step stays visible.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_create_group_container, inviteFragment)
                    .show(inviteFragment)
                    .commit();
        }

        // The labels are rebuilt with the selected icons so that both steps show as reached.
        Spanny infoBuilder = new Spanny();
        infoBuilder.appendDrawable(mContext, R.drawable.im_create_group_1_selected, R.dimen.create_group_icon_size, R.dimen.create_group_icon_size);
        infoBuilder.append(getString(R.string.create_group_info));
        infoText.setText(infoBuilder);

        Spanny inviteBuilder = new Spanny();
        inviteBuilder.appendDrawable(mContext, R.drawable.im_create_group_2_selected, R.dimen.create_group_icon_size, R.dimen.create_group_icon_size);
        inviteBuilder.append(getString(R.string.create_group_invite));
        inviteText.setText(inviteBuilder);
    }

    @Override
    public void onDestroy() {
        infoText = null;
        inviteText = null;
        createGroupFragment = null;
        inviteFragment = null;
        super.onDestroy();
    }
}
