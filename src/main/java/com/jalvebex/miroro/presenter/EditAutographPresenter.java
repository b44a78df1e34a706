package com.jalvebex.miroro.presenter;

import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.activity.EditAutographActivity;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;

/**
 * Saves the text of EditAutographActivity: the user's signature through the API server (a success
 * also stores it with the user's settings and posts it to the pages that show it), or a group's
 * notice through the IM server.
 */
public class EditAutographPresenter extends BasePresenter<EditAutographActivity> {
    private String groupId;

    public EditAutographPresenter(EditAutographActivity view) {
        attachView(view);
    }

    public EditAutographPresenter(EditAutographActivity view, String groupId) {
        this(view);
        this.groupId = groupId;
    }

    public void updateAutograph(final String autograph) {
        MyHttpMgr.getInstance().updateAutograph(autograph, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showProgress(true);
                }
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (!isAttached()) {
                    if (response != null && response.optInt("code", -1) == 0) {
                        PrefsManager.getInstance().saveAutograph(autograph, null);
                    }
                    return;
                }
                view.showProgress(false);
                int code = response == null ? -1 : response.optInt("code", -1);
                if (code == 0) {
                    PrefsManager.getInstance().saveAutograph(autograph, null);
                    RxBusHelper.post2(new BusEvent(5, autograph)); // the user space shows it (its event 5)
                    view.onSaveResult(true, 0, null);
                } else {
                    view.onSaveResult(false, code, response == null ? null : response.optString("message"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAttached()) {
                    view.showProgress(false);
                    view.onSaveResult(false, code, msg);
                }
            }
        });
    }

    public void updateGroupNotice(final String notice) {
        ChatManager.getInstance().editGroupNotice(groupId, notice, new ImListener() {
            @Override
            public void onLoaded() {
                if (isAttached()) {
                    view.showProgress(true);
                }
            }

            @Override
            public void onResult(Object result) {
                RxBusHelper.post2(new BusEvent(11, notice)); // the group detail shows it (its event 11)
                if (isAttached()) {
                    view.showProgress(false);
                    view.onSaveResult(true, 0, null);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (isAttached()) {
                    view.showProgress(false);
                    view.onSaveResult(false, code, message);
                }
            }
        });
    }

    public void destroy() {
        detachView();
    }
}
