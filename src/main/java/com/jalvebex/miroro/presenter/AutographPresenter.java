package com.jalvebex.miroro.presenter;

import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.activity.user.EditAutographActivity;

import org.json.JSONObject;

/** Sends the user's new signature; a success also stores it with the user's settings. */
public class AutographPresenter extends BasePresenter<EditAutographActivity> {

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
                    view.onUpdateResult(true, 0, null);
                } else {
                    view.onUpdateResult(false, code, response == null ? null : response.optString("message"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAttached()) {
                    view.showProgress(false);
                    view.onUpdateResult(false, code, msg);
                }
            }
        });
    }
}
