/*
 * Loads the friend list and sends game room invites for GameInviteFriendFragment, keeping the uids
 * already invited in an in-memory set. Both requests go through HttpMgr callbacks and parse the
 * JSON response before touching the view. A successful invite sends two feedback reports,
 * refreshes that row and records the uid. Once the uid is recorded, isInvited returns true and the
 * row's button is disabled on its next bind.
 */
package com.jalvebex.game.ui.fragment.invite;

import com.jalvebex.game.R;
import com.jalvebex.game.bean.EmptyWebBean;
import com.jalvebex.game.bean.InviteListBean;
import com.jalvebex.game.mgr.HttpMgr;
import com.jalvebex.game.mgr.StatusMgr;
import tv.miroro.zues.utils.JsonUtils;

import java.util.HashSet;
import java.util.Set;

import tv.miroro.record.customview.toast.SystemToast;
import tv.miroro.record.rxjava.RxPresenter;

public class GameInviteFriendPresenter extends RxPresenter<GameInviteFriendFragment> {

    /**
     * Belongs to this presenter instance only, so a user invited from this page is not marked as
     * invited on the recent page, which keeps its own set.
     */
    private Set<String> invitedUids = new HashSet<>();

    public GameInviteFriendPresenter(GameInviteFriendFragment view) {
        super(view);
    }

    /**
     * Requests the relation list with 1 as the list argument, where the recent presenter passes 2.
     * If the response does not parse or has no data, the current list is left as it is.
     */
    public void loadFriends() {
        HttpMgr.getInstance().getRelationList(new HttpMgr.HttpCallback() {
            @Override
            public void onResponse(String response) {
                InviteListBean webRsp = JsonUtils.fromJson(response, InviteListBean.class);
                if (webRsp != null && webRsp.data != null) {
                    int total = webRsp.data.count;
                    view.setData(total, webRsp.data.items);
                }
            }
        }, 1, "");
    }

    /**
     * Skips users already in the set. A uid is added only after a parsed response, so isInvited
     * stays false while a request for it is still in flight.
     */
    public void inviteUser(final String uid, String gameRoomId) {
        if(!isInvited(uid)) {
            HttpMgr.getInstance().inviteInsider(uid, gameRoomId, new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    EmptyWebBean webRsp = JsonUtils.fromJson(response, EmptyWebBean.class);
                    if (webRsp != null) {
                        // Everything done after a success is skipped when the view has detached,
                        // including recording the uid.
                        if (isViewAttached()) {
                            HttpMgr.getInstance().sendShareFeedback(10);
                            // Reports type 10 together with game and user fields read from
                            // StatusMgr at the time the response arrives.
                            HttpMgr.getInstance().sendFeedback(
                                "gameId", StatusMgr.getInstance().getGame().csghGameId,
                                "type", 10,
                                "gameMode",  StatusMgr.getInstance().getGame().csghLaunchMode,
                                "_xappkey", StatusMgr.getInstance().getGame().csghXappkey,
                                "accessToken", StatusMgr.getInstance().getUser().accessToken,
                                "_xappVersion", "10601",
                                "csGroupId", StatusMgr.getInstance().getUser().csGroupId,
                                "isRestored", StatusMgr.getInstance().getGame().csghIsRestored,
                                "_gameRoomId", StatusMgr.getInstance().getUser().gameRoomId
                            );
                            view.refreshItem(uid);
                            invitedUids.add(uid);
                        }
                    } else if (isViewAttached()) {
                        // An unparseable response shows the failure toast while the view is
                        // attached, as the toast uses the view's context.
                        new SystemToast(view.getContext()).setText(view.getContext().getString(R.string.game_str_invite_fail)).show();
                    }
                }
            });
        }
    }

    public boolean isInvited(String uid) {
        return this.invitedUids.contains(uid);
    }
}
