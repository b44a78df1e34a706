/*
 * Drives the group settings screen for one KasImGroup held for the presenter's lifetime.
 * loadGroupConfig reads the server's config entries into the group's allowJoin and muted flags;
 * the two toggle methods send the opposite of a stored flag and flip it locally only after the
 * server confirms. exitOrDisband picks disband or quit with the same check canManage exposes, and
 * posts a bus event on success for other listeners. Every callback touches the view only while it
 * is attached, and unauthorized error codes open the login screen.
 */
package com.jalvebex.miroro.presenter.im;

import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.activity.im.IMGroupSettingsActivity;

import java.util.List;

import tv.miroro.im.client.message.category.http.callback.config.group.GroupChatConfig;

public class IMGroupSettingsPresenter extends BasePresenter<IMGroupSettingsActivity> {
    /**
     * Shared, mutable state: updateGroupName, loadGroupConfig and both toggles write into this
     * object, and getGroup hands out the same instance.
     */
    private KasImGroup group;

    public IMGroupSettingsPresenter(KasImGroup group) {
        this.group = group;
    }

    public KasImGroup getGroup() {
        return group;
    }

    public boolean canManage() {
        return IMUtils.isCurrentChatGroup(group);
    }

    /**
     * Changes only the local object and redraws; nothing is sent to the server here.
     */
    public void updateGroupName(String groupName) {
        group.nickname = groupName;
        if (isViewAttached()) {
            view.showGroupInfo(group);
        }
    }

    public void loadGroupConfig() {
        ChatManager.getInstance().fetchGroupChatConfigs(group.userId, new KasImCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onResult(Object result) {
                if (isViewAttached()) {
                    // These defaults hold for any config type that is absent, so an empty list
                    // yields allow true and mute false.
                    boolean allow = true;
                    boolean mute = false;
                    List<GroupChatConfig> configs = (List<GroupChatConfig>) result;
                    // Only the value "1" changes a flag: type 1 with "1" clears allow and type 2
                    // with "1" sets mute. For example entries of type 1 with "1" and type 2 with
                    // "0" give allow false and mute false; if a type appears twice, any "1" wins.
                    for (int i = 0; i < configs.size(); i++) {
                        GroupChatConfig config = configs.get(i);
                        if (config.getType() == 1) {
                            String value = config.getValue();
                            if (value.equals("1"))
                            {
                                allow = false;
                            }
                        }
                        else if (config.getType() == 2) {
                            String value = config.getValue();
                            if (value.equals(String.valueOf(1)))
                            {
                                mute = true;
                            }
                        }
                    }
                    group.allowJoin = allow;
                    group.muted = mute;
                    view.updateAllowJoin(allow);
                    view.updateMuted(mute);
                }
            }

            @Override
            public void onError(int errCode, String desc) {
                if (isViewAttached())
                {
                    // Errors other than unauthorized leave the view and the stored flags as they
                    // were.
                    if (ChatManager.isUnauthorizedCode(errCode))
                    {
                        KasUtil.startLogin(view, null);
                    }
                }
            }
        });
    }

    public void exitOrDisband() {
        // The same test as canManage: when it holds the group is dismissed, otherwise the current
        // user quits it.
        if (IMUtils.isCurrentChatGroup(group)) {
            ChatManager.getInstance().dismissGroup(group.userId, new KasImCallback() {
                @Override
                public void onSuccess() {
                    if (isViewAttached()) {
                        view.showProgress(true);
                    }
                }

                @Override
                public void onResult(Object result) {
                    if (isViewAttached()) {
                        view.showProgress(false);
                        view.onDisbandResult(true, null);
                        // Event 8 is posted after the view is told, carrying the group id.
                        BusProvider.post(new MessageEvent(8, group.userId));
                    }
                }

                @Override
                public void onError(int errCode, String desc) {
                    if (isViewAttached()) {
                        if (ChatManager.isUnauthorizedCode(errCode))
                        {
                            KasUtil.startLogin(view, null);
                        }
                        else {
                            view.showProgress(false);
                            view.onDisbandResult(false, desc);
                        }
                    }
                }
            });
        }
        else
        {
            ChatManager.getInstance().quitGroup(group.userId, new KasImCallback() {
                @Override
                public void onSuccess() {
                    if (isViewAttached()) {
                        view.showProgress(true);
                    }
                }

                @Override
                public void onResult(Object result) {
                    if (isViewAttached()) {
                        view.showProgress(false);
                        view.onQuitResult(true, null);
                        // Quitting posts event 9 instead of 8, so listeners can tell the two
                        // outcomes apart.
                        BusProvider.post(new MessageEvent(9, group.userId));
                    }
                }

                @Override
                public void onError(int errCode, String desc) {
                    if (isViewAttached()) {
                        if (ChatManager.isUnauthorizedCode(errCode))
                        {
                            KasUtil.startLogin(view, null);
                        }
                        else {
                            view.showProgress(false);
                            view.onQuitResult(false, desc);
                        }
                    }
                }
            });
        }
    }

    public void toggleMute() {
        // The requested value is the inverse of allowJoin as currently stored, and allowJoin is
        // flipped in onResult only, so a failed call leaves the local flag unchanged.
        boolean open = !group.allowJoin;
        ChatManager.getInstance().setGroupMessageReceive(group.userId, open, new KasImCallback() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    view.showProgress(true);
                }
            }

            @Override
            public void onResult(Object result) {
                if (isViewAttached()) {
                    group.allowJoin = !group.allowJoin;
                    view.showProgress(false);
                    view.onSettingChanged(true, null);
                }
            }

            @Override
            public void onError(int errCode, String desc) {
                if (isViewAttached()) {
                    view.showProgress(false);
                    if (ChatManager.isUnauthorizedCode(errCode))
                    {
                        KasUtil.startLogin(view, null);
                    }
                    else {
                        view.onSettingChanged(false, desc);
                    }
                }
            }
        });
    }

    public void toggleJoinVerify() {
        // Sends the inverse of the stored muted flag and flips muted only after the server accepts
        // it, the same pattern as toggleMute.
        boolean verify = !group.muted;
        ChatManager.getInstance().setGroupInviteApproval(group.userId, verify, new KasImCallback() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    view.showProgress(true);
                }
            }

            @Override
            public void onResult(Object result) {
                if (isViewAttached()) {
                    view.showProgress(false);
                    group.muted = !group.muted;
                    view.onSettingChanged(true, null);
                }
            }

            @Override
            public void onError(int errCode, String desc) {
                if (isViewAttached()) {
                    view.showProgress(false);
                    if (ChatManager.isUnauthorizedCode(errCode))
                    {
                        KasUtil.startLogin(view, null);
                    }
                    else {
                        view.onSettingChanged(false, desc);
                    }
                }
            }
        });
    }
}
