/*
 * Loads the friends that can be invited into one group and sends the invitations. loadFriends
 * fills friends, which the fragment shows and marks. submitInvites then collects the ids of
 * entries whose isOnline flag is set and sends them in one request. On success it posts bus event
 * 19 so other screens can refresh. Session errors open the login screen, and every view update
 * checks isAttached().
 */
package com.jalvebex.miroro.presenter.im;

import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.view.fragment.im.IMInviteFragment;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.StringUtils;

public class InvitePresenter extends BasePresenter<IMInviteFragment> {
    /**
     * The fragment reads and marks these same objects; submitInvites reads their isOnline flags
     * back.
     */
    public List<UserProfile> friends = new ArrayList<>();
    private String groupId;

    public InvitePresenter(String id) {
        groupId = id;
    }

    public void loadFriends() {
        ChatManager.getInstance().getInviteList(groupId, new ImListener() {
            @Override
            public void onLoaded() {
                if (isAttached()) {
                    view.showStatus(1);
                }
            }

            @Override
            public void onResult(Object result) {
                if (isAttached()) {
                    view.showStatus(2);
                    // This is an unchecked cast of the ChatManager result to a list of
                    // UserProfile.
                    List<UserProfile> contacts = (List<UserProfile>) result;
                    friends.clear();
                    friends.addAll(contacts);
                    // Status 6 means an empty list and status 9 means there are entries to show.
                    if (StringUtils.isEmpty(friends)) {
                        view.showStatus(6);
                    } else {
                        view.showStatus(9);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isAttached()) {
                    view.showStatus(2);
                    if (ChatManager.isUnauthorized(errorCode)) {
                        LoginHelper.showLogin(view.getActivity(), null);
                    } else {
                        // Other errors are turned into a page status by
                        // ErrorMessages.fromErrorCode.
                        view.showStatus(ErrorMessages.fromErrorCode(errorCode));
                    }

                }
            }
        });
    }

    public void submitInvites() {
        List<Long> uids = new ArrayList<>();
        for (int i = 0; i < friends.size(); i++) {
            UserProfile info = friends.get(i);
            // Only entries with isOnline set are sent. Each id string is converted with
            // StringUtils.parseLong.
            if (info.isOnline) {
                uids.add(StringUtils.parseLong(info.id));
            }
        }
        // With nothing selected, no request is sent and the view shows a hint instead.
        if (uids.size() == 0) {
            if (isAttached()) {
                view.showHint();
            }
            return;
        }
        ChatManager.getInstance().inviteToGroup(uids, groupId, new ImListener() {
            @Override
            public void onLoaded() {
                if (isAttached()) {
                    view.showLoading(true);
                }
            }

            @Override
            public void onResult(Object result) {
                if (isAttached()) {
                    view.showLoading(false);
                    view.handleInviteResult(true, null);
                    // Event 19 carries no payload.
                    RxBusHelper.sendEvent(new BusEvent(19, null));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isAttached()) {
                    view.showLoading(false);
                    if (ChatManager.isUnauthorized(errorCode)) {
                        LoginHelper.showLogin(view.getActivity(), null);
                    } else {
                        view.handleInviteResult(false, errorMessage);
                    }
                }
            }
        });
    }
}
