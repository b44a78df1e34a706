/*
 * Loads the games that can be offered to one user and sends the chosen invitation, reporting back
 * to an attached GameInviteDialog. sendInvite fetches the list with HttpClient.getGameList, and
 * invite sends one choice with inviteGame. Both read "code" and "message" from the JSON reply and
 * send any code other than 0 to their own onFailure. Every HTTP callback checks isViewAttached
 * before touching the view, since a reply may arrive after the dialog has detached it.
 */
package tv.miroro.athena.ui.dialog;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.game.GameInfo;
import tv.miroro.athena.model.game.GameVo;
import tv.miroro.athena.toolkit.http.HttpClient;
import tv.miroro.athena.toolkit.http.HttpHandler;
import tv.miroro.athena.toolkit.http.IMBeanFactory;
import com.jalvebex.miroro.presenter.base.BasePresenter;

public class GameInvitePresenter extends BasePresenter<GameInviteDialog> {

    private String uid;//邀请时发送邀请到这个uid
    /**
     * Starts as the value passed in and is replaced by the parsed list after a successful load.
     */
    private GameInfo gameInfo;

    GameInvitePresenter(String uid, GameInfo gameInfo) {
        this.uid = uid;
        this.gameInfo = gameInfo;
    }

    public void sendInvite(){
        // Nothing is requested or shown for a uid that ChatSessionManager reports as invalid, so
        // the dialog keeps whatever state it had.
        if (!ChatSessionManager.isInvalidUid(uid)) {
            if (gameInfo != null) {
                // Callers here are the dialog's onViewCreated and reload action, both after
                // attachView, so the view is used without the attached check.
                view.showGames(gameInfo);
            }
            HttpClient.getInstance().getGameList(uid, new HttpHandler<JSONObject>() {
                @Override
                public void onStart() {
                    if (isViewAttached()) view.showState(1);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (isViewAttached()) {
                        // The loaded state is shown before the code is checked, so a non-zero code
                        // passes through state 2 and onFailure then switches to state 4.
                        view.showState(2);
                        int code = result.optInt("code", -1);
                        String msg = result.optString("message", "");
                        JSONObject json = result.optJSONObject("data");
                        if (code == 0 && json != null) {
                            gameInfo = IMBeanFactory.parseGameInfo(json);
                             if (isViewAttached())
                                 view.showGames(gameInfo);
                        } else {
                            // Reuses the handler's error path; the server message is passed along
                            // but onFailure does not use it.
                            this.onFailure(code, msg);
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (isViewAttached()) view.showState(4);
                }
            });
        }
    }

    public void invite(GameVo vo){
        // vo must be non-null; its gameId and mode are sent together with the stored uid.
        HttpClient.getInstance().inviteGame(uid, vo.gameId, vo.mode, new HttpHandler<JSONObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (isViewAttached()) {
                    int code = result.optInt("code", -1);
                    String msg = result.optString("message", "");
                    if (code == 0) {
                        view.onInviteResult(true, null);
                    }else{
                        // Sends the server message on to the dialog, e.g. code 1 with message
                        // "busy" ends in onInviteResult(false, "busy").
                        this.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // An empty strMsg makes the dialog show its generic failure text.
                if (isViewAttached()) view.onInviteResult(false, strMsg);
            }
        });
    }
}
