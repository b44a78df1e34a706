package com.jalvebex.miroro.view.fragment.messagecenter;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.MessageCenterBean;
import com.jalvebex.miroro.mvp.BaseMvpFragment;
import com.jalvebex.miroro.mvp.BasePresenter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.activity.SingleFragmentWithTitleActivity;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.List;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class MessageCenterFragment extends BaseMvpFragment implements MessageCenterContract.View {
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private MessageCenterAdapter adapter;
    private boolean isFirstLoad=true;
    private boolean isPullRefresh=false;
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public static MessageCenterFragment newInstance() {
        return new MessageCenterFragment();
    }
    public MessageCenterPresenter newPresenter(){
        return new MessageCenterPresenter();
    }
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_message_center,container,false);
        emptyView=v.findViewById(R.id.empty_view);
        recyclerView=v.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter=new MessageCenterAdapter(R.layout.view_message_center_item, (itemView, position) -> {
            MessageCenterBean bean=adapter.getItem(position);
            if (bean!=null){
                if (1001==bean.type){
                    Navigator.openSystemMessage(getContext(), null, 3);
                }else if (1002==bean.type){
                    if (KasUtil.checkLogin(context,KasUtil.buildJsonString("_fromView","17")))
                        Navigator.openSingleFragment(getContext(),10);
                    else return;
                }else if (1003==bean.type){
                    if (KasUtil.checkLogin(context,KasUtil.buildJsonString("_fromView","17")))
                        Navigator.openSystemMessage(getContext(), null, 0);
                    else return;
                }else if (1004==bean.type){
                    if (KasUtil.checkLogin(context,KasUtil.buildJsonString("_fromView","17")))
                        Navigator.openSingleFragment(getContext(), SingleFragmentWithTitleActivity.TYPE_SUBNOTIFY);
                    else return;
                }else if (1099==bean.type){
                      Navigator.openH5(getContext(),bean.url,bean.title);
                }
                bean.unreadCount=0;
                adapter.notifyItemChanged(position);
            }
        });
        recyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutManager layoutManager=parent.getLayoutManager();
                if (layoutManager.getPosition(view)==0){
                    outRect.top= AppUtils.dp2px(getContext(),20);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setPullToRefreshListener(() -> {
            isPullRefresh=true;
            ((MessageCenterPresenter)presenter).loadData();
        });
        emptyView.setReloadListener(v1 -> {
            isFirstLoad=true;
            ((MessageCenterPresenter)presenter).loadData();
        });
        return v;
    }

    @Override
    protected void loadInitialData() {
        if (!AppUtils.isNetworkAvailable()) {
            showState(3);
        }else if (!LoginManager.getInstance().isLoggedIn()){
            showState(5);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MessageCenterPresenter)presenter).loadData();
    }

    @Override
    public void showState(int state) {
        switch (state){
            case 1:
                if (!isPullRefresh && isFirstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.showView(1);
                }
                break;
            case 2:
                if (isPullRefresh){
                    recyclerView.stopRefreshing();
                    isPullRefresh=false;
                }
                isFirstLoad=false;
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
                tv.miroro.zues.utils.T.show(context, R.string.str_nomoredata);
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
    public void showError(int errorCode, String errorMsg) {
        showState(2);
        showLoadError(adapter.getItemCount()==0,errorCode,errorMsg);
    }

    @Override
    public void showList(List<MessageCenterBean> list) {
        showState(2);
        if (Utils.isEmpty(list)){
            if (adapter.getItemCount()==0){
                showState(6);
            }
        }else {
            adapter.setData(list);
        }
    }
}
