package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.miroro.athena.R;
import tv.miroro.athena.ChatApi;
import tv.miroro.athena.ChatManager;
import tv.miroro.athena.model.bean.ChatMessage;
import tv.miroro.athena.model.bean.ContactInfo;
import tv.miroro.athena.model.bean.Conversation;
import tv.miroro.athena.model.bean.GroupInfo2;
import tv.miroro.athena.model.db.ConversationStore;
import tv.miroro.athena.model.event.EditGroupEvent;
import tv.miroro.athena.model.event.GroupEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.message.MessageCounter;
import tv.miroro.athena.model.user.Account;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.network.api.ApiService;
import tv.miroro.athena.network.api.ResponseParser;
import tv.miroro.athena.network.api.UploadCallback;
import tv.miroro.athena.ui.adapter.MessageListAdapter;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.dialog.IMManageGroupDialog;
import tv.miroro.athena.ui.dialog.IMMangeContactDialog;
import tv.miroro.athena.ui.dialog.WordsCopyDialog;
import tv.miroro.athena.utils.ConversationUtils;
import tv.miroro.athena.utils.NotifyManager;
import tv.miroro.athena.widget.LoadMoreHeader;
import tv.miroro.athena.widget.keyboardpanel.ChatExtenedMenu;
import tv.miroro.athena.widget.keyboardpanel.ChatPrimaryMenu;
import tv.miroro.athena.widget.keyboardpanel.ImageSelector;
import tv.miroro.athena.widget.keyboardpanel.VoiceRecorderView;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.model.PhotoInfo;
import tv.miroro.zues.widget.emoji.view.EmojiSelectListener;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.ViewUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.itemdecration.HorizonalDecoration;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.FrescoConstants.FrescoImageDefaults;
import tv.miroro.zues.widget.kpswitch.host.PanelHost;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import android.view.ViewTreeObserver;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

public class IMConversationFragment extends IMBaseFragment implements View.OnClickListener {
    private ChatPrimaryMenu primaryMenu;

    private ChatEmojiMenu emojiLayout;

    private ChatExtenedMenu extendedMenu;

    private VoiceRecorderView voiceRecorderView;

    public KPSwitchPanelLinearLayout extendedPanel;

    private RecyclerView conversationList;

    private RecyclerAdapter<Conversation> conversationAdapter;

    private RecyclerView messageList;

    private MessageListAdapter messageAdapter;

    private LinearLayoutManager messageLayoutManager;

    private RelativeLayout messageHeader;

    private TextView headerTalkTo;

    private TextView headerStatus;

    private TextView headerLiveCount;

    private ImageView headerVideoButton;

    private ImageView headerMoreButton;

    private PopupWindow atPopup;

    private AtFriendAdapter atAdapter;

    private ArrayList<ContactInfo> atFriends;

    private String atQuery;

    private int atIndex;

    /**
     * menuActions, menuTitles and menuIcons are parallel arrays indexed together in createView, so
     * all three need the same length and order. Action 2 opens the gallery, 1 takes a photo, and 3
     * starts play-together in extendedMenuListener.
     */
    private int[] menuActions = new int[]{
            2,
            1,
            3,
    };

    private int[] menuTitles = new int[]{
            R.string.im_menu_item_gallery,
            R.string.im_menu_item_take_picture,
            R.string.im_menu_item_play_together,
    };

    private int[] menuIcons = new int[]{
            R.drawable.im_menu_item_take_picture,
            R.drawable.im_menu_item_photo_gallery,
            R.drawable.im_menu_item_play_together,
    };

    private List<Conversation> conversations = new ArrayList<>();

    private Conversation currentConversation;

    /**
     * Type 0 with a null id means no conversation is open. conversationIndex is the open
     * conversation's position in conversations and is used for row notifications.
     */
    private int conversationType = 0;

    private String conversationId = null;

    private int conversationIndex = 0;

    private boolean visible = true;

    private boolean keyboardShown = false;

    private PanelHost panelHost;

    private KeyboardUtil.OnKeyboardShowingListener keyboardListener;

    private ViewTreeObserver.OnGlobalLayoutListener panelHandler;

    private DelayedHandler messageHandler;

    private boolean scrolledToBottom = true;

    private TextView scrollBottomView;

    private TextView scrollTopView;

    /**
     * unreadNewCount feeds the bottom hint. scrollTopPosition is the first-unread target, and -1
     * means no jump-up hint.
     */
    private int unreadNewCount = 0;

    private int scrollTopPosition = -1;

    private PtrFrameLayout refreshLayout;

    private LoadMoreHeader loadMoreHeader;

    private ChatPrimaryMenu.PrimaryMenuListener primaryMenuListener = new ChatPrimaryMenu.PrimaryMenuListener() {
        @Override
        public void onSwitchToVoice() {
            extendedPanel.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(primaryMenu.getEditText());
        }

        @Override
        public void onSwitchToText() {
            extendedPanel.setVisibility(View.GONE);
            KeyboardUtil.showKeyboard(primaryMenu.getEditText());
        }

        @Override
        public boolean onPressToSpeak(View voiceBtnView, MotionEvent motionEvent) {
            clearUnread();
            return voiceRecorderView
                    .onTouchRecord(voiceBtnView, motionEvent, voiceListener);
        }

        @Override
        public void onSend(final String text) {
            sendText(text, null);
        }

        // Mentions only work in type 2 conversations. The y offset is the menu height plus the
        // status bar height, so the popup sits above the input bar.
        @Override
        public void onAtTyped(CharSequence charSequence, int i, int j) {
            if (conversationType == 2) {
                atQuery = charSequence.toString();
                atIndex = i;
                showAtFriendPopup(primaryMenu.getEditText(), j,
                        primaryMenu.getHeight() + StatusBarUtils.getStatusBarHeight(context));
            }
        }
    };

    private ChatExtenedMenu.ExtendedMenuListener extendedMenuListener = new ChatExtenedMenu.ExtendedMenuListener() {
        @Override
        public void onItemClick(int action, View view) {
            if (action == 2) {
                ImageSelector.getInstance().openGallery(new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                        sendPickedImages(resultList);
                    }

                    @Override
                    public void onHanlderFailure(int reqeustCode, String erroMsg) {
                    }
                });
            } else if (action == 1) {
                ImageSelector.getInstance().takePhoto(new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                        sendPickedImages(resultList);
                    }

                    @Override
                    public void onHanlderFailure(int reqeustCode, String erroMsg) {
                    }
                });
            } else if (action == 3) {
                // Play-together is only offered in type 1 conversations with an id.
                if (conversationType == 1) {
                    if (StringUtils.isEmpty(conversationId)) {
                        return;
                    }
                    ChatApi.getPlayHelper().startPlayTogether(context, conversationId, 10);
                }
            }
        }
    };

    private VoiceRecorderView.VoiceListener voiceListener = new VoiceRecorderView.VoiceListener() {
        @Override
        public void onRecordFinished(final String voicePath, final int length) {
            Account account = ChatManager.getAccount();
            if (account == null) {
                return;
            }
            final String accountId = account.uid;
            if (StringUtils.isEmpty(accountId)) {
                return;
            }

            // Moves the conversation to index 1, as sendText does, leaving row 0 alone.
            // onMessageEvent redraws row 0 separately for type 3 messages.
            int location = ConversationUtils.indexOfConversation(conversations, currentConversation.id);
            moveConversation(location, 1);
            conversationList.scrollToPosition(0);
            final File file = new File(voicePath);
            final String targetId = conversationId;
            final int targetType = conversationType;
            ApiService.getInstance().upload("10", accountId, file, new UploadCallback() {
                @Override
                public void onProgress(int status) {
                }

                @Override
                public void onStart() {
                }

                // Runs after the upload. isReleased is checked first because the fragment may be
                // gone by then.
                @Override
                public void onSuccess(String key) {
                    if (isReleased()) {
                        return;
                    }

                    try {
                        // Renames the recording next to itself, using a name derived from the
                        // upload key. A rename that returns false or throws does not stop the
                        // message from being sent.
                        String parentPath = file.getParent();
                        String newName = ConversationUtils.getVoiceFileName(key);
                        File newFile = new File(parentPath + File.separator + newName);
                        file.renameTo(newFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Types other than 1 and 2 upload the file but send no message.
                    if (targetType == 1) {
                        sendMessage(ResponseParser.createVoiceMessage(key, length, targetId));
                    } else if (targetType == 2) {
                        sendMessage(ResponseParser.createGroupVoiceMessage(key, length,
                                ChatManager.toGroupId(targetId)));
                    }
                }

                @Override
                public void onFailure(int status, String msg) {

                }
            });
        }
    };

    /**
     * Hosts that do not implement PanelHost fail the cast and leave panelHost null. Every later
     * use checks for null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            panelHost = (PanelHost) context;
        } catch (Exception e) {
            panelHost = null;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug("IMConversationFragment", "initView() <----");
        View layout = inflater.inflate(R.layout.im_fragment_conversaion_list, container, false);

        primaryMenu = (ChatPrimaryMenu) layout.findViewById(R.id.chat_primary_menu);
        extendedPanel = (KPSwitchPanelLinearLayout) layout.findViewById(R.id.chat_extended_container);
        emojiLayout = (ChatEmojiMenu) layout.findViewById(R.id.chat_emoji_menu);
        // Emoji of type "1" or "2" are sent straight away as messages with extra info. The
        // "backspace" code deletes from the input. Anything else is inserted as text.
        emojiLayout.setupPages(getChildFragmentManager(), "-1", new EmojiSelectListener() {
            @Override
            public void onEmojiSelected(Emoji emoji) {
                if (primaryMenu != null) {
                    if (!StringUtils.isEmpty(emoji.type) && (emoji.type.equals("2") || emoji.type.equals("1"))) {
                        sendText(emoji.value, EmojiManager.buildResultJson(emoji));
                        return;
                    }
                    if ("backspace".equals(emoji.value)) {
                        primaryMenu.deleteEmoji();
                    } else {
                        primaryMenu.inputEmoji(emoji);
                    }
                }
            }
        });
        extendedMenu = (ChatExtenedMenu) layout.findViewById(R.id.chat_extended_menu);
        voiceRecorderView = (VoiceRecorderView) layout.findViewById(R.id.chat_voice_record_view);

        scrollBottomView = (TextView) layout.findViewById(R.id.tv_scrollbottom);
        scrollBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the last message. This reads currentConversation without a null check.
                scrollToLatest();
                int messagesSize = currentConversation.messages.size();
                messageList.smoothScrollToPosition(messagesSize - 1);
            }
        });

        scrollTopView = (TextView) layout.findViewById(R.id.tv_scrolltop);
        // The jump-up target is used once and then reset to -1.
        scrollTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scrollTopPosition >= 0) {
                    scrolledToBottom = false;
                    scrollTopView.setVisibility(View.GONE);
                    messageList.smoothScrollToPosition(scrollTopPosition);
                    scrollTopPosition = -1;
                }
            }
        });

        conversationList = (RecyclerView) layout.findViewById(R.id.lv_conversation_list);
        conversationList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        conversationList.setLayoutManager(layoutManager);
        final int messageUnreadSpacing = context.getResources().getDimensionPixelSize(R.dimen.im_message_unread_padding);
        conversationAdapter = new RecyclerAdapter<Conversation>(conversations, R.layout.im_item_conversation_list, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (StringUtils.isEmpty(conversations) || position < 0 || position >= conversations.size()) {
                    return;
                }
                Conversation conversation = conversations.get(position);
                if (conversation == null) {
                    return;
                }

                // Removal is refused while history is loading and for type 3. The removed row is
                // always the selected one, since only it shows the delete icon. The next
                // conversation keeps the same index if it is still in range, otherwise the
                // previous one. For example, removing index 2 of 3 opens index 1.
                if (view.getId() == R.id.iv_remove_conversation) {
                    if (!loadingMore && conversation.type != 3) {
                        ChatManager.getInstance().removeConversation(conversation.id);
                        conversations.remove(conversation);
                        if (conversations.size() > 0) {
                            int conversationIdx = 0;
                            if (conversations.size() > conversationIndex) {
                                conversationIdx = conversationIndex;
                            } else {
                                conversationIdx = conversationIndex - 1;
                                if (conversationIdx < 0) {
                                    conversationIdx = 0;
                                }
                            }
                            Conversation nextConversation = conversations.get(conversationIdx);
                            IMEvent imEvent = new IMEvent();
                            imEvent.action = 0;
                            imEvent.conversationType = nextConversation.type;
                            imEvent.conversationId = nextConversation.id;
                            imEvent.avatar = nextConversation.avatar;
                            imEvent.name = nextConversation.name;
                            openConversation(imEvent, 2);
                        } else {
                            conversationAdapter.notifyDataSetChanged();
                            conversationType = 0;
                            conversationId = null;
                            currentConversation = null;

                            refreshHeader();
                            messageAdapter.setMessages((List) null);
                            refreshMessageList();
                        }
                    }
                } else if (!loadingMore && position != conversationIndex) {
                    IMEvent imEvent = new IMEvent();
                    imEvent.action = 0;
                    imEvent.conversationType = conversation.type;
                    imEvent.conversationId = conversation.id;
                    imEvent.avatar = conversation.avatar;
                    imEvent.name = conversation.name;
                    openConversation(imEvent, 3);
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, Conversation item) {
                RelativeLayout rootLayout = (RelativeLayout) holder.getView(R.id.rl_item_root);
                rootLayout.setBackgroundResource(item.selected ? R.drawable.im_conversation_item_selected : 0);

                FrescoThumbnailView coverView = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                coverView.setGrayscale(false);
                // The group placeholder is the default for every type not listed below. Type 1 is
                // greyed out when the contact's status is 2.
                int placeholderId = R.drawable.im_default_group_icon;
                ImageView groupIcon = (ImageView) holder.getView(R.id.iv_conversation_group_icon);
                if (item.type == 1) {
                    placeholderId = R.drawable.im_default_user_icon;
                    if (ChatManager.getInstance().getContact(item.id).status == 2) {
                        coverView.setGrayscale(true);
                    }
                    groupIcon.setVisibility(View.GONE);
                } else if (item.type == 3) {
                    placeholderId = R.drawable.im_icon_miroro;
                    groupIcon.setVisibility(View.GONE);
                } else if (item.type == 2) {
                    groupIcon.setVisibility(View.VISIBLE);
                } else if (item.type == 4) {
                    placeholderId = R.drawable.im_icon_tencent;
                    groupIcon.setVisibility(View.GONE);
                }
                coverView.loadResizedImage(item.avatar, placeholderId, FrescoImageDefaults.DEFAULT_SIZE,
                        FrescoImageDefaults.DEFAULT_SIZE);

                TextView unreadTextView = (TextView) holder.getView(R.id.tv_msg_unread);
                ImageView deleteView = (ImageView) holder.getView(R.id.iv_remove_conversation);
                holder.addOnClickListener(R.id.iv_remove_conversation);
                // Selected rows hide the unread badge. They show a delete icon except for types 3
                // and 4, which cannot be removed.
                if (item.selected) {
                    if (item.type == 3 || item.type == 4) {
                        deleteView.setVisibility(View.GONE);
                    } else {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                    unreadTextView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.GONE);
                    // Badge styles by count. 1 to 9 show the digits on a round dot, and 10 to 98
                    // on a padded rectangle. 99 and above show "n" on the round dot, so 5 gives
                    // "5", 42 gives "42", and 99 gives "n".
                    int unreadCount = ChatManager.getInstance().getUnreadCount(item.id);
                    if (unreadCount <= 0) {
                        unreadTextView.setVisibility(View.GONE);
                    } else if (unreadCount > 0 && unreadCount < 10) {
                        unreadTextView.setVisibility(View.VISIBLE);
                        unreadTextView.setText(String.valueOf(unreadCount));
                        unreadTextView.setBackgroundResource(R.drawable.zues_psts_text_red_dot);
                        unreadTextView.setPadding(0, 0, 0, 0);
                    } else if (unreadCount >= 10 && unreadCount < 99) {
                        unreadTextView.setVisibility(View.VISIBLE);
                        unreadTextView.setText(String.valueOf(unreadCount));
                        unreadTextView.setBackgroundResource(R.drawable.zues_psts_text_red_dot_rect);
                        unreadTextView.setPadding(messageUnreadSpacing, 0, messageUnreadSpacing, 0);
                    } else {
                        unreadTextView.setVisibility(View.VISIBLE);
                        unreadTextView.setText("n");
                        unreadTextView.setBackgroundResource(R.drawable.zues_psts_text_red_dot);
                        unreadTextView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
        conversationList.setAdapter(conversationAdapter);

        messageList = (RecyclerView) layout.findViewById(R.id.lv_message_list);
        messageLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(messageLayoutManager);
        HorizonalDecoration.Builder itemDecoration = new HorizonalDecoration.Builder(getActivity());
        ((HorizonalDecoration.Builder) itemDecoration.colorResId(android.R.color.transparent).showLastDivider())
                .sizeResId(R.dimen.im_message_padding_top);
        messageList.addItemDecoration(itemDecoration.build());
        messageList.setHasFixedSize(true);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // childCount plus first visible position reaching itemCount means the last
                    // item is on screen. For example, 8 children from position 12 of 20 gives 20 ≥
                    // 20, which counts as back at the bottom.
                    int lastVisibleItem = messageLayoutManager.getChildCount();
                    int totalItemCount = messageLayoutManager.getItemCount();
                    if (lastVisibleItem + messageLayoutManager.findFirstVisibleItemPosition() >= totalItemCount) {
                        scrollToLatest();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolledToBottom = false;
                    if (scrollTopPosition >= 0) {
                        int firstVisibleItem = messageLayoutManager.findFirstVisibleItemPosition();
                        if (firstVisibleItem <= scrollTopPosition) {
                            scrollTopPosition = -1;
                            if (scrollTopView != null) {
                                scrollTopView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        refreshLayout = (PtrFrameLayout) layout.findViewById(R.id.ptr_refresh);
        loadMoreHeader = new LoadMoreHeader(context);
        refreshLayout.setHeaderView((View) loadMoreHeader);
        refreshLayout.addPtrUIHandler((PtrUIHandler) loadMoreHeader);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // loadingMore is set before loading so that conversation switching and removal are
                // refused until loadMoreMessages clears it.
                loadingMore = true;
                loadMoreMessages();
            }
        });

        messageAdapter = new MessageListAdapter(context);
        messageList.setAdapter(messageAdapter);

        messageHeader = (RelativeLayout) layout.findViewById(R.id.rl_message_header);
        headerTalkTo = (TextView) layout.findViewById(R.id.tv_header_talkto);
        headerStatus = (TextView) layout.findViewById(R.id.tv_header_status);
        headerVideoButton = (ImageView) layout.findViewById(R.id.iv_header_video);
        headerMoreButton = (ImageView) layout.findViewById(R.id.iv_header_more);
        headerLiveCount = (TextView) layout.findViewById(R.id.tv_header_live_count);
        headerVideoButton.setOnClickListener(this);
        headerMoreButton.setOnClickListener(this);

        for (int i = 0; i < menuActions.length; i++) {
            extendedMenu.addItem(menuActions[i], menuIcons[i], context.getString(menuTitles[i]), extendedMenuListener);
        }
        primaryMenu.setListener(primaryMenuListener);

        // When the keyboard hides, the host is asked to update its panel. When it shows, the menu
        // returns to text state 1.
        keyboardListener = new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean shown) {
                keyboardShown = shown;
                if (shown && primaryMenu != null) {
                    primaryMenu.setState(1);
                }
                if (!shown) {
                    if (panelHost != null) {
                        panelHost.updatePanel(true);
                    }
                }
            }
        };
        boolean panelShown = false;
        if (panelHost != null) {
            panelShown = panelHost.isPanelShown();
        }
        panelHandler = KeyboardUtil.attach(getActivity(),
                extendedPanel, keyboardListener, panelShown);
        // The emoji and extend buttons share one panel. Each switch shows its own content and
        // hides the other's.
        KPSwitchConflictUtil.bind(extendedPanel, primaryMenu.getEmojiButton(),
                primaryMenu.getEditText(), new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(View v, boolean shown) {
                        if (primaryMenu != null) {
                            if (shown) {
                                primaryMenu.setState(2);
                                emojiLayout.setVisibility(View.VISIBLE);
                                extendedMenu.setVisibility(View.GONE);
                            } else {
                                primaryMenu.setState(1);
                            }
                        }
                    }
                });
        KPSwitchConflictUtil.bind(extendedPanel, primaryMenu.getExtendButton(),
                primaryMenu.getEditText(), new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(View v, boolean shown) {
                        if (primaryMenu != null) {
                            if (shown) {
                                primaryMenu.switchToTextMode();
                                extendedPanel.setVisibility(View.VISIBLE);
                                emojiLayout.setVisibility(View.GONE);
                                extendedMenu.setVisibility(View.VISIBLE);
                                primaryMenu.setState(1);
                            }
                        }
                    }
                });
        Logger.debug("IMConversationFragment", "initView() ---->");
        return layout;
    }

    /**
     * Copies ChatManager's conversations into the local list. Both lists are kept in the same
     * order from here on. Conversations without a name are queried, and each reply fills the first
     * matching conversation of the same type, then redraws the list.
     */
    @Override
    protected void loadData() {
        conversations.clear();
        List<Conversation> tempList = ChatManager.getInstance().getConversations();
        if (tempList != null) {
            conversations.addAll(tempList);
        }

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object o) {
                if (!isReleased() && o != null) {
                    if (o instanceof ImUser) {
                        ImUser imUser = (ImUser) o;
                        for (Conversation conv : conversations) {
                            if (conv.type == 1 && conv.id.equals("" + imUser.getUid())) {
                                conv.avatar = imUser.getAvatar();
                                conv.name = imUser.getNickname();

                                if (conversationAdapter != null) {
                                    conversationAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                        }
                    } else if (o instanceof GroupInfo2) {
                        GroupInfo2 groupInfo = (GroupInfo2) o;
                        for (Conversation conv : conversations) {
                            if (conv.type == 2 && ChatManager.toGroupId(conv.id).equals(groupInfo.groupId)) {
                                conv.avatar = groupInfo.avatar;
                                conv.name = groupInfo.name;

                                if (conversationAdapter != null) {
                                    conversationAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isReleased()) {
                    if (ChatApi.isLoginRequired(code)) {
                        ChatApi.showLogin(context, null);
                    }
                }
            }
        };
        for (Conversation conv : conversations) {
            if (StringUtils.isEmpty(conv.name)) {
                if (conv.type == 1) {
                    ChatApi.getService().queryUserInfo(conv.id, callback);
                } else if (conv.type == 2) {
                    ChatApi.getService().queryGroupInfo(ChatManager.toGroupId(conv.id), callback);
                }
            }
        }

        // what 1 is the group status poll. Pending copies are removed before querying, so only one
        // poll chain runs at a time.
        messageHandler = new DelayedHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    messageHandler.removeMessages(1);
                    String groupId = (String) msg.obj;
                    queryGroupStatus(groupId);
                    return true;
                }
                return false;
            }
        });

        // getArguments may be null; the resulting exception is caught and treated as no argument.
        IMEvent param = null;
        try {
            param = getArguments().getParcelable("imevent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An explicit open request first clears every selected flag so that only the requested
        // conversation ends up selected. Without a request, selectFirstConversation is used, or
        // the empty state when the list is empty.
        if (param != null && param.action == 0) {
            if (!StringUtils.isEmpty(param.conversationId)) {
                if (!StringUtils.isEmpty(conversations)) {
                    Iterator<Conversation> iterator = conversations.iterator();
                    while (iterator.hasNext()) {
                        Conversation conversation = iterator.next();
                        conversation.selected = false;
                    }
                }
                openConversation(param, 1);
            } else {
                if (conversations.size() > 0) {
                    selectFirstConversation();
                } else {
                    conversationType = 0;
                    conversationId = null;
                    currentConversation = null;

                    messageAdapter.setMessages((List) null);
                    refreshHeader();
                    refreshMessageList();
                }
            }
        } else {
            if (conversations.size() > 0) {
                selectFirstConversation();
            } else {
                conversationType = 0;
                conversationId = null;
                currentConversation = null;

                messageAdapter.setMessages((List) null);
                refreshHeader();
                refreshMessageList();
            }
        }
        // Registered last, so no bus event arrives before the initial conversation is open.
        RxBusHelper.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        clearUnread();
    }

    /**
     * While visible, the open conversation is marked inactive, which also resets its unread count.
     * Queued polls are dropped before the handler is nulled, so none runs after release.
     */
    @Override
    protected void releaseResources() {
        NotifyManager.release();

        RxBusHelper.unregister(this);

        if (visible) {
            syncReadState(conversationType, conversationId, false);
        }

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages((Object) (null));
            messageHandler = null;
        }

        primaryMenu = null;
        emojiLayout = null;
        extendedMenu = null;
        voiceRecorderView = null;
        extendedPanel = null;

        conversationList = null;
        if (conversations != null) {
            conversations.clear();
            conversations = null;
        }
        conversationAdapter = null;

        messageList = null;
        messageAdapter = null;
        messageLayoutManager = null;

        messageHeader = null;
        headerTalkTo = null;
        headerStatus = null;
        headerLiveCount = null;
        headerVideoButton = null;
        headerMoreButton = null;
        atPopup = null;
        if (atFriends != null) {
            atFriends.clear();
            atFriends = null;
        }
        atQuery = null;
        atAdapter = null;

        conversationId = null;
        currentConversation = null;

        scrollBottomView = null;
        scrollTopView = null;
        refreshLayout = null;
        loadMoreHeader = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            clearUnread();
        }
    }

    /**
     * Stops the active notification and sets the current counter's state to 0. The message list is
     * redrawn so its display follows the new state.
     */
    private void clearUnread() {
        if (NotifyManager.getInstance().isActive()) {
            NotifyManager.getInstance().stop();
            MessageCounter counter = NotifyManager.getInstance().getCurrent();
            if (counter != null) {
                counter.state = 0;
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Acts only on a real change. With reload, the server is told the open conversation is active
     * or inactive to match visibility.
     */
    public void setVisibleAndReload(boolean v, boolean reload) {
        if (visible != v) {
            visible = v;
            if (reload) {
                syncReadState(conversationType, conversationId, v);
            }
        }
    }

    /**
     * Header buttons act on the open conversation's type. Video posts an action 4 event with the
     * group id for groups only. More opens the group dialog when the group is cached, or the
     * contact dialog for type 1.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.iv_header_video) {
            if (conversationType == 2) {
                IMEvent imEvent = new IMEvent();
                imEvent.action = 4;
                imEvent.conversationId = ChatManager.toGroupId(conversationId);
                RxBusHelper.post(imEvent);
            }
        } else if (resId == R.id.iv_header_more) {
            if (conversationType == 2) {
                String gid = ChatManager.toGroupId(conversationId);
                GroupInfo2 groupInfo = ChatManager.getInstance().getGroup(gid);
                if (groupInfo != null) {
                    IMManageGroupDialog dialog = IMManageGroupDialog.newInstance(groupInfo);
                    dialog.show(getActivity().getSupportFragmentManager(), "groupmanage");
                }
            } else if (conversationType == 1 && currentConversation != null) {
                IMMangeContactDialog dialog = IMMangeContactDialog.newInstance(currentConversation.id, currentConversation.name);
                dialog.show(getActivity().getSupportFragmentManager(), "contactmanage");
            }
        }
    }

    public void setPanelEnabled(boolean enabled) {
        if (extendedPanel != null) {
            extendedPanel.setPanelEnabled(enabled);
        }
    }

    /**
     * Bus handler keyed on event.type. It ignores everything once the fragment is released,
     * because most branches touch views and adapters that releaseResources nulls.
     */
    @Subscribe
    public void onMessageEvent(final GroupEvent event) {
        // 判断是否alive状态
        if (!isReleased()) {
            // Type 13 carries new messages keyed by conversation id. Empty entries are skipped,
            // and only the first message's conversationType is checked.
            if (event.type == 13) {
                // received messages, keyed by conversation id
                LinkedHashMap<String, ArrayList<ChatMessage>> messagesMap = (LinkedHashMap<String, ArrayList<ChatMessage>>) event.data;
                Iterator<Map.Entry<String, ArrayList<ChatMessage>>> iterator = messagesMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ArrayList<ChatMessage>> item = iterator.next();
                    String conversationId = item.getKey();
                    ArrayList<ChatMessage> receivedMessages = item.getValue();
                    if (StringUtils.isEmpty(receivedMessages)) {
                        continue;
                    }
                    ChatMessage topMessage = receivedMessages.get(0);
                    // unreadNewCount grows by one per conversation entry in the batch, not per
                    // message. Three messages arriving together add 1.
                    if (currentConversation != null && currentConversation.id.equals(conversationId)) {
                        unreadNewCount += 1;
                        refreshMessageList();
                    } else if (topMessage.conversationType != 3) {
                        // A conversation missing locally but known to ChatManager is inserted at
                        // its ChatManager position, or appended if that position is past the local
                        // end. This keeps both lists in the same order, which moveConversation
                        // relies on.
                        Conversation conversation = ConversationUtils.findConversation(conversations, conversationId);
                        if (conversation == null) {
                            List<Conversation> storedList = ChatManager.getInstance().getConversations();
                            conversation = ConversationUtils.findConversation(storedList, conversationId);
                            if (conversation == null) {
                                continue;
                            }
                            int insertPosition = ConversationUtils.indexOfConversation(storedList, conversationId);
                            if (insertPosition >= conversations.size()) {
                                conversations.add(conversation);
                                insertPosition = conversations.size() - 1;
                            } else {
                                conversations.add(insertPosition, conversation);
                            }

                            if (conversationAdapter != null) {
                                conversationAdapter.notifyItemInserted(insertPosition);
                            }
                        } else if (conversation.unreadCount == 1) {
                            int dragPosition = ConversationUtils.indexOfConversation(conversations, conversation.id);
                            moveConversation(dragPosition, 1);

                            if (conversationAdapter != null) {
                                conversationAdapter.notifyItemChanged(1);
                            }
                        } else if (conversation.unreadCount > 1) {
                            int dragPosition = ConversationUtils.indexOfConversation(conversations, conversation.id);
                            if (conversationAdapter != null) {
                                conversationAdapter.notifyItemChanged(dragPosition);
                            }
                        }
                        // The move may have shifted the open conversation, so its index is
                        // recomputed. This branch and the next read currentConversation without a
                        // null check.
                        conversationIndex = ConversationUtils.indexOfConversation(conversations, currentConversation.id);
                        int newMessageCount = ChatManager.getInstance().getTotalUnreadCount() - currentConversation.unreadCount;
                        RxBusHelper.post(new GroupEvent(21, newMessageCount));
                    } else {
                        if (conversationAdapter != null) {
                            conversationAdapter.notifyItemChanged(0);
                        }
                        int newMessageCount = ChatManager.getInstance().getTotalUnreadCount() - currentConversation.unreadCount;
                        RxBusHelper.post(new GroupEvent(21, newMessageCount));
                    }
                }
            } else if (event.type == 24) {
                Object data = event.data;
                // Type 24 carries a GroupInfo. The first group conversation with that id is
                // dropped from ChatManager, and the whole list is rebuilt.
                if (data != null && data instanceof GroupInfo) {
                    GroupInfo gid = (GroupInfo) data;
                    boolean changed = false;
                    for (Conversation conversation : conversations) {
                        if (conversation.type == 2
                                && ChatManager.toGroupId(conversation.id).equals(String.valueOf(gid.getGroupId()))) {
                            ChatManager.getInstance().removeConversation(conversation.id);
                            changed = true;
                            break;
                        }
                    }
                    if (changed) {
                        reloadConversations();
                    }
                }
            } else if (event.type == 20) {
                if (conversations == null || conversations.size() == 0) {
                    return;
                }
                Object data = event.data;
                if (data != null && data instanceof ContactInfo) {
                    int index = -1;
                    for (int k = 0, n = conversations.size(); k < n; k++) {
                        Conversation chat = conversations.get(k);
                        if (chat.id.equals(((ContactInfo) data).id)) {
                            index = k;
                            break;
                        }
                    }
                    if (index >= 0) {
                        conversationAdapter.notifyItemChanged(index);
                    }
                }
            } else if (event.type == 22) {
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            } else if (event.type == 4) {
                if (event.data != null && event.data instanceof GroupInfo2) {
                    GroupInfo2 groupInfo = (GroupInfo2) event.data;
                    String cid = ChatManager.toGroupConversationId(groupInfo.groupId);
                    Conversation conversation = ChatManager.getInstance().getConversation(cid);
                    if (conversation != null && conversationAdapter != null) {
                        conversation.avatar = groupInfo.avatar;
                        conversationAdapter.notifyDataSetChanged();
                    }
                }
            } else if (event.type == 23) {
                // Type 23 redraws another conversation's row and republishes the outside-unread
                // total. It reads currentConversation.id, so it needs an open conversation.
                String conversationId = (String) event.data;
                if (!conversationId.equals(currentConversation.id)) {
                    int position = ConversationUtils.indexOfConversation(conversations, conversationId);
                    if (conversationAdapter != null && position >= 0) {
                        conversationAdapter.notifyItemChanged(position);
                    }

                    int newMessageCount = ChatManager.getInstance().getTotalUnreadCount() - currentConversation.unreadCount;
                    RxBusHelper.post(new GroupEvent(21, newMessageCount));
                }
            } else if (event.type == 29) {
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            } else if (event.type == 31) {
                // insert "@nickname " at the cursor
                Object data = event.data;
                if (data == null || !(data instanceof ContactInfo)) {
                    return;
                }
                ContactInfo contact = (ContactInfo) data;
                EditText inputView = (EditText) primaryMenu.getEditText();
                String nickname = "@" + contact.nickname + " ";
                int index = inputView.getSelectionStart();
                int endIdx = inputView.getSelectionEnd();
                int length = nickname.length();
                // "@nickname " always ends with a space, so typing continues after the mention.
                if (index < 0) {
                    inputView.append(nickname);
                } else {
                    // Selection start can be after end when text was selected backwards, so
                    // min/max order the range. For example, start 7 and end 3 replaces characters
                    // 3 to 7. A negative start means no cursor, and the text is appended.
                    inputView.getText().replace(Math.min(index, endIdx), Math.max(index, endIdx),
                            nickname, 0, length);
                }
                KeyboardUtil.showKeyboard(inputView);
            } else if (event.type == 34) {
                messageAdapter.notifyDataSetChanged();
            } else if (event.type == 62) {
                Object data = event.data;
                if (data != null && (data instanceof TextView)) {
                    WordsCopyDialog.show((TextView) data, getFragmentManager(),
                            getResources().getDrawable(R.drawable.im_message_bg_to_normal),
                            getResources().getDrawable(R.drawable.im_message_bg_to_pressed));
                }
            } else if (event.type == 63) {
                Object data = event.data;
                if (data != null && (data instanceof TextView)) {
                    WordsCopyDialog.show((TextView) data, getFragmentManager(),
                            getResources().getDrawable(R.drawable.im_message_bg_from_normal),
                            getResources().getDrawable(R.drawable.im_message_bg_from_pressed));
                }
            } else if (event.type == 33) {
                reloadConversations();
            } else if (event.type == 39) {
                // Type 39 redraws one message. Failures from a stale position are swallowed.
                int position = (Integer) event.data;
                try {
                    messageAdapter.notifyItemChanged(position);
                } catch (Exception e) {

                }
            }
        }
    }

    @Subscribe
    public void onImEvent(IMEvent event) {
        if (!isReleased()) {
            openConversation(event, 1);
        }
    }

    @Subscribe
    public void onEditIMGroupNameEvent(EditGroupEvent event) {
        if (!isReleased() && currentConversation != null) {
            String groupId = ChatManager.toGroupConversationId(event.groupId);
            if (!StringUtils.isEmpty(groupId) && groupId.equals(currentConversation.id)) {
                currentConversation.name = event.name;
                refreshHeader();
            }
        }
    }

    /**
     * Switches the displayed conversation. Does nothing unless action is 0 and an id is present;
     * type 3 is the only type allowed without an id. Reopening the open conversation only marks it
     * active again. Otherwise the old conversation is marked inactive (which also resets its
     * unread count), any pending group status poll is cancelled, and the new one is selected.
     * forceStyle picks how the list is redrawn: 1 redraws everything, 2 follows a removal, 3
     * follows a tap.
     */
    private void openConversation(IMEvent imEvent, int forceStyle) {
        if (imEvent == null || imEvent.action != 0 ||
                (StringUtils.isEmpty(imEvent.conversationId) && imEvent.conversationType != 3)) {
            return;
        }

        // This compares with the raw conversationId field, not currentConversation.id. For type 2
        // and 3 the object's id may hold a converted form of the event id.
        if (imEvent.conversationType == conversationType && imEvent.conversationId.equals(conversationId)) {
            syncReadState(conversationType, conversationId, true);
            return;
        }

        syncReadState(conversationType, conversationId, false);

        if (messageHandler != null) {
            messageHandler.removeMessages(1);
        }

        if (currentConversation != null) {
            currentConversation.selected = false;
        }

        conversationType = imEvent.conversationType;
        conversationId = imEvent.conversationId;
        // Types 3, 4 and 0 get no input bar. Only types 1 and 2 have a send path in sendText,
        // sendPickedImages and the voice callback.
        if (conversationType == 3 || conversationType == 4 || conversationType == 0) {
            setInputHidden(true);
        } else {
            setInputHidden(false);
        }
        clearUnread();

        syncReadState(conversationType, conversationId, true);

        // Unknown conversations are created and registered both in ChatManager and in the local
        // list. The stored id is normalized by type. Type 3 always maps to the system conversation
        // for "100", type 2 to a group conversation id, and type 1 keeps the id as given.
        currentConversation = ChatManager.getInstance().getConversation(conversationId);
        if (currentConversation == null) {
            currentConversation = new Conversation(conversationId);
            currentConversation.type = imEvent.conversationType;
            currentConversation.avatar = imEvent.avatar;
            currentConversation.name = imEvent.name;
            if (imEvent.conversationType == 3) {
                currentConversation.id = ChatManager.toSystemConversationId("100");
            } else if (imEvent.conversationType == 2) {
                currentConversation.id = ChatManager.toGroupConversationId(conversationId);
            } else if (imEvent.conversationType == 1) {
                currentConversation.id = conversationId;
            }
            ChatManager.getInstance().addConversation(currentConversation);
            ConversationUtils.addConversation(conversations, currentConversation);
        }

        if (StringUtils.isEmpty(currentConversation.name)) {
            if (1 == conversationType || 2 == conversationType) {
                if (conversationType == 1) {
                    String id = currentConversation.id;
                    ContactInfo contact = ChatManager.getInstance().getContact(id);
                    if (contact != null) {
                        currentConversation.name = contact.nickname;
                        currentConversation.avatar = contact.avatar;
                    }
                } else if (conversationType == 2) {
                    String id = ChatManager.toGroupId(currentConversation.id);
                    GroupInfo2 groupInfo = ChatManager.getInstance().getGroup(id);
                    if (groupInfo != null) {
                        currentConversation.name = groupInfo.name;
                        currentConversation.avatar = groupInfo.avatar;
                    }
                }
            }
        }

        currentConversation.selected = true;
        int totalUnreadRemain = ChatManager.getInstance().getTotalUnreadCount();
        int unreadRemain = ChatManager.getInstance().getUnreadCount(currentConversation.id);
        // Event 21 carries the unread total excluding the open conversation. For example, 12
        // unread overall with 5 here posts 7.
        RxBusHelper.post(new GroupEvent(21, totalUnreadRemain - unreadRemain));
        messageAdapter.setMessages(currentConversation.messages);

        int position = ConversationUtils.indexOfConversation(conversations, currentConversation.id);
        // The notify calls use conversationIndex before it is updated, so the old row is redrawn
        // as unselected. With forceStyle 2 the old index is the removed row, because the delete
        // icon only exists on the selected row.
        if (forceStyle == 1) {
            conversationAdapter.notifyDataSetChanged();
        } else if (forceStyle == 2) {
            conversationAdapter.notifyItemRemoved(conversationIndex);
            conversationAdapter.notifyItemChanged(position);
        } else if (forceStyle == 3) {
            conversationAdapter.notifyItemChanged(conversationIndex);
            conversationAdapter.notifyItemChanged(position);
        }
        conversationIndex = position;
        scrollToLatest();

        int conversationUnreadCount = ChatManager.getInstance().getUnreadCount(currentConversation.id);
        // From 15 unread upward, a "jump to first unread" hint is shown. scrollTopPosition is
        // messages minus unread, clamped at 0. For example, 40 messages with 18 unread give 22.
        // With 50 unread but only 40 loaded, it gives 0.
        if (conversationUnreadCount >= 15) {
            int messagesSize = currentConversation.messages != null ? currentConversation.messages.size() : 0;
            scrollTopPosition = messagesSize - conversationUnreadCount;
            if (scrollTopPosition < 0) {
                scrollTopPosition = 0;
            }
            String message = String.format(context.getString(R.string.im_newmessage_notify),
                    conversationUnreadCount);
            scrollTopView.setText(message);
            scrollTopView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.im_slide_in_right_anim);
            scrollTopView.startAnimation(animation);
        } else {
            scrollTopView.setVisibility(View.GONE);
        }

        refreshMessageList();
        refreshHeader();
        if (currentConversation.type == 2) {
            String gid = ChatManager.toGroupId(currentConversation.id);
            GroupInfo2 groupInfo = ChatManager.getInstance().getGroup(gid);

            // With no cached group info, the status query is posted without delay.
            if (groupInfo == null) {
                if (messageHandler != null) {
                    Message msg = messageHandler.obtainMessage(1);
                    msg.obj = gid;
                    messageHandler.sendMessage(msg);
                }
            } else {
                // Group status is polled every 3 minutes. This waits only the rest of the window
                // since groupInfo.updateTime. For example, an update 70 000 ms ago gives a 110 000
                // ms delay, and anything 3 minutes or older polls at once.
                long timeInterval = 3 * DateUtils.MINUTE_IN_MILLIS - (System.currentTimeMillis() - groupInfo.updateTime);
                if (timeInterval <= 0) {
                    timeInterval = 0;
                }
                if (messageHandler != null) {
                    Message msg = messageHandler.obtainMessage(1);
                    msg.obj = gid;
                    messageHandler.sendMessageDelayed(msg, timeInterval);
                }
            }
        }
    }

    /**
     * Prefers a conversation already flagged selected, otherwise index 0. Callers must ensure the
     * list is not empty.
     */
    private void selectFirstConversation() {
        Conversation conversation = null;
        for (Conversation item : conversations) {
            if (item.selected) {
                conversation = item;
                break;
            }
        }
        if (conversation == null) {
            conversation = conversations.get(0);
        }

        IMEvent param = new IMEvent();
        param.action = 0;
        param.conversationType = conversation.type;
        param.conversationId = conversation.id;
        param.name = conversation.name;
        param.avatar = conversation.avatar;
        openConversation(param, 1);
    }

    /**
     * At the bottom, it scrolls to the last message and resets the new-message state. Otherwise it
     * shows the "N new" hint using unreadNewCount.
     */
    private void refreshMessageList() {
        messageAdapter.notifyDataSetChanged();
        if (scrolledToBottom) {
            if (currentConversation != null && currentConversation.messages != null
                    && currentConversation.messages.size() > 0) {
                int lastItemIndex = currentConversation.messages.size();
                messageList.scrollToPosition(lastItemIndex - 1);
            }
            scrollToLatest();
        } else {
            if (scrollBottomView != null) {
                String message = String.format(context.getString(R.string.im_newmessage_notify),
                        unreadNewCount);
                scrollBottomView.setText(message);
                scrollBottomView.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.im_slide_in_right_anim);
                scrollBottomView.startAnimation(animation);
            }
        }
    }

    /**
     * Fills the header for the open conversation's type and hides it when none is open. Type 1
     * reads the contact without a null check.
     */
    private void refreshHeader() {
        if (currentConversation == null) {
            messageHeader.setVisibility(View.GONE);
        } else {
            if (currentConversation.type == 1) {
                messageHeader.setVisibility(View.VISIBLE);
                headerTalkTo.setText(currentConversation.name);
                headerStatus.setVisibility(View.VISIBLE);
                ContactInfo user = ChatManager.getInstance().getContact(currentConversation.id);
                if (user.status == 1) {
                    headerStatus.setText(String.format(Locale.CHINA, "%s%s",
                            context.getString(R.string.im_contact_list_online), " "));
                } else {
                    if (user.status == 2) {
                        headerStatus.setText("");
                    } else {
                        headerStatus.setText("");
                    }
                }
                headerLiveCount.setVisibility(View.GONE);
                headerVideoButton.setVisibility(View.GONE);
                headerMoreButton.setVisibility(View.VISIBLE);
            } else if (currentConversation.type == 2) {
                messageHeader.setVisibility(View.VISIBLE);
                headerTalkTo.setText(currentConversation.name);
                headerMoreButton.setVisibility(View.VISIBLE);

                String gid = ChatManager.toGroupId(currentConversation.id);
                GroupInfo2 groupInfo = ChatManager.getInstance().getGroup(gid);
                if (groupInfo == null) {
                    headerStatus.setVisibility(View.GONE);
                    headerLiveCount.setVisibility(View.GONE);
                    headerVideoButton.setVisibility(View.GONE);
                } else {
                    // Group counts are shown only while the cached info is at most 3 minutes plus
                    // 3000 ms old (183 000 ms), slightly longer than the poll interval. Older info
                    // hides them. The video button appears only when liveCount is above 0.
                    if ((System.currentTimeMillis() - groupInfo.updateTime) <= (3 * DateUtils.MINUTE_IN_MILLIS + 3000)) {
                        headerStatus.setVisibility(View.VISIBLE);
                        headerStatus.setText(context.getString(R.string.im_message_header_group,
                                groupInfo.onlineCount, groupInfo.memberCount));
                        if (groupInfo.liveCount > 0) {
                            headerLiveCount.setVisibility(View.VISIBLE);
                            headerVideoButton.setVisibility(View.VISIBLE);
                            headerLiveCount.setText(String.valueOf(groupInfo.liveCount));
                        } else {
                            headerLiveCount.setVisibility(View.GONE);
                            headerVideoButton.setVisibility(View.GONE);
                        }
                    } else {
                        headerStatus.setVisibility(View.GONE);
                        headerLiveCount.setVisibility(View.GONE);
                        headerVideoButton.setVisibility(View.GONE);
                    }
                }
            } else if (currentConversation.type == 3) {
                messageHeader.setVisibility(View.VISIBLE);
                headerTalkTo.setText(currentConversation.name);
                headerStatus.setVisibility(View.GONE);
                headerLiveCount.setVisibility(View.GONE);
                headerVideoButton.setVisibility(View.GONE);
                headerMoreButton.setVisibility(View.GONE);
            } else if (currentConversation.type == 4) {
                messageHeader.setVisibility(View.VISIBLE);
                // A type 4 conversation with no name gets the resource title. The title is stored
                // in the conversation, not just displayed.
                if (StringUtils.isEmpty(currentConversation.name)) {
                    currentConversation.name = context.getString(R.string.im_tencent_title);
                }
                headerTalkTo.setText(currentConversation.name);
                headerStatus.setVisibility(View.GONE);
                headerLiveCount.setVisibility(View.GONE);
                headerVideoButton.setVisibility(View.GONE);
                headerMoreButton.setVisibility(View.GONE);
            } else {
                messageHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Messages are cleared before the list is rebuilt, so nothing from a removed conversation
     * stays on screen. A non-empty list reopens the selected or first conversation.
     */
    private void reloadConversations() {
        conversations.clear();
        messageAdapter.setMessages((List) null);

        List<Conversation> tempList = ChatManager.getInstance().getConversations();
        if (tempList != null) {
            conversations.addAll(tempList);
        }
        conversationAdapter.notifyDataSetChanged();

        if (conversations.size() > 0) {
            selectFirstConversation();
        } else {
            conversationType = 0;
            conversationId = null;
            currentConversation = null;

            conversationAdapter.notifyDataSetChanged();
            refreshHeader();
            refreshMessageList();
        }
    }

    /**
     * Both paths hide the panel and keyboard. Showing the input also resets it to text mode.
     */
    private void setInputHidden(boolean hidden) {
        if (hidden) {
            primaryMenu.setVisibility(View.GONE);
            extendedPanel.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(primaryMenu.getEditText());
        } else {
            primaryMenu.setVisibility(View.VISIBLE);
            extendedPanel.setVisibility(View.GONE);
            primaryMenu.switchToTextMode();
            KeyboardUtil.hideKeyboard(primaryMenu.getEditText());
        }
    }

    /**
     * The send result is ignored. The at-bottom state is set first so that the refresh for the
     * sent message scrolls to it.
     */
    private void sendMessage(ImMessage message) {
        scrollToLatest();
        ChatApi.getService().sendMessage(message, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Fills missing image sizes by decoding bounds only, without allocating pixels. An unreadable
     * file leaves outWidth and outHeight at -1, and those values are stored.
     */
    private void sendPickedImages(List<PhotoInfo> photoInfos) {
        for (PhotoInfo media : photoInfos) {
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(media.getPhotoPath(), options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    media.setWidth(width);
                    media.setHeight(height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        scrollToLatest();
        if (conversationType == 1) {
            ChatApi.getService().sendImages(conversationId, photoInfos);
        } else if (conversationType == 2) {
            ChatApi.getService().sendGroupImages(ChatManager.toGroupId(conversationId), photoInfos);
        }
    }

    /**
     * Hides panels, then moves the open conversation to index 1 and scrolls the list to the top.
     * Requires currentConversation.
     */
    private void sendText(String input, String extraInfo) {
        Logger.debug("IMConversationFragment", "extraInfo=" + extraInfo);
        hidePanels();

        int location = ConversationUtils.indexOfConversation(conversations, currentConversation.id);
        moveConversation(location, 1);
        conversationList.scrollToPosition(0);

        if (conversationType == 1) {
            sendMessage(ResponseParser.createTextMessage(input, conversationId, extraInfo));
        } else if (conversationType == 2) {
            sendMessage(ResponseParser.createGroupTextMessage(input, ChatManager.toGroupId(conversationId), extraInfo));
        }
    }

    private void initAtPopup() {
        if (atPopup == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.im_list_popup, null);
            v.setBackgroundResource(R.drawable.im_atfriendpopup_bg);
            ListView listView = (ListView) v.findViewById(R.id.popup_list);
            atAdapter = new AtFriendAdapter(context);
            listView.setAdapter(atAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Rebuilds the input around the chosen nickname. before is atQuery up to and
                // including atIndex. With atQuery "hi @", atIndex 3 and nickname "Ann", the result
                // is "hi @Ann " with the cursor at 8.
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    atPopup.dismiss();
                    if (position < atFriends.size()) {
                        ContactInfo contact = atFriends.get(position);
                        String before = atQuery.substring(0, atIndex + 1);
                        String after = atQuery.substring(atIndex + 1, atQuery.length());
                        String nickname = contact.nickname + " ";
                        EditText inputView = (EditText) primaryMenu.getEditText();
                        inputView.setText(before + nickname + after);
                        inputView.setSelection((before + nickname).length());
                        KeyboardUtil.showKeyboard(inputView);
                    }
                }
            });
            // The popup starts at 157 × 240 dp; displayAtPopup resets the height before each
            // showing.
            atPopup = new PopupWindow(v, (int) NetworkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157,
                    context), (int) NetworkUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 240, context));
            atPopup.setFocusable(true);
            atPopup.setOutsideTouchable(true);
            atPopup.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.im_popwindow_bg));
            atPopup.update();
        }
    }

    /**
     * Toggles the mention popup for the open group. Members come from the cached group. When the
     * cache has none, they are fetched and stored, but the popup is not shown until the next '@'.
     */
    private void showAtFriendPopup(final View parent, int offsetX, int offsetY) {
        KeyboardUtil.hideKeyboard((Activity) context);
        if (atPopup == null) {
            initAtPopup();
        }

        if (!atPopup.isShowing()) {
            if (atFriends == null) {
                atFriends = new ArrayList<>();
            }
            atFriends.clear();

            final String gid = ChatManager.toGroupId(conversationId);
            final GroupInfo2 group = ChatManager.getInstance().getGroup(gid);
            if (group != null) {
                if (!StringUtils.isEmpty(group.members)) {
                    atFriends.addAll(group.members);
                    displayAtPopup(parent, offsetX, offsetY);
                } else {
                    ChatApi.getService().queryGroupMembers(gid, new ApiCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(Object o) {
                            if (!isReleased()) {
                                List<ContactInfo> friends = (List<ContactInfo>) o;
                                group.members.clear();
                                group.members.addAll(friends);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (ChatApi.isLoginRequired(code)) {
                                ChatApi.showLogin(context, null);
                            }
                        }
                    });
                }
            }
        } else {
            atPopup.dismiss();
        }
    }

    /**
     * Each row is 40 dp. Six or more members cap the height at 6 rows; fewer get one extra row.
     * For example, 3 members give 160 dp and 10 give 240 dp.
     */
    private void displayAtPopup(final View parent, int offsetX, int offsetY) {
        if (!StringUtils.isEmpty(atFriends)) {
            int size = atFriends.size();
            atAdapter.setFriends(atFriends);
            atAdapter.setCount(size);

            int height;
            if (size >= 6) {
                height = (int) NetworkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context) * 6;
            } else {
                height = (size + 1) * (int) NetworkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context);
            }
            atPopup.setHeight(height);
            atPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.START, offsetX, offsetY);
        }
    }

    /**
     * Maps a conversation to its active-chat call. Type 2 uses the group id, type 3 the system id,
     * and type 4 always "200". An empty id does nothing. Marking inactive also resets the local
     * unread count.
     */
    private void syncReadState(int type, String readId, boolean read) {
        if (!StringUtils.isEmpty(readId)) {
            if (1 == type) {
                ChatApi.getService().setChatActive(readId, read);
            } else if (2 == type) {
                ChatApi.getService().setGroupChatActive(ChatManager.toGroupId(readId), read);
            } else if (3 == type) {
                ChatApi.getService().setChatActive(ChatManager.toSystemId(readId), read);
            } else if (4 == type) {
                ChatApi.getService().setChatActive("200", read);
            }
            if (!read) {
                ChatManager.getInstance().resetUnreadCount(readId);
            }
        }
    }

    /**
     * Applies the same index move to the local list and to ChatManager's list. This only stays
     * correct while both hold conversations in the same order. conversationIndex is recomputed
     * because the open conversation may have shifted.
     */
    private void moveConversation(int fromPosition, int toPosition) {
        boolean modified = ConversationUtils.moveConversation(conversations, fromPosition, toPosition);
        if (modified) {
            List<Conversation> storedList = ChatManager.getInstance().getConversations();
            ConversationUtils.moveConversation(storedList, fromPosition, toPosition);
            if (conversationAdapter != null) {
                conversationAdapter.notifyItemMoved(fromPosition, toPosition);
            }
            conversationIndex = ConversationUtils.indexOfConversation(conversations, currentConversation.id);
        }
    }

    /**
     * Back is consumed only when a panel or the keyboard was actually hidden. Delete is forwarded
     * to the input and always consumed.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean intercept = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intercept = hidePanels();
        } else if (keyCode == KeyEvent.KEYCODE_DEL && primaryMenu != null && primaryMenu.getEditText() != null) {
            primaryMenu.getEditText().dispatchKeyEvent(keyEvent);
            intercept = true;
        }
        return intercept;
    }

    /**
     * Returns false when the touch lies below the top edge of the input field.
     */
    public boolean isTouchOutsideInput(MotionEvent event) {
        boolean handle = true;
        View editView = primaryMenu.getEditText();
        if (editView != null && editView instanceof EditText) {
            int[] location = {0, 0};
            editView.getLocationInWindow(location);
            int top = location[1];
            if (event.getY() > top) {
                handle = false;
            }
        }
        return handle;
    }

    /**
     * Returns true if anything was hidden, so callers can consume the back key.
     */
    public boolean hidePanels() {
        boolean handle = false;
        if (extendedPanel != null && extendedPanel.getVisibility() == View.VISIBLE) {
            extendedPanel.setVisibility(View.GONE);
            primaryMenu.setState(1);
            handle = true;
        }
        if (keyboardShown) {
            KeyboardUtil.hideKeyboard((Activity) context);
            primaryMenu.setState(1);
            handle = true;
        }
        return handle;
    }

    /**
     * Only resets the at-bottom state and hides the hint; callers do the actual scrolling.
     */
    private void scrollToLatest() {
        scrolledToBottom = true;
        unreadNewCount = 0;
        if (scrollBottomView != null) {
            scrollBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Each success, or any failure that does not need login, queues the next poll 3 minutes later.
     * Without network nothing is queued, so polling resumes only when a conversation is opened
     * again.
     */
    private void queryGroupStatus(final String groupId) {
        if (NetworkUtils.isNetworkAvailable()) {
            ChatApi.getService().queryGroupStatus(groupId, new ApiCallback() {
                @Override
                public void onStart() {
                    if (!isReleased()) {
                        Logger.debug("IMConversationFragment", "start query group " + groupId + " status");
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    if (!isReleased()) {
                        Logger.debug("IMConversationFragment", "query group " + groupId + " status succeed");

                        refreshHeader();
                        if (messageHandler != null) {
                            Message msg = messageHandler.obtainMessage(1);
                            msg.obj = groupId;
                            messageHandler.sendMessageDelayed(msg, 3 * DateUtils.MINUTE_IN_MILLIS);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (!isReleased()) {
                        if (ChatApi.isLoginRequired(code)) {
                            ChatApi.showLogin(context, null);
                        } else {
                            Logger.error("IMConversationFragment", "query group " + groupId + " status failed");

                            if (messageHandler != null) {
                                Message m = messageHandler.obtainMessage(1);
                                m.obj = groupId;
                                messageHandler.sendMessageDelayed(m, 3 * DateUtils.MINUTE_IN_MILLIS);
                            }
                        }
                    }
                }
            });
        }
    }

    private boolean loadingMore = false;

    /**
     * Loads up to 15 stored messages older than the first shown message's time, or the latest 15
     * when none are shown. Every path ends by completing the refresh and clearing loadingMore.
     */
    private void loadMoreMessages() {
        // The previous listener is cleared first so that a stale scroll does not fire after a page
        // with nothing new.
        loadMoreHeader.setLoadMoreListener((LoadMoreHeader.LoadMoreListener) null);
        Account account = ChatManager.getAccount();
        if (account == null || StringUtils.isEmpty(account.uid) ||
                currentConversation == null || StringUtils.isEmpty(conversationId)) {
            refreshLayout.refreshComplete();
            loadingMore = false;
            return;
        }
        String accountId = account.uid;
        List<ChatMessage> currentMessageList = currentConversation.messages;
        String before = null;
        if (!StringUtils.isEmpty(currentMessageList)) {
            before = String.valueOf((currentMessageList.get(0)).time);
        }
        List<ChatMessage> historyMessageList = ConversationStore.getInstance().queryMessages(accountId, conversationId, 15,
                before);

        if (!StringUtils.isEmpty(historyMessageList)) {
            int addLen = historyMessageList.size();
            // With an empty list, the loaded page is shown scrolled to its last message. Otherwise
            // it is inserted above the existing messages, and the view scrolls once the header
            // finishes.
            if (StringUtils.isEmpty(currentMessageList)) {
                currentMessageList.addAll(0, historyMessageList);
                messageAdapter.notifyDataSetChanged();
                messageList.scrollToPosition(addLen - 1);
            } else {
                currentMessageList.addAll(0, historyMessageList);
                messageAdapter.notifyItemRangeInserted(0, addLen);

                loadMoreHeader.setLoadMoreListener(new LoadMoreHeader.LoadMoreListener() {
                    @Override
                    public void onLoadFinished() {
                        if (!isReleased() && messageList != null && refreshLayout != null) {
                            messageList.smoothScrollBy(0, -refreshLayout.getHeaderHeight());
                        }
                    }
                });
            }
        } else {
            ToastUtils.show(context, R.string.im_load_more_empty);
        }
        refreshLayout.refreshComplete();
        loadingMore = false;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Detaches the keyboard handling from the activity and releases the host's panel before
     * destruction.
     */
    @Override
    public void onDestroy() {
        KeyboardUtil.detach((Activity) context, panelHandler);
        keyboardListener = null;
        panelHandler = null;
        if (panelHost != null) {
            panelHost.releasePanel();
            panelHost = null;
        }
        GalleryFinal.cleanCacheFile();
        super.onDestroy();
    }

    /**
     * getCount returns the value from setCount, not friends.size(). Both setters must be called
     * together with matching values. getItem returns only the position.
     */
    private final class AtFriendAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int count = 0;
        private ArrayList<ContactInfo> friends = null;

        public AtFriendAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setFriends(ArrayList<ContactInfo> friends) {
            this.friends = friends;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.im_list_pop_item2, parent, false);
            }
            ContactInfo contact = friends.get(position);
            TextView nicknameView = (TextView) ViewUtils.findView(convertView, R.id.tv_name);
            if (nicknameView != null) {
                nicknameView.setTextColor(IMConversationFragment.this.context.getResources()
                        .getColorStateList(R.color.im_popitem_color_select));
                if (friends != null) {
                    nicknameView.setText(contact.nickname);
                }
            }
            FrescoThumbnailView iconView = (FrescoThumbnailView) ViewUtils.findView(convertView, R.id.iv_avatar);
            if (iconView != null) {
                iconView.setCircle(false);
                iconView.loadImage(contact.avatar, R.drawable.im_default_user_icon);
            }
            return convertView;
        }
    }
}
