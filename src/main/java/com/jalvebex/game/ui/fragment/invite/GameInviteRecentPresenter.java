/*
 * Loads the list for GameInviteRecentFragment and sends game room invites, keeping the uids
 * already invited in an in-memory set. Both calls run through HttpMgr callbacks and parse the JSON
 * response before using the view. A successful invite sends two feedback reports, refreshes the
 * row and stores the uid. Once the uid is stored, isInvited returns true and the row's button is
 * disabled when it rebinds.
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

public class GameInviteRecentPresenter extends RxPresenter<GameInviteRecentFragment> {
    /**
     * Local to this presenter, so invites sent from the friend page do not mark rows here, and the
     * set is lost when the presenter is recreated.
     */
    private Set<String> invitedUids = new HashSet<>();

    public GameInviteRecentPresenter(GameInviteRecentFragment view) {
        super(view);
    }

    /**
     * Requests the relation list with 2 as the list argument, where the friend presenter passes 1.
     * A response that fails to parse, or that has no data, leaves the shown list unchanged.
     */
    public void loadRecentInvitees() {
        HttpMgr.getInstance().getRelationList(new HttpMgr.HttpCallback() {
            @Override
            public void onResponse(String response) {
                InviteListBean webRsp = JsonUtils.fromJson(response, InviteListBean.class);
                if (webRsp != null && webRsp.data != null) {
                    int total = webRsp.data.count;
                    view.setData(total, webRsp.data.items);
                }
            }
        }, 2, "");
    }

    /**
     * Does nothing for a uid already in the set. The uid is added only after a parsed response, so
     * repeated taps before that response each send a request.
     */
    public void inviteUser(final String uid, String gameRoomId) {
        if(!isInvited(uid)) {
            HttpMgr.getInstance().inviteInsider(uid, gameRoomId, new HttpMgr.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    EmptyWebBean webRsp = JsonUtils.fromJson(response, EmptyWebBean.class);
                    if (webRsp != null) {
                        // When the view has detached, the feedback, the row refresh and the
                        // recording of the uid are all skipped.
                        if (isViewAttached()) {
                            HttpMgr.getInstance().sendShareFeedback(10);
                            // Sends type 10 along with the game and user values that StatusMgr
                            // holds when the response arrives.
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
                        // Reached only when the response cannot be parsed, while the view is
                        // attached, as the toast reads the context from the view.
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
