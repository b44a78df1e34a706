/*
 * Drives a category screen for its fragment, and each callback touches the view only after
 * isAttached. The list items is shared by loading, paging, liking and following. loadCategory
 * replaces items with the category's newest posts and sets cursor. loadItems then appends pages
 * and moves cursor to each response's key. Likes and follows change the DynamicsItem objects in
 * place and report the list index read when the call was made, while pendingLikes blocks a second
 * like for an item whose request is still open.
 */
package com.jalvebex.miroro.dynamics;

import android.view.View;

import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.constants.HotTimelineItem;
import com.jalvebex.miroro.constants.TopicInfo;
import com.jalvebex.miroro.data.Banner;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Category;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.presenter.home.HomeDynamicsPresenter;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * Presenter for one category. loadCategory fetches the category (its hot topics and posts, shown
 * in the header) and its first newest posts, and loadItems pages further using the cursor from
 * the previous response.
 */
public class DynamicsCategoryDetailPresenter extends BasePresenter<DynamicsCategoryDetailFragment> {

    /**
     * Sent with every request, copied into category.code and TopicInfo.id, and added to like
     * extras under _tlctid.
     */
    public String categoryId;
    /**
     * Overwrites whatever name the parsed category carried, so the header shows the name the
     * screen was opened with.
     */
    public String categoryName;
    /**
     * Null until the first successful loadCategory; its nullness tells showError whether the page
     * has nothing to show.
     */
    private Category category;
    /**
     * The list the adapter shows; loadCategory replaces it, and loadItems clears it only when
     * cursor is empty.
     */
    public List<DynamicsItem> items = new ArrayList<>();
    /**
     * Empty at start; an empty cursor makes loadItems treat its response as the first page.
     */
    private String cursor = "";
    /**
     * Items whose like request is still open; both callbacks remove the item, so a failed like can
     * be tried again.
     */
    private final List<DynamicsItem> pendingLikes = new ArrayList<>();

    public DynamicsCategoryDetailPresenter(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    /**
     * refresh is passed to the request unchanged; state 1 is shown when the request starts.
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
                    // The parser returns the result code in count and the message in tag; a zero
                    // code with a payload is success.
                    CacheEntry entry = DynamicsParser.parseCategoryDetail(object);
                    int errNo = entry.count;
                    if (errNo == 0 && entry.payload != null) {
                        category = (Category) entry.payload;
                        category.code = categoryId;
                        category.name = categoryName;
                        // Replaces rather than appends, so reloading the category drops every page
                        // loadItems added before.
                        items.clear();
                        if(!StringUtils.isEmpty(category.newTimelines)) {
                            for (Object o : category.newTimelines) {
                                items.add(HomeDynamicsPresenter.toDynamicsItem((Channel) o));
                            }
                        }
                        // The newest posts' breakpoint is the paging cursor for loadItems.
                        cursor = category.breakpoint;
                        view.bindTopic(toTopicInfo(category));
                    } else {
                        // Routes a bad code or missing payload through the callback's own
                        // onFailure, so both cases show the same error.
                        onFailure(errNo, entry.tag);
                    }
                }
            }

            @Override
            public void onFailure(int errNo, String tag) {
                if (isAttached()) {
                    view.showState(2);
                    // The first argument is true only if no category has ever loaded: a failed
                    // first load passes true, and a failed reload after a success passes false.
                    view.showError(category == null, errNo, tag);
                }
            }
        }, refresh);
    }

    /**
     * onStart changes no state, so paging does not show state 1. The cursor is never reset here,
     * and an empty cursor pages only while no items are listed.
     */
    public void loadItems(boolean refresh) {
        if (StringUtils.isEmpty(cursor) && !StringUtils.isEmpty(items)) {
            // An empty cursor after a loaded page means there is nothing further to fetch.
            if (isAttached()) {
                view.showState(7);
            }
            return;
        }
        // Example: loadCategory sets cursor to "abc", so this call requests the page after "abc";
        // if that response's key is empty, the next call stops at the guard above and shows state
        // 7.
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
                        // The guard lets an empty cursor through only while items is empty, so
                        // this clears a list with nothing loaded yet and redraws the adapter.
                        if(StringUtils.isEmpty(cursor)){
                            items.clear();
                            view.refreshAdapter();
                        }
                        List<Channel> channels = (List<Channel>) entry.payload;
                        // An empty page shows state 7 only when earlier posts are listed; with
                        // nothing listed it changes nothing.
                        if (StringUtils.isEmpty(channels)) {
                            if (!StringUtils.isEmpty(items)) {
                                view.showState(7);
                            }
                        } else {
                            for (Channel channel : channels) {
                                items.add(HomeDynamicsPresenter.toDynamicsItem(channel));
                            }
                            view.refreshAdapter();
                        }
                        // Set on every success, even for an empty page, so the next call continues
                        // from this response's key.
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
                    // Paging always passes false, so a failed page never counts as the whole
                    // screen failing.
                    view.showError(false, errNo, tag);
                }
            }
        }, refresh);
    }

    /**
     * Nothing happens for null items, items not in the list, or items already liked, so a like
     * can be sent only once from here.
     */
    public void toggleLike(final DynamicsItem item, final View target) {
        if (item != null) {
            // This index is what the view receives on success, even if items changes while the
            // request is open.
            final int itemIndex = items.indexOf(item);
            if (itemIndex != -1 && !item.liked && !pendingLikes.contains(item)) {
                // Added before sending, so a second tap before the reply fails the pendingLikes
                // check above.
                pendingLikes.add(item);
                ApiClient.getInstance().likeDynamics(item.id, new ApiCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String tag, JSONObject object) {
                        // Removed before the attach check, so an item does not stay blocked when
                        // the view has detached.
                        pendingLikes.remove(item);
                        if (isAttached()) {
                            if (object == null) {
                                onFailure(-1, null);
                            } else {
                                // A reply with no code reads as -1 and goes to onFailure.
                                int code = object.optInt("code", -1);
                                String message = object.optString("message", "");
                                if (code == 0) {
                                    // On success liked flips and likeCount goes up by one.
                                    item.liked = !item.liked;
                                    item.likeCount++;
                                    // The view receives the tapped view and the captured index;
                                    // the error code is 0 and the message null.
                                    view.onPraiseResult(true, target, itemIndex, 0, null);
                                } else {
                                    onFailure(code, message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errNo, String tag) {
                        pendingLikes.remove(item);
                        if (isAttached()) {
                            // A failure gets no target view and index 0 along with the server's
                            // code and message.
                            view.onPraiseResult(false, null, 0, errNo, tag);
                        }
                    }
                }, LoginHelper.buildJsonString(new Object[]{"_fromView", "36", "_tlctid", categoryId}));
            }
        }
    }

    /**
     * Nothing happens for a null item or one not in items; otherwise it sends follow or unfollow
     * for the post's creator.
     */
    public void toggleFollow(final DynamicsItem item) {
        if (item != null) {
            final int itemIndex = items.indexOf(item);
            if (itemIndex != -1) {
                // Read before the request; it picks follow or unfollow.
                final boolean isFollowed = item.subscribed;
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
                                    // The follow flag changes only after the server returns code
                                    // 0; a missing code reads as -1 and fails.
                                    item.subscribed = !item.subscribed;
                                    // The view receives the new follow state and the index
                                    // captured before the request.
                                    view.onSubscribeResult(true, item.subscribed, itemIndex, 0, null);
                                } else {
                                    onFailure(code, message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errNo, String tag) {
                        if (isAttached()) {
                            // On failure the view gets index -1 and the unchanged follow state.
                            view.onSubscribeResult(false, item.subscribed, -1, errNo, tag);
                        }
                    }
                };
                if (isFollowed) {
                    // The target is the post's creator uid, not the post itself.
                    ApiClient.getInstance().unfollow(callback, null, item.creator.uid, null);
                } else {
                    ApiClient.getInstance().follow(callback, null, item.creator.uid, null);
                }
            }
        }
    }

    /** The header of the category page: its hot topics and its hot posts. */
    private TopicInfo toTopicInfo(Category category) {
        TopicInfo info = new TopicInfo();
        info.id = categoryId;
        // This is categoryName, because loadCategory overwrote the parsed name before calling
        // here.
        info.name = category.name;
        info.topics = new ArrayList<>();
        if (!StringUtils.isEmpty(category.hotTopics)) {
            for (Object o : category.hotTopics) {
                // Each hot topic is cast to Banner and converted by HomeDynamicsPresenter.toTopic.
                info.topics.add(HomeDynamicsPresenter.toTopic((Banner) o));
            }
        }
        info.hotDynamics = new ArrayList<>();
        if (!StringUtils.isEmpty(category.simpleTimelines)) {
            for (Object o : category.simpleTimelines) {
                Channel ch = (Channel) o;
                HotTimelineItem hot = new HotTimelineItem();
                // The channel's name becomes targetKey and its summary the title; the icon is the
                // stats avatar, or null when stats is missing.
                hot.targetKey = ch.name;
                hot.title = ch.summary;
                hot.icon = ch.stats == null ? null : ch.stats.avatar;
                info.hotDynamics.add(hot);
            }
        }
        return info;
    }
}
