package com.jalvebex.miroro.dynamics;

import android.view.View;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Category;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * Presenter for one category. loadCategory fetches the category and its first channels, and
 * loadItems pages further using the cursor from the previous response.
 */
public class DynamicsCategoryDetailPresenter extends BasePresenter<DynamicsCategoryDetailFragment> {

    public String categoryId;
    public String categoryName;
    private Category category;
    public List<Channel> items = new ArrayList<>();
    private String cursor = "";

    public DynamicsCategoryDetailPresenter(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    /**
     * refresh is passed to the request unchanged. The cursor is not reset here because each
     * success replaces both items and cursor.
     */
    public void loadCategory(boolean refresh) {
        ApiClient.getInstance().getDynamicsCategoryDetail(categoryId, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if (isAttached()) {
                    view.showState(2);
                    CacheEntry entry = DynamicsParser.parseCategoryDetail(object);
                    int errNo = entry.count;
                    if (errNo == 0 && entry.payload != null) {
                        category = (Category) entry.payload;
                        // The id and name given to the constructor overwrite the parsed values.
                        category.code = categoryId;
                        category.name = categoryName;
                        items.clear();
                        if(!StringUtils.isEmpty(category.channels)) {
                            items.addAll(category.channels);
                        }
                        // The category's description field is used as the paging cursor for
                        // loadItems.
                        cursor = category.description;
                        view.showCategory(category);
                    } else {
                        onFailure(errNo, entry.tag);
                    }
                }
            }

            @Override
            public void onFailure(int errNo, String tag) {
                if (isAttached()) {
                    view.showState(2);
                    // The full-page error is used only while no category has loaded; later
                    // failures keep the current content.
                    view.onLoadResult(category == null, errNo, tag);
                }
            }
        }, refresh);
    }

    /**
     * onStart changes no state, so paging does not show state 1. The cursor is never reset here,
     * and an empty cursor makes a success replace items.
     */
    public void loadItems(boolean refresh) {
        ApiClient.getInstance().getDynamicsCategoryNewList(categoryId, cursor, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if (isAttached()) {
                    view.showState(2);
                    CacheEntry entry = DynamicsParser.parseCategoryNewList(object);
                    int errNo = entry.count;
                    String msg = entry.tag;
                    if (errNo == 0 && entry.payload != null) {
                        if(StringUtils.isEmpty(cursor)){
                            items.clear();
                        }
                        List<Channel> channels = (List<Channel>) entry.payload;
                        if (StringUtils.isEmpty(channels)) {
                            // An empty page with nothing listed changes no state. State 7 is shown
                            // only when earlier items exist.
                            if (!StringUtils.isEmpty(items)) {
                                view.showState(7);
                            }
                        } else {
                            items.addAll(channels);
                            view.notifyDataChanged();
                        }
                        cursor = entry.key;
                    } else {
                        onFailure(errNo, msg);
                    }
                }
            }

            @Override
            public void onFailure(int errNo, String tag) {
                if (isAttached()) {
                    view.showState(2);
                    // Always passes false, so a paging failure never asks for the full-page error.
                    view.onLoadResult(false, errNo, tag);
                }
            }
        }, refresh);
    }

    /**
     * Nothing happens for null items, items not in the list, or items already pinned, so a like
     * can be sent only once from here.
     */
    public void toggleLike(final Channel item, final View target) {
        if (item != null) {
            // The index is taken before the request, so the view updates the row that held the
            // item at call time.
            final int itemIndex = items.indexOf(item);
            if (itemIndex != -1 && !item.pinned) {
                ApiClient.getInstance().likeDynamics(item.name, new ApiCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String tag, JSONObject object) {
                        if (isAttached()) {
                            if (object == null) {
                                onFailure(-1, null);
                            } else {
                                int code = object.optInt("code", -1);
                                String message = object.optString("message", "");
                                if (code == 0) {
                                    // On success pinned flips and endTime goes up by one.
                                    item.pinned = !item.pinned;
                                    item.endTime++;
                                    view.onLikeResult(true, target, itemIndex, 0, null);
                                } else {
                                    onFailure(code, message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errNo, String tag) {
                        if (isAttached()) {
                            view.onLikeResult(false, null, 0, errNo, tag);
                        }
                    }
                }, LoginHelper.buildJsonString(new Object[]{"_fromView", "36", "_tlctid", categoryId}));
            }
        }
    }

    public void toggleFollow(final Channel item) {
        if (item != null) {
            final int itemIndex = items.indexOf(item);
            if (itemIndex != -1) {
                // Read before the request; it picks follow or unfollow. After success, level
                // becomes 1 when followed and 0 when not.
                final boolean isFollowed = item.live;
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void onStart() {
                        if (!isAttached()) {
                        }
                    }

                    @Override
                    public void onSuccess(String tag, JSONObject object) {
                        if (isAttached()) {
                            if (object == null) {
                                onFailure(-1, null);
                            } else {
                                int code = object.optInt("code", -1);
                                String message = object.optString("message", "");
                                if (code == 0) {
                                    item.live = !item.live;
                                    if (item.live) {
                                        item.level = 1;
                                    } else {
                                        item.level = 0;
                                    }
                                    view.onFollowResult(true, item.live, itemIndex, 0, null);
                                } else {
                                    onFailure(code, message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errNo, String tag) {
                        if (isAttached()) {
                            // On failure the view gets index -1 and the unchanged live state.
                            view.onFollowResult(false, item.live, -1, errNo, tag);
                        }
                    }
                };
                if (isFollowed) {
                    ApiClient.getInstance().unfollow(callback, null, item.stats.uid, null);
                } else {
                    ApiClient.getInstance().follow(callback, null, item.stats.uid, null);
                }
            }
        }
    }

}
