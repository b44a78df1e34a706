/*
 * Lists the users who liked one timeline entry, named by the "timelineId" argument. Loading goes
 * through DynamicsLikeListPresenter, which owns the likes list that the adapter shows directly.
 * loadLikes(true) covers the first load, pull-to-refresh and reload, while loadLikes(false)
 * fetches the next page. showState, onRequestFinished and refreshList update the views as results
 * come in, and the firstLoad and refreshing flags decide which view showState reveals. attachView
 * at view creation and detachView at view destruction bracket the presenter's link to this view.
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
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.TimeLineLikeBean;
import com.jalvebex.miroro.presenter.dynamics.DynamicsLikeListPresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.Resize;

public class DynamicsLikeListFragment extends BaseFragment {

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;

    private DynamicsLikeListPresenter presenter;
    private boolean firstLoad = true;
    private RecyclerAdapter<TimeLineLikeBean> likeAdapter;
    private boolean refreshing = false;

    /**
     * onCreate reads this argument from getArguments(), so creating the fragment any other way
     * leaves the arguments null and onCreate fails.
     */
    public static DynamicsLikeListFragment newInstance(String timelineId) {
        DynamicsLikeListFragment fragment = new DynamicsLikeListFragment();
        Bundle args = new Bundle();
        args.putString("timelineId", timelineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DynamicsLikeListPresenter(getArguments().getString("timelineId"));
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_swip_recyclerview_with_title, container, false);
        // The back button casts mContext to Activity and finishes it, so the host must be an
        // Activity.
        v.findViewById(R.id.back_icon).setOnClickListener((view) -> ((Activity) mContext).finish());
        ((TextView) v.findViewById(R.id.tittle_name)).setText(R.string.like_list_tilte);

        recyclerView = (SwipRefreshRecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setDefaultLayoutManager();
        // The adapter holds presenter.likes itself and not a copy, so changes to that list appear
        // once refreshList calls notifyDataSetChanged.
        likeAdapter = new RecyclerAdapter<TimeLineLikeBean>(presenter.likes, R.layout.item_like_list,
                (view, position) -> {
                    // Click positions include header rows, so the header count is subtracted
                    // first. With one header, position 3 maps to index 2. Positions outside the
                    // list, such as header clicks, are ignored.
                    int realPosition = position - recyclerView.getHeaderViewsCount();
                    List<TimeLineLikeBean> olds = presenter.likes;
                    if (realPosition >= 0 && realPosition < olds.size()) {
                        TimeLineLikeBean bean = olds.get(realPosition);
                        ListItem item = new ListItem();
                        // The code builds a list item keyed by the liker's uid and opens it with
                        // the "_fromView" JSON.
                        item.mTargetKey = bean.mUser.mUid;
                        item.mType = "5";

                        JSONObject jObj = KasUtil.buildJson("_fromView", "54");
                        KasUtil.openListItem(mContext, item, jObj);
                    }
                }) {
            @Override
            public void bindItem(ViewHolder holder, TimeLineLikeBean likeBean) {
                holder.setImage(R.id.iv_avatar, likeBean.mUser.mAvatar, Res.getDefaultAvatar(), Resize.avatar.size, Resize.avatar.size)
                        .setText(R.id.tv_top, likeBean.mUser.mNickName)
                        .setImageResource(R.id.iv_gender, Res.getGenderIcon(likeBean.mUser.mGender));

                String signature = likeBean.mUser.mSignature;
                // An empty signature falls back to the default signature string.
                if (Utils.isEmpty(signature)) {
                    signature = DynamicsLikeListFragment.this.mContext.getString(R.string.qq_user_default_signature);
                }
                holder.setText(R.id.tv_bottom, signature)
                        .setText(R.id.tv_time, FormatUtils.formatTime(likeBean.mTime));
            }
        };
        recyclerView.setAdapter(likeAdapter);
        // Load-more asks for the next page. Pull-to-refresh sets refreshing so that state 2 later
        // stops the spinner and clears the flag.
        recyclerView.setLoadMoreListener(() -> presenter.loadLikes(false));
        recyclerView.setPullToRefreshListener(() -> {
            refreshing = true;
            presenter.loadLikes(true);
        });

        emptyView = (EmptyLoadingView) v.findViewById(R.id.empty_view);
        // Reload sets firstLoad back to true so that state 1 can show on the empty view again.
        emptyView.setReloadListener((reload) -> {
            firstLoad = true;
            presenter.loadLikes(true);
        });

        presenter.attachView(this);
        return v;
    }

    @Override
    protected void onLazyLoad() {
        // Without a network, state 3 is shown straight away and no request is made.
        if (!AppUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            presenter.loadLikes(true);
        }
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void showState(int state) {
        // State 1 appears only on a first load that is not a pull refresh, so a refresh never
        // hides a list already on screen. State 2 ends refreshing, clears firstLoad and shows the
        // list. States 3 to 6 hide the list and pass the state to the empty view. State 7 shows a
        // no-more-data toast and turns load-more off, and state 8 turns it back on.
        switch (state) {
            case 1:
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
                T.show(mContext, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
        }
    }

    @Override
    public void onRequestFinished(boolean refresh, int error, String msg) {
        super.onRequestFinished(refresh, error, msg);
        // Only load-more requests close the load-more footer here, and the null check covers a
        // call that arrives before the view exists.
        if (!refresh) {
            if (recyclerView != null) {
                recyclerView.finishLoadMore();
            }
        }
    }

    public void refreshList() {
        likeAdapter.notifyDataSetChanged();
    }
}
