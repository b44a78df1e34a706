/*
 * Shows a list of recommended IM groups loaded from the server, with a header row above them and a
 * join button on each row. loadGroups requests the list, refills the shared groups list on success
 * and calls updateState(2) to show it. A failure shows state 6 and a missing network shows state
 * 3, each through the EmptyLoadingView, whose reload button calls loadGroups again. Tapping a row
 * opens the group profile, while the join button opens the apply screen only for groups whose
 * status is -1.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_IM;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IMSearchRecommendedFragment extends BaseFragment {
    private EmptyLoadingView emptyView;
    private RecyclerView recyclerView;
    private RecyclerAdapter<KasImGroup> adapter;
    /**
     * Shared with the RecyclerAdapter. loadGroups clears and refills it in place rather than
     * replacing it.
     */
    private List<KasImGroup> groups = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_search_recommended, container, false);
        emptyView = (EmptyLoadingView) v.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // This inner adapter, kept in the field, is wrapped below by ExtendedRecyclerAdapter,
        // which adds the header row.
        adapter = new RecyclerAdapter<KasImGroup>(groups, R.layout.im_item_search_recommeded,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        //the first item is the header
                        position--;
                        // Positions count the header, so position 1 maps to groups[0]. A tap on
                        // the header gives -1 and is ignored.
                        if ((position >= 0) && (position < groups.size())) {
                            KasImGroup group = groups.get(position);
                            switch (view.getId()) {
                                case R.id.iv_right_button:
                                    //join
                                    if (!KasUtil.isNetworkAvailable()) {
                                        // Without a network only a toast is shown, and no screen
                                        // opens.
                                        T.show(context, R.string.s_no_available_network);
                                        break;
                                    }

                                    // Only status -1 opens the apply screen. Taps on the button
                                    // for other statuses do nothing.
                                    if (group.status == -1) {
                                        Navigator.openGroupApply(context, group.groupId, group.name);
                                    }
                                    break;
                                // Any other view, such as the row itself, opens the group profile.
                                default:
                                    Navigator.openGroupProfile(context, group.groupId);
                                    break;
                            }
                        }
                    }
                }) {
            @Override
            public void bindItem(ViewHolder holder, KasImGroup group) {
                // Registers the button so onItemClick receives its id and takes the join branch.
                holder.addOnClickListener(R.id.iv_right_button);
                holder.setImage(R.id.iv_group_image, group.avatar, R.drawable.im_default_group_icon)
                        .setText(R.id.tv_group_name, group.name).setText(R.id.tv_group_member_size,
                        context.getString(R.string.search_group_current_size, group.memberCount))
                        .setText(R.id.tv_group_notice, KasUtil.isEmpty(group.notice) ? context.getString(R.string.im_group_default_notice) : group.notice);

                TextView jrView = (TextView) holder.getView(R.id.iv_right_button);
                String buttonString = "";
                int resourceId = 0;
                // Status -1 shows the apply icon and text and makes the button clickable. Statuses
                // 1 to 3 show the joined look and make it not clickable. Any other status leaves
                // empty text and no icon.
                switch (group.status) {
                    case -1:
                        resourceId = R.drawable.im_apply_group;
                        buttonString = context.getString(R.string.group_status_03);
                        jrView.setClickable(true);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        resourceId = R.drawable.im_add_already_subscried;
                        buttonString = context.getString(R.string.group_status_01);
                        jrView.setClickable(false);
                        break;
                    default:
                        break;
                }
                // resourceId 0 means no status matched, so the top drawable is cleared.
                jrView.setCompoundDrawablesWithIntrinsicBounds(null, resourceId == 0 ? null : ContextCompat.getDrawable(context, resourceId), null, null);
                jrView.setText(buttonString);
            }
        };
        // This local shadows the field, so updateState notifies the inner adapter held in the
        // field.
        ExtendedRecyclerAdapter adapter = new ExtendedRecyclerAdapter(this.adapter);
        recyclerView.setAdapter(adapter);
        // Inflated against the RecyclerView without attaching, so it gets the right layout params.
        // addHeaderView then places it as the first row.
        View headerView = LayoutInflater.from(context).inflate(R.layout.im_header_recommended_group, recyclerView, false);
        adapter.addHeaderView(headerView);

        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroups();
            }
        });

        return v;
    }

    @Override
    protected void initView() {
        // With no network, state 3 is shown and no request is made. The reload button can retry.
        if (!KasUtil.isNetworkAvailable()) {
            updateState(3);
            return;
        }

        loadGroups();
    }

    @Override
    public void updateState(int state) {
        switch (state) {
            // State 6 hides the list and lets the empty view show the failure.
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
            // Shows the list, hides the empty view and notifies the inner adapter after groups
            // were refilled.
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            // Looks the same as state 6 but passes 3 to the empty view, which is the state used
            // for no network.
            case 3:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
            // Other states, including a loading state, are ignored. onStart sets nothing.
            default:
                break;
        }
    }

    private void loadGroups() {
        MyHttpMgr.getInstance().getRecommendedGroups(new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String msg, JSONObject obj) {
                if (!isViewDestroyed()) {
                    ParserRet ret = Parser_IM.parseGroupList(obj);
                    int iError = ret.code;
                    String errorMsg = ret.message;
                    if ((iError == 0) && (ret.data != null)) {
                        // parseGroupList's data is cast to a list of groups.
                        List<KasImGroup> list = (List<KasImGroup>) ret.data;
                        groups.clear();
                        groups.addAll(list);
                        updateState(2);
                    } else {
                        // Any parse error ends up as state 6, whatever the code.
                        onFailure(iError, errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(int iError, String error) {
                if (!isViewDestroyed()) {
                    updateState(6);
                }
            }
        });
    }
}
