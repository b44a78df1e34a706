/*
 * Shows the list that GameInviteRecentPresenter loads, as the second page of GameInviteDialog,
 * with an invite button on each row. The list, adapter and status view come from the base class.
 * The presenter fetches rows and sends invites, then calls back into setData and refreshItem. The
 * first load is posted to the main thread once the view exists, and pull-to-refresh repeats the
 * same request.
 */
package com.jalvebex.game.ui.fragment.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalvebex.game.bean.InviteBean;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.disposables.CompositeDisposable;

import tv.miroro.record.common.analyse.ABTestBehavior;
import tv.miroro.record.common.base.BasePtrLmLoadFragment;
import tv.miroro.record.common.presenter.BasePresenter;
import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.record.microom.R;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;

/**
 * 最近邀请标签页
 */
public class GameInviteRecentFragment extends BasePtrLmLoadFragment<InviteBean> {
    /**
     * Set in createPresenter and kept with its concrete type, so rows can query isInvited and taps
     * can call inviteUser.
     */
    private GameInviteRecentPresenter presenter;

    /**
     * Holds the posted first-load task; onDestroyView clears it so a task still queued does not
     * run after the view is gone.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public static GameInviteRecentFragment newInstance() {
        Bundle args = new Bundle();
        GameInviteRecentFragment fragment = new GameInviteRecentFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected BasePresenter createPresenter() {
        presenter = new GameInviteRecentPresenter(this);
        return presenter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList(R.layout.microom_item_invite_user);

        // Defers the first load to a main-thread task instead of running it inside onViewCreated;
        // the task is tracked by disposables so it can be cancelled.
        RxExecutor.post(disposables, EventThread.MAIN_THREAD, new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Guards against a call made before createPresenter has assigned the presenter.
        if (presenter != null) {
            presenter.loadRecentInvitees();
        }
    }

    @Override
    protected void onRefresh(PtrFrameLayout ptrFrameLayout) {
        super.onRefresh(ptrFrameLayout);
        if (presenter != null) {
            presenter.loadRecentInvitees();
        }
    }

    @Override
    protected void bindItem(RecyclerAdapter.ViewHolder holder, InviteBean data) {
        super.bindItem(holder, data);

        // gender must be non-null; any value other than "male" uses the female placeholder until
        // the avatar loads.
        boolean male = data.gender.equals("male");
        holder.setImageUrl(R.id.iv_icon, data.avatar, male ? R.drawable.common_default_user_icon : R.drawable.common_default_icon_female);
        ImageView avatar = (ImageView) holder.getView(R.id.iv_icon);
        if (data.online) {
            AppUtils.setOnlineStyle(avatar);
        } else {
            AppUtils.setOfflineStyle(avatar);
        }
        holder.addOnClickListener(R.id.iv_icon);

        final Button btnDone = (Button) holder.getView(R.id.btn_done);
        // Reads the presenter's in-memory set, so the disabled invited state lasts only as long as
        // that presenter instance.
        boolean invited = presenter.isInvited(data.uid);
        btnDone.setEnabled(!invited);
        btnDone.setText(invited ? R.string.microom_detail_user_invite_done : R.string.microom_detail_invite);
        holder.addOnClickListener(R.id.btn_done);

        holder.setVisible(false, R.id.tv_time);
        holder.setText(R.id.tv_nickname, data.nickname);

        holder.setText(R.id.tv_desc, AppUtils.isEmpty((CharSequence) data.signature) ? getString(R.string.microom_detail_default_desc) : data.signature);

    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        int viewId = view.getId();
        // Only taps on btn_done pass this check; avatar taps end after the base handler.
        if (viewId != R.id.iv_icon && viewId == R.id.btn_done) {

            ABTestBehavior behavior = AppUtils.getABTestBehavior();
            if (behavior != null) {
                // Behaviour 53 marks an invite sent from this page; the friend page records 52.
                behavior.record("53");
            }

            InviteBean invitee = items.get(position);
            // Works only while this page is hosted by GameInviteDialog; before that dialog's
            // onViewCreated the room id is null.
            String gameRoomId = ((GameInviteDialog)getParentFragment()).getGameRoomId();
            presenter.inviteUser(invitee.uid, gameRoomId);
        }
    }

    /**
     * Finds the first row with a matching uid and asks the adapter to rebind it, so the button
     * picks up the new invited state; unknown uids are ignored.
     */
    public void refreshItem(String uid) {
        int len = items.size();
        for (int i=0; i<len; i++) {
            InviteBean invitee = items.get(i);
            if (invitee.uid.equals(uid)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void setLoadStatus(int emptyOrErrorType) {
        // 2: empty list
        if (emptyOrErrorType == 2) {
            statusView.showSpecial(getString(R.string.microom_detail_invite_empty_recent));
        } else {
            super.setLoadStatus(emptyOrErrorType);
        }
    }
}
