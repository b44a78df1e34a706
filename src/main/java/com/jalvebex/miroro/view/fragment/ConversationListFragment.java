package com.jalvebex.miroro.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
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

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.database.DBManager_Chat;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.adapter.IMMessageRecyclerAdapter;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.im.bean.KasImConversation;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImMessage;
import com.jalvebex.miroro.im.bean.messagebody.VoiceMessageBody;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.im.utils.BeanFactory;
import com.jalvebex.miroro.im.utils.IMUtils;
import com.jalvebex.miroro.im.utils.VoicePlayer;
import tv.miroro.im.core.widget.keyboardpanel.ChatExtenedMenu;
import com.jalvebex.miroro.im.widget.keyboardpanel.ChatPrimaryMenu;
import com.jalvebex.miroro.im.widget.keyboardpanel.VoiceRecorderView;
import com.jalvebex.miroro.im.widget.keyboardpanel.emoji.ChatEmojiMenu;
import com.jalvebex.miroro.im.widget.kpswitch.util.KPSwitchConflictUtil;
import com.jalvebex.miroro.im.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.im.widget.kpswitch.widget.KPSwitchPanelLinearLayout;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.uploadmanager.FileUploadTask;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.SystemBarUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.utils.WeakHandler;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.IMGroupManageDialog;
import com.jalvebex.miroro.view.dialog.ImContactManageDialog;
import android.support.v7.widget.LinearLayoutManager;
import com.jalvebex.miroro.widget.RefreshHeader;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.itemdecration.HorizonalDecoration;
import com.jalvebex.miroro.widget.emoji.EmojiManager;
import com.jalvebex.miroro.widget.emoji.Emojicon;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;
import tv.miroro.im.client.user.ImUser;

public class ConversationListFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ConversationListFragment";

    /**
     * primary menu
     */
    private ChatPrimaryMenu primaryMenu;
    private KPSwitchPanelLinearLayout extendedContainer;
    private ChatEmojiMenu emojiMenu;
    private ChatExtenedMenu extendedMenu;
    private VoiceRecorderView voiceRecordView;

    /**
     * scrollbar
     */
    private TextView scrollBottomView;
    private TextView scrollTopView;

    /**
     * conversation lists
     */
    private RecyclerView conversationListView;
    private RecyclerAdapter<KasImConversation> conversationAdapter;

    /**
     * message lists
     */
    private RecyclerView messageListView;
    private IMMessageRecyclerAdapter messageAdapter;
    private LinearLayoutManager messageLayoutManager;
    private PtrFrameLayout refreshLayout;

    /**
     * @ 好友列表
     */
    private PopupWindow mentionPopup;
    private ArrayList<KasImContact> mentionContacts;
    private PopupListAdapter popupAdapter;
    private String mentionText;
    private int mentionStart;

    /**
     * handler
     */
    private WeakHandler handler;
    private static final int QUERY_GROUP_STATUS = 1;

    private RelativeLayout headerLayout;
    private TextView headerTalkToView;
    private TextView headerStatusView;
    private TextView headerLiveCountView;
    private ImageView headerVideoView;
    private ImageView headerMoreView;

    /**
     * menuTypes, menuTitleIds and menuIconIds are read with the same index and must stay the same
     * length.
     */
    private int[] menuTypes = {1, 2};
    private int[] menuTitleIds = {
            R.string.menu_item_take_picture, R.string.menu_item_gallery,
    };
    private int[] menuIconIds = {
            R.drawable.im_menu_item_take_picture, R.drawable.im_menu_item_take_picture,
    };

    private List<KasImConversation> conversations = new ArrayList<>();
    /**
     * Type 0 with a null target means no conversation is open.
     */
    private int conversationType = 0;       //当前聊天类型
    private String currentTargetId = null;  //当前聊天targetId
    private int currentIndex = 0;           //当前聊天目标位置
    private KasImConversation currentConversation;

    // 聊天界面状态
    private boolean isActive = true;            // 最近聊天订阅状态 true 可见聊天界面
    private boolean keyboardShowing = false;    // 键盘状态
    private boolean autoScroll = true;          // 自动滚动
    private int newMessageCount = 0;            // 新消息数
    /**
     * -1 means no "jump to unread" hint is pending.
     */
    private int scrollTopPosition = -1;         // 有新消息时消息顶部位置
    private boolean isLoadingMore = false;      //正在加载更多消息


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        KasLog.debug(TAG, "initView() <----");
        View contentView = inflater.inflate(R.layout.im_fragment_conversaion_list, container, false);
        // primary menu
        primaryMenu = (ChatPrimaryMenu) contentView.findViewById(R.id.chat_primary_menu);
        extendedContainer = (KPSwitchPanelLinearLayout) contentView.findViewById(R.id.chat_extended_container);
        emojiMenu = (ChatEmojiMenu) contentView.findViewById(R.id.chat_emoji_menu);
        emojiMenu.init();
        extendedMenu = (ChatExtenedMenu) contentView.findViewById(R.id.chat_extended_menu);
        voiceRecordView = (VoiceRecorderView) contentView.findViewById(R.id.chat_voice_record_view);

        scrollBottomView = (TextView) contentView.findViewById(R.id.tv_scrollbottom);
        scrollBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetNewMessageHint();
                // The last message sits at index size - 1.
                int position = currentConversation.messages.size();
                messageListView.smoothScrollToPosition(position - 1);
            }
        });
        scrollTopView = (TextView) contentView.findViewById(R.id.tv_scrolltop);
        scrollTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scrollTopPosition is -1 when no unread jump is pending. It is consumed by one
                // use.
                if (scrollTopPosition >= 0) {
                    autoScroll = false;
                    scrollTopView.setVisibility(View.GONE);
                    messageListView.smoothScrollToPosition(scrollTopPosition);
                    scrollTopPosition = -1;
                }
            }
        });


        conversationListView = (RecyclerView) contentView.findViewById(R.id.lv_conversation_list);
        conversationListView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        final int unreadPadding = context.getResources().getDimensionPixelSize(R.dimen.im_message_unread_padding);
        conversationAdapter = new RecyclerAdapter<KasImConversation>(conversations, R.layout.im_item_conversation_list, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                if (KasUtil.isEmptyCollection(conversations) || index < 0 || index >= conversations.size()) {
                    return;
                }
                KasImConversation conversation = conversations.get(index);
                if (conversation != null) {
                    switch (view.getId()) {
                        case R.id.iv_remove_conversation:
                            // Deleting and switching conversations are ignored while isLoadingMore
                            // is set, because a load prepends rows into the open conversation's
                            // message list.
                            if (!isLoadingMore) {
                                // 类型3的会话不可删除
                                if (conversation.type != 3) {
                                    ChatSessionManager.getInstance().removeConversation(conversation.targetId);
                                    conversations.remove(conversation);
                                    if (conversations.size() > 0) {
                                        int position = 0;
                                        // After removal, the row that slid into the old index is
                                        // opened. When the last row was removed, the one before it
                                        // is opened instead. For example, removing index 2 of 3
                                        // leaves size 2, so position 1 is opened.
                                        if (conversations.size() > currentIndex) {
                                            position = currentIndex;
                                        } else {
                                            position = currentIndex - 1;
                                            if (position < 0) {
                                                position = 0;
                                            }
                                        }
                                        KasImConversation defaultConversation = conversations.get(position);
                                        ImEvent imEvent = new ImEvent();
                                        imEvent.type = 0;
                                        imEvent.targetType = defaultConversation.type;
                                        imEvent.targetId = defaultConversation.targetId;
                                        imEvent.avatar = defaultConversation.avatar;
                                        imEvent.name = defaultConversation.name;
                                        openConversation(imEvent, 2);
                                    } else {
                                        // Removing the only conversation clears the chat pane and
                                        // leaves no conversation open, with type 0 and a null
                                        // target.
                                        conversationAdapter.notifyDataSetChanged();
                                        // clear chat list
                                        conversationType = 0;
                                        currentTargetId = null;
                                        currentConversation = null;
                                        updateHeader();
                                        messageAdapter.setMessages(null);
                                        refreshMessageList();
                                    }
                                }
                            }
                            break;
                        default:
                            // Clicking the row that is already open does nothing.
                            if (!isLoadingMore && index != currentIndex) {
                                ImEvent imEvent = new ImEvent();
                                imEvent.type = 0;
                                imEvent.targetType = conversation.type;
                                imEvent.targetId = conversation.targetId;
                                imEvent.avatar = conversation.avatar;
                                imEvent.name = conversation.name;
                                openConversation(imEvent, 3);
                            }
                            break;
                    }
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, KasImConversation data) {
                //选中状态
                RelativeLayout rlRoot = (RelativeLayout) holder.getView(R.id.rl_item_root);
                rlRoot.setBackgroundResource(data.selected ? R.drawable.im_conversation_item_selected : 0);

                //会话头像
                FrescoThumbnailView imageView = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                imageView.setGrayscale(false);
                ImageView ivGroupIcon = (ImageView) holder.getView(R.id.iv_conversation_group_icon);
                int defaultImg = R.drawable.default_user_icon;
                if (data.type == 1) {
                    //私聊
                    KasImContact tempContact = ChatSessionManager.getInstance().getContact(data.targetId);
                    if (tempContact.status == 2) {
                        imageView.setGrayscale(true);
                    }
                    ivGroupIcon.setVisibility(View.GONE);
                    defaultImg = R.drawable.default_user_icon;
                } else if (data.type == 3) {
                    ivGroupIcon.setVisibility(View.GONE);
                    defaultImg = R.drawable.im_icon_miroro;
                } else {
                    if (data.type == 2) {
                        ivGroupIcon.setVisibility(View.VISIBLE);
                    }
                    defaultImg = R.drawable.im_default_group_icon;
                }
                imageView.loadImage(data.avatar, defaultImg,
                        KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, context), KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, context));
                TextView unReadTV = (TextView) holder.getView(R.id.tv_msg_unread);
                ImageView deleteView = (ImageView) holder.getView(R.id.iv_remove_conversation);
                holder.addOnClickListener(R.id.iv_remove_conversation);
                // The selected row never shows an unread count. It shows the delete button, except
                // for type 3 conversations, which cannot be removed.
                if (data.selected) {
                    if (data.type == 3) {
                        deleteView.setVisibility(View.GONE);
                    } else {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                    unReadTV.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.GONE);
                    //未读消息展示
                    int num = ChatSessionManager.getInstance().getUnreadCount(data.targetId);
                    // The unread badge shows a plain dot for 1 to 9 and a padded wide background
                    // for 10 to 98. For 99 and above it shows "n" on the dot.
                    if (num <= 0) {
                        unReadTV.setVisibility(View.GONE);
                    } else if (num > 0 && num < 10) {
                        unReadTV.setVisibility(View.VISIBLE);
                        unReadTV.setText(String.valueOf(num));
                        unReadTV.setBackgroundResource(R.drawable.red_dot);
                        unReadTV.setPadding(0, 0, 0, 0);
                    } else if (num >= 10 && num < 99) {
                        unReadTV.setVisibility(View.VISIBLE);
                        unReadTV.setText(String.valueOf(num));
                        unReadTV.setBackgroundResource(R.drawable.conversation_msg_unread_bg);
                        unReadTV.setPadding(unreadPadding, 0, unreadPadding, 0);
                    } else {
                        unReadTV.setVisibility(View.VISIBLE);
                        unReadTV.setText("n");
                        unReadTV.setBackgroundResource(R.drawable.red_dot);
                        unReadTV.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
        conversationListView.setAdapter(conversationAdapter);

        // message list
        messageListView = (RecyclerView) contentView.findViewById(R.id.lv_message_list);
        messageLayoutManager = new LinearLayoutManager(context, 1, false);
        messageListView.setLayoutManager(messageLayoutManager);
        HorizonalDecoration.Builder builder = new HorizonalDecoration.Builder(getContext());
        builder.colorResId(android.R.color.transparent).showLastDivider();
        builder.sizeResId(R.dimen.im_message_padding_top);
        messageListView.addItemDecoration(builder.build());
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = messageLayoutManager.getChildCount();
                    int totalItemCount = messageLayoutManager.getItemCount();
                    int firstVisibleItem = messageLayoutManager.findFirstVisibleItemPosition();
                    // getChildCount() is the number of attached rows, not the last visible
                    // position. The sum reaching the item count means the bottom is in view. For
                    // example, first visible 30 plus 10 children against 40 items gives 40 >= 40,
                    // so the new-message hint is cleared.
                    if (lastVisibleItem + firstVisibleItem >= totalItemCount) {
                        resetNewMessageHint();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    autoScroll = false;
                    // Dragging up to or past the first unread position consumes the "jump to
                    // unread" hint. It is hidden and reset to -1.
                    if (scrollTopPosition >= 0 && messageLayoutManager.findFirstVisibleItemPosition() <= scrollTopPosition) {
                        scrollTopPosition = -1;
                        if (scrollTopView != null) {
                            scrollTopView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        refreshLayout = (PtrFrameLayout) contentView.findViewById(R.id.ptr_refresh);
        RefreshHeader vRefreshHeader = new RefreshHeader(context);
        refreshLayout.setHeaderView(vRefreshHeader);
        refreshLayout.addPtrUIHandler(vRefreshHeader);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isLoadingMore = true;
                loadMoreMessages();
            }
        });

        messageAdapter = new IMMessageRecyclerAdapter(context);
        messageListView.setAdapter(messageAdapter);

        // header
        headerLayout = (RelativeLayout) contentView.findViewById(R.id.rl_message_header);
        headerTalkToView = (TextView) contentView.findViewById(R.id.tv_header_talkto);
        headerStatusView = (TextView) contentView.findViewById(R.id.tv_header_status);
        headerVideoView = (ImageView) contentView.findViewById(R.id.iv_header_video);
        headerMoreView = (ImageView) contentView.findViewById(R.id.iv_header_more);
        headerLiveCountView = (TextView) contentView.findViewById(R.id.tv_header_live_count);
        headerVideoView.setOnClickListener(this);
        headerMoreView.setOnClickListener(this);

        // 初始化菜单项目
        for (int i = 0; i < menuTypes.length; i++) {
            extendedMenu.registerMenuItem(menuTypes[i], menuIconIds[i],
                    context.getString(menuTitleIds[i]), extendedMenuListener);
        }
        primaryMenu.setListener(primaryMenuListener);
        //监听键盘显隐
        KeyboardUtil.attach(getActivity(), extendedContainer, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowingChanged(boolean showing) {
                keyboardShowing = showing;
                if (showing) {
                    primaryMenu.setPanelMode(1);
                }
            }
        });
        KPSwitchConflictUtil.attach(extendedContainer, primaryMenu.getEmojiButton(),
                primaryMenu.getEditText(), new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onExtendedSwitchClick(boolean switchToPanel) {
                        if (switchToPanel) {
                            primaryMenu.setPanelMode(2);
                            emojiMenu.setVisibility(View.VISIBLE);
                            extendedMenu.setVisibility(View.GONE);
                        } else {
                            primaryMenu.setPanelMode(1);
                        }
                    }
                });
        KPSwitchConflictUtil.attach(extendedContainer,
                primaryMenu.getExtendButton(), primaryMenu.getEditText(),
                new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onExtendedSwitchClick(boolean statusToPopPanel) {
                        if (statusToPopPanel) {
                            primaryMenu.resetInputMode();
                            extendedContainer.setVisibility(View.VISIBLE);
                            emojiMenu.setVisibility(View.GONE);
                            extendedMenu.setVisibility(View.VISIBLE);
                            primaryMenu.setPanelMode(1);
                            KeyboardUtil.hideKeyboard(primaryMenu.getEditText());
                        } else {
                            //显示软键盘
                            KeyboardUtil.showKeyboard(primaryMenu.getEditText());
                        }
                    }
                });
        KasLog.debug(TAG, "initView() ---->");
        return contentView;
    }


    @Override
    protected void loadData() {
        conversations.clear();
        List<KasImConversation> list = ChatSessionManager.getInstance().getConversations();
        if (list != null) {
            conversations.addAll(list);
        }
        final KasImCallback callback = new KasImCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object data) {
                if (!isFragmentDestroyed() && data != null) {
                    if (data instanceof ImUser) {
                        ImUser user = (ImUser) data;
                        for (KasImConversation conversation : conversations) {
                            // Contact conversations store the uid as text, so the numeric uid is
                            // compared in string form.
                            if (conversation.type == 1 && conversation.targetId.equals(""+ user.getUid())) {
                                conversation.avatar = user.getAvatar();
                                conversation.name = user.getNickname();
                                if (conversationAdapter != null) {
                                    conversationAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    } else if (data instanceof KasImGroup) {
                        KasImGroup imGroup = (KasImGroup) data;
                        for (KasImConversation conversation : conversations) {
                            if (conversation.type == 2 && ChatSessionManager.toGroupId(conversation.targetId).equals(imGroup.groupId)) {
                                conversation.avatar = imGroup.avatar;
                                conversation.name = imGroup.name;
                                if (conversationAdapter != null) {
                                    conversationAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isFragmentDestroyed() && ChatManager.needLogin(code)) {
                    KasUtil.startLogin(context, null);
                }
            }
        };

        //update userInfo
        for (KasImConversation conversation : conversations) {
            // Info is requested only for conversations with an empty name. Each answer updates the
            // matching row through the callback above.
            if (KasUtil.isEmptyText(conversation.name)) {
                if (conversation.type == 1) {
                    ChatManager.getInstance().requestUserInfo(conversation.targetId, callback);
                } else if (conversation.type == 2) {
                    ChatManager.getInstance().requestGroupInfo(ChatSessionManager.toGroupId(conversation.targetId), callback);
                }
            }
        }

        // The handler is created before any conversation is opened below, because openConversation
        // posts QUERY_GROUP_STATUS through it.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == QUERY_GROUP_STATUS) {
                    // Any other pending query is dropped before this one runs. Success and failure
                    // each post exactly one follow-up, so only one polling chain stays alive at a
                    // time.
                    handler.removeMessages(QUERY_GROUP_STATUS);
                    String groupId = (String) msg.obj;
                    queryGroupStatus(groupId);
                    return true;
                }
                return false;
            }
        });
        ImEvent imEvent = null;
        try {
            imEvent = getArguments().getParcelable("imevent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imEvent != null && imEvent.type == 0) {
            //首次进入聊天界面
            if (!KasUtil.isEmptyText(imEvent.targetId)) {
                // Selection flags are cleared first, so only the requested conversation ends up
                // highlighted.
                if (!KasUtil.isEmptyCollection(conversations)) {
                    for (KasImConversation temp : conversations) {
                        temp.selected = false;
                    }
                }
                openConversation(imEvent, 1);
            } else if (conversations.size() > 0) {
                openDefaultConversation();
            } else {
                conversationType = 0;
                currentTargetId = null;
                currentConversation = null;
                messageAdapter.setMessages(null);
                updateHeader();
                refreshMessageList();
            }
        } else if (conversations.size() > 0) {
            openDefaultConversation();
        } else {
            conversationType = 0;
            currentTargetId = null;
            currentConversation = null;
            messageAdapter.setMessages(null);
            updateHeader();
            refreshMessageList();

        }

        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //暂停播放音频。
        stopVoicePlayback();
    }

    @Override
    public void onDestroy() {
        VoicePlayer.release();

        super.onDestroy();
        BusProvider.unregister(this);
        // Only an active fragment holds a subscription, so only then is it dropped.
        if (isActive) {
            setChatSubscribed(conversationType, currentTargetId, false);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopVoicePlayback();
        }
    }

    /**
     * 停止播放语音
     */
    private void stopVoicePlayback(){
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().stop();
            VoiceMessageBody voiceBody = VoicePlayer.getInstance().getPlayingBody();
            if (null != voiceBody) {
                voiceBody.playStatus = 0;
                if (null != messageAdapter) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Nothing happens unless the state changes. Without force, only the flag is updated and the
     * subscription stays as it is.
     */
    public void setActive(boolean isActive, boolean force) {
        if (this.isActive != isActive) {
            this.isActive = isActive;
            if (force) {
                setChatSubscribed(conversationType, currentTargetId, this.isActive);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_video:
                if (conversationType == 2) {
                    ImEvent event = new ImEvent();
                    event.type = 5;
                    event.targetId = ChatSessionManager.toGroupId(currentTargetId);
                    BusProvider.post(event);
                }
                break;
            case R.id.iv_header_more:
                //个人信息/群信息
                if (conversationType == 2) {
                    String groupId = ChatSessionManager.toGroupId(currentTargetId);
                    KasImGroup group = ChatSessionManager.getInstance().getGroup(groupId);
                    if (group != null) {
                        IMGroupManageDialog.newInstance(group).show(((FragmentActivity)getContext()).getSupportFragmentManager(), "groupmanage");
                    }
                } else {
                    if (conversationType == 1 && currentConversation != null) {
                        ImContactManageDialog.newInstance(currentConversation.targetId, currentConversation.name).show(((FragmentActivity)getContext()).getSupportFragmentManager(), "contactmanage");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (isFragmentDestroyed()) {
            return;
        }
        if (event.type == 13) {
            //收到消息
            LinkedHashMap<String, ArrayList<KasImMessage>> chatList = (LinkedHashMap<String, ArrayList<KasImMessage>>) event.data;
            for (Map.Entry<String, ArrayList<KasImMessage>> item : chatList.entrySet()) {
                String targetId = item.getKey();
                ArrayList<KasImMessage> list = item.getValue();
                if (KasUtil.isEmptyCollection(list)) {
                    continue;
                }
                KasImMessage firstMessage = list.get(0);
                if (currentConversation != null && currentConversation.targetId.equals(targetId)) {
                    //当前聊天窗口
                    newMessageCount += 1;
                    refreshMessageList();
                } else {
                    //不在当前聊天窗口
                    if (firstMessage.category != 3) {
                        KasImConversation dbConversation = IMUtils.findConversation(conversations, targetId);
                        if (dbConversation == null) {
                            // 找到数据库保存，刷新列表
                            List<KasImConversation> dbConversations = ChatSessionManager.getInstance().getConversations();
                            dbConversation = IMUtils.findConversation(dbConversations, targetId);
                            if (dbConversation != null) {
                                int index = IMUtils.indexOfConversation(dbConversations, targetId);
                                if (index >= conversations.size()) {
                                    conversations.add(dbConversation);
                                    index = conversations.size();
                                } else {
                                    conversations.add(index, dbConversation);
                                }
                                if (conversationAdapter != null) {
                                    conversationAdapter.notifyItemInserted(index);
                                }
                            } else {
                                continue;
                            }
                        } else {
                            // The first unread message (count 1) moves the conversation to
                            // position 1, leaving position 0 untouched. Further messages only
                            // refresh the row in place. Category 3 messages refresh row 0 instead.
                            if (dbConversation.unreadCount == 1) {
                                int oldpos = IMUtils.indexOfConversation(conversations, dbConversation.targetId);
                                moveConversation(oldpos, 1);
                                if (conversationAdapter != null) {
                                    conversationAdapter.notifyItemChanged(1);
                                }
                            } else if (dbConversation.unreadCount > 1) {
                                int index = IMUtils.indexOfConversation(conversations, dbConversation.targetId);
                                if (conversationAdapter != null) {
                                    conversationAdapter.notifyItemChanged(index);
                                }
                            }
                        }
                        // currentIndex is re-read because an insertion or move above may have
                        // shifted the open row.
                        currentIndex = IMUtils.indexOfConversation(conversations, currentConversation == null ? null : currentConversation.targetId);
                        //chat
                        int count = ChatSessionManager.getInstance().getTotalUnreadCount() - (currentConversation == null ? 0 : currentConversation.unreadCount);
                        BusProvider.post(new MessageEvent(21, count));
                    } else {
                        if (conversationAdapter != null) {
                            conversationAdapter.notifyItemChanged(0);
                        }
                        int count = ChatSessionManager.getInstance().getTotalUnreadCount() - (currentConversation == null ? 0 : currentConversation.unreadCount);
                        BusProvider.post(new MessageEvent(21, count));
                    }
                }
            }
        } else if (event.type == 24) {
            GroupInfo groupInfo = null;
            if (event.data != null && event.data instanceof GroupInfo) {
                groupInfo = (GroupInfo) event.data;
            } else {
                return;
            }
            boolean needRefresh = false;
            for (KasImConversation conversation : conversations) {
                // When a group event matches a listed group conversation, it is removed from the
                // session manager and the whole list is rebuilt from it.
                if (conversation.type == 2 && ChatSessionManager.toGroupId(conversation.targetId).equals(String.valueOf(groupInfo.getGroupId()))) {
                    ChatSessionManager.getInstance().removeConversation(conversation.targetId);
                    needRefresh = true;
                    break;
                }
            }
            if (needRefresh) {
                reloadConversations();
            }
        } else if (event.type == 20) {
            //删除好友
            if (conversations == null || conversations.size() == 0) {
                return;
            }
            if (event.data != null && event.data instanceof KasImContact) {
                int postion = -1;
                for (int i = 0, iMax = conversations.size(); i < iMax; i++) {
                    KasImConversation conversation = conversations.get(i);
                    if (conversation.targetId.equals(((KasImContact) event.data).uid)) {
                        postion = i;
                        break;
                    }
                }
                if (postion >= 0) {
                    conversationAdapter.notifyItemChanged(postion);
                }
            }
        } else if (event.type == 22) {//刷新数据
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
        } else if (event.type == 12) {
            //通用刷新群信息
            if (event.data != null && event.data instanceof KasImGroup) {
                KasImGroup group = (KasImGroup) event.data;
                String gI = ChatSessionManager.toGroupTargetId(group.groupId);
                KasImConversation conversation = ChatSessionManager.getInstance().getConversation(gI);
                if (conversation != null) {
                    if (conversationAdapter != null) {
                        conversation.avatar = group.avatar;
                        conversationAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (event.type == 23) {
            String targetId = (String) event.data;
            // Unread changes for the open conversation are skipped, since that conversation is
            // shown directly.
            if (currentConversation == null || !targetId.equals(currentConversation.targetId)) {
                int index = IMUtils.indexOfConversation(conversations, targetId);
                if (conversationAdapter != null && index >= 0) {
                    conversationAdapter.notifyItemChanged(index);
                }
                //chat
                int count = ChatSessionManager.getInstance().getTotalUnreadCount() - (currentConversation == null ? 0 : currentConversation.unreadCount);
                BusProvider.post(new MessageEvent(21, count));
            }
        } else if (event.type == 29) {
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
        } else if (event.type == 31) {
            //选择联系人@
            if (event.data != null && event.data instanceof KasImContact) {
                KasImContact contact = (KasImContact) event.data;
                EditText edittext = (EditText) primaryMenu.getEditText();
                // The mention text replaces the current selection, in either direction. When the
                // field has no cursor (start < 0), it is appended.
                final String name = "@" + contact.nickname + " ";
                int start = edittext.getSelectionStart();
                int end = edittext.getSelectionEnd();
                int length = name.length();
                if (start < 0) {
                    edittext.append(name);
                } else {
                    edittext.getText().replace(Math.min(start, end),
                            Math.max(start, end), name, 0, length);
                }
                KeyboardUtil.showKeyboard(edittext);
            }
        } else if (event.type == 33) {
            //输入emoji
            if (event.data != null && event.data instanceof Emojicon) {
                Emojicon emoji = (Emojicon) event.data;
                // Emoji of type "1" or "2" are sent immediately as their own message. Any other
                // emoji is inserted into the input, except the "backspace" code, which deletes.
                if (!KasUtil.isEmptyText(emoji.type) &&
                        (emoji.type.equals("2") || emoji.type.equals("1"))) {
                    // Big Emoji
                    sendTextMessage(emoji.code, EmojiManager.getExtraInfo(emoji));
                } else {
                    // normal emoji
                    if ("backspace".equals(emoji.code)) {
                        primaryMenu.backspace();
                    } else {
                        primaryMenu.insertEmoji(emoji);
                    }
                }
            }
        } else if (event.type == 34) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onImEvent(ImEvent imEvent) {
        openConversation(imEvent, 1);
    }

    /**
     * 打开聊天
     *
     * @param flag    1: 刷新整个会话列表 2：删除会话之后 3: 点击会话时
     */
    private void openConversation(ImEvent event, int flag) {
        // Because of operator precedence, an empty targetId is rejected only when targetType is
        // not 3. Events with any type other than 0 are always ignored.
        if (event == null || event.type != 0 || (KasUtil.isEmptyText(event.targetId)) && event.targetType != 3) {
            return;
        }
        // Reopening the conversation already shown only renews its subscription. Selection, list
        // position and hints are left unchanged.
        if (event.targetType == conversationType && event.targetId.equals(currentTargetId)) {
            setChatSubscribed(conversationType, currentTargetId, true);
            return;
        }
        //关闭老到目标订阅
        setChatSubscribed(conversationType, currentTargetId, false);
        // Any pending status query for the previous group is dropped, so polling never continues
        // for a conversation that is no longer open.
        if (handler != null) {
            handler.removeMessages(QUERY_GROUP_STATUS);
        }
        if (currentConversation != null) {
            currentConversation.selected = false;
        }
        //设置当前会话目标
        conversationType = event.targetType;
        currentTargetId = event.targetId;
        //输入框是否显示
        if (conversationType == 3 || conversationType == 0) {
            setInputBarVisible(true);
        } else {
            setInputBarVisible(false);
        }
        //停止语音播放
        stopVoicePlayback();
        setChatSubscribed(conversationType, currentTargetId, true);
        currentConversation = ChatSessionManager.getInstance().getConversation(currentTargetId);
        // A target with no stored conversation gets a new one, registered with both the session
        // manager and the local list. Its targetId is rewritten into the stored form for each
        // type. Type 3 always maps to the notification target built from "100".
        if (currentConversation == null) {
            //会话不存在，新建归档数据，用于消息发送/接收
            currentConversation = new KasImConversation(currentTargetId);
            currentConversation.type = event.targetType;
            currentConversation.avatar = event.avatar;
            currentConversation.name = event.name;
            if (event.targetType == 3) {
                currentConversation.targetId = ChatSessionManager.toNotificationTargetId("100");
            } else if (event.targetType == 2) {
                //获取表属性groupId
                currentConversation.targetId = ChatSessionManager.toGroupTargetId(currentTargetId);
            } else if (event.targetType == 1) {
                currentConversation.targetId = currentTargetId;
            }
            ChatSessionManager.getInstance().addConversation(currentConversation);
            IMUtils.addConversation(conversations, currentConversation);
        }
        // Only a nameless contact or group conversation takes its name and avatar from the cached
        // contact or group. When neither is cached, the fields stay empty.
        if (KasUtil.isEmptyText(currentConversation.name) && (1 == conversationType || 2 == conversationType)) {
            //更新userInfo or groupInfo
            if (conversationType == 1) {
                String uid = currentConversation.targetId;
                KasImContact tempContact = ChatSessionManager.getInstance().getContact(uid);
                if (tempContact != null) {
                    currentConversation.name = tempContact.nickname;
                    currentConversation.avatar = tempContact.avatar;
                }
            } else if (conversationType == 2) {
                String groupId = ChatSessionManager.toGroupId(currentConversation.targetId);
                KasImGroup group = ChatSessionManager.getInstance().getGroup(groupId);
                if (group != null) {
                    currentConversation.name = group.name;
                    currentConversation.avatar = group.avatar;
                }
            }
        }
        currentConversation.selected = true;

        //全局call消息数时刷新未读数红点
        int chatCount = ChatSessionManager.getInstance().getTotalUnreadCount();
        int currentCount = ChatSessionManager.getInstance().getUnreadCount(currentConversation.targetId);
        BusProvider.post(new MessageEvent(21, chatCount - currentCount));
        messageAdapter.setMessages(currentConversation.messages);
        int index = IMUtils.indexOfConversation(conversations, currentConversation.targetId);
        // flag 1 rebinds the whole list. flag 2 follows a deletion, where currentIndex still holds
        // the removed row. flag 3 follows a click, where the old and new rows are refreshed. For
        // flags 1 and 3, a target within the first six rows scrolls the list to the top, and one
        // further down scrolls to its own row.
        if (flag == 1) {
            conversationAdapter.notifyDataSetChanged();
            if (index <= 5) {
                conversationListView.scrollToPosition(0);
            } else {
                conversationListView.scrollToPosition(index);
            }
        } else if (flag == 2) {
            //需要刷新
            conversationAdapter.notifyItemRemoved(currentIndex);
            conversationAdapter.notifyItemChanged(index);
        } else if (flag == 3) {
            //需要刷新
            conversationAdapter.notifyItemChanged(currentIndex);
            conversationAdapter.notifyItemChanged(index);
            if (index <= 5) {
                conversationListView.scrollToPosition(0);
            } else {
                conversationListView.scrollToPosition(index);
            }
        }
        // currentIndex must be updated only after the notify calls above, because they use the
        // previous value.
        currentIndex = index;
        //重置消息位置
        resetNewMessageHint();
        int counter = ChatSessionManager.getInstance().getUnreadCount(currentConversation.targetId);
        // At 15 or more unread messages, a hint is shown that jumps to the first unread one. pos
        // counts back from the end: 40 loaded messages with 20 unread gives position 20. When
        // unread exceeds the loaded messages, pos is clamped to 0.
        if (counter >= 15) {
            int msgCount = currentConversation.messages != null ? currentConversation.messages.size() : 0;
            int pos = msgCount - counter;
            scrollTopPosition = pos < 0 ? 0 : pos;
            String msg = String.format(context.getString(R.string.im_newmessage_notify), counter);
            scrollTopView.setText(msg);
            scrollTopView.setVisibility(View.VISIBLE);
            Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right_anim);
            scrollTopView.startAnimation(slideIn);
        } else {
            scrollTopView.setVisibility(View.GONE);
        }
        //刷新界面
        refreshMessageList();
        updateHeader();

        // Group conversations start status polling. When the group is not cached, the query is
        // posted immediately. Posting is skipped while handler is null, so handler must exist
        // before the first openConversation.
        if (currentConversation.type == 2) {
            //群成员
            String groupId = ChatSessionManager.toGroupId(currentConversation.targetId);
            KasImGroup group = ChatSessionManager.getInstance().getGroup(groupId);
            if (group == null) {
                if (handler != null) {
                    Message msg = handler.obtainMessage(QUERY_GROUP_STATUS);
                    msg.obj = groupId;
                    handler.sendMessage(msg);
                }
            } else {
                // The group status is polled every 180000 ms (3 minutes). The first query waits
                // only for the rest of that interval since the last update. For example, a status
                // updated 60000 ms ago gives a delay of 120000 ms, and one older than 3 minutes is
                // clamped to 0 so the query runs at once.
                long sub = 180000 - (System.currentTimeMillis() - group.statusUpdateTime);
                if (sub <= 0) {
                    sub = 0;
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage(QUERY_GROUP_STATUS);
                    msg.obj = groupId;
                    handler.sendMessageDelayed(msg, sub);
                }
            }
        }
    }

    /**
     * 打开默认会话
     */
    private void openDefaultConversation() {
        KasImConversation defaultConversation = null;
        // No break: when several rows are selected, the last one wins. When none is selected, the
        // first row is used. The list must not be empty.
        for (KasImConversation conversation : conversations) {
            if (conversation.selected) {
                defaultConversation = conversation;
            }
        }
        if (defaultConversation == null) {
            defaultConversation = conversations.get(0);
        }
        ImEvent imEvent = new ImEvent();
        imEvent.type = 0;
        imEvent.targetType = defaultConversation.type;
        imEvent.targetId = defaultConversation.targetId;
        imEvent.name = defaultConversation.name;
        imEvent.avatar = defaultConversation.avatar;
        openConversation(imEvent, 1);
    }

    /**
     * 聊天消息刷新
     */
    private void refreshMessageList() {
        messageAdapter.notifyDataSetChanged();
        // With auto scroll on, the list jumps to the newest message. Otherwise the bottom hint
        // shows how many messages arrived since the user scrolled away.
        if (autoScroll) {
            if (currentConversation != null && currentConversation.messages != null && currentConversation.messages.size() > 0) {
                int position = currentConversation.messages.size();
                messageListView.scrollToPosition(position - 1);
            }
            resetNewMessageHint();
        } else {
            if (scrollBottomView != null) {
                String msg = String.format(context.getString(R.string.im_newmessage_notify), newMessageCount);
                scrollBottomView.setText(msg);
                scrollBottomView.setVisibility(View.VISIBLE);
                Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right_anim);
                scrollBottomView.startAnimation(slideIn);
            }
        }
    }

    private void updateHeader() {
        if (currentConversation == null) {
            headerLayout.setVisibility(View.GONE);
        } else if (currentConversation.type == 1) {
            headerLayout.setVisibility(View.VISIBLE);
            headerTalkToView.setText(currentConversation.name);
            headerStatusView.setVisibility(View.VISIBLE);
            KasImContact tempContact = ChatSessionManager.getInstance().getContact(currentConversation.targetId);
            // Only status 1 shows the online label. Every other status shows an empty status line.
            if (tempContact.status == 1) {
                headerStatusView.setText(String.format(Locale.CHINA, "%s%s", context.getString(R.string.im_contact_list_online), " "));
            } else if (tempContact.status == 2) {
                headerStatusView.setText("");
            } else {
                headerStatusView.setText("");
            }
            headerLiveCountView.setVisibility(View.GONE);
            headerVideoView.setVisibility(View.GONE);
            headerMoreView.setVisibility(View.VISIBLE);
        } else if (currentConversation.type == 2) {
            headerLayout.setVisibility(View.VISIBLE);
            headerTalkToView.setText(currentConversation.name);
            headerMoreView.setVisibility(View.VISIBLE);
            //群成员
            String groupId = ChatSessionManager.toGroupId(currentConversation.targetId);
            KasImGroup group = ChatSessionManager.getInstance().getGroup(groupId);
            if (group == null) {
                headerStatusView.setVisibility(View.GONE);
                headerLiveCountView.setVisibility(View.GONE);
                headerVideoView.setVisibility(View.GONE);
            } else {
                // 183000 ms is 3000 ms beyond the 180000 ms poll interval. A status refreshed on
                // schedule therefore stays visible between polls, and the group line, live count
                // and video icon are hidden only once a refresh is overdue.
                if ((System.currentTimeMillis() - group.statusUpdateTime) > 183000) {
                    headerStatusView.setVisibility(View.GONE);
                    headerLiveCountView.setVisibility(View.GONE);
                    headerVideoView.setVisibility(View.GONE);
                } else {
                    headerStatusView.setVisibility(View.VISIBLE);
                    headerStatusView.setText(context.getString(R.string.im_message_header_group, group.onlineCount, group.memberCount));
                    if (group.liveCount > 0) {
                        headerLiveCountView.setVisibility(View.VISIBLE);
                        headerVideoView.setVisibility(View.VISIBLE);
                        headerLiveCountView.setText(String.valueOf(group.liveCount));
                    } else {
                        headerLiveCountView.setVisibility(View.GONE);
                        headerVideoView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (currentConversation.type == 3) {
            headerLayout.setVisibility(View.VISIBLE);
            headerTalkToView.setText(currentConversation.name);
            headerStatusView.setVisibility(View.GONE);
            headerLiveCountView.setVisibility(View.GONE);
            headerVideoView.setVisibility(View.GONE);
            headerMoreView.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * reset conversationlist
     */
    private void reloadConversations() {
        conversations.clear();
        messageAdapter.setMessages(null);
        List<KasImConversation> list = ChatSessionManager.getInstance().getConversations();
        if (list != null) {
            conversations.addAll(list);
        }
        if (conversations.size() > 0) {
            // With currentIndex 0 the list is only rebound. Otherwise the default conversation is
            // reopened. An empty list clears the chat pane.
            if (currentIndex == 0) {
                //相同位置需要刷新
                conversationAdapter.notifyDataSetChanged();
            } else {
                //默认聊天
                openDefaultConversation();
            }
        } else {
            //chat list is null
            conversationType = 0;
            currentTargetId = null;
            currentConversation = null;
            conversationAdapter.notifyDataSetChanged();
            updateHeader();
            refreshMessageList();
        }
    }

    /**
     * true hides the input bar and false shows it. The extended panel and keyboard are hidden
     * either way.
     */
    private void setInputBarVisible(boolean visible) {
        if (visible) {
            primaryMenu.setVisibility(View.GONE);
            extendedContainer.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(primaryMenu.getEditText());
        } else {
            primaryMenu.setVisibility(View.VISIBLE);
            extendedContainer.setVisibility(View.GONE);
            primaryMenu.resetInputMode();
            KeyboardUtil.hideKeyboard(primaryMenu.getEditText());
        }
    }

    /**
     * Sending clears the new-message hint and re-enables auto scroll, so the list follows the
     * outgoing message. Send results are not handled here.
     */
    private void sendMessage(ImMessage message) {
        resetNewMessageHint();
        ChatManager.getInstance().sendMessage(message, new KasImCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private ChatPrimaryMenu.ChatPrimaryMenuListener primaryMenuListener = new ChatPrimaryMenu.ChatPrimaryMenuListener() {
        @Override
        public void onInputFocusHide() {
            extendedContainer.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(primaryMenu.getEditText());
        }

        @Override
        public void onInputFocusShow() {
            extendedContainer.setVisibility(View.GONE);
            KeyboardUtil.showKeyboard(primaryMenu.getEditText());
        }

        @Override
        public boolean onVoiceTouch(View v, MotionEvent event) {
            // Playback is stopped before recording starts.
            stopVoicePlayback();
            return voiceRecordView.handleTouch(v, event, voiceRecorderCallback);
        }

        @Override
        public void onSendText(String text) {
            sendTextMessage(text, null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count) {
            // The mention popup is offered only in group conversations.
            if (conversationType == 2) {
                mentionText = s.toString();
                mentionStart = start;
                showMentionPopup(primaryMenu.getEditText(), count,
                        primaryMenu.getHeight() + SystemBarUtil.getNavigationBarHeight(context));
            }
        }
    };

    /**
     * handler extendMenu item click events.
     */
    private ChatExtenedMenu.MenuClickListener extendedMenuListener = new ChatExtenedMenu.MenuClickListener() {
        @Override
        public void onMenuItemClick(int itemId, View view) {
        }
    };

    private VoiceRecorderView.VoiceRecorderCallback voiceRecorderCallback = new VoiceRecorderView.VoiceRecorderCallback() {
        @Override
        public void onVoiceRecorded(final String voiceFilePath, final int voiceTimeLength) {
            final String uid;
            MyUserInfo info = LoginManager.getInstance().getUserInfo();
            if (info != null) {
                uid = "" + info.uid;
            } else {
                uid = null;
            }
            // Nothing is uploaded or moved when no user is logged in.
            if (uid != null) {
                //当前会话移动到第一位
                int position = IMUtils.indexOfConversation(conversations, currentConversation.targetId);
                moveConversation(position, 1);
                conversationListView.scrollToPosition(0);
                final File voiceFile = new File(voiceFilePath);
                final String targetId = currentTargetId;
                final int targetType = conversationType;
                FileUploadTask uploadTask = new FileUploadTask();
                uploadTask.upload("10", uid, voiceFile, new MyHttpHandler() {
                    @Override
                    public void onUploadStart() {
                    }

                    @Override
                    public void onUploadSuccess(String url, JSONObject data) {
                        if (isFragmentDestroyed()) {
                            return;
                        }
                        try {
                            String parentPath = voiceFile.getParent();
                            String newName = IMUtils.getFileName(url);
                            File newFile = new File(parentPath + File.separator + newName);
                            //重命名
                            voiceFile.renameTo(newFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The voice message goes to the conversation it was recorded in. Only
                        // types 1 and 2 send anything.
                        if (targetType == 1) {
                            sendMessage(BeanFactory.createVoiceMessage(url, voiceTimeLength, targetId));
                        } else if (targetType == 2) {
                            sendMessage(BeanFactory.createGroupVoiceMessage(url, voiceTimeLength, ChatSessionManager.toGroupId(targetId)));
                        }
                    }

                    @Override
                    public void onUploadFailure(int code, String msg) {
                    }
                });
            }
        }
    };

    private void sendTextMessage(String content, String type) {
        KasLog.debug(TAG, "extraInfo=" + type);
        hidePanels();
        //将聊天移动到第一位且刷新聊天
        moveConversation(IMUtils.indexOfConversation(conversations, currentConversation.targetId), 1);
        conversationListView.scrollToPosition(0);
        if (conversationType == 1) {
            sendMessage(BeanFactory.createTextMessage(content, currentTargetId, type));
        } else if (conversationType == 2) {
            sendMessage(BeanFactory.createGroupTextMessage(content, ChatSessionManager.toGroupId(currentTargetId), type));
        }
    }

    /**
     * mention group memebers
     */
    private final class PopupListAdapter extends BaseAdapter {
        private int count = 0;
        private ArrayList<KasImContact> contacts = null;
        private LayoutInflater inflater;

        public PopupListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setContacts(ArrayList<KasImContact> contacts) {
            this.contacts = contacts;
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
                convertView = inflater.inflate(R.layout.list_pop_item2,
                        parent, false);
            }
            KasImContact contact = contacts.get(position);
            TextView name = (TextView) com.jalvebex.miroro.utils.ViewHolder.get(
                    convertView, R.id.tv_name);
            if (name != null) {
                name.setTextColor(context.getResources().getColorStateList(
                        R.color.popitem_color_select));
                if (contacts != null) {
                    name.setText(contact.nickname);
                }
            }
            FrescoThumbnailView headImg = (FrescoThumbnailView) com.jalvebex.miroro.utils.ViewHolder.get(
                    convertView, R.id.iv_avatar);
            if (headImg != null) {
                headImg.setCircle(false);
                headImg.loadAvatar(contact.avatar, null, R.drawable.default_user_icon);
            }
            return convertView;
        }
    }

    private void createMentionPopup() {
        if (mentionPopup == null) {
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.list_popup, null);
            contentView.setBackgroundResource(R.drawable.atfriendpopup_bg);
            ListView listView = (ListView) contentView
                    .findViewById(R.id.popup_list);
            popupAdapter = new PopupListAdapter(context);
            listView.setAdapter(popupAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mentionPopup.dismiss();
                    if (position < mentionContacts.size()) {
                        KasImContact contact = mentionContacts.get(position);
                        // The nickname and a space are inserted right after the character at
                        // mentionStart. The cursor is then placed just after the inserted text.
                        // For example, "hi @" with mentionStart 3 becomes "hi @name ".
                        String substring1 = mentionText.substring(0, mentionStart + 1);
                        String substring2 = mentionText.substring(mentionStart + 1, mentionText.length());
                        String replacementstring = contact.nickname + " ";
                        EditText edittext = (EditText) primaryMenu.getEditText();
                        edittext.setText(substring1 + replacementstring + substring2);
                        edittext.setSelection((substring1 + replacementstring).length());
                        KeyboardUtil.showKeyboard(edittext);
                    }
                }
            });

            mentionPopup = new PopupWindow(contentView, KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157, context),
                    KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, context));
            mentionPopup.setFocusable(true);
            mentionPopup.setOutsideTouchable(true);
            Drawable draw = context.getResources().getDrawable(
                    R.drawable.popwindow_bg);
            mentionPopup.setBackgroundDrawable(draw);
            mentionPopup.update();
        }
    }

    private void showMentionPopup(View view, int x, int y) {
        KeyboardUtil.hideSoftInput((Activity) context);
        if (mentionPopup == null) {
            createMentionPopup();
        }
        // Calling this while the popup is showing dismisses it. When the group has no cached
        // members, they are only fetched and stored here. The popup appears on a later call.
        if (!mentionPopup.isShowing()) {
            if (mentionContacts == null) {
                mentionContacts = new ArrayList<KasImContact>();
            }
            mentionContacts.clear();
            String groupId = ChatSessionManager.toGroupId(currentTargetId);
            final KasImGroup group = ChatSessionManager.getInstance().getGroup(groupId);
            if (group != null) {
                if (!KasUtil.isEmptyCollection(group.members)) {
                    mentionContacts.addAll(group.members);
                    showMentionPopupAt(view, x, y);
                } else {
                    ChatManager.getInstance().requestGroupMembers(groupId, new KasImCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            if (ChatManager.needLogin(code)) {
                                KasUtil.startLogin(context, null);
                            }
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Object obj) {
                            if (isFragmentDestroyed()) {
                                return;
                            }
                            List<KasImContact> list = (List<KasImContact>) obj;
                            group.members.clear();
                            group.members.addAll(list);
                        }
                    });
                }
            }
        } else {
            mentionPopup.dismiss();
        }
    }

    private void showMentionPopupAt(View view, int x, int y) {
        if (!KasUtil.isEmptyCollection(mentionContacts)) {
            int nCount = mentionContacts.size();
            popupAdapter.setContacts(mentionContacts);
            popupAdapter.setCount(nCount);
            int h;
            // The popup holds at most 6 rows of 40 units. Fewer contacts get one extra row: 3
            // contacts give 4 rows, and 5 contacts already reach the cap of 6.
            if (nCount >= 6) {
                h = KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context) * 6;
            } else {
                h = (nCount + 1) * KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context);
            }
            mentionPopup.setHeight(h);
            mentionPopup.showAtLocation(view, Gravity.START | Gravity.BOTTOM, x,
                    y);
        }
    }

    /**
     * 消息订阅
     *
     * @param targetType
     * @param targetId
     * @param subscribed
     */
    private void setChatSubscribed(int targetType, String targetId, boolean subscribed) {
        // An empty targetId subscribes or unsubscribes nothing. Unknown target types skip the
        // subscription but still clear the count when unsubscribing.
        if (!KasUtil.isEmptyText(targetId)) {
            if (1 == targetType) {
                //contact
                ChatManager.getInstance().subscribe(targetId, subscribed);
            } else if (2 == targetType) {
                //group
                ChatManager.getInstance().subscribeGroup(ChatSessionManager.toGroupId(targetId), subscribed);
            } else if (3 == targetType) {
                ChatManager.getInstance().subscribe(ChatSessionManager.toNotificationId(targetId), subscribed);
            }
            // Unsubscribing zeroes the target's unread count, so its badge does not jump back when
            // the conversation is left.
            if (!subscribed) {
                //将未读数置0（防止未读数跳动）
                ChatSessionManager.getInstance().clearUnreadCount(targetId);
            }
        }
    }

    /**
     * 移动会话
     *
     * @param from
     * @param to
     */
    private void moveConversation(int from, int to) {
        // The same from and to indices are applied to the session manager's list. Both lists must
        // therefore hold the conversations in the same order. Nothing moves unless the local move
        // succeeds.
        if (IMUtils.moveConversation(conversations, from, to)) {
            //move from db(chat)
            IMUtils.moveConversation(ChatSessionManager.getInstance().getConversations(), from, to);
            if (conversationAdapter != null) {
                conversationAdapter.notifyItemMoved(from, to);
            }
            // A move shifts rows, so the open conversation's index is looked up again.
            currentIndex = IMUtils.indexOfConversation(conversations, currentConversation == null ? null : currentConversation.targetId);
        }
    }

    /**
     * Process back pressed event, return true if handled.
     *
     * @return true back pressed is processed
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return hidePanels();
        }
        return false;
    }

    /**
     * should dispatch touch?
     *
     * @param ev
     * @return true
     */
    public boolean shouldDispatchTouch(MotionEvent ev) {
        boolean ret = true;
        View view = primaryMenu.getEditText();
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            // location[1] is the top of the input field in window coordinates. Touches below it
            // return false.
            int screenHeight = location[1];
            if (ev.getY() > screenHeight) {
                ret = false;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns true when a panel or the keyboard was hidden, so the back key is consumed only then.
     */
    public boolean hidePanels() {
        boolean anyHidden = false;
        if (extendedContainer != null
                && extendedContainer.getVisibility() == View.VISIBLE) {
            extendedContainer.setVisibility(View.GONE);
            primaryMenu.setPanelMode(1);
            anyHidden = true;
        }
        if (keyboardShowing) {
            KeyboardUtil.hideSoftInput((Activity) context);
            primaryMenu.setPanelMode(1);
            anyHidden = true;
        }
        return anyHidden;
    }

    //消息记数置0
    private void resetNewMessageHint() {
        autoScroll = true;
        newMessageCount = 0;
        if (scrollBottomView != null) {
            scrollBottomView.setVisibility(View.GONE);
        }
    }

    private void queryGroupStatus(final String groupId) {
        // Without network no request is made and nothing is rescheduled. Polling then stops until
        // openConversation posts a new query.
        if (KasUtil.isNetworkAvailable()) {
            ChatManager.getInstance().requestGroupStatus(groupId, new KasImCallback() {
                @Override
                public void onStart() {
                    if (!isFragmentDestroyed()) {
                        KasLog.debug(TAG, "start query group " + groupId + " status");
                    }
                }

                @Override
                public void onSuccess(Object arg0) {
                    if (!isFragmentDestroyed()) {
                        KasLog.debug(TAG, "query group " + groupId + " status succeed");
                        updateHeader();
                        if (handler != null) {
                            Message msg = handler.obtainMessage(QUERY_GROUP_STATUS);
                            msg.obj = groupId;
                            handler.sendMessageDelayed(msg, 180000);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (!isFragmentDestroyed()) {
                        // A login-required failure opens login and does not reschedule. Other
                        // failures retry after the same 180000 ms as a success.
                        if (ChatManager.needLogin(errorCode)) {
                            KasUtil.startLogin(context, null);
                        } else {
                            KasLog.error(TAG, "query group " + groupId + " status failed");
                            if (handler != null) {
                                Message msg = handler.obtainMessage(QUERY_GROUP_STATUS);
                                msg.obj = groupId;
                                handler.sendMessageDelayed(msg, 180000);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载更多消息
     */
    private void loadMoreMessages() {
        MyUserInfo info = LoginManager.getInstance().getUserInfo();
        if (info == null ||
                info.uid == 0 ||
                currentConversation == null ||
                KasUtil.isEmptyText(currentTargetId)) {
            // isLoadingMore must be cleared on every exit path, because conversation clicks and
            // deletion are ignored while it is set.
            refreshLayout.refreshComplete();
            isLoadingMore = false;
            return;
        }
        final String uid = String.valueOf(info.uid);
        List<KasImMessage> currentList = currentConversation.messages;
        // Paging is anchored on the oldest loaded message. An empty list passes null and queries
        // from the newest end. Each page holds up to 15 messages.
        final String locationId = KasUtil.isEmptyCollection(currentList)? null : String.valueOf(currentList.get(0).messageId);
        List<KasImMessage> list = DBManager_Chat.getInstance().queryMessages(uid,
                currentTargetId, 15, locationId);
        if (!KasUtil.isEmptyCollection(list)) {
            // For a first page, the list is rebound and scrolled to its last row. Later pages are
            // prepended as a range insert, so the rows already shown keep their place.
            if (KasUtil.isEmptyCollection(currentList)) {
                currentList.addAll(0, list);
                messageAdapter.notifyDataSetChanged();
                messageListView.scrollToPosition(list.size() - 1);
            } else {
                currentList.addAll(0, list);
                messageAdapter.notifyItemRangeInserted(0, list.size());
            }
        } else {
            T.show(context, R.string.load_more_empty);
        }
        refreshLayout.refreshComplete();
        isLoadingMore = false;
    }
}
