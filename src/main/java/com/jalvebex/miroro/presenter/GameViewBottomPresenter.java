package com.jalvebex.miroro.presenter;

import android.view.View;

import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.DynamicsReward;
import com.jalvebex.miroro.constants.GamePlayerInfo;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.TimeLineComment;
import com.jalvebex.miroro.constants.TimeLineCommentWrapper;
import com.jalvebex.miroro.constants.TipBean;
import com.jalvebex.miroro.myhttp.BeanFactory;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Dynamics;
import com.jalvebex.miroro.player.PlayerViewHelper;
import com.jalvebex.miroro.player.ui.GameViewBottomFragment;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Utils;

/**
 * Presenter for a timeline line's bottom panel: comments, reward tips, subscribe and like. Every
 * callback checks isViewAttached() before touching the view.
 */
public class GameViewBottomPresenter extends BasePresenter<GameViewBottomFragment> {
    /**
     * 打赏信息
     */
    private DynamicsReward rewardInfo;
    /**
     * 打赏列表（最多3条）
     */
    public List<TipBean> tipList = new ArrayList<>();
    /**
     * 加载分页
     */
    private String breakpoint = "";
    /**
     * 评论列表
     */
    public List<TimeLineComment> commentList = new ArrayList<>();

    /**
     * Null means a new comment is top-level rather than a reply.
     */
    private String selectedCommentId = null;
    private GamePlayerInfo playerInfo;
    private String lineId;
    /**
     * 来源
     */
    public String sourceId;

    /**
     * Without a helper or player info every field stays null; loadComments then returns at once.
     */
    public GameViewBottomPresenter(PlayerViewHelper viewHelper) {
        if (viewHelper != null && viewHelper.getPlayerInfo() != null) {
            playerInfo = viewHelper.getPlayerInfo();
            lineId = playerInfo.mLineId;
            sourceId = viewHelper.sourceId;
        }
    }

    public String getLineId() {
        return lineId;
    }

    public GamePlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    /**
     * Clears state for the new line. The reply target is dropped when the next first page arrives.
     */
    public void updatePlayer(PlayerViewHelper viewHelper) {
        if (viewHelper != null && viewHelper.getPlayerInfo() != null) {
            tipList.clear();
            commentList.clear();
            breakpoint = "";
            playerInfo = viewHelper.getPlayerInfo();
            lineId = playerInfo.mLineId;
            sourceId = viewHelper.sourceId;
        }
    }

    /**
     * 加载评论列表
     */
    public void loadComments(final boolean clear) {
        // Nothing can be requested without a line id.
        if (playerInfo == null || Utils.isEmpty(lineId))
            return;
        // Only the cursor is reset here. The old list stays visible until the first page response
        // replaces it.
        if (clear) {
            breakpoint = "";
        }
        MyHttpMgr.getInstance().getTimeLineComments(lineId, breakpoint, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    // 1: 加载中
                    mView.showStatus(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject JSONObject) {
                if (isViewAttached()) {
                    // 2: 正常
                    mView.showStatus(2);
                    ParserRet data = Parser_Dynamics.parseTimeLineComments(JSONObject);
                    final int rc = data.code;
                    final String msg = data.message;
                    TimeLineCommentWrapper wrapper = (TimeLineCommentWrapper) data.data;
                    // A zero code with a null comment list is handled as a failure.
                    if (rc == 0 && wrapper.mTimeLineComments != null) {
                        // An empty cursor means this response is the first page, so it replaces
                        // the list and the reply target.
                        if (Utils.isEmpty(breakpoint)) {
                            commentList.clear();
                            selectedCommentId = null;
                        }
                        List<TimeLineComment> tlcList = wrapper.mTimeLineComments;
                        String count = wrapper.count;
                        // Status 7 appears only when an empty page follows earlier comments; an
                        // empty first page shows no end marker.
                        if (Utils.isEmpty(tlcList)) {
                            if (!Utils.isEmpty(commentList)) {
                                // 7: 已加载全部
                                mView.showStatus(7);
                            }
                        } else {
                            commentList.addAll(tlcList);
                        }
                        if(playerInfo!=null){
                            playerInfo.mCommentCount=count;
                        }
                        mView.updateCommentInfo(count, wrapper.commentPermissionType, wrapper.timeLine);
                        // The cursor advances only on success, so a retry after failure asks for
                        // the same page.
                        breakpoint = data.breakpoint;
                    } else {
                        onFailure(rc, msg);
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    mView.showStatus(2);
                    // On failure the count shows "0" and permission type 404 is passed.
                    mView.updateCommentInfo("0", 404, null);
                    mView.onCommentsLoadFailed();
                }
            }
        }, sourceId);
    }

    public void loadRewardTips() {
        // Unlike loadComments, there is no line id check; a null id is sent as is.
        MyHttpMgr.getInstance().getDynamicsReward(lineId, new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isViewAttached()) {
                    ParserRet ret = Parser_Dynamics.parseDynamicsReward(mView.getActivity(), json);
                    if (ret.code == 0 && ret.data != null) {
                        rewardInfo = (DynamicsReward) ret.data;
                        tipList.clear();
                        if (!Utils.isEmpty(rewardInfo.mTipList)) {
                            // Keeps at most the first three tips. For example, 5 tips leave the
                            // first 3 in tipList.
                            if (rewardInfo.mTipList.size() > 3) {
                                tipList.addAll(rewardInfo.mTipList.subList(0, 3));
                            } else {
                                tipList.addAll(rewardInfo.mTipList);
                            }
                        }
                        mView.showReward(rewardInfo);
                    } else {
                        onFailure(ret.code, ret.message);
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    mView.showReward((DynamicsReward) null);
                }
            }
        });
    }

    /**
     * 关注/取消关注
     */
    public void toggleSubscribe() {
        if (playerInfo == null || Utils.isEmpty(playerInfo.mUid))
            return;
        // Captured before the request, so the result reports the opposite of the state at click
        // time. The stored flag is toggled separately.
        final boolean subscribed = playerInfo.mIsSubscribe;
        MyHttpHandler dataHandler = new MyHttpHandler() {
            @Override
            public void onStart() {
                if (!isViewAttached()) return;
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isViewAttached() && playerInfo != null) {
                    ParserRet ret = BeanFactory.parseResult(json);
                    if (ret.code == 0) {
                        mView.onSubscribeResult(!subscribed, true, null);
                        playerInfo.mIsSubscribe = !playerInfo.mIsSubscribe;
                        if (playerInfo.mIsSubscribe) {
                            mView.updateSubscribeState(1);
                        } else {
                            mView.updateSubscribeState(0);
                        }
                    } else {
                        onFailure(ret.code, ret.message);
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    mView.onSubscribeResult(!subscribed, false, msg);
                }
            }
        };
        // Every subscribe or unsubscribe from this panel sends _fromView 19.
        String from=KasUtil.buildJsonString(new Object[]{"_fromView","19"});
        if (subscribed) {
            MyHttpMgr.getInstance().unsubscribe(dataHandler, null, playerInfo.mUid,from);
        } else {
            MyHttpMgr.getInstance().subscribe(dataHandler, null, playerInfo.mUid,from);
        }
    }

    /**
     * 喜欢
     *
     * @param view the clicked like view
     */
    public void likeLine(final View view) {
        // Like is one-way: an already liked line returns early and nothing here unlikes it.
        if (playerInfo == null || playerInfo.mIsLiked) return;
        MyHttpMgr.getInstance().likeTimeLine(lineId, new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isViewAttached()) {
                    if (json == null) {
                        onFailure(-1, null);
                    } else {
                        int rc = json.optInt("code", -1);
                        String msg = json.optString("message", "");
                        if (rc == 0) {
                            playerInfo.mIsLiked = !playerInfo.mIsLiked;
                            // The stored count string goes up by one, for example "41" becomes
                            // "42".
                            long count = Utils.parseLong(playerInfo.mLikeCount);
                            playerInfo.mLikeCount = String.valueOf(++count);
                            mView.onLikeResult(true, view, -1, null);
                            mView.updateLikeState(playerInfo.mIsLiked, playerInfo.mLikeCount);
                        } else {
                            onFailure(rc, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    mView.onLikeResult(false, null, rc, msg);
                }
            }
        }, sourceId);
    }

    /**
     * A negative or out-of-range index clears the reply target and shows no nickname.
     */
    public void selectComment(int index) {
        String nickName = null;
        if (index < 0) {
            selectedCommentId = null;
        } else if (index >= 0 && index < commentList.size()) {
            TimeLineComment comment = commentList.get(index);
            selectedCommentId = comment.mId;
            nickName = comment.mCreator.mNickName;
        } else {
            selectedCommentId = null;
        }
        if (isViewAttached()) {
            mView.showReplyTarget(nickName);
        }
    }

    /**
     * 评论
     *
     * @param comment 评论内容
     */
    public void sendComment(String comment) {
        String lineId = this.lineId;
        String replyId = selectedCommentId == null ? null : selectedCommentId;
        MyHttpMgr.getInstance().sendTimeLineComment(new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject jo) {
                if (isViewAttached()) {
                    if (jo == null) {
                        onFailure(-1, null);
                    } else {
                        // With no default given, org.json's optInt returns 0 for a missing code,
                        // so a reply without code counts as success.
                        int rc = jo.optInt("code");
                        String msg = jo.optString("message");
                        if (rc == 0) {
                            mView.onCommentSendResult(true, 0, null);
                            // After a send the list reloads from the first page so the new comment
                            // appears.
                            loadComments(true);
                        } else {
                            onFailure(rc, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    mView.onCommentSendResult(false, rc, msg);
                }
            }
        }, lineId, replyId, comment, sourceId);
    }

    /**
     * 删除评论
     *
     * @param position 评论位置
     */
    public void deleteComment(final int position) {
        // Out-of-range positions are ignored; the index is used again when the delete succeeds.
        if (position < 0 || position >= commentList.size())
            return;
        TimeLineComment comment = commentList.get(position);
        MyHttpMgr.getInstance().deleteTimeLineComment(comment.mId, new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject jsonObject) {
                if (isViewAttached()) {
                    if (jsonObject != null) {
                        int rc = jsonObject.optInt("code", -1);
                        String msg = jsonObject.optString("message", "");
                        if (rc == 0) {
                            commentList.remove(position);
                            mView.onCommentDeleteResult(true, position, -1, null);
                            if (playerInfo != null) {
                                long size = Utils.parseLong(playerInfo.mCommentCount);
                                // Clamped at zero, so "1" becomes "0" and "0" stays "0" rather
                                // than "-1".
                                if (--size <= 0)
                                    size = 0;
                                playerInfo.mCommentCount = String.valueOf(size);
                                mView.updateCommentInfo(playerInfo.mCommentCount, 404, null);
                                RxBusHelper.post(new MessageEvent(31, null));
                            }
                        } else {
                            onFailure(rc, msg);
                        }
                    } else {
                        onFailure(-1, "");
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    mView.onCommentDeleteResult(false, position, rc, msg);
                }
            }
        });
    }
}
