/*
 * Shows recommended groups in a RecyclerView with a fixed header row, and uses an EmptyLoadingView
 * for the offline state. An IMSearchPresenter is created in onCreate and attached at the end of
 * createView. It runs the search and provides the group for a tapped row through getItem.
 * setGroups swaps in the list, and showState switches which views are visible. onInitData starts
 * the search only when the network is available, and the empty view's reload button calls it
 * again.
 */
package com.jalvebex.miroro.view.fragment.im.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.presenter.im.IMSearchPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.List;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoConfig;

public class IMSearchFragment extends BaseFragment {

    private EmptyLoadingView emptyView;
    private RecyclerView recyclerView;

    private RecyclerAdapter<GroupInfo2> groupAdapter;

    /**
     * Package-private. It is set to null in onReleaseData, so it can be used only between onCreate
     * and release.
     */
    IMSearchPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so that it already exists when createView attaches it.
        presenter = new IMSearchPresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_search_recommended, container, false);

        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with null data. Rows appear only after setGroups supplies a list.
        groupAdapter = new RecyclerAdapter<GroupInfo2>(null,
                R.layout.im_item_search_recommeded, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position 0 is the header view
                GroupInfo2 group = presenter.getItem(position - 1);
                // A null group ends the tap, so a bad position does nothing.
                if (group == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.iv_right_button:
                        if (!DeviceUtils.isNetworkAvailable()) {
                            ToastUtils.show(context,
                                    R.string.s_no_available_network);
                        } else {
                            // Only groups with maxMembers == -1 open the application screen. For
                            // other values, tapping the button online does nothing here.
                            if (group.maxMembers == -1) {
                                Navigator.openGroupApply(context,
                                        group.id, group.name);
                            }
                        }
                        break;
                    default:
                        Navigator.openGroupProfile(context, group.id);
                        break;
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder,
                          GroupInfo2 group) {
                // Registers the right button for clicks, so taps on it reach onItemClick carrying
                // its view id.
                holder.addOnClickListener(R.id.iv_right_button);

                // Falls back to the default group icon when there is no image, and to the default
                // notice text when the announcement is empty.
                holder.setImage(R.id.iv_group_image, group.image, R.drawable
                        .im_default_group_icon, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT)
                        .setText(R.id.tv_group_name, group.name)
                        .setText(R.id.tv_group_member_size,
                                context.getString(R.string.search_group_current_size,
                                        group.count))
                        .setText(R.id.tv_group_notice, StringUtils.isEmpty(
                                group.announcement) ? context.getString(R.string
                                .im_group_default_notice) :
                                group.announcement);

                TextView tvButton = (TextView) holder.getView(R.id.iv_right_button);
                // These defaults apply when maxMembers is anything other than -1, 1, 2 or 3. In
                // that case the button gets empty text and no drawable.
                String text = "";
                int resId = 0;
                switch (group.maxMembers) {
                    case -1:
                        resId = R.drawable.im_apply_group;
                        text = context.getString(R.string.group_status_03);
                        tvButton.setClickable(true);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        resId = R.drawable.im_add_already_subscried;
                        text = context.getString(R.string.group_status_01);
                        tvButton.setClickable(false);
                }
                // The drawable goes in the second slot, which places it above the button text. A
                // resId of 0 means no drawable.
                tvButton.setCompoundDrawablesWithIntrinsicBounds(null,
                        resId != 0 ? ContextCompat.getDrawable(context, resId) : null, null,
                        null);
                tvButton.setText(text);
            }

        };

        // Wraps groupAdapter so the header takes adapter position 0. That is why the click handler
        // subtracts one before calling getItem.
        ExtendedRecyclerAdapter headerAdapter = new ExtendedRecyclerAdapter(groupAdapter);
        recyclerView.setAdapter(headerAdapter);

        View headerView = LayoutInflater.from(context).inflate(R
                .layout.im_header_recommended_group, recyclerView, false);
        headerAdapter.addHeaderView(headerView);

        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });

        // Attached last, so every view and adapter exists before the presenter can call back.
        presenter.attach(this);

        return view;
    }

    @Override
    protected void onInitData() {
        if (!DeviceUtils.isNetworkAvailable()) {
            // State 3 is what the offline case shows. Otherwise the presenter's search is started.
            showState(3);
        } else {
            presenter.search();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the view is torn down, so it no longer holds this
        // fragment while the views go away.
        presenter.detach();

        super.onDestroyView();
    }

    @Override
    public void showState(int state) {
        // State 2 shows the list and refreshes it. State 3 hides the list and lets the empty view
        // render the state. State 6 hides both views. Any other value changes nothing.
        switch (state) {
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                groupAdapter.notifyDataSetChanged();
                break;
            case 3:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onReleaseData() {
        recyclerView = null;
        emptyView = null;
        groupAdapter = null;

        presenter = null;
    }

    /**
     * Must run before onReleaseData, because groupAdapter is null after release.
     */
    public void setGroups(List<GroupInfo2> groups) {
        groupAdapter.setData(groups);
        groupAdapter.notifyDataSetChanged();
    }
}
