package com.jalvebex.miroro.presenter;

import android.view.View;

import com.jalvebex.miroro.data.Avatar;
import com.jalvebex.miroro.data.Gallery2;
import com.jalvebex.miroro.data.Order;
import com.jalvebex.miroro.data.Rank;
import com.jalvebex.miroro.data.Ranking;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.player.PlayerState;
import com.jalvebex.miroro.player.ui.GameViewBottomFragment;
import com.jalvebex.miroro.presenter.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;

/**
 * 游戏视频底部：视频信息、评论、点赞、关注。视频信息是播放器状态里的 Order（VideoPlayer 取到视频时由 toOrder 填好），
 * 评论挂在视频的动态上。
 */
public class GameViewPresenter extends BasePresenter<GameViewBottomFragment> {
    public List<Rank> comments = new ArrayList<>();
    public List<Ranking> giftRankings = new ArrayList<>();
    public Order order;
    private final PlayerState playerState;
    private String breakpoint = "";
    /** 回复的评论，-1 为评论视频 */
    private int replyPosition = -1;

    public GameViewPresenter(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * 播放地址接口里的视频：uploader 在 seller（id 为 uid），头像 method，昵称 status，性别 address，上传时间 amount，
     * 是否已关注 selected，标题 currency，简介 email，评论数 note，是否已赞 refundable，赞数 extra，视频 id 在 orderNo、
     * title（送礼对象）和 buyer（礼物榜），视频的动态 id 在 remark。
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

    public Order getOrder() {
        if (order == null && playerState != null) {
            order = playerState.getSourceConfig();
        }
        return order;
    }

    public String getVideoId() {
        return getOrder() == null ? null : order.orderNo;
    }

    private String timelineId() {
        return getOrder() == null ? null : order.remark;
    }

    /** 评论列表：clear 时从第一页取 */
    public void loadComments(final boolean clear) {
        if (StringUtils.isEmpty(timelineId())) {
            return;
        }
        if (clear) {
            breakpoint = "";
        }
        MyHttpMgr.getInstance().getTimeLineComments(timelineId(), breakpoint, new ApiCallback() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    mView.setLoadState(1);
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (!isViewAttached()) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    mView.setLoadState(4);
                    return;
                }
                if (StringUtils.isEmpty(breakpoint)) {
                    comments.clear();
                }
                JSONArray items = data.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    comments.add(toRank(items.optJSONObject(i)));
                }
                breakpoint = data.optString("breakpoint");
                mView.setLoadState(2);
                mView.setLoadState(StringUtils.isEmpty(breakpoint) ? 7 : 8);
                JSONObject timeline = data.optJSONObject("timeline");
                if (timeline != null) {
                    order.note = timeline.optString("commentCount", order.note);
                }
                mView.updateCommentCount(order.note);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isViewAttached()) {
                    mView.setLoadState(comments.isEmpty() ? 3 : 2);
                }
            }
        }, null);
    }

    /** 评论：stats 是评论人（uid、昵称、头像，性别在 stats.stats），score 是时间，title 是评论 id，subtitle 是内容 */
    private static Rank toRank(JSONObject o) {
        Rank rank = new Rank();
        JSONObject creator = o.optJSONObject("creator");
        if (creator != null) {
            rank.stats.uid = creator.optString("uid");
            rank.stats.nickname = creator.optString("nickname");
            rank.stats.avatar = creator.optString("avatar");
            rank.stats.stats = creator.optString("gender");
        }
        rank.score = o.optLong("createdTime");
        rank.title = o.optString("commentId");
        rank.subtitle = o.optString("content");
        return rank;
    }

    /** 礼物榜和点赞的人：这里只有视频动态的赞数 */
    public void loadGiftRank() {
        if (!isViewAttached() || getOrder() == null) {
            return;
        }
        final Gallery2 gallery = new Gallery2();
        gallery.likeCount = order.extra;
        mView.showRankAndLikes(gallery);
        if (StringUtils.isEmpty(timelineId())) {
            return;
        }
        // 赞过的人：视频动态的点赞列表
        com.jalvebex.miroro.parser.ApiClient.getInstance().getDynamicsLikeList(timelineId(), "", new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                JSONArray items = json.optJSONObject("data") == null ? null : json.optJSONObject("data").optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject user = items.optJSONObject(i).optJSONObject("user");
                    if (user != null) {
                        com.jalvebex.miroro.data.Fans fans = new com.jalvebex.miroro.data.Fans();
                        fans.stats = com.jalvebex.miroro.parser.CommonParser.parseUser(user);
                        gallery.tags.add(fans);
                    }
                }
                if (isViewAttached() && !gallery.tags.isEmpty()) {
                    mView.showRankAndLikes(gallery);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        // 礼物榜：给视频送礼的人，送得多的在前
        com.jalvebex.miroro.parser.ApiClient.getInstance().getTimelineTipList(timelineId(), "", new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                giftRankings.clear();
                for (Object o : (List<?>) com.jalvebex.miroro.parser.DynamicsParser.parseVideoTipList(json).payload) {
                    Ranking tip = (Ranking) o;
                    tip.stats = tip.user;
                    tip.week = tip.rewardPoint;
                    giftRankings.add(tip);
                }
                gallery.items = giftRankings;
                if (isViewAttached() && !giftRankings.isEmpty()) {
                    mView.showRankAndLikes(gallery);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
    }

    public void setReplyPosition(int position) {
        replyPosition = position >= 0 && position < comments.size() ? position : -1;
        if (isViewAttached()) {
            mView.setCommentHint(replyPosition < 0 ? null : comments.get(replyPosition).stats.nickname);
        }
    }

    public void sendComment(String content) {
        if (StringUtils.isEmpty(timelineId())) {
            return;
        }
        String replyId = replyPosition < 0 ? null : comments.get(replyPosition).title;
        MyHttpMgr.getInstance().replyDynamics(new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (isViewAttached()) {
                    mView.onSendCommentResult(true, 0, null);
                    loadComments(true);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isViewAttached()) {
                    mView.onSendCommentResult(false, errCode, errMsg);
                }
            }
        }, timelineId(), replyId, content, null);
    }

    public void deleteComment(final int position) {
        if (position < 0 || position >= comments.size()) {
            return;
        }
        MyHttpMgr.getInstance().deleteTimeLineComment(comments.get(position).title, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (isViewAttached()) {
                    comments.remove(position);
                    mView.onDeleteCommentResult(true, position, 0, null);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isViewAttached()) {
                    mView.onDeleteCommentResult(false, position, errCode, errMsg);
                }
            }
        });
    }

    /** 赞视频的动态；服务器回答是否已赞和赞数 */
    public void like(final View view) {
        if (StringUtils.isEmpty(timelineId())) {
            return;
        }
        MyHttpMgr.getInstance().likeTimeLine(timelineId(), new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (!isViewAttached()) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    order.refundable = data.optBoolean("isUp");
                    order.extra = data.optString("upCount", order.extra);
                }
                mView.onSubscribeResult(true, order.refundable ? view : null, 0, null);
                mView.onLikeResult(order.refundable, order.extra);
                loadGiftRank();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isViewAttached()) {
                    mView.onSubscribeResult(false, null, errCode, errMsg);
                }
            }
        });
    }

    /** 关注或取消关注上传者 */
    public void subscribe() {
        if (getOrder() == null || order.seller == null) {
            return;
        }
        final boolean subscribe = !order.selected;
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                order.selected = subscribe;
                if (isViewAttached()) {
                    mView.setSubscribeState(subscribe ? 1 : 0);
                    mView.onSubscribeToast(subscribe, true);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isViewAttached()) {
                    mView.onSubscribeToast(subscribe, false);
                }
            }
        };
        if (subscribe) {
            MyHttpMgr.getInstance().subscribe(callback, null, order.seller.id, "19");
        } else {
            MyHttpMgr.getInstance().unsubscribe(callback, null, order.seller.id, "19");
        }
    }

    public void destroy() {
        detachView();
    }
}
