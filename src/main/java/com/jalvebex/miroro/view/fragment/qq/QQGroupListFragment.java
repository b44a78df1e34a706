package com.jalvebex.miroro.view.fragment.qq;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.myhttp.api.TencentApi;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.toolkit.tencent.http.HttpResponse;
import com.jalvebex.miroro.toolkit.tencent.http.ResponseParser;
import com.jalvebex.miroro.toolkit.tencent.model.QQGroupInfo;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.Resize;

/**
 * 某用户的QQ群：点击一个群，由QQ吊起入群（evokeUrl）
 */
public class QQGroupListFragment extends BaseFragment {

    protected final List<QQGroupInfo> groups = new ArrayList<>();
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private RecyclerAdapter<QQGroupInfo> adapter;

    public static QQGroupListFragment newInstance(String uid) {
        QQGroupListFragment fragment = new QQGroupListFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /** The page's title. */
    protected int titleRes() {
        return R.string.qq_group_list_title;
    }

    /** Whose groups: null for the signed-in user's. */
    protected String uid() {
        return getArguments() == null ? null : getArguments().getString("uid");
    }

    protected void onGroupClick(QQGroupInfo group) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(group.getEvokeUrl())));
        } catch (ActivityNotFoundException e) {
            tv.miroro.zues.utils.T.show(mContext, R.string.qq_group_no_qq);
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_swip_recyclerview_with_title, container, false);
        v.findViewById(R.id.back_icon).setOnClickListener((view) -> ((Activity) mContext).finish());
        ((TextView) v.findViewById(R.id.tittle_name)).setText(titleRes());
        recyclerView = (SwipRefreshRecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setDefaultLayoutManager();
        adapter = new RecyclerAdapter<QQGroupInfo>(groups, R.layout.item_qq_group, (view, position) -> {
            int realPosition = position - recyclerView.getHeaderViewsCount();
            if (realPosition >= 0 && realPosition < groups.size()) {
                onGroupClick(groups.get(realPosition));
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, QQGroupInfo group) {
                holder.setImage(R.id.iv_image, group.getGroupIcon(), R.drawable.default_user_icon, Resize.avatar.size, Resize.avatar.size)
                        .setText(R.id.tv_name, group.getGroupName())
                        .setText(R.id.tv_desc, mContext.getString(R.string.qq_group_members, group.getMemberCount(), group.getGroupMemo()));
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setPullToRefreshListener(() -> load());
        emptyView = (EmptyLoadingView) v.findViewById(R.id.empty_view);
        emptyView.setReloadListener((view) -> load());
        return v;
    }

    @Override
    protected void onLazyLoad() {
        load();
    }

    protected void load() {
        if (!AppUtils.isNetworkAvailable()) {
            showState(EmptyLoadingView.NET_ERROR);
            return;
        }
        TencentApi.getGroups(uid(), new ApiCallback() {
            @Override
            public void onStart() {
                if (groups.isEmpty()) {
                    showState(EmptyLoadingView.LOAD);
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (isViewDestroyed()) {
                    return;
                }
                recyclerView.stopRefreshing();
                HttpResponse<JSONArray> response = ResponseParser.parseArray(json);
                if (!response.isSuccess()) {
                    showState(response.getCode() == 401 ? EmptyLoadingView.NEED_LOGIN : EmptyLoadingView.UNKNOWN_ERROR);
                    return;
                }
                groups.clear();
                for (int i = 0; i < response.getData().length(); i++) {
                    groups.add(TencentApi.parseGroup(response.getData().optJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
                showState(groups.isEmpty() ? EmptyLoadingView.EMPTY : EmptyLoadingView.HIDE);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isViewDestroyed()) {
                    recyclerView.stopRefreshing();
                    showState(EmptyLoadingView.NET_ERROR);
                }
            }
        });
    }

    @Override
    public void showState(int state) {
        recyclerView.setVisibility(state == EmptyLoadingView.HIDE ? View.VISIBLE : View.GONE);
        emptyView.showView(state);
    }
}
