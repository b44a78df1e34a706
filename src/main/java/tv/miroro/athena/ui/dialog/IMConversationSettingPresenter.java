/*
 * Backs the conversation settings dialog. It picks the conversation object for the target and
 * builds a fixed pool of five menu items keyed by ids 0 to 4. It then rebuilds the visible items
 * list from that pool whenever the relation or the notify setting changes. loadSettings fetches
 * the current settings from the server, either as a type-keyed settings map for special
 * conversations or as the relation record for others, then rebuilds the items and refreshes the
 * attached view. The ignore, subscribe, blacklist and delete actions call the remote API and
 * report results to the view only while it is attached. notifySetting and the items' checked flags
 * are the shared state that buildItems reads and the toggle callbacks write.
 */
package tv.miroro.athena.ui.dialog;

import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMSubscribeEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.user.IMUserInfo;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.config.ChatConfig;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.zues.bus.RxBusHelper;

public class IMConversationSettingPresenter extends BasePresenter<IMConversationSettingDialog> {

    /**
     * Category the conversation is filed under, such as "all" or "stranger"; it picks the item
     * layout in buildItems and can be replaced by loadRelationSettings.
     */
    private String relation;
    private String targetId;
    private AbstractConversation conversation;
    /**
     * 1 means message ignoring is on and any other value means off, as read by buildItems; it
     * starts from the conversation's state and is overwritten by server results and successful
     * toggles.
     */
    private int notifySetting = 0;

    /**
     * The list object is never replaced, only cleared and refilled by buildItems, so a holder of
     * this reference sees each rebuilt layout.
     */
    public final List<IMConversationSettingDialog.Item> items = new ArrayList<>();
    /**
     * Pool of the five items indexed by id; the same Item objects are reused across rebuilds, so
     * titles, icons and checked flags set earlier persist until overwritten.
     */
    private final SparseArrayCompat<IMConversationSettingDialog.Item> itemsById = new SparseArrayCompat<>();

    public IMConversationSettingPresenter(String relation, String targetId) {
        this.relation = relation;
        this.targetId = targetId;

        // A target id of "stranger" uses a composite conversation created on demand; any other
        // target looks up a leaf under the given relation.
        if ("stranger".equals(targetId)) {
            conversation = ChatSessionManager.getInstance().getOrCreateComposite(targetId);
        } else {
            conversation = ChatSessionManager.getInstance().getLeaf(relation, targetId);
        }
        // The initial notify setting comes from the local conversation state, before any server
        // result arrives.
        this.notifySetting = conversation.state;

        // Items 0, 3 and 4 get fixed titles here; items 1 and 2 get their titles in buildItems
        // because those depend on state.
        IMConversationSettingDialog.Item detailItem = new IMConversationSettingDialog.Item();
        detailItem.id = 0;
        detailItem.iconRes = R.drawable.im_manage_detail;
        detailItem.titleRes = R.string.im_contact_detail;
        itemsById.put(0, detailItem);

        IMConversationSettingDialog.Item ignoreItem = new IMConversationSettingDialog.Item();
        ignoreItem.id = 1;
        ignoreItem.iconRes = R.drawable.im_icon_msg_undisturb_close;
        itemsById.put(1, ignoreItem);

        IMConversationSettingDialog.Item subscribeItem = new IMConversationSettingDialog.Item();
        subscribeItem.id = 2;
        subscribeItem.iconRes = R.drawable.im_cancel_subscribe;
        itemsById.put(2, subscribeItem);

        IMConversationSettingDialog.Item blacklistItem = new IMConversationSettingDialog.Item();
        blacklistItem.id = 3;
        blacklistItem.iconRes = R.drawable.im_pull_into_blacklist;
        blacklistItem.titleRes = R.string.im_contact_blacklist;
        itemsById.put(3, blacklistItem);

        IMConversationSettingDialog.Item clearItem = new IMConversationSettingDialog.Item();
        clearItem.id = 4;
        clearItem.iconRes = R.drawable.im_group_profile_clear;
        clearItem.titleRes = R.string.im_clear_history_message;
        itemsById.put(4, clearItem);

        // Building now lets the dialog render before loadSettings returns.
        buildItems();
    }

    public void loadSettings() {
        // Target "100" shows only the clear item, so no settings are fetched for it.
        if ("100".equals(targetId)) {
            return;
        }
        if (ChatSessionCore.isSpecialConversation(targetId)) {
            loadSettingsMap();
        } else {
            loadRelationSettings();
        }
    }

    private void loadSettingsMap() {
        ImApi.getChatSettings(new Callback<LinkedHashMap<Integer, String>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(LinkedHashMap<Integer, String> map) {
                // Settings map keys are target types: "200" maps to 3 and "stranger" to 2; any
                // other id leaves the result unused.
                int targetType;
                switch (targetId) {
                    case "200":
                        targetType = 3;
                        break;

                    case "stranger":
                        targetType = 2;
                        break;

                    default:
                        targetType = -1;
                }

                if (targetType != -1) {
                    // A missing key counts as "0", and any value other than "0" means ignoring is
                    // on; e.g. map {2:"1"} with target "stranger" gives notifySetting 1.
                    String settingValue = "0";
                    if (map.containsKey(targetType)) {
                        settingValue = map.get(targetType);
                    }

                    if ("0".equals(settingValue)) {
                        notifySetting = 0;
                    } else {
                        notifySetting = 1;
                    }

                    // Items are rebuilt even after the view detaches; only the refresh call needs
                    // the view.
                    buildItems();
                    if (isViewAttached()) {
                        view.refreshItems();
                    }
                }
            }

            // Failures are dropped, so the local notify setting stays as it was.
            @Override
            public void onFailure(int code, String message, Throwable t) {

            }
        });
    }

    private void loadRelationSettings() {
        ImApi.getRelation(targetId, new Callback<SimpleJSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SimpleJSONObject jsonObject) {
                // Nothing is updated once the view has detached: neither the fields nor the
                // conversation change.
                if (isViewAttached()) {
                    // A missing relation reads as 0 and a missing settings value as 1, which
                    // buildItems shows as ignoring on.
                    int relation = jsonObject.optInt("relation", 0);
                    notifySetting = jsonObject.optInt("settings", 1);
                    String category = ChatSessionManager.getInstance().resolveCategory(targetId, relation);
                    // When the server relation resolves to a different category, the conversation
                    // is moved there and the field updated so buildItems picks the matching
                    // layout.
                    if (!category.equals(IMConversationSettingPresenter.this.relation)) {
                        IMConversationSettingPresenter.this.relation = category;
                        conversation.detachAndClear();
                        conversation.attachTo(category);
                    }
                    // The local conversation state follows the server value.
                    conversation.changeState(notifySetting);


                    buildItems();
                    view.refreshItems();
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable t) {

            }
        });
    }

    /**
     * The direction of the toggle comes from the ignore item's checked flag as last set by
     * buildItems() or by a successful toggle.
     */
    public void toggleMsgIgnore() {
        // Special conversations keep the setting in the typed chat config; other targets use the
        // per-target ignore endpoints.
        if (ChatSessionCore.isSpecialConversation(targetId)) {
            updateMsgIgnoreRemote();
        } else {
            updateMsgIgnoreLocal();
        }
    }

    private void updateMsgIgnoreRemote() {
        // Same id-to-type mapping as loadSettingsMap; for any other id nothing is sent and the
        // view gets no callback.
        int targetType;
        switch (targetId) {
            case "200":
                targetType = 3;
                break;

            case "stranger":
                targetType = 2;
                break;

            default:
                targetType = -1;
        }

        if (targetType != -1) {
            final IMConversationSettingDialog.Item msgItem = itemsById.get(1);
            ChatConfig config = new ChatConfig();
            config.setType(targetType);
            // Checked means ignoring is on now, so "0" turns it off and "1" turns it on.
            if (msgItem.checked) {
                config.setValue("0");
            } else {
                config.setValue("1");
            }

            ImApi.updateChatConfig(config, new SimpleCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    // On success the state flips relative to the checked flag read at callback
                    // time; the conversation, notifySetting and the item change even if the view
                    // has gone.
                    if (msgItem.checked) {
                        conversation.changeState(0);
                        notifySetting = 0;
                        msgItem.checked = false;
                        if (isViewAttached()) {
                            view.onMsgIgnoreChanged(false, true, -1, null);
                        }
                    } else {
                        conversation.changeState(1);
                        notifySetting = 1;
                        msgItem.checked = true;
                        if (isViewAttached()) {
                            view.onMsgIgnoreChanged(true, true, -1, null);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message, Throwable t) {
                    // On failure no state changes; only the error code and message reach the view.
                    if (isViewAttached()) {
                        view.onMsgIgnoreChanged(true, false, code, message);
                    }
                }
            });
        }
    }

    private void updateMsgIgnoreLocal() {
        // Same flip-on-success logic as the remote path; only the endpoint differs.
        final IMConversationSettingDialog.Item msgItem = itemsById.get(1);
        SimpleCallback callback = new SimpleCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                if (msgItem.checked) {
                    conversation.changeState(0);
                    notifySetting = 0;
                    msgItem.checked = false;
                    if (isViewAttached()) {
                        view.onMsgIgnoreChanged(false, true, -1, null);
                    }
                } else {
                    conversation.changeState(1);
                    notifySetting = 1;
                    msgItem.checked = true;
                    if (isViewAttached()) {
                        view.onMsgIgnoreChanged(true, true, -1, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable t) {
                if (isViewAttached()) {
                    view.onMsgIgnoreChanged(true, false, code, message);
                }
            }
        };
        // Checked means ignoring is on, so it is cancelled; otherwise it is set.
        if (msgItem.checked) {
            ImApi.cancelMsgIgnore(targetId, callback);
        } else {
            ImApi.setMsgIgnore(targetId, callback);
        }
    }

    public void toggleSubscribe() {
        final IMConversationSettingDialog.Item subscribeItem = itemsById.get(2);
        // The flag is captured before the request, so success flips it exactly once from this
        // value even if buildItems rewrote the item meanwhile.
        final boolean originalChecked = subscribeItem.checked;
        Callback<JSONObject> callback = new Callback<JSONObject>() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.setLoading(true);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Loading is cleared before the body is checked, so the failure path below does
                // not need the view to be in loading state.
                if (isViewAttached()) {
                    view.setLoading(false);
                }
                // A null body or a nonzero code goes through onFailure, so the view gets a single
                // failure report.
                if (jsonObject == null) {
                    onFailure(-1, null, null);
                } else {
                    // A missing code reads as -1 and is treated as failure.
                    int errorCode = jsonObject.optInt("code", -1);
                    String message = jsonObject.optString("message", "");
                    if (errorCode == 0) {
                        subscribeItem.checked = !originalChecked;
                        if (isViewAttached()) {
                            view.onSubscribeChanged(!originalChecked, true, -1, null);
                        }

                        // Unsubscribing moves the conversation under "stranger", creating that
                        // composite first; subscribing moves it under "all".
                        if (conversation != null) {
                            conversation.detachAndClear();
                            if (originalChecked) {
                                ChatSessionManager.getInstance().getOrCreateComposite("stranger");
                                conversation.attachTo("stranger");
                            } else {
                                conversation.attachTo("all");
                            }
                        }

                        // 订阅状态变更通知
                        RxBusHelper.post(new IMSubscribeEvent(targetId, !originalChecked));
                    } else {
                        onFailure(errorCode, message, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable t) {
                if (isViewAttached()) {
                    view.setLoading(false);
                    // The view is told the intended new state with success false; the item's
                    // checked flag keeps its old value.
                    view.onSubscribeChanged(!originalChecked, false, code, message);
                }
            }
        };

        String referrer = IMUtils.toJsonString(new Object[]{"_fromView", "35"});
        // The same referrer string accompanies both the subscribe and the unsubscribe request.
        if (originalChecked) {
            ImApi.unsubscribe(callback, targetId, referrer);
        } else {
            ImApi.subscribe(callback, targetId, referrer);
        }
    }

    public void setBlacklist() {
        // The first argument is true, so this call only adds the target to the blacklist; the item
        // list is not rebuilt afterwards.
        ImApi.setBlacklist(true, targetId, new SimpleCallback() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.setLoading(true);
                }
            }

            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    view.setLoading(false);
                    view.onBlacklistChanged(true, -1, null);
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable t) {
                if (isViewAttached()) {
                    view.setLoading(false);
                    view.onBlacklistChanged(false, code, message);
                }
            }
        });
    }

    public void deleteConversation() {
        IMUserInfo userInfo = ChatSessionCore.getUserInfo();
        // With no user info nothing happens: the view is neither set loading nor dismissed.
        if (null != userInfo) {
            // Composite conversations are deleted, while leaf conversations are only marked read;
            // both branches then close the dialog.
            if (conversation instanceof ConversationComposite) {
                if (isViewAttached()) {
                    view.setLoading(true);
                }
                // Loading is shown and hidden around the call within this method, with no callback
                // to wait for.
                ChatSessionManager.getInstance().deleteConversation(userInfo.uid, relation, targetId);
                if (isViewAttached()) {
                    view.setLoading(false);
                    view.dismissAllowingStateLoss();
                }
            } else {
                if (isViewAttached()) {
                    view.setLoading(true);
                }
                ChatSessionManager.getInstance().markConversationRead(userInfo.uid, relation, targetId);
                if (isViewAttached()) {
                    view.setLoading(false);
                    view.dismissAllowingStateLoss();
                }
            }
        }
    }

    private void buildItems() {
        // Cleared first so each call yields exactly one layout; pool ids are 0 detail, 1 ignore, 2
        // subscribe, 3 blacklist, 4 clear.
        items.clear();
        // Checks run in order: target "100", then special conversations, then the relation; any
        // other relation leaves the list empty.
        if ("100".equals(targetId)) {
            items.add(itemsById.get(4));
        } else if (ChatSessionCore.isSpecialConversation(targetId)) {
            IMConversationSettingDialog.Item msgItem = itemsById.get(1);
            // notifySetting 1 shows the close-ignore title with the item checked; any other value
            // shows the open title unchecked.
            if (notifySetting == 1) {
                msgItem.titleRes = R.string.im_close_msg_ignore;
                msgItem.checked = true;
                msgItem.iconRes = R.drawable.im_icon_msg_undisturb_close;
            } else {
                msgItem.titleRes = R.string.im_open_msg_ignore;
                msgItem.checked = false;
                msgItem.iconRes = R.drawable.im_icon_msg_undisturb_open;
            }
            items.add(msgItem);
            items.add(itemsById.get(4));
        } else if ("all".equals(relation)) {
            // 1.个人信息 2.消息免打扰 3.取消订阅 4.转入黑名单 5.删除聊天
            items.add(itemsById.get(0));

            IMConversationSettingDialog.Item msgItem = itemsById.get(1);
            if (notifySetting == 1) {
                msgItem.titleRes = R.string.im_close_msg_ignore;
                msgItem.checked = true;
                msgItem.iconRes = R.drawable.im_icon_msg_undisturb_close;
            } else {
                msgItem.titleRes = R.string.im_open_msg_ignore;
                msgItem.checked = false;
                msgItem.iconRes = R.drawable.im_icon_msg_undisturb_open;
            }
            items.add(msgItem);

            IMConversationSettingDialog.Item subscribeItem = itemsById.get(2);
            // Under "all" the item offers unsubscribe and is checked, which toggleSubscribe reads
            // as the current subscribed state.
            subscribeItem.checked = true;
            subscribeItem.titleRes = R.string.im_contact_unsubscribe;
            subscribeItem.iconRes = R.drawable.im_cancel_subscribe;
            items.add(subscribeItem);

            items.add(itemsById.get(3));
            items.add(itemsById.get(4));
        } else if ("stranger".equals(relation)) {
            // 1.个人信息 2.订阅 3.转入黑名单 4.删除聊天
            items.add(itemsById.get(0));

            IMConversationSettingDialog.Item subscribeItem = itemsById.get(2);
            // Under "stranger" the item offers subscribe and is unchecked, and no ignore item is
            // listed.
            subscribeItem.checked = false;
            subscribeItem.titleRes = R.string.im_str_subscribe_btn;
            subscribeItem.iconRes = R.drawable.im_subscribe;
            items.add(subscribeItem);

            items.add(itemsById.get(3));

            items.add(itemsById.get(4));
        }
    }
}
