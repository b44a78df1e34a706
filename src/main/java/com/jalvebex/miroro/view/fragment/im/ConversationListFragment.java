/*
 * Drives a two-pane chat screen: a list of conversations on one side and the message list, header
 * and input bar of the selected conversation on the other. loadData copies the conversations held
 * by ChatSessionManager into a local list, opens one conversation and then subscribes to the bus.
 * From then on, bus events, upload callbacks and list clicks all go through openConversation,
 * refreshHeader and refreshMessageList. The fields currentType, currentId, currentConversation and
 * selectedPosition always describe the open conversation, and every path that switches
 * conversations has to update them together. Outgoing text, emoji, image and voice messages are
 * built by ImDataConverter and sent through ChatManager.
 */
package com.jalvebex.miroro.view.fragment.im;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.EditGroupNameEvent;
import com.jalvebex.miroro.base.bus.events.ImEvent;
import com.jalvebex.miroro.base.bus.events.KeyboardEvent;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.database.ChatDatabaseManager;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.adapter.MessageAdapter;
import com.jalvebex.miroro.im.message.content.AudioContent;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.model.Conversation;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.model.GroupMember;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.im.voice.ImDataConverter;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.im.voice.VoicePlayer;
import tv.miroro.im.core.widget.LoadMoreHeader;
import tv.miroro.im.core.widget.keyboardpanel.ChatExtenedMenu;
import com.jalvebex.miroro.im.widget.keyboardpanel.ChatPrimaryMenu;
import com.jalvebex.miroro.im.widget.keyboardpanel.VoiceRecorderView;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.toolkit.upload.FileUploader;
import com.jalvebex.miroro.toolkit.upload.QiniuFileUpload;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.WordsCopyDialog;
import com.jalvebex.miroro.view.dialog.im.IMManageGroupDialog;
import com.jalvebex.miroro.view.dialog.im.IMMangeContactDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import android.net.Uri;
import android.support.annotation.NonNull;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.im.core.widget.keyboardpanel.PhotoSelectManager;
import tv.miroro.rxgalleryfinal.SimpleRxGalleryFinal;
import tv.miroro.zues.utils.ViewUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider.DividerBuilder;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.zues.widget.emoji.view.EmojiSelectListener;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import android.view.ViewTreeObserver;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

/**
 * The fragment is its own click listener, for the header's live-room icon and its details icon.
 */
public class ConversationListFragment extends BaseFragment implements View.OnClickListener
{
	private ChatPrimaryMenu primaryMenu;// 输入组件
	private ChatEmojiMenu emojiMenu;// 表情面板
	private ChatExtenedMenu extendedMenu;// 扩展面板
	private VoiceRecorderView voiceRecorderView;// 语音输入组件
	public KPSwitchPanelLinearLayout panelContainer;// 表情和扩展容器
	private RecyclerView conversationListView;// 会话列表
	/**
	 * A local copy of ChatSessionManager's conversation list. moveConversation applies the same
	 * indices to both lists, so the two are expected to keep the same order.
	 */
	private List<Conversation> conversations = new ArrayList<>();// 会话数据
	private RecyclerAdapter<Conversation> conversationAdapter;//会话列表适配器
	private RecyclerView messageListView;// 消息列表
	private MessageAdapter messageAdapter;// 消息适配器
	private LinearLayoutManager messageLayoutManager;
	private RelativeLayout headerLayout;//标题栏
	private TextView headerTitle;//会话名称
	private TextView headerStatus;//会话状态
	private TextView headerLiveCount;//直播间人数
	private ImageView headerVideo;//直播间图标
	private ImageView headerMore;//详细信息图标

    /**
     * Carries only message what 1, whose obj is a group id. A what 1 message triggers
     * checkGroupStatus, which schedules the next check itself.
     */
    private MessageHandler handler;

	/**
	 * These ids are the values that menuItemClickListener.onMenuClick compares itemId against: 1
	 * crops a single image and 2 picks several.
	 */
	private int[] menuItemIds =
	{ 1, 2 };//扩展菜单项
	private int[] menuItemTitles =
	{ R.string.menu_item_take_picture, R.string.menu_item_gallery };
	private int[] menuItemIcons =
	{ R.drawable.im_menu_item_take_picture, R.drawable.im_menu_item_take_picture };
	private PopupWindow atPopup;//@好友提示框
	private ArrayList<UserProfile> mentionUsers;//用户列表
	/**
	 * A snapshot of the input text taken when @ was typed. The popup's item click splices the
	 * chosen name into this snapshot, not into the live text.
	 */
	private String inputText;//触发@时输入框的文字
	private int mentionIndex;//@字符的位置
	private PopupUserAdapter popupUserAdapter;//@提示框适配器
	private int currentType = 0;//会话类型（1:单人  2:多人  3:客服 ）
	private String currentId = null;//会话id
	private Conversation currentConversation;//当前会话
	/**
	 * Index of the open conversation in conversations. The toRefresh modes 2 and 3 of
	 * openConversation read the old value before it is replaced.
	 */
	private int selectedPosition = 0;//当前选中的会话在会话列表中的位置

    /**
     * releaseViews unsubscribes from the open conversation only while this is true. setAutoLoad
     * changes it and can also apply the change right away.
     */
    private boolean autoLoad = true;//是否保持订阅当前会话
	private boolean keyboardShowing = false;//键盘或其他面板是否正在显示
	/**
	 * True while new messages should keep the list pinned to the bottom. Dragging clears it;
	 * clearNewMessageTip sets it again.
	 */
	private boolean autoScroll = true;//是否自动滚到底部显示新消息
	private TextView newMessageTip;//有新消息显示
	private TextView scrollTopTip;//点击返回上次查看的位置
	private int newMessageCount = 0;//未读消息个数
	/**
	 * Adapter position of the first unread message that scrollTopTip jumps to, or -1 when no jump
	 * tip is pending.
	 */
	private int scrollTopPosition = -1;//点击后跳转的位置
	private PtrFrameLayout refreshLayout;
	private LoadMoreHeader loadMoreHeader;
	/**
	 * Set while a pull-down load of older messages runs. Conversation clicks and removals are
	 * ignored until loadMoreMessages clears it.
	 */
	private boolean loadingMore = false;//下拉到顶部后是否还在刷新

	private ViewTreeObserver.OnGlobalLayoutListener keyboardHolder;
	private KeyboardUtil.OnKeyboardShowingListener panelStateListener;
	
	/**
	 * 输入栏回调
	 */
	private ChatPrimaryMenu.PrimaryMenuListener primaryMenuListener = new ChatPrimaryMenu.PrimaryMenuListener()
	{
		@Override
		public void onVoiceToggle()
		{
			// Hides the emoji and extended panel and the soft keyboard so that only the voice
			// button shows.
			panelContainer.setVisibility(View.GONE);
			KeyboardUtil.hideKeyboard(primaryMenu.getInputView());
		}
		
		@Override
		public void onKeyboardToggle()
		{
			panelContainer.setVisibility(View.GONE);
			KeyboardUtil.showKeyboard(primaryMenu.getInputView());
		}
		
		@Override
		public boolean onVoiceTouch(View v, MotionEvent event)
		{
			// Stops any voice message that is playing, so playback does not overlap the new
			// recording. The touch is then passed to the recorder with recordListener as its
			// callback.
			stopVoice();
			return voiceRecorderView.onTouch(v, event, recordListener);
		}
		
		@Override
		public void onSend(String text)
		{
			sendTextMessage(text, null);
		}

		@Override
		public void onMentionTrigger(CharSequence charSequence, int atIndex, int offsetX)
		{
            // Mentions are offered only in group conversations. The text and the @ index are
            // stored for the popup's item click, and the vertical offset is the menu height plus
            // the status bar height.
            if(currentType==2)
            {
                inputText = charSequence.toString();
                mentionIndex = atIndex;
                showAtPopup(primaryMenu.getInputView(), offsetX, primaryMenu.getHeight()+ StatusBarUtils.getStatusBarHeight(context));
            }
		}
	};
	
	/**
	 * 扩展面板处理
	 */
	private ChatExtenedMenu.MenuClickListener menuItemClickListener = new ChatExtenedMenu.MenuClickListener()
	{
		@Override
		public void onMenuClick(int itemId, View v)
		{
			if (itemId == 1)
			{
				// Item 1 selects and crops a single image. On a successful crop the content Uri is
				// resolved to a file path and uploaded. Crop failures and crop starts are ignored;
				// crop errors are shown as a toast.
				PhotoSelectManager.getInstance().selectImageWithCrop(getActivity(), new SimpleRxGalleryFinal.RxGalleryFinalCropListener()
				{
					@NonNull
					@Override
					public Activity getSimpleActivity()
					{
						return getActivity();
					}

					@Override
					public void onCropFailed()
					{
					}

					@Override
					public void onCropStart(@Nullable Uri uri)
					{
					}

					@Override
					public void onCropError(@NonNull String errorMsg)
					{
						ToastUtils.show(context, errorMsg);
					}

					@Override
					public void onCropSuccess(@Nullable Uri uri)
					{
						if (uri != null)
						{
							sendImage(UriUtils.getPath(context, uri));
						}
					}
				});
			}
			else if (itemId == 2)
			{
				// Item 2 picks several images, and each one is uploaded and sent as its own image
				// message, in the order the picker returns them.
				PhotoSelectManager.getInstance().selectImages(getActivity(), new RxBusResultDisposable<ImageMultipleResultEvent>()
				{
					@Override
					protected void onEvent(ImageMultipleResultEvent event)
					{
						for (MediaBean media : event.getResult())
						{
							sendImage(media.getOriginalPath());
						}
					}
				});
			}
		}
	};

	/**
	 * 上传图片，成功后作为图片消息发到当前会话
	 */
	private void sendImage(String filePath)
	{
		// Nothing is uploaded for an empty path or when no user is logged in, because the upload
		// key is built from the user's startTime.
		if (StringUtils.isEmpty(filePath) || LoginManager.getInstance().getUser() == null)
		{
			return;
		}
		// The target is captured before the upload starts. An upload that finishes after the user
		// switched conversations still goes to the conversation it was picked in.
		final String targetId = currentId;
		final int targetType = currentType;
		new FileUploader().upload(QiniuFileUpload.TYPE_IMAGE, "" + LoginManager.getInstance().getUser().startTime, new File(filePath), new ApiCallback()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onSuccess(String url, JSONObject ret)
			{
				// The callback may arrive after the fragment has gone away, so no message is built
				// or sent then.
				if (isFinishing())
				{
					return;
				}
				// Only single chats (1) and groups (2) get image messages. For other types the
				// upload result is dropped. A failed upload is dropped silently.
				if (targetType == 1)
				{
					sendMessage(ImDataConverter.createUserImageMessage(url, targetId));
				}
				else if (targetType == 2)
				{
					sendMessage(ImDataConverter.createGroupImageMessage(url, ChatSessionManager.fromGroupId(targetId)));
				}
			}

			@Override
			public void onFailure(int errorCode, String msg)
			{
			}
		});
	}
	
	/**
	 * 录制语音回调
	 */
	private VoiceRecorderView.OnRecordListener recordListener = new VoiceRecorderView.OnRecordListener()
	{
		@Override
		public void onRecordFinished(final String filePath, final int messageLength)
		{
            // The uid comes from the logged-in user's startTime. When no one is logged in the
            // recording is neither uploaded nor sent.
            String uid = null;
            if(LoginManager.getInstance().getUser()!=null)
            {
                uid = "" + LoginManager.getInstance().getUser().startTime;
            }
            if(uid!=null)
            {
                // Moves the open conversation to index 1 of both lists and scrolls the
                // conversation list to the top, as sendTextMessage does. This dereferences
                // currentConversation, so a conversation must be open.
                moveConversation(ImUtils.indexOfMember(conversations, currentConversation.id), 1);
                conversationListView.scrollToPosition(0);
                final File file = new File(filePath);
                final String targetId = currentId;
                final int targetType = currentType;
                FileUploader fileUploader = new FileUploader();
                // The target id and type are captured before the upload, so a reply that comes
                // back late still reaches the conversation the voice was recorded in.
                fileUploader.upload("10", uid, file, new ApiCallback()
                {
                    @Override
                    public void onStart()
                    {
                    }
                    @Override
                    public void onSuccess(String url, JSONObject ret)
                    {
                        if (!isFinishing())
                        {
                            try
                            {
                                // Renames the recorded file, in its own directory, to the name
                                // that ImUtils.getVoiceFileName derives from the uploaded URL. Any
                                // exception is only logged, and the message is still sent.
                                String dir = file.getParent();
                                String filename = ImUtils.getVoiceFileName(url);
                                File newVoice = new File(dir + File.separator + filename);
                                file.renameTo(newVoice);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // messageLength is the duration passed in by the recorder and is sent
                            // along with the URL. Only types 1 and 2 are handled.
                            if (targetType == 1)
                            {
                                sendMessage(ImDataConverter.createUserAudioMessage(url, messageLength, targetId));
                            }
                            else if (targetType == 2)
                            {
                                sendMessage(ImDataConverter.createGroupAudioMessage(url, messageLength, ChatSessionManager.fromGroupId(targetId)));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg)
                    {

                    }
                });
            }
		}
	};

    @Override
    protected View initView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Logger.d("ConversationListFragment", "initView() <----");
        View root = inflater.inflate(R.layout.im_fragment_conversaion_list, container, false);

        // 初始化输入框控件
        primaryMenu = (ChatPrimaryMenu) root.findViewById(R.id.chat_primary_menu);
        panelContainer = (KPSwitchPanelLinearLayout) root.findViewById(R.id.chat_extended_container);
        emojiMenu = (ChatEmojiMenu) root.findViewById(R.id.chat_emoji_menu);
        // Sets up the emoji pages. Emojis of type "1" or "2" are sent at once as a text message
        // carrying the JSON built by EmojiManager. An emoji whose value is "backspace" deletes
        // from the input. Every other emoji is inserted into the input at the cursor.
        emojiMenu.setupPages(getChildFragmentManager(), "-1", new EmojiSelectListener()
        {
            @Override
            public void onEmojiSelected(Emoji emoji)
            {
                if (primaryMenu != null)
                {
                    if(!StringUtils.isEmpty(emoji.type) && (emoji.type.equals("2") || emoji.type.equals("1")))
                    {
                        sendTextMessage(emoji.value, EmojiManager.buildResultJson(emoji));
                    }
                    else
                    {
                        if("backspace".equals(emoji.value))
                        {
                            primaryMenu.onBackspace();
                        }
                        else
                        {
                            primaryMenu.insertEmoji(emoji);
                        }
                    }
                }

            }
        });
        extendedMenu = (ChatExtenedMenu) root.findViewById(R.id.chat_extended_menu);
        voiceRecorderView = (VoiceRecorderView) root.findViewById(R.id.chat_voice_record_view);
        newMessageTip = (TextView) root.findViewById(R.id.tv_scrollbottom);
        // Tapping the new-message tip resets the counter, turns autoScroll back on and scrolls
        // smoothly to the last message of the open conversation.
        newMessageTip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearNewMessageTip();
                int count = currentConversation.messages.size();
                messageListView.smoothScrollToPosition(count-1);
            }
        });
        scrollTopTip = (TextView) root.findViewById(R.id.tv_scrolltop);
        // Tapping the unread jump tip turns autoScroll off, so messages that arrive during the
        // jump do not pull the list back down. The target is then consumed by resetting it to -1.
        scrollTopTip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(scrollTopPosition>=0)
                {
                    autoScroll = false;
                    scrollTopTip.setVisibility(View.GONE);
                    messageListView.smoothScrollToPosition(scrollTopPosition);
                    scrollTopPosition = -1;
                }
            }
        });
        conversationListView = (RecyclerView) root.findViewById(R.id.lv_conversation_list);
        conversationListView.setHasFixedSize(true);
        conversationListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Horizontal padding that the unread badge gets only when it shows a two-digit count on
        // the rectangular background.
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.im_message_unread_padding);

        conversationAdapter = new RecyclerAdapter<Conversation>(conversations, R.layout.im_item_conversation_list, new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, final int position)
            {
                // The position is bounds-checked first, because the list can change between layout
                // and the click.
                if(!StringUtils.isEmptyList(conversations) && position>=0 && position<conversations.size())
                {
                    final Conversation c = conversations.get(position);
                    if(c!=null)
                    {
                        switch (view.getId())
                        {
                            case R.id.iv_remove_conversation:
                            {
                                // Removal is blocked while older messages are loading and is never
                                // allowed for type 3 conversations. The conversation is removed
                                // from both the manager and the local list.
                                if(!loadingMore && c.type!=3)
                                {
                                    ChatSessionManager.getInstance().removeConversation(c.id);
                                    conversations.remove(c);
                                    if (conversations.size() > 0)
                                    {
                                        // Picks the row to open after a removal. The same index is
                                        // kept if it still exists; otherwise the previous row is
                                        // used, never below 0. Example: with selectedPosition 3,
                                        // if the list shrinks to 3 items, switchPos becomes 2.
                                        int switchPos;
                                        if(conversations.size()>selectedPosition)
                                        {
                                            switchPos = selectedPosition;
                                        }
                                        else
                                        {
                                            switchPos = selectedPosition-1;
                                            if(switchPos<0)
                                            {
                                                switchPos = 0;
                                            }
                                        }
                                        Conversation nc = conversations.get(switchPos);
                                        ImEvent fimEvent = new ImEvent();
                                        fimEvent.action = 0;
                                        fimEvent.sessionType = nc.type;
                                        fimEvent.targetId = nc.id;
                                        // draft is passed as the avatar and lastText as the name,
                                        // the same fields that bindItem loads into the row icon.
                                        fimEvent.avatar = nc.draft;
                                        fimEvent.name = nc.lastText;
                                        openConversation(fimEvent, 2);
                                    }
                                    else
                                    {
                                        // When the last conversation was removed, the
                                        // open-conversation state is cleared and the header and
                                        // message list are emptied.
                                        conversationAdapter.notifyDataSetChanged();
                                        currentType = 0;
                                        currentId = null;
                                        currentConversation = null;
                                        refreshHeader();
                                        messageAdapter.setMessages(null);
                                        refreshMessageList();
                                    }
                                }

                            }
                            break;
                            default:
                            {
                                // A click on the row that is already selected does nothing. Any
                                // other row opens with toRefresh 3, which redraws only the old and
                                // the new selected rows.
                                if(!loadingMore && position!=selectedPosition)
                                {
                                    ImEvent fimEvent = new ImEvent();
                                    fimEvent.action = 0;
                                    fimEvent.sessionType = c.type;
                                    fimEvent.targetId = c.id;
                                    fimEvent.avatar = c.draft;
                                    fimEvent.name = c.lastText;
                                    openConversation(fimEvent, 3);
                                }
                            }
                            break;
                        }

                    }
                }

            }
        }){
            @Override
            public void bindItem(ViewHolder holder, Conversation c)
            {
                RelativeLayout rl_item_root = (RelativeLayout) holder.getView(R.id.rl_item_root);
                // isTop marks the open conversation. openConversation sets it on the new
                // conversation and clears it on the old one, and here it chooses the selected
                // background.
                rl_item_root.setBackgroundResource(c.isTop?R.drawable.im_conversation_item_selected:0);
                FrescoThumbnailView userIcon = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                userIcon.setCircle(false);
                ImageView iv_conversation_group_icon = (ImageView) holder.getView(R.id.iv_conversation_group_icon);

                int defaultIcon;
                // Single chats look up the contact, which is created if missing, and draw a
                // circular icon when its level is 2. Type 3 uses the app icon as its fallback. All
                // other types fall back to the group icon, and only type 2 shows the group badge.
                if (c.type == 1)
                {
                    UserProfile user = ChatSessionManager.getInstance().getOrCreateContact(c.id);
                    if(user.level == 2)
                    {
                        userIcon.setCircle(true);
                    }
                    iv_conversation_group_icon.setVisibility(View.GONE);
                    defaultIcon = R.drawable.default_user_icon;
                }
                else if (c.type == 3)
                {
                    iv_conversation_group_icon.setVisibility(View.GONE);
                    defaultIcon = R.drawable.im_icon_miroro;
                }
                else
                {
                    if (c.type == 2)
                    {
                        iv_conversation_group_icon.setVisibility(View.VISIBLE);
                    }
                    defaultIcon = R.drawable.im_default_group_icon;
                }
                userIcon.loadImage(c.draft, defaultIcon, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);

                final TextView ivUnReaded = (TextView) holder.getView(R.id.tv_msg_unread);
                final ImageView ivRemove = (ImageView) holder.getView(R.id.iv_remove_conversation);
                holder.addOnClickListener(R.id.iv_remove_conversation);
                // The selected row shows a remove button instead of the unread badge. Type 3 rows
                // never show the remove button.
                if(c.isTop)
                {
                    if(c.type == 3)
                    {
                        ivRemove.setVisibility(View.GONE);
                    }
                    else
                    {
                        ivRemove.setVisibility(View.VISIBLE);
                    }
                    ivUnReaded.setVisibility(View.GONE);
                }
                else
                {
                    ivRemove.setVisibility(View.GONE);
                    // The badge depends on the count from ChatSessionManager. Counts 1 to 9 show a
                    // number on the round dot; 10 to 98 show a number on the rectangular dot with
                    // side padding. From 99 upward a round dot with no text is shown.
                    int unread = ChatSessionManager.getInstance().getUnreadCountOf(c.id);
                    if(unread<=0)
                    {
                        ivUnReaded.setVisibility(View.GONE);
                    }
                    else if(unread>0 && unread<10)
                    {
                        ivUnReaded.setVisibility(View.VISIBLE);
                        ivUnReaded.setText(String.valueOf(unread));
                        ivUnReaded.setBackgroundResource(R.drawable.zues_psts_text_red_dot);
                        ivUnReaded.setPadding(0,0,0,0);
                    }
                    else if(unread>=10 && unread<99)
                    {
                        ivUnReaded.setVisibility(View.VISIBLE);
                        ivUnReaded.setText(String.valueOf(unread));
                        ivUnReaded.setBackgroundResource(R.drawable.zues_psts_text_red_dot_rect);
                        ivUnReaded.setPadding(padding,0,padding,0);
                    }
                    else
                    {
                        ivUnReaded.setVisibility(View.VISIBLE);
                        ivUnReaded.setText("");
                        ivUnReaded.setBackgroundResource(R.drawable.zues_psts_text_red_dot);
                        ivUnReaded.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
        conversationListView.setAdapter(conversationAdapter);

        // 初始化聊天列表
        messageListView = (RecyclerView) root.findViewById(R.id.lv_message_list);
        messageListView.setLayoutManager(messageLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		messageListView.setHasFixedSize(true);
        DividerBuilder builder = new DividerBuilder(getActivity());
        builder.colorResId(android.R.color.transparent).sizeResId(R.dimen.im_message_padding_top);
        messageListView.addItemDecoration(builder.build());
        // Two scroll states matter here. Coming to rest at the bottom clears the new-message tip;
        // a drag stops autoScroll.
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    int child = messageLayoutManager.getChildCount();
                    int item = messageLayoutManager.getItemCount();
                    // The list is treated as being at the bottom when the first visible position
                    // plus the visible child count reaches the item count. Example: 5 children
                    // from position 15 with 20 items gives 20 >= 20.
                    if (child + messageLayoutManager.findFirstVisibleItemPosition() >= item)
                    {
                        // 已滚到底部
                        clearNewMessageTip();
                    }
                }
                else if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    autoScroll = false;
                    // After the user drags up to or above the unread jump target, the jump tip is
                    // no longer needed, so it is hidden and the target cleared.
                    if(scrollTopPosition>=0 && messageLayoutManager.findFirstVisibleItemPosition()<=scrollTopPosition)
                    {
                        scrollTopPosition = -1;
                        if(scrollTopTip!=null)
                        {
                            scrollTopTip.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });


        refreshLayout = (PtrFrameLayout) root.findViewById(R.id.ptr_refresh);
        loadMoreHeader = new LoadMoreHeader(context);
        refreshLayout.setHeaderView((View) loadMoreHeader);
        refreshLayout.addPtrUIHandler((in.srain.cube.views.ptr.PtrUIHandler) loadMoreHeader);

        // 设置refresh回调
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler()
        {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                loadingMore = true;
                loadMoreMessages();
            }
        });

        // 初始化消息适配器
        messageAdapter = new MessageAdapter(context);
        messageListView.setAdapter(messageAdapter);

        // 初始化消息标题栏
        headerLayout = (RelativeLayout) root.findViewById(R.id.rl_message_header);
        headerTitle = (TextView) root.findViewById(R.id.tv_header_talkto);
        headerStatus = (TextView) root.findViewById(R.id.tv_header_status);
        headerVideo = (ImageView) root.findViewById(R.id.iv_header_video);
        headerMore = (ImageView) root.findViewById(R.id.iv_header_more);
        headerLiveCount = (TextView) root.findViewById(R.id.tv_header_live_count);
        headerVideo.setOnClickListener(this);
        headerMore.setOnClickListener(this);

        // 添加扩展菜单项
        for (int i = 0; i < menuItemIds.length; i++)
        {
            extendedMenu.registerMenu(menuItemIds[i], menuItemIcons[i], context.getString(menuItemTitles[i]), menuItemClickListener);
        }
        // 添加输入框监听
        primaryMenu.setMenuListener(primaryMenuListener);
        
        // Tracks whether the soft keyboard is showing. When it shows, the input bar switches to
        // keyboard state 1. When it hides inside a VideoPlayer host, the player controls are shown
        // again.
        panelStateListener = new KeyboardUtil.OnKeyboardShowingListener()
        {
            @Override
            public void onKeyboardShowing(boolean isVisible)
            {
                keyboardShowing = isVisible;
                if (isVisible && primaryMenu != null)
                {
                    primaryMenu.setKeyboardState(1);
                }
                if (!isVisible && context!=null && context instanceof VideoPlayer)
                {
                    ((VideoPlayer) context).showControls(true);
                }
            }
        };
        // A VideoPlayer host attaches the panel with its current full-screen flag, read only at
        // this point; any other host uses the plain attach. The returned listener is kept so
        // onDestroy can detach it.
        if(context!=null && context instanceof VideoPlayer)
        {
            keyboardHolder = KeyboardUtil.attachPanel(getActivity(), panelContainer, panelStateListener, ((VideoPlayer)context).isInFullScreen());
        }
        else
        {
            keyboardHolder = KeyboardUtil.attach(getActivity(), panelContainer, panelStateListener);
        }
        // Connects the emoji button to the shared panel container. When the panel opens the emoji
        // page is shown and the extended menu hidden; when it closes the input returns to keyboard
        // state 1.
        KPSwitchConflictUtil.attach(panelContainer, primaryMenu.getEmojiView(), primaryMenu.getInputView(), new KPSwitchConflictUtil.SwitchClickListener()
        {
            @Override
            public void onClickSwitch(View v, boolean isVisible)
            {
                if (primaryMenu != null)
                {
                    if (isVisible)
                    {
                        primaryMenu.setKeyboardState(2);
                        emojiMenu.setVisibility(View.VISIBLE);
                        extendedMenu.setVisibility(View.GONE);
                    }
                    else
                    {
                        primaryMenu.setKeyboardState(1);
                    }
                }
            }
        });

        // Connects the extended-menu button to the same container. Only the opening case is
        // handled: the text input is shown and the container switched to the extended menu.
        KPSwitchConflictUtil.attach(panelContainer, primaryMenu.getExtendedView(), primaryMenu.getInputView(), new KPSwitchConflictUtil.SwitchClickListener()
        {
            @Override
            public void onClickSwitch(View v, boolean isVisible)
            {
                if (primaryMenu != null)
                {
                    if (isVisible)
                    {
                        primaryMenu.showTextInput();
                        panelContainer.setVisibility(View.VISIBLE);
                        emojiMenu.setVisibility(View.GONE);
                        extendedMenu.setVisibility(View.VISIBLE);
                        primaryMenu.setKeyboardState(1);
                    }
                }
            }
        });
        Logger.d("ConversationListFragment", "initView() ---->");
        return root;
    }

    @Override
    protected void loadData()
    {
        // 初始化会话列表
        conversations.clear();
        List<Conversation> allConversations = ChatSessionManager.getInstance().getConversations();
        if (allConversations != null)
        {
            conversations.addAll(allConversations);
        }
        // Shared by the info requests below. A user result fills the single chat with the same
        // uid, and a group result fills the group whose id matches. In both cases the avatar goes
        // into draft and the name into lastText. Only the first match is updated.
        ImListener listener = new ImListener()
        {
            @Override
            public void onLoaded()
            {

            }

            @Override
            public void onResult(Object result)
            {
                if(!isFinishing() && result!=null)
                {
                    if (result instanceof ImUser)
                    {
                        ImUser iu = (ImUser)result;
                        String uid = ""+iu.getUid();
                        for (Conversation c: conversations)
                        {
                            if(c.type == 1 && c.id.equals(uid))
                            {
                                c.draft = iu.getAvatar();
                                c.lastText = iu.getNickname();
                                if(conversationAdapter!=null)
                                {
                                    conversationAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                    else if(result instanceof GroupInfo2)
                    {
                        GroupInfo2 groupInfo = (GroupInfo2) result;
                        for (Conversation cc: conversations)
                        {
                            if(cc.type == 2 && ChatSessionManager.fromGroupId(cc.id).equals(groupInfo.id))
                            {
                                cc.draft = groupInfo.image;
                                cc.lastText = groupInfo.name;
                                if(conversationAdapter!=null)
                                {
                                    conversationAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg)
            {
                // Only an unauthorized error is acted on, by showing the login prompt. Other
                // errors leave the entry without a name.
                if (!isFinishing() && ChatManager.isUnauthorized(errorCode))
                {
                    LoginHelper.showLogin(context, null);
                }
            }
        };
        // Only conversations without a name are fetched: single chats by user id and groups by the
        // id that fromGroupId extracts. Type 3 entries are never fetched.
        for (Conversation c: conversations)
        {
            if(!StringUtils.isEmpty(c.lastText))
            {
                continue;
            }
            else
            {
                if(c.type == 1)
                {
                    ChatManager.getInstance().getLatestUserInfo(c.id, listener);
                }
                else if(c.type == 2)
                {
                    ChatManager.getInstance().getGroupInfo(ChatSessionManager.fromGroupId(c.id), listener);
                }
            }
        }

        handler = new MessageHandler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                boolean handled = false;
                if (msg.what == 1)
                {
                    // Pending what 1 messages are removed before the check runs, so only one group
                    // check is queued at a time.
                    handler.removeMessages(1);
                    String groupId = (String) msg.obj;
                    checkGroupStatus(groupId);
                    handled = true;
                }
                return handled;
            }
        });

        ImEvent event = null;
        try
        {
            // Missing arguments make this throw. The exception is caught and the fragment falls
            // back to the first conversation.
            event = getArguments().getParcelable("imevent");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // An open request (action 0 with a target) clears every isTop flag first, so the requested
        // conversation becomes the only selected row.
        if (event != null && event.action == 0 && !StringUtils.isEmpty(event.targetId))
        {
            if (!StringUtils.isEmptyList(conversations))
            {
                for (Conversation c: conversations)
                {
                    c.isTop = false;
                }
            }
            openConversation(event,1);
        }
        else if (conversations.size() > 0)
        {
            // 打开消息页

            openFirstConversation();
        }
        else
        {
            // 没有消息，清除当前显示

            currentType = 0;
            currentId = null;
            currentConversation = null;
            messageAdapter.setMessages(null);
            refreshHeader();
            refreshMessageList();
        }
        // The bus is subscribed only after the initial state is set, so that event handlers find
        // an open conversation or an empty one.
        RxBusHelper.subscribe(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopVoice();
    }
	
	@Override
    protected void releaseViews()
    {
        // Releases the shared voice player and leaves the bus before the views are cleared, so
        // that no more events reach views set to null below.
        VoicePlayer.releaseInstance();
        RxBusHelper.unsubscribe(this);
        if (autoLoad)
        {
            // Unsubscribing also clears the unread count of the open conversation, in
            // setSubscribed.
            setSubscribed(currentType, currentId, false);
        }
        if(handler!=null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        primaryMenu = null;
        emojiMenu = null;
        extendedMenu = null;
        voiceRecorderView = null;
        panelContainer = null;
        conversationListView = null;
        if(conversations!=null)
        {
            conversations.clear();
            conversations = null;
        }
        conversationAdapter = null;
        messageListView = null;
        messageAdapter = null;
        messageLayoutManager = null;
        headerLayout = null;
        headerTitle = null;
        headerStatus = null;
        headerLiveCount = null;
        headerVideo = null;
        headerMore = null;
        atPopup = null;
        if(mentionUsers!=null)
        {
            mentionUsers.clear();
            mentionUsers = null;
        }
        inputText = null;
        popupUserAdapter = null;
        currentId = null;
        currentConversation = null;
        newMessageTip = null;
        scrollTopTip = null;
        refreshLayout = null;
        loadMoreHeader = null;
    }
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Leaving the visible page stops voice playback, as onPause does.
		if (!isVisibleToUser)
		{
			stopVoice();
		}
	}
	
	/**
	 * 停止播放
	 *
	 */
	private void stopVoice()
	{
		// 停止正在播放的语音
		if (VoicePlayer.getInstance().isPlaying())
		{
			VoicePlayer.getInstance().stop();
			// Resets the state of the voice that was playing to 0 and redraws the message list, so
			// its row updates from the same AudioContent.
			AudioContent voice = VoicePlayer.getInstance().getCurrentVoice();
			if (voice != null)
			{
				voice.state = 0;
				if (messageAdapter != null)
				{
					messageAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	

	//////////////////////////// 对外接口 ////////////////////////////////
	/**
	 * 设置是否保持订阅当前会话
	 *
	 * @param autoLoad 是否保持订阅
	 * @param update   是否立即更新订阅状态
	 */
	public void setAutoLoad(boolean autoLoad, boolean update)
	{
		// Nothing happens when the value does not change. With update false, only the flag changes
		// and the current subscription stays as it is.
		if (this.autoLoad != autoLoad)
		{
			this.autoLoad = autoLoad;
			if (update)
			{
				setSubscribed(currentType, currentId, autoLoad);
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_header_video://直播间图标
				// Applies only to groups: it posts an ImEvent with action 5 and the plain group id
				// for another subscriber to handle.
				if(currentType == 2)
                {
                    ImEvent event = new ImEvent();
                    event.action = 5;
                    String groupId = ChatSessionManager.fromGroupId(currentId);
                    event.targetId = groupId;
                    RxBusHelper.sendEvent(event);
                }
                break;
			case R.id.iv_header_more://群或联系人资料
                // Groups open the manage dialog only when their GroupInfo2 is cached in the
                // session manager. Single chats open the contact dialog with the conversation id
                // and its name (lastText).
                if(currentType == 2)
                {
                    String groupId = ChatSessionManager.fromGroupId(currentId);
                    GroupInfo2 groupInfo = ChatSessionManager.getInstance().findSession(groupId);
                    if(groupInfo!=null)
                    {
                        IMManageGroupDialog groupDialog = IMManageGroupDialog.newInstance(groupInfo);
                        groupDialog.show(getActivity().getSupportFragmentManager(), "groupmanage");
                    }
                }
                else if(currentType == 1)
                {
                    if(currentConversation!=null)
                    {
                        IMMangeContactDialog contactDialog = IMMangeContactDialog.newInstance(currentConversation.id, currentConversation.lastText);
                        contactDialog.show(getActivity().getSupportFragmentManager(), "contactmanage");
                    }
                }
                break;
            default:
            break;
		}
	}

    @Subscribe
    public void onKeyboardEvent(KeyboardEvent event)
    {
        if(event.type == KeyboardEvent.TYPE_KEYBOARD)
        {
            // Passes keyboard visibility reported over the bus on to the panel container, so it
            // can resize for the keyboard.
            panelContainer.onKeyboardShowing(event.visible);
        }
    }

    ////////////////////////////// EventBus 回调 ///////////////////////////////////
	/**
	 * EventBus 回调
	 *
	 * @param event 消息内容
	 */
	@Subscribe
	public void onMessageEvent(BusEvent event)
	{
		if(isFinishing())
		{
			return;
		}
		if (event.type == 13)
		{
			// Type 13 carries a map from conversation id to its new messages. Empty lists are
			// skipped, and element 0 is used as the last message.
			LinkedHashMap<String, ArrayList<ChatMessage>> map = ((LinkedHashMap<String, ArrayList<ChatMessage>>) event.data);
			Set<Map.Entry<String, ArrayList<ChatMessage>>> entries = map.entrySet();
			int unread = 0;
			for (Map.Entry<String, ArrayList<ChatMessage>> entry : entries)
			{
				String uid = entry.getKey();
				ArrayList<ChatMessage> msgs = entry.getValue();
				if(StringUtils.isEmptyList(msgs))
				{
					continue;
				}
				ChatMessage lastMsg = msgs.get(0);
				// Messages for the open conversation only add to the tip counter and redraw the
				// list. refreshMessageList then either scrolls to them or shows the tip.
				if (currentConversation != null && currentConversation.id.equals(uid))
				{
                    //显示收到的新消息条数
                    newMessageCount++;
					//更新当前显示的消息列表
					refreshMessageList();
					continue;
				}
				if(lastMsg.sourceType != 3)
                {
                    // 更新会话在列表中的位置
                    Conversation conversation = ImUtils.findMemberById(conversations, uid);
                    // A conversation not yet in the local list is taken from the manager and
                    // inserted at the same index it has there, or appended when that index is past
                    // the end. Ids unknown to the manager are skipped.
                    if (conversation == null)
                    {
                        List<Conversation> allConversations = ChatSessionManager.getInstance().getConversations();
                        conversation = ImUtils.findMemberById(allConversations, uid);
                        if(conversation==null)
                        {
                            continue;
                        }
                        else
                        {
                            int addIndex = ImUtils.indexOfMember(allConversations, uid);
                            if (addIndex < conversations.size())
                            {
                                conversations.add(addIndex, conversation);
                            }
                            else
                            {
                                addIndex = conversations.size();
                                conversations.add(conversation);
                            }
                            if(conversationAdapter!=null)
                            {
                                conversationAdapter.notifyItemInserted(addIndex);
                            }
                        }
                    }
                    else
                    {
                        // The first unread message (unreadCount 1) moves the conversation to index
                        // 1. Later ones only redraw its row where it already is.
                        if (conversation.unreadCount == 1)
                        {
                            int indexMember = ImUtils.indexOfMember(conversations, conversation.id);
                            moveConversation(indexMember, 1);
                            if (conversationAdapter != null)
                            {
                                conversationAdapter.notifyItemChanged(1);
                            }
                        }
                        else if(conversation.unreadCount>1)
                        {
                            int indexMember = ImUtils.indexOfMember(conversations, conversation.id);
                            if (conversationAdapter != null)
                            {
                                conversationAdapter.notifyItemChanged(indexMember);
                            }
                        }
                    }
                    // 更新未读数量
                    selectedPosition = ImUtils.indexOfMember(conversations, currentConversation == null ? null : currentConversation.id);
                    unread = ChatSessionManager.getInstance().getUnreadCount() - (currentConversation == null ? 0 : currentConversation.unreadCount);
                    RxBusHelper.sendEvent(new BusEvent(21, unread));
                }
                else
                {
                    // Messages whose sourceType is 3 do not change the list order. Only row 0 is
                    // redrawn before the total is posted.
                    if (conversationAdapter != null)
                    {
                        conversationAdapter.notifyItemChanged(0);
                    }
                    unread = ChatSessionManager.getInstance().getUnreadCount() - (currentConversation == null ? 0 : currentConversation.unreadCount);
                    RxBusHelper.sendEvent(new BusEvent(21, unread));
                }
			}
		}
		else if (event.type == 24)
		{
			Object object = event.data;
			// Type 24 carries a client GroupInfo. When a group conversation with that numeric id
			// is listed, it is removed from the manager and the whole list reloaded. The local
			// list is not changed while it is being iterated.
			if (object != null && object instanceof GroupInfo)
			{
				GroupInfo groupInfo = (GroupInfo) object;
				boolean contains = false;
				for (Conversation conversation : conversations)
				{
					if (conversation.type == 2)
					{
						String groupId = ChatSessionManager.fromGroupId(conversation.id);
						if (groupId.equals(String.valueOf(groupInfo.getGroupId())))
						{
							ChatSessionManager.getInstance().removeConversation(conversation.id);
							contains = true;
							break;
						}
					}
				}
				if (contains)
				{
					reloadConversations();
				}
			}
		}
		else if (event.type == 20)
		{
			// Type 20 redraws the row of the conversation whose id equals the profile id. An empty
			// list ends here.
			if (conversations == null || conversations.size() == 0)
			{
				return;
			}
			Object object = event.data;
			if (object != null && object instanceof UserProfile)
			{
				UserProfile user = (UserProfile) object;
				int position = -1;
				for (int i = 0, size = conversations.size(); i < size; i++)
				{
					Conversation conversation = conversations.get(i);
					if (conversation.id.equals(user.id))
					{
						position = i;
						break;
					}
				}
				if (position >= 0)
				{
					conversationAdapter.notifyItemChanged(position);
				}
			}
		}
		else if (event.type == 22)
		{
			if (messageAdapter != null)
			{
				messageAdapter.notifyDataSetChanged();
			}
		}
		else if (event.type == 12)
		{
			// Type 12 updates a group's avatar through the manager's conversation object. The list
			// is redrawn in full, because the local list holds the same objects.
			if (event.data != null && event.data instanceof GroupInfo2)
			{
				GroupInfo2 group = (GroupInfo2) event.data;
				String sid = ChatSessionManager.toGroupId(group.id);
				Conversation c = ChatSessionManager.getInstance().findConversation(sid);
				if (c != null && conversationAdapter != null)
				{
					c.draft = group.image;
					conversationAdapter.notifyDataSetChanged();
				}
			}
		}
		else if (event.type == 23)
		{
			String id = (String) event.data;
			// Type 23 carries a conversation id. For any conversation other than the open one, its
			// row is redrawn and the unread total reposted.
			if(currentConversation == null || !id.equals(currentConversation.id))
			{
				int position = ImUtils.indexOfMember(conversations, id);
				if (conversationAdapter != null && position>=0)
				{
					conversationAdapter.notifyItemChanged(position);
				}
				int unread = ChatSessionManager.getInstance().getUnreadCount() - (currentConversation == null ? 0 : currentConversation.unreadCount);
				RxBusHelper.sendEvent(new BusEvent(21, unread));
			}
		}
        else if (event.type == 29)
        {
            if (messageAdapter != null)
            {
                messageAdapter.notifyDataSetChanged();
            }
        }
        else if (event.type == 31)
        {
            Object object = event.data;
            if (object != null && object instanceof UserProfile)
            {
                UserProfile profile = (UserProfile) object;
                // Type 31 inserts the profile name and a space at the cursor, replacing any
                // selected text. With no cursor it appends, and then it shows the keyboard.
                EditText editText = (EditText)primaryMenu.getInputView();

                String atUserName = "" + profile.name + " ";
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                int length = atUserName.length();
                if(start<0)
                {
                    editText.append(atUserName);
                }
                else
                {
                    editText.getText().replace(Math.min(start, end), Math.max(start, end), atUserName, 0, length);
                }
                KeyboardUtil.showKeyboard(editText);
            }
        }
        else if(event.type == 34)
        {
            messageAdapter.notifyDataSetChanged();
        }
        else if(event.type == 62)
        {
            Object object = event.data;
            if (object != null && object instanceof TextView)
            {
                // Types 62 and 63 open the copy dialog on a message bubble. They differ only in
                // the normal and pressed bubble drawables.
                WordsCopyDialog.showWithDrawables((TextView) object, getFragmentManager(), getResources().getDrawable(R.drawable.im_message_bg_to_normal), getResources().getDrawable(R.drawable.im_message_bg_to_pressed));
            }
        }
        else if(event.type == 63)
        {
            Object object = event.data;
            if (object != null && object instanceof TextView)
            {
                WordsCopyDialog.showWithDrawables((TextView) object, getFragmentManager(), getResources().getDrawable(R.drawable.im_message_bg_from_normal),  getResources().getDrawable(R.drawable.im_message_bg_from_pressed));
            }
        }
        else if(event.type == 33)
        {
            reloadConversations();
        }
	}
	
	/**
	 * 接收外部打开会话的事件
	 *
	 * @param event 打开会话事件
	 */
	@Subscribe
	public void onImEvent(ImEvent event)
	{
		if (isFinishing())
			return;
		// External open requests always redraw the whole conversation list (toRefresh 1).
		openConversation(event,1);
	}

    /**
     * 编辑群名称事件
     *
     * @param event 群编号和新名称
     */
    @Subscribe
    public void onEditIMGroupNameEvent(EditGroupNameEvent event)
    {
        if (isFinishing())
            return;
        if (currentConversation == null)
            return;
        // The event holds a plain group id. It is converted to a session id and applied only when
        // it names the open conversation; the header is then redrawn.
        String id = ChatSessionManager.toGroupId(event.groupId);
        if (StringUtils.isEmpty(id) || !id.equals(currentConversation.id))
        {
            return;
        }
        currentConversation.lastText = event.name;
        refreshHeader();
    }

	/**
	 * 打开聊天页面
	 * @param event 打开聊天窗口事件
     * @param toRefresh 会话列表刷新方式（1:全部刷新  2:删除后刷新  3:切换选中项）
	 */
	private void openConversation(ImEvent event,int toRefresh)
	{
		// Only action 0 opens a conversation. A target id is required unless the session type is
		// 3.
		if (event == null || event.action != 0 || (StringUtils.isEmpty(event.targetId) && event.sessionType != 3))
		{
			return;
		}
		// 已打开同一会话时只重新订阅
		if (event.sessionType == currentType && event.targetId.equals(currentId))
		{
			setSubscribed(currentType, currentId, true);
		}
		else
		{
			// 取消订阅上一个会话
			setSubscribed(currentType, currentId, false);
			// Switching away unsubscribes the old conversation (which clears its unread count),
			// cancels its pending group check and clears its selected flag.
			if (handler != null)
			{
				handler.removeMessages(1);
			}
			if (currentConversation != null)
			{
				currentConversation.isTop = false;
			}
			currentType = event.sessionType;
			currentId = event.targetId;
            // Types 3 and 0 have no input bar. Both modes close the keyboard and the panels.
            if(currentType==3 || currentType==0)
            {
                // 客服会话或无会话时隐藏输入栏
                switchInputMode(true);
            }
            else
            {
                switchInputMode(false);
            }
            stopVoice();

			// 设置打开会话为订阅模式
			setSubscribed(currentType, currentId, true);
			// 更新消息列表
			currentConversation = ChatSessionManager.getInstance().findConversation(currentId);
			// A conversation the manager does not know is created from the event's avatar and
			// name. Its id is then normalized by type, with type 3 always given the system id
			// built from "100", and it is added to the manager and the local list.
			if (currentConversation == null)
			{
				currentConversation = new Conversation(currentId);
				currentConversation.type = event.sessionType;
				currentConversation.draft = event.avatar;
				currentConversation.lastText = event.name;
                if(event.sessionType==3)
                {
                    currentConversation.id = ChatSessionManager.toSystemId("100");
                }
                else if(event.sessionType==2)
                {
                    currentConversation.id = ChatSessionManager.toGroupId(currentId);
                }
                else if(event.sessionType==1)
                {
                    currentConversation.id = currentId;
                }
				ChatSessionManager.getInstance().addConversation(currentConversation);
				ImUtils.insertMember(conversations, currentConversation);
			}
            // 会话名称为空时从联系人或群信息中补全
			if(StringUtils.isEmpty(currentConversation.lastText) && (1 == currentType || 2 == currentType))
			{
                if(currentType == 1)
                {
                    String friendID = currentConversation.id;
                    UserProfile friend = ChatSessionManager.getInstance().findContact(friendID);
                    if(friend!=null)
                    {
                        currentConversation.lastText = friend.name;
                        currentConversation.draft = friend.image;
                    }
                }
                else if(currentType == 2)
                {
                    String groupId = ChatSessionManager.fromGroupId(currentConversation.id);
                    GroupInfo2 groupInfo = ChatSessionManager.getInstance().findSession(groupId);
                    if(groupInfo!=null)
                    {
                        currentConversation.lastText = groupInfo.name;
                        currentConversation.draft = groupInfo.image;
                    }
                }
			}

			// 更新未读数量
			currentConversation.isTop = true;
			// The badge total leaves out this conversation's unread messages, which the user is
			// now viewing.
			int unread = ChatSessionManager.getInstance().getUnreadCount() - ChatSessionManager.getInstance().getUnreadCountOf(currentConversation.id);
			RxBusHelper.sendEvent(new BusEvent(21, unread));

			messageAdapter.setMessages(currentConversation.messages);
            int newFirst = ImUtils.indexOfMember(conversations, currentConversation.id);
            // toRefresh 2 follows a removal, so the old selected row is reported removed and the
            // new one changed; 3 redraws only those two rows; 1 redraws everything.
            // selectedPosition is replaced only after this, because modes 2 and 3 need the old
            // index.
            if(toRefresh == 1)
            {
                conversationAdapter.notifyDataSetChanged();
            }
            else if(toRefresh == 2)
            {
                conversationAdapter.notifyItemRemoved(selectedPosition);
                conversationAdapter.notifyItemChanged(newFirst);
            }
            else if(toRefresh == 3)
            {
                conversationAdapter.notifyItemChanged(selectedPosition);
                conversationAdapter.notifyItemChanged(newFirst);
            }
            selectedPosition = newFirst;
            clearNewMessageTip();

            // With 15 or more unread, the jump tip targets the first unread message. Example: 40
            // messages with 20 unread gives position 20; 10 messages with 15 unread gives -5,
            // which is clamped to 0.
            int newCount = ChatSessionManager.getInstance().getUnreadCountOf(currentConversation.id);
            if(newCount >= 15)
            {
                int oldList = 0;
                if(currentConversation.messages != null)
                {
                    oldList = currentConversation.messages.size();
                }
                scrollTopPosition = oldList-newCount;
                if(scrollTopPosition<0)
                {
                    scrollTopPosition = 0;
                }
                String tip = String.format(context.getString(R.string.im_newmessage_notify), newCount);
                scrollTopTip.setText(tip);
                scrollTopTip.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right_anim);
                scrollTopTip.startAnimation(anim);
            }
            else
            {
                scrollTopTip.setVisibility(View.GONE);
            }
			refreshMessageList();
			refreshHeader();
			
			// 群会话定时查询群状态
			if (currentConversation.type == 2)
			{
				String groupId = ChatSessionManager.fromGroupId(currentConversation.id);
				GroupInfo2 groupInfo = ChatSessionManager.getInstance().findSession(groupId);
				if (groupInfo == null)
				{
					if (handler != null)
					{
						Message msg = handler.obtainMessage(1);
						msg.obj = groupId;
						handler.sendMessage(msg);
					}
				}
				else
				{
					// 每 3 分钟更新一次
					long milliseconds = 1000 * 60 * 3;
					long diff = milliseconds - (System.currentTimeMillis() - groupInfo.lastTime);
					if (diff <= 0)
					{
						diff = 0;
					}

					if (handler != null)
					{
						Message msg = handler.obtainMessage(1);
						msg.obj = groupId;
						handler.sendMessageDelayed(msg, diff);
					}
				}
			}
		}
	}
	
	private void openFirstConversation()
	{
		Conversation conversation = null;
		// The loop does not stop at the first match, so if several conversations are flagged, the
		// last one wins.
		for (Conversation c : conversations)
		{
			if (c.isTop)
			{
				conversation = c;
			}
		}
		
		// 没有选中的会话时打开第一个
		if (conversation == null)
		{
            // Callers ensure the list is not empty before calling this.
            conversation = conversations.get(0);
		}
		ImEvent event = new ImEvent();
		event.action = 0;
		event.sessionType = conversation.type;
		event.targetId = conversation.id;
		event.name = conversation.lastText;
		event.avatar = conversation.draft;
		openConversation(event,1);
	}
	
	/**
	 * 刷新聊天列表 如果在底部来的新消息自动滚到最下面，如果不在则提示
	 */
	private void refreshMessageList()
	{
		messageAdapter.notifyDataSetChanged();
		// While pinned to the bottom, the list jumps to the last message and the tip is cleared.
		// Otherwise the tip shows newMessageCount with a slide-in animation.
		if (autoScroll)
		{
			if (currentConversation != null && currentConversation.messages != null && currentConversation.messages.size() > 0)
			{
				int count = currentConversation.messages.size();
				messageListView.scrollToPosition(count-1);
			}
			clearNewMessageTip();
		}
		else
        {
            if(newMessageTip!=null)
            {
                String tip = String.format(context.getString(R.string.im_newmessage_notify), newMessageCount);
                newMessageTip.setText(tip);
                newMessageTip.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right_anim);
                newMessageTip.startAnimation(anim);
            }
        }
	}
	
	/**
	 * 刷新聊天界面标题栏
	 */
	private void refreshHeader()
	{
		// Each conversation type sets its own header widgets. An absent conversation, or one with
		// an unknown type, hides the whole header.
		if (currentConversation == null)
		{
			headerLayout.setVisibility(View.GONE);
		}
		else
		{
			if (currentConversation.type == 1)
			{
				headerLayout.setVisibility(View.VISIBLE);
				headerTitle.setText(currentConversation.lastText);

                headerStatus.setVisibility(View.VISIBLE);
                // The online line depends on the contact's level, and the contact is created if it
                // is missing.
                UserProfile user = ChatSessionManager.getInstance().getOrCreateContact(currentConversation.id);
                if(user.level == 1)
                {
                    headerStatus.setText(String.format(Locale.CHINA, "", context.getString(R.string.im_contact_list_online), " "));
                }
                else if(user.level == 2)
                {
                    headerStatus.setText("");
                }
                else
                {
                    headerStatus.setText("");
                }

				headerLiveCount.setVisibility(View.GONE);
				headerVideo.setVisibility(View.GONE);
				headerMore.setVisibility(View.VISIBLE);
			}
			else if (currentConversation.type == 2)
			{
				headerLayout.setVisibility(View.VISIBLE);
				headerTitle.setText(currentConversation.lastText);

                headerMore.setVisibility(View.VISIBLE);

				// 检测群信息
				String groupId = ChatSessionManager.fromGroupId(currentConversation.id);
				GroupInfo2 groupInfo = ChatSessionManager.getInstance().findSession(groupId);

				if (groupInfo == null)
				{
					headerStatus.setVisibility(View.GONE);
					headerLiveCount.setVisibility(View.GONE);
                    headerVideo.setVisibility(View.GONE);
				}
				else
				{
					// 检测群状态是否符合时间要求
					if (System.currentTimeMillis() - groupInfo.lastTime <= ((1000 * 60 * 3) + 3000))
					{
						headerStatus.setVisibility(View.VISIBLE);
						headerStatus.setText(context.getString(R.string.im_message_header_group, groupInfo.maxOnline, groupInfo.count)); // onlineCount holds the group's maximum (ImDataConverter)
						
						// The live count and the video icon show only when pendingCount is
						// positive.
						if (groupInfo.pendingCount > 0)
						{
							headerLiveCount.setVisibility(View.VISIBLE);
							headerVideo.setVisibility(View.VISIBLE);
							headerLiveCount.setText(String.valueOf(groupInfo.pendingCount));
						}
						else
						{
							headerLiveCount.setVisibility(View.GONE);
							headerVideo.setVisibility(View.GONE);
						}
					}
					else
					{
						headerStatus.setVisibility(View.GONE);
						headerLiveCount.setVisibility(View.GONE);
						headerVideo.setVisibility(View.GONE);
					}
				}
			}
			else if (currentConversation.type == 3)
			{
				headerLayout.setVisibility(View.VISIBLE);
				headerTitle.setText(currentConversation.lastText);
				headerStatus.setVisibility(View.GONE);
                headerLiveCount.setVisibility(View.GONE);
                headerVideo.setVisibility(View.GONE);
                headerMore.setVisibility(View.GONE);
			}
			else
			{
				headerLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 重载会话列表
	 */
	private void reloadConversations()
	{
		// Rebuilds the local list from the manager and detaches the message list first.
		conversations.clear();
		messageAdapter.setMessages(null);
		List<Conversation> chats = ChatSessionManager.getInstance().getConversations();
		if (chats != null)
		{
			conversations.addAll(chats);
		}
		if (conversations.size() > 0)
		{
            // When the first row was selected, the list is redrawn and the first conversation's
            // messages are shown without going through openConversation, so the subscription and
            // header stay as they were. Otherwise the flagged or first conversation is reopened.
            if(selectedPosition==0)
            {
                conversationAdapter.notifyDataSetChanged();
                messageAdapter.setMessages(conversations.get(0).messages);
                messageAdapter.notifyDataSetChanged();
            }
            else
            {
                openFirstConversation();
            }
		}
		else
		{
			// 没有任何会话，清空当前显示
			currentType = 0;
			currentId = null;
			currentConversation = null;
			conversationAdapter.notifyDataSetChanged();
			refreshHeader();
			refreshMessageList();
		}
	}
	
	/**
	 * 切换输入栏显示状态，两种情况都会收起键盘和扩展面板
	 *
	 * @param hideInput true 隐藏输入栏 false 显示输入栏
	 */
	private void switchInputMode(boolean hideInput)
	{
		if (hideInput)
		{
            // Hiding the bar also hides the panel container. Showing it resets the bar to text
            // input with the panel closed.
            primaryMenu.setVisibility(View.GONE);
            panelContainer.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(primaryMenu.getInputView());
		}
		else
		{
            primaryMenu.setVisibility(View.VISIBLE);
            panelContainer.setVisibility(View.GONE);
            primaryMenu.showTextInput();
            KeyboardUtil.hideKeyboard(primaryMenu.getInputView());
		}
	}
	
	//////////////////////////// 消息发送，编辑 ///////////////////////////////////
	
	/**
	 * 发送消息
	 *
	 * @param message {@link ImMessage}
	 */
    private void sendMessage(ImMessage message)
    {
        // Clearing the tip turns autoScroll back on, so the sent message scrolls into view when
        // the list next refreshes. All send callbacks are empty, so the result is not checked
        // here.
        clearNewMessageTip();

        ChatManager.getInstance().sendMessage(message, new ImListener()
        {
            @Override
            public void onLoaded()
            {

            }

            @Override
            public void onResult(Object result)
            {

            }

            @Override
            public void onError(int errorCode, String msg)
            {

            }
        });
    }

	/**
	 * 发送文字消息
	 *
	 * @param content 文字内容
	 * @param jsonObject 自定义消息内容(表情消息)
	 */
	private void sendTextMessage(String content, String jsonObject)
	{
		Logger.d("ConversationListFragment", "extraInfo="+jsonObject);
		// 收起扩展面板和键盘
		hideExtendedPanels();
        moveConversation(ImUtils.indexOfMember(conversations, currentConversation.id), 1);
        conversationListView.scrollToPosition(0);
		if (currentType == 1)
		{
			sendMessage(ImDataConverter.createUserTextMessage(content, currentId, jsonObject));
		}
		else if (currentType == 2)
		{
		    String groupId = ChatSessionManager.fromGroupId(currentId);
			sendMessage(ImDataConverter.createGroupTextMessage(content, groupId, jsonObject));
		}
	}
	
	
	/**
	 * @提示框的用户列表适配器
	 *
	 */
	private final class PopupUserAdapter extends BaseAdapter
	{
		/**
		 * The row count is set apart from the user list, and showPopupAt sets both from
		 * mentionUsers.
		 */
		private int count = 0;
		private ArrayList<UserProfile> users = null;
		private LayoutInflater inflater;
		
		public PopupUserAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		public void setUsers(ArrayList<UserProfile> users)
		{
			this.users = users;
		}
		
		public void setCount(int count)
		{
			this.count = count;
		}
		
		@Override
		public int getCount()
		{
			return count;
		}
		
		@Override
		public Object getItem(int position)
		{
			// Items are identified by position only; the user is read directly from users in
			// getView.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_pop_item2, parent, false);
			}
			
			UserProfile user = users.get(position);
			TextView tv = (TextView) ViewUtils.findView(convertView, R.id.tv_name);
			if (tv != null)
			{
				// Names use a colour state list, so the pressed or selected state changes the text
				// colour.
				tv.setTextColor(context.getResources().getColorStateList(R.color.popitem_color_select));
				String uname = "";
				if (users != null)
				{
					uname = user.name;
					tv.setText(uname);
				}
			}
			FrescoThumbnailView iv = (FrescoThumbnailView) ViewUtils.findView(convertView, R.id.iv_avatar);
			if (iv != null)
			{
                iv.setAnimated(false);
				iv.loadImage(user.image, R.drawable.default_user_icon);
			}
			return convertView;
		}
	}
	
	private void initAtPopup()
	{
		// The popup is built once and reused. Its size starts at 157×240 dp, and showPopupAt
		// changes the height each time it is shown.
		if (atPopup == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View convertView = inflater.inflate(R.layout.list_popup, null);
			convertView.setBackgroundResource(R.drawable.atfriendpopup_bg);
			ListView lv = (ListView) convertView.findViewById(R.id.popup_list);
			popupUserAdapter = new PopupUserAdapter(context);
			lv.setAdapter(popupUserAdapter);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					atPopup.dismiss();
					// The tapped user's name and a space go right after the @ in the stored text,
					// and the cursor ends up after the space. Example: "hi @ there" with index 3
					// and "Ann" gives "hi @Ann  there".
					if (position < mentionUsers.size())
					{
						UserProfile user = mentionUsers.get(position);
						String beforeMention = inputText.substring(0, mentionIndex + 1);
						String afterMention = inputText.substring(mentionIndex + 1, inputText.length());
						String uname = "" + user.name + " ";
						EditText inputView = (EditText)primaryMenu.getInputView();
						inputView.setText(beforeMention + uname + afterMention);
						inputView.setSelection((beforeMention + uname).length());
                        KeyboardUtil.showKeyboard(inputView);
					}
				}
			});
			atPopup = new PopupWindow(convertView, (int) DeviceUtils.toPx(TypedValue.COMPLEX_UNIT_DIP, 157.0F, context), (int) DeviceUtils.toPx(TypedValue.COMPLEX_UNIT_DIP, 240.0F, context));
			atPopup.setFocusable(true);
			// PopupWindow needs a background drawable on older platform versions for an outside
			// touch to dismiss it, which is why one is set here.
			atPopup.setOutsideTouchable(true);
			atPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popwindow_bg));
			atPopup.update();
		}
	}

	/***
	 * 显示@好友抽屉框
	 *
	 * @param view 锚点控件
	 * @param offx 横向偏移
	 * @param offy 纵向偏移
	 */
	private void showAtPopup(View view, int offx, int offy)
	{
        // Calling this while the popup is showing dismisses it instead, so the trigger works as a
        // toggle.
        KeyboardUtil.hideKeyboard((Activity) context);
		if (atPopup == null)
		{
			initAtPopup();
		}
		
		if (!atPopup.isShowing())
		{
			if (mentionUsers == null)
			{
				mentionUsers = new ArrayList<>();
			}
			mentionUsers.clear();
			//发出查找当前会话内群用户的请求，显示提示框
			String groupId = ChatSessionManager.fromGroupId(currentId);
			final GroupInfo2 groupInfo = ChatSessionManager.getInstance().findSession(groupId);
			// Members come only from the cached GroupInfo2. When none are cached, the fetched list
			// is stored into groupInfo.members and this call shows nothing, so a later trigger
			// finds the list filled.
			if (groupInfo != null)
			{
				if (!StringUtils.isEmptyList(groupInfo.members))
				{
					mentionUsers.addAll(groupInfo.members);
					showPopupAt(view, offx, offy);
				}
				else
				{
					ChatManager.getInstance().getGroupMemberList(groupId, new ImListener()
					{
						@Override
						public void onLoaded()
						{

						}

                        @Override
						public void onResult(Object result)
						{
							if(!isFinishing())
							{
                                List<GroupMember> list = (List<GroupMember>)result;
                                groupInfo.members.clear();
                                groupInfo.members.addAll(list);
							}
						}

						@Override
						public void onError(int errorCode, String msg)
						{
							if (ChatManager.isUnauthorized(errorCode))
							{
								LoginHelper.showLogin(context, null);
							}
						}
					});
				}
			}
		}
		else
		{
			atPopup.dismiss();
		}
	}
	
	private void showPopupAt(View view, int offx, int offy)
	{
		if (StringUtils.isEmptyList(mentionUsers))
		{
			return;
		}
		int count = mentionUsers.size();
		
		popupUserAdapter.setUsers(mentionUsers);
		popupUserAdapter.setCount(count);
		int dy = 0;
        // The height allows 40 dp per row plus one title row, capped at six rows. Example: 3 users
        // give 160 dp, and 5 or more users give 240 dp.
        if (count >= 6)
		{
			dy = 6 * (int) DeviceUtils.toPx(TypedValue.COMPLEX_UNIT_DIP, 40.0F, context);
		}
		else
		{
			//加上title的高度
			dy = (count + 1) * (int) DeviceUtils.toPx(TypedValue.COMPLEX_UNIT_DIP, 40.0F, context);
		}
		atPopup.setHeight(dy);

        // The popup is placed from the bottom-start of the window using the offsets the mention
        // trigger passed in.
        atPopup.showAtLocation(view, Gravity.START | Gravity.BOTTOM, offx, offy);

	}
	
	/**
	 * 订阅或取消订阅指定会话，取消时同时清除该会话的未读
	 *
	 * @param type 会话类型
	 * @param scid 会话id
	 * @param subscribed 是否订阅
	 */
	private void setSubscribed(int type, String scid, boolean subscribed)
	{
		// An empty id does nothing. Single chats use the id as it is, groups the id from
		// fromGroupId and type 3 the id from fromSystemId.
		if (!StringUtils.isEmpty(scid))
		{
			if (1 == type)
			{
				ChatManager.getInstance().switchSingleChat(scid, subscribed);
			}
			else if (2 == type)
			{
				ChatManager.getInstance().switchGroupChat(ChatSessionManager.fromGroupId(scid), subscribed);
			}
			else if (3 == type)
			{
				ChatManager.getInstance().switchSingleChat(ChatSessionManager.fromSystemId(scid), subscribed);
			}
			if (!subscribed)
			{
                ChatSessionManager.getInstance().clearUnread(scid);
			}
		}
	}
	
	/**
	 * 移动对话列表中对话
	 *
	 * @param from 开始位置
	 * @param to   结束位置
	 */
	private void moveConversation(int from, int to)
	{
		// The manager's list is moved, and the adapter told, only when the local move succeeds.
		// The selected index is then recomputed, since the move can shift it.
		if (ImUtils.moveItem(conversations, from, to))
		{
			ImUtils.moveItem(ChatSessionManager.getInstance().getConversations(), from, to);
			if (conversationAdapter != null)
			{
				conversationAdapter.notifyItemMoved(from, to);
			}
			selectedPosition = ImUtils.indexOfMember(conversations, currentConversation == null ? null : currentConversation.id);
		}
	}
	
	/**
	 * 处理返回键和删除键
	 *
	 * @return 是否已处理
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is consumed only when a panel or the keyboard was actually hidden.
			handled = hideExtendedPanels();
		}
		else if (keyCode == KeyEvent.KEYCODE_DEL)
		{
			if (primaryMenu != null && primaryMenu.getInputView() != null)
			{
				// Delete is passed on to the input view, so text is removed there even when the
				// key event is delivered to the host.
				primaryMenu.getInputView().dispatchKeyEvent(event);
				handled = true;
			}
		}
		return handled;
	}
	
	public boolean isOutsideInput(MotionEvent event)
	{
		boolean ret = true;// 默认在输入框外
		// Compares the event's y coordinate with the top of the input view in window coordinates.
		// Anything below that top counts as inside. Without an EditText, every touch counts as
		// outside.
		View view = primaryMenu.getInputView();
		if (view != null && view instanceof EditText)
		{
			int location[] =
			{ 0, 0 };
			view.getLocationInWindow(location);
			int top = location[1];
			if (event.getY() > top)
			{
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * 隐藏扩展面板
	 *
	 * @return 是否有面板被隐藏
	 */
	public boolean hideExtendedPanels()
	{
		boolean ret = false;
		if (panelContainer != null)
		{
			if (panelContainer.getVisibility() == View.VISIBLE)
			{
				panelContainer.setVisibility(View.GONE);
				primaryMenu.setKeyboardState(1);
				ret = true;
			}
		}
		// The keyboard is closed through the activity, so it hides whichever view has focus.
		if (keyboardShowing)
		{
			KeyboardUtil.hideKeyboard((Activity) context);
            primaryMenu.setKeyboardState(1);
			ret = true;
		}
		return ret;
	}
	
	private void clearNewMessageTip()
	{
		// Resets the count and visibility of the new-message tip and turns autoScroll back on.
		autoScroll = true;
		newMessageCount = 0;
		if(newMessageTip!=null)
		{
			newMessageTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 验证群状态
	 *
	 * @param groupId 群编号
	 */
	private void checkGroupStatus(final String groupId)
	{
		// Each successful result redraws the header and schedules the next check in 3 minutes.
		// Non-auth errors also reschedule. With no network available, nothing is sent and no
		// further check is scheduled.
		if (DeviceUtils.isNetworkAvailable())
		{
			ChatManager.getInstance().getGroupCountInfo(groupId, new ImListener()
			{
				@Override
				public void onLoaded()
				{
					if(!isFinishing())
                    {
                        Logger.d("ConversationListFragment", "start query group " + groupId + " status");
                    }
				}
				
				@Override
				public void onResult(Object result)
				{
					if(!isFinishing())
					{
						Logger.d("ConversationListFragment", "query group " + groupId + " status succeed");
						// 更新标题栏显示
						refreshHeader();
						// 继续定时刷新
						if (handler != null)
						{
							//每3分钟验证一次群状态
							Message msg = handler.obtainMessage(1);
							msg.obj = groupId;
							handler.sendMessageDelayed(msg, 3 * 60 * 1000);
						}
					}
				}
				
				@Override
				public void onError(int errorCode, String msg)
				{
                    if(!isFinishing())
                    {
                        if (ChatManager.isUnauthorized(errorCode))
                        {
                            LoginHelper.showLogin(context, null);
                        }
                        else
                        {
                            Logger.e("ConversationListFragment", "query group " + groupId + " status failed");
                            // 错误时继续验证
                            if (handler != null)
                            {
                                //每3分钟验证一次群状态
                                Message message = handler.obtainMessage(1);
                                message.obj = groupId;
                                handler.sendMessageDelayed(message, 3 * 60 * 1000);
                            }
                        }
                    }
				}
			});
		}
	}

	private void loadMoreMessages()
	{
        // Clears any completion callback left by the previous load before this load starts.
        loadMoreHeader.setNotifyComplete(null);
		RoomInfo user = LoginManager.getInstance().getUser();
		// Needs a logged-in user with a nonzero startTime, an open conversation and a target id.
		// Otherwise the refresh is just ended.
		if(user!=null && user.startTime!=0 && currentConversation!=null && !StringUtils.isEmpty(currentId))
        {
            String uid = String.valueOf(user.startTime);
            String id = null;
            List<ChatMessage> oldMessage = currentConversation.messages;
            if(!StringUtils.isEmptyList(oldMessage))
            {
                // Uses the time of the oldest loaded message, at index 0, as the cursor. With no
                // messages loaded, the cursor is null.
                id = String.valueOf(oldMessage.get(0).time);
            }

            // Loads at most 15 older messages from the local database and puts them in front of
            // the existing ones.
            List<ChatMessage> newMessages = ChatDatabaseManager.getInstance().getMessageList(uid, currentId, 15, id);
            if(!StringUtils.isEmptyList(newMessages))
            {
                // When the list was empty, the list jumps to the newest loaded message. Otherwise
                // the rows are inserted at the top, and once the header finishes closing the list
                // scrolls up by the header height.
                if(StringUtils.isEmptyList(oldMessage))
                {
                    oldMessage.addAll(0, newMessages);
                    messageAdapter.notifyDataSetChanged();
                    messageListView.scrollToPosition(newMessages.size()-1);
                }
                else
                {
                    oldMessage.addAll(0, newMessages);
                    messageAdapter.notifyItemRangeInserted(0, newMessages.size());
                    loadMoreHeader.setNotifyComplete(new LoadMoreHeader.NotifyComplete()
                    {
                        @Override
                        public void onComplete()
                        {
                            if(!isFinishing() && messageListView != null && refreshLayout != null)
                            {
                                messageListView.smoothScrollBy(0, -refreshLayout.getHeaderHeight());
                            }
                        }
                    });
                }
            }
            else
            {
                ToastUtils.show(context, R.string.load_more_empty);
            }
            refreshLayout.refreshComplete();
			loadingMore = false;
        }
		else
		{
			refreshLayout.refreshComplete();
			loadingMore = false;
		}
	}

    public boolean isKeyboardShowing()
    {
        return keyboardShowing;
    }

    @Override
    public void onDestroy()
    {
        // Detaches the keyboard listener set up in initView. A VideoPlayer host is then told that
        // the chat panel is gone.
        KeyboardUtil.detach((Activity) context, keyboardHolder);
        panelStateListener = null;
        keyboardHolder = null;
        if (context != null && context instanceof VideoPlayer)
        {
            ((VideoPlayer) context).onChatPanelDestroyed();
        }
        super.onDestroy();
    }

}
