/*
 * Lets the user pick contacts from a list and invite them into one group, whose id arrives as the
 * "group" fragment argument. IMInvitePresenter owns the contact list, loads it, and performs the
 * invite; the fragment binds the presenter's list to a RecyclerAdapter, records check-box taps on
 * the items, and shows page statuses and invite results that the presenter reports back.
 * Submitting checks the network first and then leaves the work to the presenter.
 */
package com.jalvebex.miroro.view.fragment;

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
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.presenter.IMInvitePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.jalvebex.miroro.widget.spanny.VerticalImageSpan;

public class IMInviteFragment extends BaseFragment implements
    View.OnClickListener {

    /**
     * Stores the group id under the "group" argument key, which onCreate reads to build the
     * presenter.
     */
    public static IMInviteFragment newInstance(String groupId) {
        IMInviteFragment instance = new IMInviteFragment();

        Bundle bundle = new Bundle();
        bundle.putString("group", groupId);
        instance.setArguments(bundle);

        return instance;
    }

    private IMInvitePresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String groupId = getArguments().getString("group");
        // Created in onCreate, before onCreateContentView runs, because the adapter is built over
        // presenter.getItems().
        presenter = new IMInvitePresenter(this, groupId);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_invite, container, false);

        // Pulling is turned off by the next line; loadData turns it back on only when there is no
        // network.
        inviteListView = (PullToRefreshRecyclerView) view.findViewById(R.id.invite_list_view);
        // 设置不抽取数据
        inviteListView.setPullEnabled(false, false);

        emptyContainer = (LinearLayout) view.findViewById(R.id.ll_invite_empty);
        emptyLabel = (TextView) view.findViewById(R.id.tv_invite_empty_label1);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        inviteAdapter = new RecyclerAdapter<KasImContact>(presenter.getItems(), R.layout.im_item_invite_list,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        KasImContact item = (KasImContact) presenter.getItems().get(position);
                        switch (view.getId()) {
                            case R.id.cb_contact_item:
                                item.checked = !item.checked;
                                break;
                        }
                    }
                }) {

            @Override
            public void bindItem(ViewHolder holder, KasImContact item) {
                holder.setImage(R.id.iv_contact_image, item.avatar, R.drawable.default_user_icon)
                        .addClickListener(R.id.cb_contact_item)
                        .setChecked(R.id.cb_contact_item, item.checked);

                TextView tvNickName = (TextView) holder.getView(R.id.tv_nickname);
                String sexValue = item.gender;
                // Only the exact value "female" picks the female icon; null or any other value
                // shows the male icon.
                int genderResId = (sexValue != null && sexValue.equals("female")) ?
                        R.drawable.user_female_big : R.drawable.user_man_big;
                Spanny spanny = new Spanny();
                spanny.append(item.name).append(" ")
                        .appendDrawable(IMInviteFragment.this.context, genderResId, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                if (item.showLevel) {
                    spanny.append(" ")
                            .appendDrawable(IMInviteFragment.this.context, R.drawable.my_level, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                }
                tvNickName.setText(spanny);

                TextView tvFooterMsg = (TextView) holder.getView(R.id.tv_bottom);
                Spanny s = new Spanny();
                // A room id that is neither empty nor "-1" means the contact has a room: the
                // footer shows a room icon, the room id and the formatted fan count; otherwise it
                // shows the profile id.
                if (!KasUtil.isEmpty(item.roomId) && !item.roomId.equals("-1")) {
                    // 用户有房间
                    Drawable live = ContextCompat.getDrawable(IMInviteFragment.this.context, R.drawable.userpage_room);
                    // If the room drawable cannot be loaded, the icon is left out but the room id
                    // and fan count still appear.
                    if (live != null) {
                        live.setBounds(0, 0, live.getIntrinsicWidth(), live.getIntrinsicHeight());

                        s.appendImageSpan("", new VerticalImageSpan(live))
                                .append("  ");
                    }
                    s.append(item.roomId)
                            .append(" ")
                            .append(IMInviteFragment.this.context.getString(R.string.home_main_fans, KasUtil.formatCount(String.valueOf(item.fansCount))));
                } else {
                    s.append(IMInviteFragment.this.context.getString(R.string.profile_id, item.id));
                }

                tvFooterMsg.setText(s);
            }
        };

        inviteListView.setRecyclerAdapter(inviteAdapter);

        view.findViewById(R.id.tv_submit).setOnClickListener(this);

        return view;
    }

    @Override
    protected void loadData() {
        // Does nothing once the view is gone; with no network it enables pulling and shows status
        // 3, otherwise the presenter loads the contacts.
        if (!isViewDestroyed()) {
            if (!KasUtil.isNetworkAvailable()) {
                inviteListView.setPullEnabled(true, true);
                showStatus(3);
            } else {
                presenter.loadContacts();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // Detaching stops the presenter from calling back into this fragment after it is
            // destroyed.
            presenter.detachView();
        }
    }

    @Override
    public void showStatus(int status) {
        // Status 1 shows the loading page, status 2 shows the list, status 6 also shows
        // emptyLabel, statuses 3 to 5 show the page without the label, status 9 only refreshes the
        // rows, and any other value changes nothing.
        switch (status) {
            case 1:
                inviteListView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(status);
                emptyLabel.setVisibility(View.GONE);
                break;
            case 2:// 首次加载
                inviteListView.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                inviteAdapter.notifyDataSetChanged();
                break;
            case 6:
                inviteListView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(status);
                emptyLabel.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
            case 5:
                inviteListView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(status);
                emptyLabel.setVisibility(View.GONE);
                break;
            case 9:
                inviteAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no network a toast is shown and nothing is sent; otherwise the presenter
            // invites the checked contacts.
            case R.id.tv_submit:
                if (!KasUtil.isNetworkAvailable()) {
                    T.show(context, R.string.s_no_available_network);

                } else {
                    presenter.inviteSelected();
                }
                break;
        }
    }

    /**
     * A plain toast, shown when the presenter calls this.
     */
    public void showInviteHint() {
        T.show(context, R.string.invite_fans_hint);
    }

    /**
     * On success the host activity is closed, which needs the context to be an Activity; on
     * failure the server's message is shown, or a default text when it is empty.
     */
    public void onInviteResult(boolean succ, String errMsg) {
        if (succ) {
            T.show(context, R.string.invite_fans_success);

            ((Activity) context).finish();

        } else {
            String failMsg = KasUtil.isEmpty(errMsg) ? context.getString(R.string.invite_fans_failture) : errMsg;
            T.show(context, failMsg);
        }
    }

    /**
     * Set in onCreateContentView and used by loadData and showStatus.
     */
    private PullToRefreshRecyclerView inviteListView;
    private LinearLayout emptyContainer;
    private EmptyLoadingView emptyLoadingView;
    private TextView emptyLabel;
    private RecyclerAdapter<KasImContact> inviteAdapter;
}
