/*
 * Contact action panel for the uid and name passed in the arguments, offering user detail,
 * clearing chat history, subscribing or unsubscribing, and adding to the blacklist. In
 * onViewCreated, whether ChatManager knows the contact decides shouldSubscribe, which sets both
 * the button label and which ApiService call toggleSubscription makes. Subscribing runs right
 * away, while unsubscribing, clearing and blacklisting each need confirmation. The network
 * callbacks skip all work once the view is destroyed, hide the loading indicator, and then dismiss
 * on success or open login or show a toast on failure.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tv.miroro.athena.ChatApi;
import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.ContactSubscribeEvent;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.model.store.ConversationStore;
import tv.miroro.athena.model.user.Account;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.net.api.ApiService;
import tv.miroro.athena.net.api.JsonCallback;
import tv.miroro.athena.net.api.ResponseParser;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.util.ChatNavigator;
import tv.miroro.athena.util.ConversationUtils;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 联系人操作面板 dialog
 */
public class IMMangeContactDialog extends IMBaseDialog implements View.OnClickListener {

    private RelativeLayout subscribeView;

    private TextView subscribeTextView;

    private TextView nameView;

    private String uid;

    private String name;

    /**
     * Set once in onViewCreated and read by onClick, toggleSubscription and its callback; it is
     * not flipped after success because the panel is dismissed.
     */
    private boolean shouldSubscribe;

    public static IMMangeContactDialog newInstance(String uid, String name) {
        IMMangeContactDialog dialog = new IMMangeContactDialog();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("name", name);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        uid = bundle.getString("uid");
        name = bundle.getString("name");
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_contact_manage, container, false);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        view.findViewById(R.id.rl_detail).setOnClickListener(this);
        view.findViewById(R.id.rl_clear).setOnClickListener(this);
        subscribeView = (RelativeLayout) view.findViewById(R.id.rl_subscribe);
        subscribeTextView = (TextView) view.findViewById(R.id.tv_subscribe);
        subscribeView.setOnClickListener(this);
        view.findViewById(R.id.rl_blacklist).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View rootView) {
        nameView.setText(name);
        // A known contact counts as already subscribed, so the button offers to unsubscribe.
        if (ChatManager.getInstance().getContact(uid) != null) {
            shouldSubscribe = false;
            subscribeTextView.setText(R.string.im_contact_unsubscribe);
        } else {
            shouldSubscribe = true;
            subscribeTextView.setText(R.string.im_str_subscribe_btn);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rl_detail) {
            //用户详情
            JSONObject fromViewRef = ConversationUtils.buildJson("_fromView", "35");
            ChatNavigator.openUserPage(context, 2, uid, fromViewRef);
            dismiss();
        } else if (viewId == R.id.rl_clear) {
            //清空聊天记录
            new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    // Clearing is local only, so the panel closes right after it with no loading
                    // state.
                    clearChatHistory();
                    dismiss();
                }
            })
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(context.getString(R.string.im_clear_history_messages_hint))
            .show();
        } else if (viewId == R.id.rl_subscribe) {
            //订阅
            if (shouldSubscribe) {
                // Subscribing needs no confirmation; unsubscribing asks first, naming the contact.
                toggleSubscription();
            } else {
                new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        toggleSubscription();
                    }
                })
                        .setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_confirm))
                        .setContentText(context.getString(R.string.im_contact_unsubscribe_confirm, name))
                        .show();
            }
        } else if (viewId == R.id.rl_blacklist) {
            //加入黑名单
            new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    addToBlacklist();
                }
            })
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(context.getString(R.string.im_add_to_blacklist_confirm, name)).show();
        }
    }

    private void toggleSubscription() {
        // One callback serves both subscribe and unsubscribe, with shouldSubscribe choosing the
        // toast and the event value.
        JsonCallback<JSONObject> callback = new JsonCallback<JSONObject>() {
            @Override
            public void onStart() {
                if (!isViewDestroyed()) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(JSONObject model) {
                if (!isViewDestroyed()) {
                    showLoading(false);
                    // A delivered response can still fail: the body is parsed and only code 0
                    // counts as success. Any other code goes to onFailure with the parsed code and
                    // message, so the login check and fallback text apply. For example, a non-zero
                    // code with an empty message shows im_subscribe_failed.
                    ApiService.ParseResult parseResult = ResponseParser.parse(model);
                    if (parseResult.code == 0) {
                        if (shouldSubscribe) {
                            ToastUtils.show(context, R.string.im_subscribe_success);
                            // The event carries the uid and the new state, true for subscribed and
                            // false for unsubscribed, so other screens can update without
                            // reloading.
                            RxBusHelper.post(new ContactSubscribeEvent(uid, true));
                        } else {
                            ToastUtils.show(context, R.string.im_unsubscribe_success);
                            RxBusHelper.post(new ContactSubscribeEvent(uid, false));
                        }
                        dismiss();
                    } else {
                        onFailure(parseResult.code, parseResult.message);
                    }
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (!isViewDestroyed()) {
                    showLoading(false);
                    if (ChatApi.isLoginRequired(status)) {
                        ChatApi.showLogin(context, null);
                    } else {
                        // The same fallback string is used whether subscribing or unsubscribing
                        // failed.
                        String message = StringUtils.isEmpty(msg)?context.getString(R.string.im_subscribe_failed):msg;
                        ToastUtils.show(context, message);
                    }
                }
            }
        };

        // Built from a flat key and value array, the same pair used for the detail link in
        // onClick.
        String extra = ConversationUtils.buildJsonString(new Object[]{"_fromView", "35"});
        if (shouldSubscribe) {
            ApiService.getInstance().subscribe(callback, null, uid, extra);
        } else {
            ApiService.getInstance().unsubscribe(callback, null, uid, extra);
        }
    }

    private void addToBlacklist() {
        // The first argument true asks to add the user to the blacklist; the contact and
        // subscription state here are left unchanged.
        ChatApi.getInstance().setBlacklist(true, uid, new ApiCallback() {
            @Override
            public void onStart() {
                if (!isViewDestroyed()) {
                    showLoading(true);
                }
            }

            @Override
            public void onSuccess(Object model) {
                if (!isViewDestroyed()) {
                    showLoading(false);
                    ToastUtils.show(context, context.getString(R.string.im_add_to_blacklist_success, name));
                    dismiss();
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (!isViewDestroyed()) {
                    showLoading(false);
                    if (ChatApi.isLoginRequired(status)) {
                        ChatApi.showLogin(context, null);
                    } else {
                        // A non-empty server message takes priority over the local failure text
                        // that names the contact.
                        String message = StringUtils.isEmpty(msg)?context.getString(R.string.im_add_to_blacklist_failture, name):msg;
                        ToastUtils.show(context, message);
                    }
                }
            }
        });
    }

    /**
     * For a one-to-one chat the uid itself is the conversation id, unlike IMManageGroupDialog,
     * which derives the id from the group id.
     */
    private void clearChatHistory() {
        Account account = ChatManager.getCurrentUser();
        if (account != null) {
            String userId = account.uid;
            // Stored messages are deleted before the in-memory conversation is cleared and before
            // the event is posted, so listeners see both already empty.
            ConversationStore.getInstance().deleteMessages(userId, uid);
            ChatManager.getInstance().clearConversation(uid);
            RxBusHelper.post(new GroupEvent(34, uid));
        }
    }
}
