/*
 * Shows a scrollable list of tips for one timeline, each row with the tipper's avatar,
 * gender-marked nickname, formatted amount and tip count. The timeline id passes through the
 * fragment arguments to a DynamicsTipListPresenter, whose tips list the adapter shares.
 * Pull-to-refresh, load-more and the empty view's reload button all call loadTips. The presenter
 * answers through showState, notifyAdapter and onRequestFinished. Two flags, refreshing and
 * firstLoad, decide whether a state change touches the pull animation or the empty view.
 */
package com.jalvebex.miroro.view.fragment.dynamics;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TipItem;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.presenter.dynamics.DynamicsTipListPresenter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConstants;

public class DynamicsTipListFragment extends BaseFragment {

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;

    private DynamicsTipListPresenter dataSource;
    private RecyclerAdapter<TipItem> adapter;

    /**
     * Set to true when a pull starts, and reset once a success or failure ends the pull animation.
     */
    private boolean refreshing = false;
    /**
     * Stays true until the first successful load, and becomes true again when the reload button is
     * pressed.
     */
    private boolean firstLoad = true;

    /**
     * The id is stored under "timelineid", the key onCreate reads back, so the fragment must be
     * built here for getArguments to be non-null.
     */
    public static DynamicsTipListFragment newInstance(String timelineId) {
        DynamicsTipListFragment fragment = new DynamicsTipListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("timelineid",timelineId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String timelineId =  bundle.getString("timelineid");
        // The presenter is made once per fragment, in onCreate, before createContentView hands its
        // tips list to the adapter.
        dataSource = new DynamicsTipListPresenter(timelineId);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_recyclerview_with_title, container, false);
        ((TextView) rootView.findViewById(R.id.tittle_name)).setText(mContext.getString(R.string.gift_list_tilte));
        recyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView= (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
        recyclerView.setDefaultLayoutManager();
        // The adapter wraps dataSource.tips directly, so changes made by the presenter appear
        // after notifyAdapter() is called.
        adapter = new RecyclerAdapter<TipItem>(dataSource.tips, R.layout.item_gift_list, new
                OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<TipItem> dataList = dataSource.tips;
                // Guards against a click on a row whose index is no longer in the shared list.
                if (position >= 0 && position < dataList.size()) {
                    TipItem tip = dataList.get(position);
                    ActionParams param = new ActionParams();
                    param.id = tip.user.id;
                    param.type = "5";
                    JSONObject extra = LoginHelper.buildJson("_fromView", "7" ,
                            "categoryname", "打赏列表");
                    LoginHelper.openAction(mContext, param, extra);
                }
            }
        })	{
            @Override
            public void bindItem(ViewHolder holder, TipItem tip) {
                // Any gender other than "female", including null, keeps the male avatar
                // placeholder and label; "female" swaps in both female drawables.
                int defGender = R.drawable.default_user_icon;
                int labelId = R.drawable.user_man_big;
                if("female".equals(tip.user.gender))
                {
                    defGender = R.drawable.default_user_icon_f ;
                    labelId = R.drawable.user_female_big;
                }
                holder.setImage(R.id.iv_image, tip.user.avatar, defGender,
                        FrescoConstants.FrescoImageDefaults.DEFAULT,
                        FrescoConstants.FrescoImageDefaults.DEFAULT)
                        .setText(R.id.tv_bottom, NumberUtils.format(tip.amount));
                TextView name=(TextView) holder.getView(R.id.tv_name);
                Spanny title=new Spanny();
                // The gender label drawable is appended right after the nickname in the same
                // TextView.
                title.append(tip.user.nickname).appendIntrinsicDrawable(mContext,labelId);
                name.setText(title);
                ((TextView) holder.getView(R.id.tv_count)).setText(mContext.getString(R.string.tip_count, NumberUtils.format
                        (String.valueOf(tip.count))));
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // false asks for the next page; the refresh paths pass true.
                dataSource.loadTips(false);
            }
        });
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loading so that showState(2), or a failed request, knows to stop the
                // pull animation.
                refreshing = true;
                dataSource.loadTips(true);
            }
        });
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting firstLoad lets state 1 show the empty view again, just as on the first
                // load.
                firstLoad = true;
                dataSource.loadTips(true);
            }
        });
        rootView.findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });
        // Attach only after every view exists, because presenter callbacks reach showState,
        // which touches them.
        dataSource.attach(this);
        return rootView;
    }

    @Override
    protected void loadData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            // With no network the presenter is not called at all, and the view goes straight to
            // state 3.
            setViewState(3);
        } else {
            dataSource.loadTips(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching first keeps presenter callbacks from reaching views that are being torn down.
        dataSource.detach();
        super.onDestroyView();
    }

    @Override
    public void showState(int state) {
        switch (state) {
            case 1:
                // A pull or a later page changes nothing here, so the list already shown stays
                // visible.
                if (!refreshing && firstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.showView(1);
                }
                break;
            case 2:
                if (refreshing) {
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                firstLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Both finishing calls run on every success, so whichever of the pull or load-more
                // started the request is ended.
                recyclerView.finishLoadMore();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(state);
                break;
            case 7:
                // State 7 turns off load-more until state 8 turns it back on.
                ToastUtils.showToast(mContext,R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void clearViews() {
        // onRequestFinished checks recyclerView for null, so a late failed response after this
        // point changes nothing.
        this.recyclerView = null;
        this.emptyView = null;
        this.adapter = null;
        this.dataSource = null;
    }

    /**
     * 刷新adapter
     */
    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFinished(boolean success, int flag, String from) {
        super.onRequestFinished(success, flag, from);
        // Success is handled in showState(2); here a failure only ends the load-more footer and
        // any running pull.
        if (!success && recyclerView!=null) {
            recyclerView.finishLoadMore();
            if (refreshing) {
                recyclerView.stopRefreshing();
                refreshing = false;
            }
        }
    }

}
