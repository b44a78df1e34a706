package com.jalvebex.miroro.view.fragment.qq;

import android.app.Activity;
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
import com.jalvebex.miroro.toolkit.tencent.model.QQGroupUser;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.Resize;

/**
 * QQ群黑名单：不能入群的用户，可逐个移出
 */
public class QQBlackListFragment extends BaseFragment {

    private final List<QQGroupUser> users = new ArrayList<>();
    private int groupId;
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private RecyclerAdapter<QQGroupUser> adapter;

    public static QQBlackListFragment newInstance(int groupId) {
        QQBlackListFragment fragment = new QQBlackListFragment();
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        groupId = getArguments().getInt("groupId");
        View v = inflater.inflate(R.layout.fragment_single_swip_recyclerview_with_title, container, false);
        v.findViewById(R.id.back_icon).setOnClickListener((view) -> ((Activity) mContext).finish());
        ((TextView) v.findViewById(R.id.tittle_name)).setText(R.string.qq_black_list_title);
        recyclerView = (SwipRefreshRecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setDefaultLayoutManager();
        adapter = new RecyclerAdapter<QQGroupUser>(users, R.layout.im_item_blacklist_list, (view, position) -> {
            int realPosition = position - recyclerView.getHeaderViewsCount();
            if (view.getId() == R.id.tv_remove_blacklist && realPosition >= 0 && realPosition < users.size()) {
                remove(users.get(realPosition));
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, QQGroupUser user) {
                holder.setImage(R.id.iv_image, user.getHeadIcon(), Res.getDefaultAvatar(), Resize.avatar.size, Resize.avatar.size)
                        .setText(R.id.tv_name, user.getNickName())
                        .setText(R.id.tv_signature, Utils.isEmpty(user.getDesc()) ? mContext.getString(R.string.qq_user_default_signature) : user.getDesc())
                        .addOnClickListener(R.id.tv_remove_blacklist);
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

    private void load() {
        TencentApi.getBlackList(groupId, new ApiCallback() {
            @Override
            public void onStart() {
                if (users.isEmpty()) {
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
                users.clear();
                for (int i = 0; i < response.getData().length(); i++) {
                    users.add(TencentApi.parseUser(response.getData().optJSONObject(i), new QQGroupUser()));
                }
                adapter.notifyDataSetChanged();
                showState(users.isEmpty() ? EmptyLoadingView.EMPTY : EmptyLoadingView.HIDE);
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

    private void remove(final QQGroupUser user) {
        TencentApi.removeBlack(groupId, user.getUid(), new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                HttpResponse<JSONObject> response = ResponseParser.parseObject(json);
                if (!response.isSuccess()) {
                    T.show(mContext, response.getMessage());
                } else if (!isViewDestroyed()) {
                    users.remove(user);
                    adapter.notifyDataSetChanged();
                    showState(users.isEmpty() ? EmptyLoadingView.EMPTY : EmptyLoadingView.HIDE);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                T.show(mContext, errMsg);
            }
        });
    }

    @Override
    public void showState(int state) {
        recyclerView.setVisibility(state == EmptyLoadingView.HIDE ? View.VISIBLE : View.GONE);
        emptyView.showView(state);
    }
}
