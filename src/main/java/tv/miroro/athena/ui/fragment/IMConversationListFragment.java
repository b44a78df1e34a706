/*
 * Shows one group of IM conversations in a swipeable list, with a status bar for network and IM
 * connection errors above it. The presenter supplies the conversation list, and the adapter reads
 * it directly; the fragment redraws it on bus message events and when the presenter calls back.
 * Row taps and title-bar buttons are not handled here: they become IMEvent objects posted on the
 * bus. Swipe menus offer delete, unfollow or blacklist depending on the row's view type, and
 * unfollow and blacklist first ask for confirmation and then go through the presenter. Bus
 * registration and presenter attachment happen in createView and are undone in onDestroyView.
 */
package tv.miroro.athena.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMErrorEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.dialog.IMConversationSettingDialog;
import tv.miroro.athena.ui.dialog.IMWarningDialog;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.im.core.widget.RedDot;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import com.jalvebex.miroro.widget.spanny.Spanny;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Desc:title right entrance is home page or more operation
 */
public class IMConversationListFragment extends IMBaseFragment implements View.OnClickListener {
    /**
     * View types returned by the adapter and switched on by the swipe menu creator and its click
     * listener. STRANGER evaluates to 2, so the four values 1 to 4 are distinct.
     */
    private static final int ITEM_TYPE_NORMAL = 1;
    private static final int ITEM_TYPE_STRANGER = 1 << 1;
    private static final int ITEM_TYPE_FOLLOW = 3;
    private static final int ITEM_TYPE_BLACKLIST = 4;

    /**
     * Menu widths in pixels. They are static, so the dp values (62dp and 92dp) are converted once
     * in the first onCreate and reused by later instances. A value of 0 means not yet computed.
     */
    private static int deleteMenuWidth;
    private static int unfollowMenuWidth;

    /**
     * Title-bar views and the list, all found in createView.
     */
    private TextView titleText;
    private ImageView backButton;
    private ImageView settingsButton;
    private SwipeMenuRecyclerView recyclerView;
    private ConversationAdapter conversationAdapter;

    //网络连接错误
    private LinearLayout netErrorLayout;
    private ImageView netErrorIcon;
    private ImageView netConnectingIcon;
    private TextView netDescText;
    /**
     * Spinner animation for the connecting state, created lazily on first use.
     */
    private RotateAnimation loadingAnimation;

    /**
     * Group key read from the arguments. "all" and "stranger" choose the title-bar layout in
     * refreshTitleAndSettings; any other value leaves it as inflated.
     */
    private String conversationGroup;
    private IMConversationListPresenter presenter;
    private int menuTextColor;

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Normal rows get no items, so they cannot swipe open. Items are added left to right,
            // and that order defines the index that swipeMenuItemClickListener reads from
            // menuBridge.getPosition().
            if (viewType == ITEM_TYPE_NORMAL) {
                //ignore
            } else if (viewType == ITEM_TYPE_STRANGER) {
                swipeRightMenu.addMenuItem(new SwipeMenuItem(context)
                        .setBackground(R.drawable.im_swipe_menu_bg_red)
                        .setText(context.getString(R.string.im_swipe_menu_delete))
                        .setTextSize(16)
                        .setTextColor(menuTextColor)
                        .setWidth(deleteMenuWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (viewType == ITEM_TYPE_FOLLOW) {
                // FOLLOW rows have index 0 as unfollow, which is wider at 92dp, and index 1 as
                // delete.
                swipeRightMenu.addMenuItem(new SwipeMenuItem(context)
                        .setBackground(R.drawable.im_swipe_menu_bg_gray)
                        .setText(context.getString(R.string.im_swipe_menu_unfollow))
                        .setTextSize(16)
                        .setTextColor(menuTextColor)
                        .setWidth(unfollowMenuWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));

                swipeRightMenu.addMenuItem(new SwipeMenuItem(context)
                        .setBackground(R.drawable.im_swipe_menu_bg_red)
                        .setText(context.getString(R.string.im_swipe_menu_delete))
                        .setTextSize(16)
                        .setTextColor(menuTextColor)
                        .setWidth(deleteMenuWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (viewType == ITEM_TYPE_BLACKLIST) {
                // BLACKLIST rows use the delete width for the blacklist item. Index 0 is blacklist
                // and index 1 is delete.
                swipeRightMenu.addMenuItem(new SwipeMenuItem(context)
                        .setBackground(R.drawable.im_swipe_menu_bg_gray)
                        .setText(context.getString(R.string.im_swipe_menu_blacklist))
                        .setTextSize(16)
                        .setTextColor(menuTextColor)
                        .setWidth(deleteMenuWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
                swipeRightMenu.addMenuItem(new SwipeMenuItem(context)
                        .setBackground(R.drawable.im_swipe_menu_bg_red)
                        .setText(context.getString(R.string.im_swipe_menu_delete))
                        .setTextSize(16)
                        .setTextColor(menuTextColor)
                        .setWidth(deleteMenuWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    };

    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // Adapter position of the row whose menu was tapped.
            int adapter = menuBridge.getAdapterPosition();
            List<AbstractConversation> conversations = presenter.conversations;
            // The list can change while a menu is open, so a stale or -1 position is dropped
            // before indexing.
            if (adapter < 0 || adapter >= conversations.size()) return;
            AbstractConversation conversation = conversations.get(adapter);
            int viewType = conversationAdapter.getItemViewType(adapter);
            // The menu closes before any action runs. The confirmation dialogs also close it again
            // when they are dismissed.
            recyclerView.smoothCloseMenu();
            // Stranger rows carry only a delete item, so any tap on their menu detaches and clears
            // the conversation at once, with no confirmation.
            if (viewType == ITEM_TYPE_STRANGER) {
                conversation.detachAndClear();
            } else if (viewType == ITEM_TYPE_FOLLOW) {
                // Menu item index, which matches the order in which swipeMenuCreator added the
                // items.
                int menuId = menuBridge.getPosition();
                if (menuId == 0) {
                    showUnsubscribeDialog(conversation);
                } else if (menuId == 1) {
                    conversation.detachAndClear();
                }
            } else if (viewType == ITEM_TYPE_BLACKLIST) {
                int menuId = menuBridge.getPosition();
                if (menuId == 0) {
                    showBlacklistDialog(conversation);
                } else if (menuId == 1) {
                    conversation.detachAndClear();
                }
            }
        }
    };

    /**
     * Stores the group under the "conversationGroup" key that onCreate reads back.
     */
    public static IMConversationListFragment newInstance(String conversationGroup) {
        IMConversationListFragment fragment = new IMConversationListFragment();
        Bundle args = new Bundle();
        args.putString("conversationGroup", conversationGroup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key falls back to "all". The presenter is created here, before createView,
        // because createView hands presenter.conversations to the adapter.
        this.conversationGroup = getArguments().getString("conversationGroup", "all");
        presenter = new IMConversationListPresenter(conversationGroup);
        // Widths are computed only while still 0, so later instances skip the conversion.
        if (0 == deleteMenuWidth) {
            deleteMenuWidth = AppUtils.dp2px(context, 62);
        }
        if (0 == unfollowMenuWidth) {
            unfollowMenuWidth = AppUtils.dp2px(context, 92);
        }
        menuTextColor = ContextCompat.getColor(context, R.color.im_white);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_fragment_conversation, container, false);
        backButton = (ImageView) root.findViewById(R.id.iv_back);
        titleText = (TextView) root.findViewById(R.id.tv_tittle_name);
        settingsButton = (ImageView) root.findViewById(R.id.iv_settings_entrance);
        recyclerView = (SwipeMenuRecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter wraps the presenter's list object itself. Every notifyDataSetChanged
        // therefore re-reads whatever that list currently holds.
        conversationAdapter = new ConversationAdapter(presenter.conversations);
        recyclerView.setAdapter(conversationAdapter);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Taps outside the current list bounds are ignored.
                if (position >= 0 && position < presenter.conversations.size()) {
                    AbstractConversation conv = presenter.conversations.get(position);
                    // A leaf row posts an event of type 2 carrying the session id, the sender name
                    // and displayName in the avatar field. A composite row posts type 1 with its
                    // own session id as the group. Both use action 1.
                    if (conv instanceof ConversationLeaf) {
                        IMEvent event = new IMEvent();
                        event.action = 1;
                        event.type = 2;
                        event.group = conversationGroup;
                        event.targetId = conv.sessionId;
                        event.targetName = conv.senderName;
                        event.targetAvatar = conv.displayName;
                        RxBusHelper.post(event);
                    } else if (conv instanceof ConversationComposite) {
                        IMEvent event = new IMEvent();
                        event.action = 1;
                        event.type = 1;
                        event.group = conv.sessionId;
                        RxBusHelper.post(event);
                    }
                }
            }
        });
        settingsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        netErrorLayout = (LinearLayout) root.findViewById(R.id.ll_im_net);
        netErrorIcon = (ImageView) root.findViewById(R.id.iv_net_error);
        netConnectingIcon = (ImageView) root.findViewById(R.id.iv_net_connectting);
        netDescText = (TextView) root.findViewById(R.id.tv_net_desc);
        // The presenter is attached and the bus registered only after every view is found, so
        // callbacks and events that arrive next find initialised views.
        presenter.attachView(this);
        RxBusHelper.register(this);
        return root;
    }

    @Override
    protected void refreshTitleAndSettings() {
        // The top-level "all" list hides Back and shows the settings icon. "stranger" shows Back
        // and the more-operations icon.
        if ("all".equals(conversationGroup)) {
            backButton.setVisibility(View.GONE);
            titleText.setText(R.string.im_conversation_all_title);
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setImageResource(R.drawable.im_settings_entrance);
        } else if ("stranger".equals(conversationGroup)) {
            backButton.setVisibility(View.VISIBLE);
            titleText.setText(R.string.im_conversation_stranger_title);
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setImageResource(R.drawable.im_more_operation);
        }
        // Re-applies the error stored in ChatManager so the status bar matches the current
        // connection whenever the title is refreshed.
        handleImError(ChatManager.getErrorEvent());
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from createView. After this, bus events stop reaching the
        // fragment and presenter callbacks see no attached view.
        RxBusHelper.unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // In the "all" group, settings posts a type 3 event. In any other group it opens the
        // settings dialog for this group, titled with the stranger title.
        if (i == R.id.iv_settings_entrance) {
            if ("all".equals(conversationGroup)) {
                IMEvent event = new IMEvent();
                event.type = 3;
                RxBusHelper.post(event);
            } else {
                IMConversationSettingDialog.newInstance("all", conversationGroup, context.getString(R.string.im_conversation_stranger_title)).show(getChildFragmentManager(), "conversationSettingsDialog");
            }
        } else if (i == R.id.iv_back) {
            // Back is not handled locally; it posts an action 2 event.
            IMEvent event = new IMEvent();
            event.action = 2;
            RxBusHelper.post(event);
        }
    }

    @Subscribe
    public void onMessageEvent(IMMessageEvent event) {
        // Events are dropped once the view is gone, because the handlers touch the adapter and the
        // status views.
        if (isViewDestroyed()) {
            return;
        }
        // Types 1, 6 and 3 redraw every row. Type 203 re-reads the stored error from ChatManager
        // instead of using the event. Other types are ignored.
        if (event.type == 1 || event.type == 6) {
            conversationAdapter.notifyDataSetChanged();
        } else if (event.type == 3) {
            conversationAdapter.notifyDataSetChanged();
        } else if (event.type == 203) {
            handleImError(ChatManager.getErrorEvent());
        }
    }

    @Subscribe
    public void onImErrorEvent(IMErrorEvent event) {
        if (isViewDestroyed()) {
            return;
        }
        handleImError(event);
    }


    /**
     * Cancel only dismisses the dialog. Confirm dismisses it with animation and then asks the
     * presenter to unfollow.
     */
    private void showUnsubscribeDialog(final AbstractConversation conversation) {
        SweetAlertDialog dialog = new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                presenter.unsubscribeConversation(conversation);
            }
        }).setTitleText(context.getString(R.string.im_unsubscribe_hint_title)).setCancelText(context.getString(R.string.im_cancel)).setConfirmText(context.getString(R.string.im_confirm)).setContentText(context.getString(R.string.im_unsubscribe_content));
        // Any dismissal, whether confirm, cancel or back, closes the swipe menu so the row does
        // not stay open.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                recyclerView.smoothCloseMenu();
            }
        });
        dialog.show();
    }

    /**
     * Called by the presenter after an unfollow succeeds, to redraw all rows from the shared list.
     */
    public void refreshList() {
        conversationAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as showUnsubscribeDialog, except that the confirm button uses the blacklist label
     * and calls presenter.addToBlacklist.
     */
    private void showBlacklistDialog(final AbstractConversation conversation) {
        SweetAlertDialog dialog = new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                presenter.addToBlacklist(conversation);
            }
        }).setTitleText(context.getString(R.string.im_unsubscribe_hint_title)).setCancelText(context.getString(R.string.im_cancel)).setConfirmText(context.getString(R.string.im_swipe_menu_blacklist)).setContentText(context.getString(R.string.im_addtoblacklist_content));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                recyclerView.smoothCloseMenu();
            }
        });
        dialog.show();
    }

    /**
     * Called by the presenter after a blacklist succeeds. The name is formatted into the success
     * message.
     */
    public void showAddBlacklistSuccess(String name) {
        T.show(context, context.getString(R.string.im_add_to_blacklist_success, name));
    }

    /**
     * A missing network wins over any event and gives status 3. Otherwise, for example, code 4
     * with message "m" gives showNetStatus(4, "m"), and code 5 opens the logout dialog instead of
     * the bar. A null event or code 1 gives status 1, which falls to the default branch and hides
     * the bar.
     */
    private void handleImError(IMErrorEvent errorEvent) {
        if (!AppUtils.isNetworkAvailable()) {
            showNetStatus(3, null);
        } else {
            if (null != errorEvent && errorEvent.code != 1) {
                if (errorEvent.code == 5) {
                    showLogoutDialog(errorEvent.message);
                } else {
                    showNetStatus(errorEvent.code, errorEvent.message);
                }
            } else {
                showNetStatus(1, null);
            }
        }
    }

    /**
     * Status 3 shows the network-failure text, and 4 shows desc or a default IM-failure text.
     * Status 2 shows the spinning connecting icon, 6 shows desc if it is present, and any other
     * value hides the bar. Every branch except 2 stops the spinner.
     */
    private void showNetStatus(int status, String desc) {
        switch (status) {
            case 3:
                netErrorLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.VISIBLE);
                netConnectingIcon.setVisibility(View.GONE);
                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
                String netDesc = context.getString(R.string.im_net_error_net_failture);
                netDescText.setText(netDesc);
                break;
            case 4:
                netErrorLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.VISIBLE);
                netConnectingIcon.setVisibility(View.GONE);
                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
                String imDesc = Utils.isEmpty(desc) ? context.getString(R.string.im_net_error_im_failture) : desc;
                netDescText.setText(imDesc);
                break;
            case 2:
                netErrorLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.GONE);
                netConnectingIcon.setVisibility(View.VISIBLE);
                // A full turn every 500ms around the icon's centre, linear, repeating without end,
                // created once and reused.
                if (loadingAnimation == null) {
                    loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    loadingAnimation.setRepeatCount(Animation.INFINITE);
                    loadingAnimation.setInterpolator(new LinearInterpolator());
                    loadingAnimation.setDuration(500);
                }

                String connectting = context.getString(R.string.im_net_error_connecting);
                netDescText.setText(connectting);
                netConnectingIcon.startAnimation(loadingAnimation);
                break;
            case 6:
                // Status 6 with an empty desc behaves like the default and hides the bar.
                if (Utils.isEmpty(desc)) {
                    netErrorLayout.setVisibility(View.GONE);
                    if (netConnectingIcon.getAnimation() != null) {
                        netConnectingIcon.clearAnimation();
                    }
                } else {
                    netErrorLayout.setVisibility(View.VISIBLE);
                    netErrorIcon.setVisibility(View.VISIBLE);
                    netConnectingIcon.setVisibility(View.GONE);
                    if (netConnectingIcon.getAnimation() != null) {
                        netConnectingIcon.clearAnimation();
                    }
                    netDescText.setText(desc);
                }
                break;
            default:
                netErrorLayout.setVisibility(View.GONE);
                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
        }
    }

    private void showLogoutDialog(final String desc) {
        // An empty desc falls back to the generic logout text.
        final IMWarningDialog dialog = IMWarningDialog.newInstance(Utils.isEmpty(desc) ? context.getString(R.string.im_net_error_logout) : desc);
        dialog.setConfirmListener(new IMWarningDialog.ConfirmListener() {
            @Override
            public void onConfirm(View view) {
                // Confirm logs out and clears the error stored in ChatManager.
                // refreshTitleAndSettings and type-203 events both read that stored error back.
                ChatManager.getInstance().logout(context);
                ChatManager.setErrorEvent(null);
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "imerror");
    }


    /**
     * Views of one list row. Padding and RedDot setup are done once per holder, not on every bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private FrescoThumbnailView thumbnailView;
        private TextView topText;
        private SimpleDraweeSpanTextView bottomText;
        private TextView timeText;
        private RedDot notifyDot;

        private int dotPadding;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
            topText = (TextView) itemView.findViewById(R.id.tv_top);
            bottomText = (SimpleDraweeSpanTextView) itemView.findViewById(R.id.tv_bottom);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            notifyDot = (RedDot) itemView.findViewById(R.id.tv_notify);

            Context context = itemView.getContext();
            dotPadding = AppUtils.dp2px(context, 5);
            notifyDot.init(ContextCompat.getColor(context, R.color.im_white), 11, AppUtils.dp2px(context, 16));
        }

        void bind(AbstractConversation conv) {
            // An online state of 2 shows the avatar in grayscale.
            boolean isGray = ChatSessionCore.getInstance().getOnlineState(conv.sessionId) == 2;
            boolean equalsTag = true;
            // Tags record the URL and grayscale flag last loaded into this recycled view. The
            // image reloads only when a tag is missing or either value differs, so a full
            // notifyDataSetChanged does not reload unchanged avatars.
            Object tagUrl = thumbnailView.getTag(R.id.zues_fresco_url_tag);
            Object tagGray = thumbnailView.getTag(R.id.zues_fresco_gray_tag);
            if (tagUrl instanceof String && tagGray instanceof Boolean) {
                if (!((String) tagUrl).equals(conv.displayName) || (Boolean) tagGray != isGray) {
                    equalsTag = false;
                }
            } else {
                equalsTag = false;
            }
            if (!equalsTag) {
                thumbnailView.setGrayscale(isGray);
                thumbnailView.loadImage(conv.displayName, IMUtils.getDefaultAvatar(conv), Resize.avatar.size, Resize.avatar.size);
                thumbnailView.setTag(R.id.zues_fresco_url_tag, conv.displayName);
                thumbnailView.setTag(R.id.zues_fresco_gray_tag, isGray);

            }

            topText.setText(IMUtils.getDisplayName(conv));


            String content = IMUtils.getContentText(conv);
            ArrayList<RichText> richTexts = RichTextHelper.parse(content);
            Context context = bottomText.getContext();
            // 7sp converted to pixels, used as the size for both the rich-text path and the emoji
            // path.
            int dimenPx = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, context);
            // The rich-text path is used when parsing yields segments and they are not exactly one
            // segment of mType -1. An empty list, or a single segment of type -1, renders the raw
            // content with emoji spans instead.
            if (!Utils.isEmptyList(richTexts) && (richTexts.size() != 1 || richTexts.get(0).mType != -1)) {
                Spanny spanny = new Spanny();
                RichTextHelper.appendRichText(context, spanny, richTexts, dimenPx, ContextCompat.getColor(context, R.color.im_kas_littlegray), bottomText);
                bottomText.setDraweeSpanStringBuilder(spanny);
            } else {
                bottomText.setText(EmojiManager.getInstance().createSpannable(context, content, dimenPx, null));
            }

            timeText.setText(IMUtils.formatTime(conv.getLastTime()));
            // The dot is red by default and blue when the conversation state is 1. It is given the
            // unread count.
            int dotImg = R.drawable.im_red_dot_bg_red;
            if (1 == conv.state) dotImg = R.drawable.im_red_dot_bg_blue;
            notifyDot.setNumber(conv.unreadCount, dotImg, dotPadding);
        }
    }

    /**
     * Renders the presenter's list. A null list gives 0 items.
     */
    private static class ConversationAdapter extends RecyclerView.Adapter {
        private final List<AbstractConversation> conversations;

        ConversationAdapter(List<AbstractConversation> conversations) {
            this.conversations = conversations;
        }

        @Override
        public int getItemViewType(int position) {
            // Conversations that ChatSessionCore marks as special map to NORMAL, with no swipe
            // menu. All others map to STRANGER, with delete only.
            return ChatSessionCore.isSpecialConversation(conversations.get(position).id) ? ITEM_TYPE_NORMAL : ITEM_TYPE_STRANGER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ViewHolder) holder, position);
        }

        /**
         * One row layout serves every view type; the view type affects only the swipe menu.
         */
        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_conversation, parent, false);
            return new ViewHolder(itemView);
        }

        public void bindItemViewHolder(ViewHolder holder, int position) {
            holder.bind(conversations.get(position));
        }

        @Override
        public int getItemCount() {
            return conversations == null ? 0 : conversations.size();
        }
    }
}
