/*
 * Supports creating a chat group with an optional avatar. uploadAvatar sends the picked file and
 * remembers the returned URL in avatarUrl, and createGroup passes that URL to ChatManager. The two
 * calls share only that field, so the upload has to finish before createGroup for the avatar to be
 * included; otherwise the group is created with an empty URL. View updates are skipped while
 * detached.
 */
package com.jalvebex.miroro.presenter.im;

import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.toolkit.upload.FileUploader;
import com.jalvebex.miroro.view.fragment.im.group.CreateGroupFragment;

import java.io.File;

import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;

public class CreateGroupPresenter extends BasePresenter<CreateGroupFragment> {
    /**
     * Empty until an upload succeeds. Only a later successful upload changes it again.
     */
    private String avatarUrl = "";

    public void uploadAvatar(final String id, final String filePath) {
        if (isAttached()) {
            view.showLoading(true);
        }
        Logger.debug("CreateGroupInfoPresenter", "id =" + id + " file=" + filePath);
        File file = new File(filePath);
        // A missing file only hides the spinner. The view gets no setGroupAvatar callback in this
        // case.
        if (!file.exists()) {
            if (isAttached()) {
                view.showLoading(false);
            }
            return;
        }
        FileUploader fileUploader = new FileUploader();
        // The first argument "11" and the id are passed through to FileUploader unchanged.
        fileUploader.upload("11", id, file, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String msg, JSONObject json) {
                // The URL is stored even if the view has detached, so a later createGroup still
                // uses it.
                avatarUrl = msg;
                if (isAttached()) {
                    view.showLoading(false);
                    // The view gets the local file path to show, not the uploaded URL.
                    view.setGroupAvatar(true, filePath);
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if (isAttached()) {
                    view.showLoading(false);
                    view.setGroupAvatar(false, null);
                }
            }
        });
    }

    public void createGroup(String name, String notice) {
        // The spinner is turned on in onLoaded, so it appears only once ChatManager reports the
        // request as started.
        ChatManager.getInstance().createGroup(name, notice, avatarUrl, new ImListener() {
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
                    GroupInfo2 info = (GroupInfo2) result;
                    view.onGroupCreated(info);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isAttached()) {
                    view.showLoading(false);
                    // A session error opens the login screen instead of showing the create error.
                    if (ChatManager.isUnauthorized(errorCode)) {
                        LoginHelper.showLogin(view.getActivity(), null);
                    } else {
                        view.showCreateError(errorMessage);
                    }
                }
            }
        });
    }
}
