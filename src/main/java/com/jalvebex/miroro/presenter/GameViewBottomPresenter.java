/*
 * Drives a GameViewBottomFragment for one video: comments, reward tips, subscribing to the
 * uploader and liking. It holds the Order taken from PlayerState (playerInfo), its line id and its
 * source. Comments load page by page with a breakpoint string returned by the server, and an empty
 * breakpoint makes the next answer replace commentList. updatePlayer resets both lists and the
 * breakpoint when the video changes. Every network callback checks isViewAttached first, so
 * answers arriving without a view are dropped. Several actions rewrite playerInfo fields in place
 * (note, extra, selected, refundable), so later calls see the new values.
 */
package com.jalvebex.miroro.presenter;

import android.view.View;

import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.data.Avatar;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Gallery2;
import com.jalvebex.miroro.data.Order;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.data.Rank;
import com.jalvebex.miroro.constants.TimeLineCommentWrapper;
import com.jalvebex.miroro.data.Ranking;
import com.jalvebex.miroro.parser.CommonParser;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Dynamics;
import com.jalvebex.miroro.player.PlayerState;
import com.jalvebex.miroro.player.ui.GameViewBottomFragment;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Utils;

public class GameViewBottomPresenter extends BasePresenter<GameViewBottomFragment> {
    /**
     * 打赏信息
     */
    private Gallery2 rewardInfo;
    /**
     * 打赏列表（最多3条）
     */
    public List<Ranking> tipList = new ArrayList<>();
    /**
     * 加载分页
     */
    private String breakpoint = "";
    /**
     * 评论列表
     */
    public List<Rank> commentList = new ArrayList<>();

    /**
     * Title of the comment picked by selectComment, sent by sendComment as the reply id. It is
     * cleared when a first page of comments replaces the list.
     */
    private String selectedCommentId = null;
    /**
     * Stays null if the PlayerState had no source config. loadComments, toggleSubscribe and
     * likeLine return early in that case.
     */
    private Order playerInfo;
    /**
     * Copied from playerInfo.remark; it names the timeline used for comments, likes and rewards.
     */
    private String lineId;
    /**
     * 来源
     */
    public String sourceId;

    /**
     * A null helper, or one without a source config, leaves playerInfo, lineId and sourceId null.
     */
    public GameViewBottomPresenter(PlayerState viewHelper) {
        if (viewHelper != null && viewHelper.getSourceConfig() != null) {
            playerInfo = viewHelper.getSourceConfig();
            lineId = playerInfo.remark;
            sourceId = viewHelper.fromInfo;
        }
    }

    /**
     * The video in the play-URL answer as the player state's Order: uploader in seller (id is the uid),
     * avatar method, nickname status, gender address, upload time amount, followed selected, title currency,
     * intro email, comment count note, liked refundable, like count extra, the video's id in orderNo, title
     * (the gift target) and buyer (the gift list), the video's post (the line) in remark.
     */
    public static Order toOrder(JSONObject data, String videoId) {
        Order order = new Order();
        order.seller = new Avatar();
        order.seller.id = data.optString("uid");
        order.seller.url = data.optString("avatar");
        order.method = data.optString("avatar");
        order.status = data.optString("nickname");
        order.address = data.optString("gender");
        order.amount = data.optLong("createdTime");
        order.selected = data.optBoolean("isSubscribed");
        order.currency = data.optString("name");
        order.email = data.optString("desc");
        // The "0" defaults keep note and extra numeric for the counters that deleteComment and
        // likeLine later parse and rewrite.
        order.note = data.optString("commentCount", "0");
        order.refundable = data.optBoolean("isUp");
        order.extra = data.optString("upCount", "0");
        order.orderNo = videoId;
        order.title = videoId;
        order.buyer = videoId;
        order.remark = data.optString("timelineId");
        order.options.type = "0";
        return order;
    }

    public String getLineId() {
        return lineId;
    }

    public Order getPlayerInfo() {
        return playerInfo;
    }

    /**
     * Unlike the constructor, a null helper here keeps all earlier state. Otherwise the lists and
     * breakpoint are reset, so the next loadComments starts from the first page.
     */
    public void updatePlayer(PlayerState viewHelper) {
        if (viewHelper != null && viewHelper.getSourceConfig() != null) {
            tipList.clear();
            commentList.clear();
            breakpoint = "";
            playerInfo = viewHelper.getSourceConfig();
            lineId = playerInfo.remark;
            sourceId = viewHelper.fromInfo;
        }
    }

    /**
     * 加载评论列表
     */
    public void loadComments(final boolean clear) {
        // Without a player or line id, nothing is requested and the load state does not change.
        if (playerInfo == null || Utils.isEmpty(lineId))
            return;
        // clear resets only the cursor; the list is emptied when the answer arrives, so old
        // comments stay until then.
        if (clear) {
            breakpoint = "";
        }
        MyHttpMgr.getInstance().getTimeLineComments(lineId, breakpoint, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    // 1: 加载中
                    mView.setLoadState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject JSONObject) {
                if (isViewAttached()) {
                    // 2: 正常
                    mView.setLoadState(2);
                    ParserRet data = Parser_Dynamics.parseTimeLineComments(JSONObject);
                    final int rc = data.code;
                    final String msg = data.message;
                    TimeLineCommentWrapper wrapper = (TimeLineCommentWrapper) data.data;
                    // A zero code with no comment list still goes to onFailure.
                    if (rc == 0 && wrapper.mTimeLineComments != null) {
                        // An empty breakpoint means this answer is a first page, so it replaces
                        // the list and drops any reply target.
                        if (Utils.isEmpty(breakpoint)) {
                            commentList.clear();
                            selectedCommentId = null;
                        }
                        List<Rank> tlcList = wrapper.mTimeLineComments;
                        String count = wrapper.count;
                        // An empty page sets the all-loaded state only when earlier comments
                        // exist; with none the view stays in the normal state.
                        if (Utils.isEmpty(tlcList)) {
                            if (!Utils.isEmpty(commentList)) {
                                // 7: 已加载全部
                                mView.setLoadState(7);
                            }
                        } else {
                            commentList.addAll(tlcList);
                        }
                        if(playerInfo!=null){
                            // The server count is written back so deleteComment can lower it later
                            // without a reload.
                            playerInfo.note=count;
                        }
                        mView.updateCommentCount(count);
                        // The returned breakpoint becomes the cursor for the next call with clear
                        // false.
                        breakpoint = data.breakpoint;
                    } else {
                        onFailure(rc, msg);
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    mView.setLoadState(2);
                    // On failure the count shows "0".
                    mView.updateCommentCount("0");
                    mView.setLoadState(3);
                }
            }
        }, sourceId);
    }

    public void loadRewardTips() {
        MyHttpMgr.getInstance().getDynamicsReward(lineId, new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isViewAttached()) {
                    CacheEntry ret = DynamicsParser.parseRewardInfo(mView.getActivity(), json);
                    // A zero count with a payload counts as success. Otherwise count and tag go to
                    // onFailure as code and message.
                    if (ret.count == 0 && ret.payload != null) {
                        rewardInfo = (Gallery2) ret.payload;
                        tipList.clear();
                        if (!Utils.isEmpty(rewardInfo.items)) {
                            // At most the first three items are kept; for example, five items keep
                            // items 0 to 2. tipList is cleared first, so an answer with no items
                            // leaves it empty.
                            if (rewardInfo.items.size() > 3) {
                                tipList.addAll(rewardInfo.items.subList(0, 3));
                            } else {
                                tipList.addAll(rewardInfo.items);
                            }
                        }
                        mView.showRankAndLikes(rewardInfo);
                    } else {
                        onFailure(ret.count, ret.tag);
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    // Any failure hands the view a null Gallery2.
                    mView.showRankAndLikes((Gallery2) null);
                }
            }
        });
    }

    /**
     * 关注/取消关注
     */
    public void toggleSubscribe() {
        // Needs a player whose uploader has an id.
        if (playerInfo == null || Utils.isEmpty(playerInfo.seller.id))
            return;
        // The state before the request is captured, so both toasts describe the action that was
        // sent.
        final boolean subscribed = playerInfo.selected;
        MyHttpHandler dataHandler = new MyHttpHandler() {
            @Override
            public void onStart() {
                if (!isViewAttached()) return;
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isViewAttached() && playerInfo != null) {
                    CacheEntry ret = CommonParser.parseResult(json);
                    if (ret.count == 0) {
                        mView.onSubscribeToast(!subscribed, true);
                        // The flag flips only after the server confirms it. The view then gets 1
                        // when subscribed and 0 otherwise.
                        playerInfo.selected = !playerInfo.selected;
                        if (playerInfo.selected) {
                            mView.setSubscribeState(1);
                        } else {
                            mView.setSubscribeState(0);
                        }
                    } else {
                        onFailure(ret.count, ret.tag);
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    mView.onSubscribeToast(!subscribed, false);
                }
            }
        };
        // The same source marker, built by KasUtil, goes with both the subscribe and the
        // unsubscribe request.
        String from=KasUtil.buildJsonString(new Object[]{"_fromView","19"});
        // The state at click time picks the call: a subscribed user unsubscribes, anyone else
        // subscribes.
        if (subscribed) {
            MyHttpMgr.getInstance().unsubscribe(dataHandler, null, playerInfo.seller.id,from);
        } else {
            MyHttpMgr.getInstance().subscribe(dataHandler, null, playerInfo.seller.id,from);
        }
    }

    /**
     * 喜欢
     *
     * @param view the clicked like view
     */
    public void likeLine(final View view) {
        // refundable is read as the liked flag, so a line already liked is not sent again; no
        // unlike request is made here.
        if (playerInfo == null || playerInfo.refundable) return;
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
                            // likeLine only runs when refundable is false, so the toggle sets it
                            // to true. extra goes up by one, e.g. "9" becomes "10".
                            playerInfo.refundable = !playerInfo.refundable;
                            long count = Utils.parseLong(playerInfo.extra);
                            playerInfo.extra = String.valueOf(++count);
                            mView.onSubscribeResult(true, view, -1, null);
                            mView.onLikeResult(playerInfo.refundable, playerInfo.extra);
                            // The likers row under the video lists the new liker.
                            loadRewardTips();
                        } else {
                            onFailure(rc, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    mView.onSubscribeResult(false, null, rc, msg);
                }
            }
        }, sourceId);
    }

    /**
     * A negative or out-of-range index clears the reply target and passes a null nickname to
     * setCommentHint. A valid index stores that comment's title as the reply id.
     */
    public void selectComment(int index) {
        String nickName = null;
        if (index < 0) {
            selectedCommentId = null;
        } else if (index >= 0 && index < commentList.size()) {
            Rank comment = commentList.get(index);
            selectedCommentId = comment.title;
            nickName = comment.stats.nickname;
        } else {
            selectedCommentId = null;
        }
        if (isViewAttached()) {
            mView.setCommentHint(nickName);
        }
    }

    /**
     * 评论
     *
     * @param comment 评论内容
     */
    public void sendComment(String comment) {
        String lineId = this.lineId;
        // The reply id is read now, so a selection changed during the request does not affect it.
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
                        // With no default, a missing code reads as 0 and counts as success here,
                        // unlike the -1 default in the other handlers.
                        int rc = jo.optInt("code");
                        String msg = jo.optString("message");
                        if (rc == 0) {
                            mView.onSendCommentResult(true, 0, null);
                            // Reloads from the first page; that answer clears the list and
                            // selectedCommentId.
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
                    mView.onSendCommentResult(false, rc, msg);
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
        // Out-of-range positions are ignored; the comment is looked up again when the delete succeeds.
        if (position < 0 || position >= commentList.size())
            return;
        final Rank comment = commentList.get(position);
        MyHttpMgr.getInstance().deleteTimeLineComment(comment.title, new MyHttpHandler() {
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
                            // If the comment is gone, for example after a reload, no row is
                            // removed and no success is reported for a row, but the count below
                            // still drops.
                            int index = commentList.indexOf(comment);
                            if (index >= 0) {
                                commentList.remove(index);
                                mView.onDeleteCommentResult(true, index, -1, null);
                            }
                            if (playerInfo != null) {
                                // The stored count drops by one and is floored at zero, e.g. "1"
                                // becomes "0" and "0" stays "0". Then the bus event is posted.
                                long size = Utils.parseLong(playerInfo.note);
                                if (--size <= 0)
                                    size = 0;
                                playerInfo.note = String.valueOf(size);
                                mView.updateCommentCount(playerInfo.note);
                                RxBusHelper.post(new MessageEvent(31, null));
                            }
                        } else {
                            onFailure(rc, msg);
                        }
                    } else {
                        // A null answer fails with an empty message.
                        onFailure(-1, "");
                    }
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (isViewAttached()) {
                    // Failure reports the position given by the caller, not a looked-up index.
                    mView.onDeleteCommentResult(false, position, rc, msg);
                }
            }
        });
    }
}
