package com.jalvebex.miroro.presenter.home;

import android.view.View;

import com.jalvebex.miroro.data.Avatar;
import com.jalvebex.miroro.data.Banner;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.data.Results;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.fragment.home.HomeDynamicsFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * Holds three lists. banners is filled from the Avatar entries of a response, users from its
 * Banner entries, and dynamics from its channels. Only dynamics is paged.
 */
public class HomeDynamicsPresenter extends BasePresenter<HomeDynamicsFragment> {
    private String cursor = "";
    public List<Avatar> banners = new ArrayList<>();
    public List<Banner> users = new ArrayList<>();
    public List<Channel> dynamics = new ArrayList<>();

    /**
     * isReset restarts paging from the first page. useCache is passed through to the request
     * unchanged.
     */
    public void refresh(boolean isReset, boolean useCache) {
        if (isReset) {
            cursor = "";
        }
        ApiClient.getInstance().getTopicsMainPage(cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showStatus(1);
                }
            }

            @Override
            public void onSuccess(String msg, JSONObject json) {
                if (isAttached()) {
                    view.showStatus(2);
                    CacheEntry cacheEntry = DynamicsParser.parseTopicsMainPage(json);
                    int code = cacheEntry.count;
                    String message = cacheEntry.tag;
                    if (code == 0 && cacheEntry.payload != null) {
                        // The first page clears all three lists, so a reset never mixes old and
                        // new content.
                        if (StringUtils.isEmpty(cursor)) {
                            dynamics.clear();
                            banners.clear();
                            users.clear();
                        }
                        Results results = (Results) cacheEntry.payload;
                        // Channels are appended page after page.
                        if (!StringUtils.isEmpty(results.channels)) {
                            dynamics.addAll(results.channels);
                        }
                        // Avatars and banners replace what was there, and only when the response
                        // has some. An empty result keeps the previous ones.
                        if (!StringUtils.isEmpty(results.avatars)) {
                            banners.clear();
                            banners.addAll(results.avatars);
                        }
                        if (!StringUtils.isEmpty(results.banners)) {
                            users.clear();
                            users.addAll(results.banners);
                        }
                        // The view always gets all three lists, even when this page added nothing.
                        view.showDynamics(banners, users, dynamics);
                        cursor = cacheEntry.key;
                    } else {
                        onFailure(code, message);
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if (isAttached()) {
                    view.showStatus(2);
                    // Counts as empty only when all three lists are empty.
                    boolean status = StringUtils.isEmpty(dynamics) && StringUtils.isEmpty(banners) &&
                            StringUtils.isEmpty(users);
                    view.onLoadComplete(status, errorCode, errMsg);
                }
            }
        }, useCache);
    }

    /**
     * Does nothing for null, for a channel not in dynamics, or when info.pinned is already true. A
     * success sets pinned and bumps endTime by one. The index is taken before the request is sent.
     */
    public void toggleLike(final Channel info, final View view) {
        if (info != null) {
            final int position = dynamics.indexOf(info);
            if (position != -1 && !info.pinned) {
                ApiCallback llistener = new ApiCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String msg, JSONObject json) {
                        if (isAttached()) {
                            if (json == null) {
                                onFailure(-1, null);
                            } else {
                                // A reply without a code defaults to -1, so it is treated as a
                                // failure.
                                int errcode = json.optInt("code", -1);
                                String message = json.optString("message", "");
                                if (errcode == 0) {
                                    info.pinned = !info.pinned;
                                    info.endTime++;
                                    // The View parameter hides the presenter's view field, so the
                                    // fragment has to be reached through
                                    // HomeDynamicsPresenter.this.
                                    HomeDynamicsPresenter.this.view.onLikeResult(true, position, 0, null, view);
                                } else {
                                    onFailure(errcode, message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (isAttached()) {
                            HomeDynamicsPresenter.this.view.onLikeResult(false, -1, errCode, errMsg, view);
                        }
                    }
                };
                ApiClient.getInstance().likeDynamic(info.name, llistener, LoginHelper.buildParams
                        (new Object[]{"_fromView", "29"}));
            }
        }
    }

    /**
     * The follow state is read before the request and picks follow or unfollow. Only a success
     * flips info.live and its level.
     */
    public void toggleFollow(final Channel info) {
        if (info != null) {
            final int position = dynamics.indexOf(info);
            if (position != -1) {
                final boolean followed = info.live;
                ApiCallback llistener = new ApiCallback() {
                    @Override
                    public void onStart() {
                        if (isAttached()) {
                        }
                    }

                    @Override
                    public void onSuccess(String msg, JSONObject json) {
                        if (isAttached()) {
                            if (json == null) {
                                onFailure(-1, null);
                            } else {
                                int errcode = json.optInt("code", -1);
                                String message = json.optString("message", "");
                                if (errcode == 0) {
                                    info.live = !info.live;
                                    // level follows live: 1 when followed, 0 when not.
                                    if (info.live) {
                                        info.level = 1;
                                    } else {
                                        info.level = 0;
                                    }
                                    view.onFollowResult(true, info.live, position, 0, null);
                                } else {
                                    onFailure(errcode, message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (isAttached()) {
                            // Reports live as it was, since only a success changes it.
                            view.onFollowResult(false, info.live, -1, errCode, errMsg);
                        }
                    }
                };
                if (followed) {
                    ApiClient.getInstance().unfollow(llistener, null, info.stats.id, null);
                } else {
                    ApiClient.getInstance().follow(llistener, null, info.stats.id, null);
                }
            }
        }
    }

}
