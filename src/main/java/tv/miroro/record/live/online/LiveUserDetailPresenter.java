/*
 * Sends the requests behind the user card dialog and reports the results back to it: loading the
 * card, banning, making admin, blacklisting and inviting to the mic. Ban, admin and blacklist look
 * up the current live room through the mine module service and do nothing when the service or the
 * room is missing. An invite needs an active mic room, so inviteToMic starts one through the
 * record service and then calls itself again. Successful results reach the dialog only while
 * isViewAttached() is true.
 */
package tv.miroro.record.live.online;

import tv.miroro.record.common.bean.BeanFactory;
import tv.miroro.record.common.bean.LiveRoomVo;
import tv.miroro.record.common.bean.MicRoomFullVo;
import tv.miroro.record.common.bean.UserCardVo;
import tv.miroro.record.common.rpc.ModuleServiceManager;
import tv.miroro.record.common.rpc.mine.IMineModuleService;
import tv.miroro.record.common.utils.AppUtils;
import tv.miroro.record.common.widget.toastcompat.T;
import tv.miroro.record.http.DefaultHttpHandler;
import tv.miroro.record.http.HttpResult;
import tv.miroro.record.imclient.ImClientHelper;
import tv.miroro.record.imclient.SimpleImClientCallback;
import tv.miroro.record.live.LiveRecordService;
import tv.miroro.record.live.R;
import tv.miroro.record.live.api.LiveHttpExecutor;
import tv.miroro.record.live.data.LivePreference;
import tv.miroro.record.rtc.engine.WrapRtcEngine;
import tv.miroro.record.rxjava.RxPresenter;

public class LiveUserDetailPresenter extends RxPresenter<LiveUserDetailDialog> {

    public LiveUserDetailPresenter(LiveUserDetailDialog attach) {
        super(attach);
    }

    /**
     * A success whose result or user is null leaves the dialog open with its action controls still
     * disabled. A failure shows the server's message and closes the dialog.
     */
    public void loadUserCard(final int userId) {
        LiveHttpExecutor.getInstance().getUserCard(userId, new DefaultHttpHandler<UserCardVo>() {
            @Override
            public void onSuccess(UserCardVo result) {
                super.onSuccess(result);
                if (isViewAttached() && result != null && result.user != null) {
                    mView.bindUser(result.user);
                }
            }

            @Override
            public void onFailure(int errCode, String des) {
                super.onFailure(errCode, des);
                if (isViewAttached()) {
                    T.showErrorTip(des);
                    mView.dismiss();
                }
            }
        });
    }

    public void banUser(int targetId) {
        // The ban applies to the live room the service reports. With no service or no room,
        // nothing is sent and no message is shown.
        IMineModuleService roomService = ModuleServiceManager.createService(IMineModuleService.class);
        if (roomService != null) {
            LiveRoomVo liveRoom = roomService.getLiveRoom();
            if (liveRoom != null) {
                LiveHttpExecutor.getInstance().banUser(liveRoom.roomId, targetId, new DefaultHttpHandler<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        super.onSuccess(result);
                        if (isViewAttached()) {
                            T.show(R.string.live_user_manager_ban_user_success);
                            mView.onBanSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String des) {
                        super.onFailure(errCode, des);
                        if (isViewAttached()) {
                            T.showErrorTip(des);
                        }
                    }
                });
            }
        }

    }

    public void addAdmin(final int targetId) {
        IMineModuleService roomService = ModuleServiceManager.createService(IMineModuleService.class);
        if (roomService != null) {
            LiveRoomVo liveRoom = roomService.getLiveRoom();
            if (liveRoom != null) {
                // The admin call takes the user id as a string, while ban and blacklist take the
                // int.
                LiveHttpExecutor.getInstance().addAdmin(liveRoom.roomId, String.valueOf(targetId), new DefaultHttpHandler<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        super.onSuccess(result);
                        if (isViewAttached()) {
                            T.show(R.string.live_user_manager_add_admin_success);
                            mView.onAdminSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String des) {
                        super.onFailure(errCode, des);
                        if (isViewAttached()) {
                            T.showErrorTip(des);
                        }
                    }
                });
            }
        }
    }

    public void inviteToMic(final int targetId) {
        // When no mic room is active, one is started first. Its success handler calls inviteToMic
        // again, which takes the invite branch once the engine reports being in a mic room.
        if (!WrapRtcEngine.getInstance().isInMicRoom()) {
            // start a mic room first, then invite once it is running
            final LiveRecordService recordService = LiveRecordService.getService();
            if (recordService != null) {
                // The mic room is named after a game. When getIsYanYiRunning() is true, the name
                // is the live_setting_yan_yi string; otherwise it is the name parsed from the
                // saved game tag. With no saved tag or an empty parsed name, a toast is shown and
                // nothing is started.
                String gameName = null;
                if (recordService.getIsYanYiRunning()) {
                    gameName = AppUtils.getAppContext().getResources().getString(R.string.live_setting_yan_yi);
                } else {
                    String tag = LivePreference.getInstance().getString("pref.live_setting_game_tag");
                    if (!AppUtils.isEmpty((CharSequence) tag)) {
                        gameName = BeanFactory.parseGameTag(tag).name;
                    }
                    if (AppUtils.isEmpty((CharSequence) gameName)) {
                        T.show(R.string.live_online_game_empty);
                        return;
                    }
                }
                recordService.startMicRoomInLive(gameName, new DefaultHttpHandler<MicRoomFullVo>() {
                    @Override
                    public void onFailure(int errCode, String des) {
                        super.onFailure(errCode, des);
                        T.showError(des);
                    }

                    @Override
                    public void onSuccess(MicRoomFullVo result) {
                        super.onSuccess(result);
                        inviteToMic(targetId);
                    }
                });
            }
        } else {
            // On success the dialog is told, if still attached, and then reports ACTION_INVITE_MIC
            // and closes; errCode and ifNeedQueue are not inspected.
            ImClientHelper.getInstance().inviteMic(targetId, new SimpleImClientCallback() {
                @Override
                public void onSuccess(int errCode, String des, int ifNeedQueue) {
                    super.onSuccess(errCode, des, ifNeedQueue);
                    if (isViewAttached()) {
                        mView.onInviteSuccess();
                    }
                }

                @Override
                public void onFailure(int flag, String msg, Object... args) {
                    super.onFailure(flag, msg, args);
                    T.show(msg);
                }
            });
        }
    }

    /**
     * Reached only after the dialog's confirmation. It follows banUser, including the silent
     * return when no service or room is found.
     */
    public void blacklistUser(final int targetId) {
        IMineModuleService roomService = ModuleServiceManager.createService(IMineModuleService.class);
        if (roomService != null) {
            LiveRoomVo liveRoom = roomService.getLiveRoom();
            if (liveRoom != null) {
                LiveHttpExecutor.getInstance().addBlacklist(liveRoom.roomId, targetId, new DefaultHttpHandler<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        super.onSuccess(result);
                        if (isViewAttached()) {
                            T.show(R.string.live_user_manager_blacklist_user_success);
                            mView.onBlacklistSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String des) {
                        super.onFailure(errCode, des);
                        if (isViewAttached()) {
                            T.showErrorTip(des);
                        }
                    }
                });
            }
        }
    }
}
