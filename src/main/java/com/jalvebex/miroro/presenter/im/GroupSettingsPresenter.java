/*
 * Backs the group settings screen around one GroupInfo2 object given at construction and changed
 * in place. loadSettings reads the server config into group.isOpen and group.isLocked, and the two
 * toggle methods send the inverse of those flags and flip them after the server agrees, so
 * loadSettings should run first. toggleMembership dismisses the group when the current user owns
 * it and quits it otherwise, then posts a bus event. Every callback checks isAttached() first, and
 * an unauthorized error opens the login screen.
 */
package com.jalvebex.miroro.presenter.im;

import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.activity.im.IMGroupSettingsActivity;

import java.util.List;

import tv.miroro.im.client.message.category.http.callback.config.group.GroupChatConfig;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.StringUtils;

public class GroupSettingsPresenter extends BasePresenter<IMGroupSettingsActivity> {
    /**
     * Shared with the caller by reference, so changes to name and the flags here are visible
     * outside too.
     */
    private GroupInfo2 group;

    public GroupSettingsPresenter(GroupInfo2 group) {
        this.group = group;
    }

    public GroupInfo2 getGroup() {
        return group;
    }

    public boolean isGroupOwner() {
        return ImUtils.isOwnedByCurrentUser(group);
    }

    public void updateGroupInfo(String groupId, String name) {
        // A rename is applied only when it is for this group; events for other group ids, or a
        // group without an id, are ignored.
        if (group != null && !StringUtils.isEmpty(group.id) && group.id.equals(groupId)) {
            group.name = name;
            if (isAttached()) {
                view.updateGroupInfo(group);
            }
        }
    }

    public void loadSettings() {
        ChatManager.getInstance().getGroupChatConfigs(group.id, new ImListener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onResult(Object result) {
                if (isAttached()) {
                    List<GroupChatConfig> configs = (List<GroupChatConfig>) result;
                    // These defaults hold when the config list is empty, meaning notifications are
                    // on and the type-2 switch is off. Example: [{type 1, "1"}, {type 2, "1"}]
                    // gives isOpen false and isLocked true.
                    boolean isLocked = false;
                    boolean isOpen = true;
                    for (int j = 0; j < configs.size(); j++) {
                        GroupChatConfig config = configs.get(j);
                        // type 1: message receiving, "1" turns it off; type 2: pinned to top
                        if (config.getType() == 1) {
                            if (config.getValue().equals("1")) {
                                isOpen = false;
                            }
                        } else if (config.getType() == 2) {
                            if (config.getValue().equals(String.valueOf(1))) {
                                isLocked = true;
                            }
                        }
                    }
                    // Written back to group so toggleNotify and toggleTop start from the loaded
                    // values.
                    group.isOpen = isOpen;
                    group.isLocked = isLocked;
                    view.setNotifyChecked(isOpen);
                    view.setJoinChecked(isLocked);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isAttached()) {
                    // Other errors are ignored, and both switches keep whatever state the view
                    // already shows.
                    if (ChatManager.isUnauthorized(errorCode)) {
                        LoginHelper.showLogin(view, null);
                    }
                }
            }
        });
    }

    public void toggleMembership() {
        // The same ownership check as isGroupOwner decides between the two requests.
        if (ImUtils.isOwnedByCurrentUser(group)) {
            ChatManager.getInstance().dismissGroup(group.id, new ImListener() {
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
                        view.onDismissResult(true, null);
                        // Bus event 8 carries the group id after a dismiss; event 9 below does the
                        // same after a quit.
                        RxBusHelper.sendEvent(new BusEvent(8, group.id));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (isAttached()) {
                        if (ChatManager.isUnauthorized(errorCode)) {
                            LoginHelper.showLogin(view, null);
                        } else {
                            view.showLoading(false);
                            view.onDismissResult(false, errorMessage);
                        }
                    }
                }
            });
        } else {
            ChatManager.getInstance().quitGroup(group.id, new ImListener() {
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
                        view.onQuitResult(true, null);
                        RxBusHelper.sendEvent(new BusEvent(9, group.id));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (isAttached()) {
                        if (ChatManager.isUnauthorized(errorCode)) {
                            LoginHelper.showLogin(view, null);
                        } else {
                            view.showLoading(false);
                            view.onQuitResult(false, errorMessage);
                        }
                    }
                }
            });
        }
    }

    public void toggleNotify() {
        // The requested value is computed before the call, and group.isOpen is left alone until
        // success.
        final boolean isOpen = !group.isOpen;
        ChatManager.getInstance().changeGroupMessageReceiveStatus(group.id, isOpen, new ImListener() {
            @Override
            public void onLoaded() {
                if (isAttached()) {
                    view.showLoading(true);
                }
            }

            @Override
            public void onResult(Object result) {
                if (isAttached()) {
                    // Flipping on success makes the flag match the value that was sent, provided
                    // nothing else changed it meanwhile.
                    group.isOpen = !group.isOpen;
                    view.showLoading(false);
                    view.onUpdateResult(true, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isAttached()) {
                    view.showLoading(false);
                    if (ChatManager.isUnauthorized(errorCode)) {
                        LoginHelper.showLogin(view, null);
                    } else {
                        view.onUpdateResult(false, errorMessage);
                    }
                }
            }
        });
    }

    public void toggleTop() {
        // Sends the inverse of isLocked, the flag loadSettings fills from config type 2, to
        // changeGroupInviteApproval.
        final boolean isLocked = !group.isLocked;
        ChatManager.getInstance().changeGroupInviteApproval(group.id, isLocked, new ImListener() {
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
                    // On success the flag is flipped after the spinner is hidden; on failure it is
                    // left unchanged.
                    group.isLocked = !group.isLocked;
                    view.onUpdateResult(true, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isAttached()) {
                    view.showLoading(false);
                    if (ChatManager.isUnauthorized(errorCode)) {
                        LoginHelper.showLogin(view, null);
                    } else {
                        view.onUpdateResult(false, errorMessage);
                    }
                }
            }
        });
    }
}
