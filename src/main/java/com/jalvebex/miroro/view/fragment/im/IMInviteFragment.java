/*
 * Lets the user tick friends to invite into one group and submit the selection. newInstance stores
 * the group id in the arguments, onCreate builds an InvitePresenter for it, and createView binds a
 * RecyclerAdapter over the presenter's friends list before attaching the presenter. loadData asks
 * the presenter for friends, showStatus switches between the list and the empty/loading area by
 * status code, and handleInviteResult reports the outcome. Ticking a row flips that friend's
 * isOnline flag, which bindItem reads back as the checkbox state. The presenter is detached in
 * onDestroyView.
 */
package com.jalvebex.miroro.view.fragment.im;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.presenter.im.InvitePresenter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.FrescoConfig;

public class IMInviteFragment extends BaseFragment implements View.OnClickListener
{
    private PullToRefreshRecyclerView inviteList;
    private EmptyLoadingView emptyView;
    private LinearLayout emptyContainer;
    private TextView emptyLabel;
    
    private RecyclerAdapter<UserProfile> adapter;
    
    private InvitePresenter presenter;
    
    /**
     * onCreate reads the id from the arguments under "group", so the fragment must be created
     * here. Without arguments, getArguments returns null and onCreate fails.
     */
    public static IMInviteFragment newInstance(String groupId)
    {
        IMInviteFragment fragment = new IMInviteFragment();
        Bundle args = new Bundle();
        args.putString("group", groupId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        String groupId = getArguments().getString("group");
        // Created once per fragment, so it outlives view recreation. attach and detach follow the
        // view.
        presenter = new InvitePresenter(groupId);
    }
    
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.im_fragment_invite, container, false);
        
        inviteList = (PullToRefreshRecyclerView) view.findViewById(R.id.invite_list_view);
        // Pull-to-refresh stays off unless loadData finds no network.
        inviteList.setEnabled(false);
        emptyContainer = (LinearLayout) view.findViewById(R.id.ll_invite_empty);
        emptyLabel = (TextView) view.findViewById(R.id.tv_invite_empty_label1);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        
        // Row clicks are resolved against presenter.friends, so the adapter's positions have to
        // match that list.
        adapter = new RecyclerAdapter<UserProfile>(presenter.friends, R.layout.im_item_invite_list, new tv.miroro.zues.widget.adapterview.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Only clicks on the checkbox change anything: they flip isOnline, the flag used
                // as the row's selection.
                UserProfile user = presenter.friends.get(position);
                switch (view.getId())
                {
                    case R.id.cb_contact_item:
                        user.isOnline = !user.isOnline;
                        break;
                }
            }
        })
        {
            @Override
            public void bindItem(ViewHolder holder, UserProfile user)
            {
                // Registering the checkbox routes its clicks to onItemClick, and its checked state
                // comes from isOnline.
                holder.setImage(R.id.iv_contact_image, user.image, R.drawable.default_user_icon,
                        FrescoConfig.ImageScale.SMALL, FrescoConfig.ImageScale.SMALL).addOnClickListener(R.id.cb_contact_item).setChecked(R
                        .id.cb_contact_item, user.isOnline);
                
                //昵称
                TextView nicknameView = (TextView) holder.getView(R.id.tv_nickname);
                // Only the exact string "female" gets the female icon; null or any other value
                // gets the other icon.
                int genderResId = user.gender != null && user.gender.equals("female") ? R.drawable.user_female_big :
                        R.drawable.user_man_big;
                Spanny nicknameBuilder = new Spanny();
                nicknameBuilder.append(user.name).append(" ").appendDrawable(IMInviteFragment.this.context, genderResId, R.dimen
                        .im_gender_icon_size, R.dimen.im_gender_icon_size);
                // isFollowed adds the my_level icon after the gender icon.
                if (user.isFollowed)
                {
                    nicknameBuilder.append(" ").appendDrawable(IMInviteFragment.this.context, R.drawable.my_level, R.dimen.im_gender_icon_size,
                            R.dimen.im_gender_icon_size);
                }
                nicknameView.setText(nicknameBuilder);
                
                TextView remarkView = (TextView) holder.getView(R.id.tv_bottom);
                Spanny remarkBuilder = new Spanny();
                // A remark that is empty or equal to "-1" is treated as absent, and the row shows
                // the profile id line instead. Otherwise the row shows the room icon, the remark,
                // and the fans text built from timestamp through NumberFormatUtil.
                if (!StringUtils.isEmpty(user.remark) && !user.remark.equals("-1"))
                {
                    Drawable drawable = ContextCompat.getDrawable(IMInviteFragment.this.context, R.drawable.userpage_room);
                    if (drawable != null)
                    {
                        // An ImageSpan draws its drawable within the drawable's bounds, so these
                        // are set to the intrinsic size.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        remarkBuilder.appendImageSpan("", new VerticalImageSpan(drawable)).append("  ");
                    }
                    remarkBuilder.append(user.remark).append(" ").append(IMInviteFragment.this.context.getString(R.string
                            .home_main_fans, NumberFormatUtil.format(String.valueOf(user.timestamp))));
                }
                else
                {
                    remarkBuilder.append(IMInviteFragment.this.context.getString(R.string.profile_id, user.id));
                }
                remarkView.setText(remarkBuilder);
            }
        };
        inviteList.setAdapter(adapter);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);
        
        // Attached only after every view is assigned.
        presenter.attach(this);
        return view;
    }
    
    @Override
    protected void loadData()
    {
        if (!isViewDestroyed())
        {
            if (!DeviceUtils.isNetworkAvailable())
            {
                // Without a network, pull-to-refresh is enabled, status 3 is shown, and the
                // presenter is not asked to load.
                inviteList.setEnabled(true);
                showStatus(3);
                return;
            }
            presenter.loadFriends();
        }
    }
    
    @Override
    public void onDestroyView()
    {
        // Detaches before super.onDestroyView so the presenter is detached before releaseViews
        // clears the view fields.
        presenter.detach();
        super.onDestroyView();
    }
    
    @Override
    protected void releaseViews()
    {
        inviteList = null;
        emptyView = null;
        emptyContainer = null;
        emptyLabel = null;
        adapter = null;
    }
    
    @Override
    public void showStatus(int loadingTag)
    {
        // Codes 3 to 5 show the empty view with that code and the label hidden. Code 6 also shows
        // the label, and code 9 only refreshes the rows without changing visibility. Any other
        // code changes nothing.
        switch (loadingTag)
        {
            case 1:
                inviteList.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyView.showView(1);
                emptyLabel.setVisibility(View.GONE);
                break;
            case 2:
                inviteList.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
                inviteList.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyView.showView(loadingTag);
                emptyLabel.setVisibility(View.GONE);
                break;
            case 6:
                inviteList.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyView.showView(6);
                emptyLabel.setVisibility(View.VISIBLE);
                break;
            case 9:
                adapter.notifyDataSetChanged();
                break;
        }
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_submit:
                // Submitting needs a network; without one, only a toast is shown.
                if (!DeviceUtils.isNetworkAvailable())
                {
                    ToastUtils.show(context, R.string.s_no_available_network);
                }
                else
                {
                    presenter.submitInvites();
                }
                break;
        }
    }
    
    public void showHint()
    {
        ToastUtils.show(context, R.string.invite_fans_hint);
    }
    
    public void handleInviteResult(boolean success, String info)
    {
        if (success)
        {
            // Assumes the context is an Activity, and closes it after a successful invite.
            ToastUtils.show(context, R.string.invite_fans_success);
            ((Activity) context).finish();
        }
        else
        {
            // A non-empty info message from the result is shown in place of the default failure
            // text.
            String text = StringUtils.isEmpty(info) ? context.getString(R.string.invite_fans_failture) : info;
            ToastUtils.show(context, text);
        }
    }
}
