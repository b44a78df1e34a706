/*
 * Drives the user profile dialog: it loads a user's profile over HTTP and follows or unfollows
 * that user. loadUserProfile stores the parsed profile and fills the dialog. toggleSubscribe needs
 * that stored profile, loads it instead if it is missing, and uses isRequesting to block
 * overlapping requests. Each network callback checks that the dialog is still showing before
 * touching the view, and a successful follow change also posts a refresh event on the bus.
 */
package com.jalvebex.miroro.presenter;

import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.UserProfile;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_UserProfile;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.dialog.UserProfileDialogNew;

import org.json.JSONObject;

public class UserProfilePresenter extends Presenter<UserProfileDialogNew> {
    private UserProfile userProfile;
    private String userId;
    private String roomId;
    private boolean isSelfProfile = false;
    private boolean isRequesting = false;

    public UserProfilePresenter(UserProfileDialogNew view, String userId, String roomId, String currentUserId) {
        super(view);
        this.userId = userId;
        this.roomId = roomId;

        // Stays false if either id is empty, so an unknown viewer never sees the profile as their
        // own.
        if (!KasUtil.isEmpty(userId) && !KasUtil.isEmpty(currentUserId)) {
            isSelfProfile = this.userId.equals(currentUserId);
        }
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public boolean isSelf() {
        return isSelfProfile;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void loadUserProfile() {
        if (!KasUtil.isNetworkAvailable()) {
            view.showNoNetworkToast();
        } else {
            MyHttpMgr.getInstance().getUserProfile(userId, roomId, new MyHttpHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String response, JSONObject object) {
                    // Responses that arrive after the dialog has closed are dropped without
                    // parsing.
                    if (view.isDialogShowing()) {
                        ParserRet ret = Parser_UserProfile.parseUserProfile(object);
                        // Needs both a zero code and parsed data; anything else shows the
                        // load-failed state.
                        if (ret.code == 0 && ret.data != null) {
                            userProfile = (UserProfile) ret.data;
                            view.fillProfile(userProfile);
                        } else {
                            view.showLoadFailed();
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if (view.isDialogShowing()) {
                        view.showLoadFailed();
                    }
                }
            });
        }
    }

    public void toggleSubscribe(final boolean isUnsubscribe) {
        if (!KasUtil.isNetworkAvailable()) {
            view.showNoNetworkToast();
        } else if (userProfile == null) {
            loadUserProfile();
        } else if (!isRequesting) {
            MyHttpHandler handler = new MyHttpHandler() {
                @Override
                public void onStart() {
                    if (view.isDialogShowing()) {
                        view.showFollowLoading();
                    }
                }

                @Override
                public void onSuccess(String response, JSONObject object) {
                    if (view.isDialogShowing()) {
                        // isRequesting is reset only while the dialog is showing; if it closed
                        // mid-request, the flag stays true for this presenter.
                        isRequesting = false;
                        view.hideFollowLoading();
                        if (object != null) {
                            int code = object.optInt("code", -1);
                            String message = object.optString("message", "");
                            if (code == 0) {
                                // Example: isUnsubscribe true with code 0 sets isSubscribed to
                                // false and shows the unsubscribe toast.
                                userProfile.isSubscribed = !isUnsubscribe;
                                if (isUnsubscribe) {
                                    view.showUnsubscribeSuccess();
                                }else {
                                    view.showSubscribeSuccess();
                                }
                                BusProvider.post(new RefreshSubscribeEvent());
                                view.refreshFollowState(userProfile);
                            } else if (code == 401) {
                                KasUtil.startLogin(view.context, null);
                            } else {
                                // Other codes go through this handler's own failure path.
                                onFailure(code, message);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if (view.isDialogShowing()) {
                        isRequesting = false;
                        view.hideFollowLoading();
                        view.showSubscribeFailed();
                    }
                }
            };
            // The room id sent here comes from the hosting player's play info, not from the roomId
            // field; outside a VideoPlayer it stays null.
            String rid = null;
            if (view.context instanceof VideoPlayer) {
                rid = ((VideoPlayer) view.context).getPlayInfo().roomId;
            }
            // Set before the request is sent; onSuccess or onFailure clears it.
            isRequesting = true;
            if (isUnsubscribe) {
                MyHttpMgr.getInstance().unsubscribe(handler, null, userId, rid);
            } else {
                MyHttpMgr.getInstance().subscribe(handler, null, userId, rid);
            }
        }
    }
}
