/*
 * Lists contacts with check boxes so the user can invite the chosen ones into the group whose id
 * arrives in the fragment arguments. InvitePresenter owns the contacts list and the loading and
 * invite work, and the adapter renders presenter.contacts directly. Tapping a check box flips
 * ContactInfo.checked, and the submit button calls invitePresenter.invite() after a network check.
 * The presenter is attached at the end of initView and detached in onDestroyView. showState,
 * showInviteHint and onInviteResult are the public hooks that update this screen.
 */
package tv.miroro.athena.ui.fragment;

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

import tv.miroro.athena.R;
import tv.miroro.athena.model.bean.ContactInfo;
import tv.miroro.athena.presenter.InvitePresenter;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class IMInviteFragment extends IMBaseFragment implements View.OnClickListener {
    private SwipRefreshRecyclerView inviteRecyclerView;
    private IMEmptyLoadingView emptyLoadingView;
    private LinearLayout emptyContainer;
    private TextView emptyLabel;
    private RecyclerAdapter<ContactInfo> inviteAdapter;
    private InvitePresenter invitePresenter;

    /**
     * The group id is stored under "group", the same key onCreate reads back to build the
     * presenter.
     */
    public static IMInviteFragment newInstance(String groupId) {
        IMInviteFragment fragment = new IMInviteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String groupId = getArguments().getString("group");
        invitePresenter = new InvitePresenter(groupId);
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.im_fragment_invite, container, false);
        inviteRecyclerView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.invite_list_view);
        inviteRecyclerView.setDefaultLayoutManager();
        inviteRecyclerView.setPullEnabled(false);
        emptyContainer = (LinearLayout) contentView.findViewById(R.id.ll_invite_empty);
        emptyLabel = (TextView) contentView.findViewById(R.id.tv_invite_empty_label1);
        emptyLoadingView = (IMEmptyLoadingView) contentView.findViewById(R.id.empty_view);
        // The adapter wraps the presenter's own contacts list, so presenter changes show up once
        // showState(2) or showState(9) calls notifyDataSetChanged. Only a tap on the check box
        // view toggles the selection flag.
        inviteAdapter = new RecyclerAdapter<ContactInfo>(invitePresenter.contacts, R.layout.im_item_invite_list, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ContactInfo contactInfo = invitePresenter.contacts.get(position);
                if (view.getId() == R.id.cb_contact_item) {
                    contactInfo.checked = !contactInfo.checked;
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, ContactInfo contactInfo) {
                holder.setImage(R.id.iv_contact_image, contactInfo.avatar, R.drawable.im_default_user_icon, FrescoConstants.FrescoImageDefaults.SIZE, FrescoConstants.FrescoImageDefaults.SIZE)
                        .addOnClick(R.id.cb_contact_item).
                        setChecked(R.id.cb_contact_item, contactInfo.checked);
                TextView tvNickname = (TextView) holder.getView(R.id.tv_nickname);
                // A gender of exactly "female" gets the female icon. Null or any other value gets
                // the male icon.
                int iconId = contactInfo.gender != null && contactInfo.gender.equals("female") ? R.drawable.im_user_female_big : R.drawable.im_user_man_big;
                Spanny builder = new Spanny();
                builder.append(contactInfo.name).append(" ").appendIcon(IMInviteFragment.this.context, iconId, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                tvNickname.setText(builder);
                TextView tvBottom = (TextView) holder.getView(R.id.tv_bottom);
                Spanny builder2 = new Spanny();
                // A real room id (non-empty and not "-1") shows a room icon, the room id and the
                // formatted fan count. Otherwise the profile id line is shown.
                if (!StringUtils.isEmpty(contactInfo.roomId) && !contactInfo.roomId.equals("-1")) {
                    Drawable drawable = ContextCompat.getDrawable(IMInviteFragment.this.context, R.drawable.im_userpage_room);
                    if (drawable != null) {
                        // The image span draws from the drawable's bounds, so they are set to its
                        // intrinsic size before wrapping.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        builder2.appendImageSpan("", new VerticalImageSpan(drawable)).append("  ");
                    }
                    builder2.append(contactInfo.roomId).append(" ").append(IMInviteFragment.this.context.getString(R.string.im_home_main_fans, NumberUtils.formatNumber(String.valueOf(contactInfo.fansCount))));
                } else {
                    builder2.append(IMInviteFragment.this.context.getString(R.string.im_profile_id, contactInfo.id));
                }
                tvBottom.setText(builder2);
            }
        };
        inviteRecyclerView.bindAdapter(inviteAdapter);
        contentView.findViewById(R.id.tv_submit).setOnClickListener(this);
        // Attaching comes last, after every view field and the adapter exist.
        invitePresenter.attachView(this);
        return contentView;
    }

    @Override
    protected void loadData() {
        if (!isViewDestroyed()) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showState(3);
            } else {
                invitePresenter.loadContacts();
            }
        }
    }

    @Override
    public void onDestroyView() {
        invitePresenter.detachView();
        super.onDestroyView();
    }

    @Override
    protected void releaseViews() {
        inviteRecyclerView = null;
        emptyLoadingView = null;
        emptyContainer = null;
        emptyLabel = null;
        inviteAdapter = null;
    }

    @Override
    public void showState(int newState) {
        switch (newState) {
            case 1:
                inviteRecyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyLoadingView.setState(1);
                emptyLabel.setVisibility(View.GONE);
                break;

            case 2:
                inviteRecyclerView.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                inviteAdapter.notifyDataSetChanged();
                break;

            case 3:
            case 4:
            case 5:
                inviteRecyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyLoadingView.setState(newState);
                emptyLabel.setVisibility(View.GONE);
                break;

            case 6:
                inviteRecyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyLoadingView.setState(6);
                emptyLabel.setVisibility(View.VISIBLE);
                break;

            case 9:
                inviteAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(context, R.string.im_s_no_available_network);
        } else {
            invitePresenter.invite();
        }
    }

    public void showInviteHint() {
        ToastUtils.show(context, R.string.im_invite_fans_hint);
    }

    /**
     * Success shows a toast and finishes the host Activity, which assumes context is an Activity.
     * Failure shows the given message, or the default failure text when the message is empty.
     */
    public void onInviteResult(boolean success, String message) {
        if (success) {
            ToastUtils.show(context, R.string.im_invite_fans_success);
            ((Activity) context).finish();
        } else {
            String failText = StringUtils.isEmpty(message) ? context.getString(R.string.im_invite_fans_failture) : message;
            ToastUtils.show(context, failText);
        }
    }
}
