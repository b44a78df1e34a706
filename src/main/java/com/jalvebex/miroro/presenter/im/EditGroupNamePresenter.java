/*
 * Renames one group through ChatManager, with the group id fixed at construction. On success it
 * announces the new name on the app bus so other screens can update, and then tells the activity
 * the result.
 */
package com.jalvebex.miroro.presenter.im;

import com.jalvebex.miroro.base.bus.events.EditGroupNameEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.activity.im.IMEditGroupNameActivity;

import tv.miroro.zues.bus.RxBusHelper;

public class EditGroupNamePresenter extends BasePresenter<IMEditGroupNameActivity> {
    private String groupId;

    public EditGroupNamePresenter(String groupId) {
        this.groupId = groupId;
    }

    public void renameGroup(final String name) {
        ChatManager.getInstance().editGroupName(groupId, name, new ImListener() {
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
                    // The event is sent only while the activity is attached, so a rename that
                    // finishes after the screen closes is not broadcast.
                    EditGroupNameEvent event = new EditGroupNameEvent();
                    event.groupId = groupId;
                    event.name = name;
                    RxBusHelper.sendEvent(event);
                    // -1 stands as the error code on the success path.
                    view.onUpdateResult(true, -1, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isAttached()) {
                    view.showLoading(false);
                    if (ChatManager.isUnauthorized(errorCode)) {
                        // The activity itself is the context for the login screen.
                        LoginHelper.showLogin(view, null);
                    } else {
                        view.onUpdateResult(false, errorCode, errorMessage);
                    }
                }
            }
        });
    }
}
