/*
 * Shows one chat conversation: a message list fed by IMMessageListPresenter, an input bar with
 * voice recording, an emoji panel and an extended media menu that switch places with the soft
 * keyboard, and pull-down loading of older history. initData attaches the presenter and registers
 * on the RxBus; the presenter then calls back into showConversation, onHistoryLoaded,
 * setUnreadCount and notifyMessageChanged, while bus events in onMessageEvent trigger list
 * updates. The fields stickToBottom, newMessageCount and firstNewMessagePosition drive two hint
 * views: one jumps up to the first unread message, the other counts messages that arrived while
 * the user was scrolled away. onDestroyView undoes initData, and the static talkTo lives from
 * onCreate until onDestroy.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMCopyReportEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.event.IMSubscribeEvent;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.dialog.IMConversationSettingDialog;
import tv.miroro.athena.ui.dialog.WordsCopyDialog;
import tv.miroro.athena.utils.IMActivities;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.im.core.utils.VoicePlayer;
import tv.miroro.im.core.widget.IMMessageAdapter;
import tv.miroro.im.core.widget.LoadMoreHeader;
import tv.miroro.im.core.widget.RedDot;
import tv.miroro.im.core.widget.keyboardpanel.ChatExtenedMenu;
import tv.miroro.im.core.widget.keyboardpanel.ChatPrimaryMenu;
import tv.miroro.im.core.widget.keyboardpanel.PhotoSelectManager;
import tv.miroro.im.core.widget.keyboardpanel.VoiceRecorderView;
import tv.miroro.zues.utils.UriUtils;
import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;
import tv.miroro.rxgalleryfinal.SimpleRxGalleryFinal;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.recyclerview.itemdecration.HorizonalDecoration;
import android.support.v7.widget.LinearLayoutManager;
import tv.miroro.zues.widget.kpswitch.listener.KeyboardPannelListener;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import tv.miroro.zues.widget.kpswitch.util.KeyboardStatusListener;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

/**
 * Handles clicks for the back button, both hint views and the settings entrance through onClick.
 */
public class IMMessageListFragment extends IMBaseFragment implements View.OnClickListener {
	private IMMessageListPresenter presenter;

	/**
	 * Static, so it is shared by every instance: each onCreate overwrites it and onDestroy clears
	 * it. getTalkTo exposes the peer of the open conversation, and onNewMessages and
	 * onSubscribeEvent filter incoming data by it.
	 */
	private static String talkTo;

	public static String getTalkTo() {
		return talkTo;
	}

	private TextView titleView;
	private RedDot redDot;
	private TextView scrollTopView;
	private TextView scrollBottomView;
	/**
	 * Pixel value of 5dp, passed to RedDot.setNumber each time the unread count changes.
	 */
	private int redDotOffset;
	private VoiceRecorderView voiceRecorderView;
	private ChatPrimaryMenu primaryMenu;
	private KPSwitchPanelLinearLayout panelLayout;
	private ChatExtenedMenu extendedMenu;
	private ChatEmojiMenu emojiLayout;
	private PtrFrameLayout refreshLayout;
	private LoadMoreHeader loadMoreHeader;
	private RecyclerView messageList;
	private LinearLayoutManager layoutManager;
	private IMMessageAdapter adapter;
	private KeyboardStatusListener keyboardStatusListener;
	private KeyboardUtil.OnKeyboardShowingListener keyboardShowingListener;
	private KeyboardPannelListener pannelListener;

	private String conversationGroup;
	/**
	 * While true, refreshMessages jumps to the newest message instead of showing the bottom hint.
	 * It is cleared when a drag starts or the top hint is used, and set again by
	 * resetNewMessageHint.
	 */
	private boolean stickToBottom = true;
	/**
	 * Messages for this conversation that arrived since the last reset, summed per event and shown
	 * in the bottom hint text.
	 */
	private int newMessageCount = 0;
	private int firstNewMessagePosition = -1; // 产生新消息，为了定位到第一条新消息的Top
	/**
	 * Written only by keyboardShowingListener; hidePanels reads it to decide whether the keyboard
	 * must be closed.
	 */
	private boolean keyboardShowing = false;

	private static final int MENU_TAKE_PICTURE = 1;
	private static final int MENU_GALLERY = 2;
	private static final int MENU_PLAY_TOGETHER = 3;
	/**
	 * MENU_IDS, menuIcons and MENU_TITLES are parallel arrays read with the same index in
	 * createView, so their order and lengths must match: gallery first, camera second, then the
	 * entry whose id equals MENU_PLAY_TOGETHER.
	 */
	private static final int[] MENU_IDS = {MENU_GALLERY, MENU_TAKE_PICTURE, 3};
	private static final int[] MENU_TITLES = {R.string.im_menu_item_gallery, R.string.im_menu_item_take_picture, R.string.im_menu_item_play_together};
	private PermissionChecker permissionChecker = new DoubleChecker();

	private int menuIcons[] = {R.drawable.im_menu_item_photo_gallery, R.drawable.im_menu_item_take_picture, R.drawable.im_menu_item_play_together};
	/**
	 * Receives the id registered for each extended-menu entry and starts the matching picker; both
	 * image paths end in sendMedia.
	 */
	private ChatExtenedMenu.MenuClickListener menuClickListener = (menuId, view) -> {
		if (menuId == MENU_GALLERY) {
			// Multi-select from the gallery; an empty result sends nothing.
			PhotoSelectManager.getInstance().selectImages(getActivity(), new RxBusResultDisposable<ImageMultipleResultEvent>() {
				@Override
				protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
					if (!Utils.isEmpty(imageMultipleResultEvent.getResult())) {
						sendMedia(imageMultipleResultEvent.getResult());
					}
				}
			});
		} else if (menuId == MENU_TAKE_PICTURE) {
			// Camera capture with a crop step. Failures and errors only show a message, and
			// onCropStart does nothing.
			PhotoSelectManager.getInstance().selectImageWithCrop(getActivity(), new SimpleRxGalleryFinal.RxGalleryFinalCropListener() {
				@NonNull
				@Override
				public Activity getSimpleActivity() {
					return IMMessageListFragment.this.getActivity();
				}

				@Override
				public void onCropFailed() {
					T.show(getSimpleActivity(), R.string.im_get_photo_failure);
				}

				@Override
				public void onCropStart(@Nullable Uri uri) {
				}

				@Override
				public void onCropError(@NonNull final String errorMsg) {
					T.show(getSimpleActivity(), errorMsg);
				}

				@Override
				public void onCropSuccess(@Nullable Uri uri) {
					// A null uri or a uri that resolves to an empty path is dropped without
					// notice; otherwise the file is wrapped in a single MediaBean, so the camera
					// image follows the same sendImages path as gallery picks.
					if (uri != null) {
						String imagePath = UriUtils.getPath(getActivity(), uri);
						if (!TextUtils.isEmpty(imagePath)) {
							List<MediaBean> mediaBeanList = new ArrayList<>();
							MediaBean mediaBean = new MediaBean();
							mediaBean.setOriginalPath(imagePath);
							mediaBeanList.add(mediaBean);
							sendMedia(mediaBeanList);
						}
					}
				}
			});
		} else if (menuId == MENU_PLAY_TOGETHER) {
			presenter.pickMedia();
		}
	};

	private ChatPrimaryMenu.ChatPrimaryMenuListener primaryMenuListener = new ChatPrimaryMenu.ChatPrimaryMenuListener() {
		@Override
		public void onVoiceModeSelected() {

			// Voice mode closes both the emoji/menu panel and the keyboard, leaving only the
			// press-to-speak button.
			panelLayout.setVisibility(View.GONE);
			KeyboardUtil.hideKeyboard(primaryMenu.getFocusView());
		}

		@Override
		public void onKeyboardModeSelected() {
			panelLayout.setVisibility(View.GONE);
			KeyboardUtil.showKeyboard(primaryMenu.getFocusView());
		}

		@Override
		public boolean onVoiceTouch(View view, MotionEvent event) {
			// Stops any voice message that is playing before the recorder handles the touch, so
			// playback does not run during recording.
			stopVoicePlayback();
			return voiceRecorderView.onPressToSpeakBtnTouch(view, event, voiceCallback);
		}

		@Override
		public void onSendMessage(String content) {
			sendText(content, null);
		}

		@Override
		public void onMentionRequested(CharSequence trigger, int cursorPosition, int length) {

		}
	};

	private VoiceRecorderView.VoiceRecorderCallback voiceCallback = new VoiceRecorderView.VoiceRecorderCallback() {
		@Override
		public void onRecordComplete(String file, int timeSpan) {
			// The recording can finish after the view is gone, so the file is sent only while the
			// view exists and the path is not empty.
			if (!isViewDestroyed() && !Utils.isEmpty(file)) {
				presenter.sendVoice(file, timeSpan);
			}
		}
	};

	/**
	 * The keys stored here are read back in onCreate, which calls getArguments without a null
	 * check, so instances must be built through this factory.
	 */
	public static IMMessageListFragment newInstance(String conversationGroup, String talkTo) {
		IMMessageListFragment fragment = new IMMessageListFragment();
		Bundle args = new Bundle();
		args.putString("conversationGroup", conversationGroup);
		args.putString("talkTo", talkTo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host may or may not implement KeyboardPannelListener; a failed cast leaves
		// pannelListener null, and every later use checks for null.
		try {
			pannelListener = (KeyboardPannelListener) context;
		} catch (Exception ex) {
			pannelListener = null;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		conversationGroup = args.getString("conversationGroup");
		talkTo = args.getString("talkTo");
		// The presenter is created here, before createView and initData use it.
		presenter = new IMMessageListPresenter(conversationGroup, talkTo);
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.im_fragment_message_list, container, false);

		redDot = (RedDot) view.findViewById(R.id.tv_red_dot);
		// White badge text at size 13 inside an 18dp badge.
		redDot.init(ContextCompat.getColor(context, R.color.im_white), 13, AppUtils.dp2px(context, 18));
		redDotOffset = AppUtils.dp2px(context, 5);

		titleView = (TextView) view.findViewById(R.id.tv_tittle_name);

		refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_refresh);
		scrollTopView = (TextView) view.findViewById(R.id.tv_scrolltop);
		scrollBottomView = (TextView) view.findViewById(R.id.tv_scrollbottom);

		voiceRecorderView = (VoiceRecorderView) view.findViewById(R.id.chat_voice_record_view);
		primaryMenu = (ChatPrimaryMenu) view.findViewById(R.id.chat_primary_menu);

		panelLayout = (KPSwitchPanelLinearLayout) view.findViewById(R.id.chat_extended_container);
		extendedMenu = (ChatExtenedMenu) view.findViewById(R.id.chat_extended_menu);
		emojiLayout = (ChatEmojiMenu) view.findViewById(R.id.chat_emoji_menu);

		// Only when the host reports that it uses the status bar does the panel take the status
		// bar into account, with a minimum height of 230dp.
		if (pannelListener != null && pannelListener.isUseStatusBar()) {
			if (panelLayout != null) {
				panelLayout.setUseStatusBar(true);
				panelLayout.setIgnoreRecommendHeight(false);
				panelLayout.setMinHeight(AppUtils.dp2px(context, 230));
			}
		}

		messageList = (RecyclerView) view.findViewById(R.id.lv_message_list);
		// A vertical, non-reversed layout puts the oldest message at index 0 and the newest at
		// count - 1, which is why every "go to bottom" step scrolls to count - 1.
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		messageList.setLayoutManager(layoutManager);
		adapter = new IMMessageAdapter(context);
		messageList.setAdapter(adapter);

		HorizonalDecoration.Builder builder = new HorizonalDecoration.Builder(getActivity());
		// A transparent spacer the size of im_message_padding_top goes between messages and after
		// the last one.
		builder.colorResId(android.R.color.transparent).showLastDivider().sizeResId(R.dimen.im_message_padding_top);
		messageList.addItemDecoration(builder.build());

		messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int visibleItemCount = layoutManager.getChildCount();
					int totalItemCount = layoutManager.getItemCount();

					// When scrolling stops with the last item visible, the user is at the bottom,
					// so the new-message hint is cleared. Example: 10 visible rows starting at
					// index 40 of 50 items gives 50 >= 50, so it resets.
					if ((visibleItemCount + layoutManager.findFirstVisibleItemPosition()) >= totalItemCount) {
						resetNewMessageHint();
					}
				} else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					// Any manual drag stops the auto-scroll. If the drag reaches the first new
					// message or above it, the top hint has served its purpose and is dropped.
					stickToBottom = false;
					if (firstNewMessagePosition >= 0
							&& layoutManager.findFirstVisibleItemPosition() <= firstNewMessagePosition) {
						firstNewMessagePosition = -1;

						if (scrollTopView != null) {
							scrollTopView.setVisibility(View.GONE);
						}
					}
				}
			}


		});

		refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_refresh);
		loadMoreHeader = new LoadMoreHeader(context);

		// LoadMoreHeader is both the header view and a UI handler, so it can follow the pull
		// state; releasing the pull starts loadMoreMessages.
		refreshLayout.setHeaderView(loadMoreHeader);
		refreshLayout.addPtrUIHandler(loadMoreHeader);
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadMoreMessages();
			}
		});

		EmojiOptions options = new EmojiOptions();
		options.enableCustomEmoji = true;
		options.defaultTabId = "-1";
		emojiLayout.setupPages(getChildFragmentManager(), options.defaultTabId, (emojicon) -> {
			if (primaryMenu != null) {
				// Emojis whose type is "1" or "2" are sent at once as a message, with the emoji
				// JSON passed as state. Any other type, or an empty one, is inserted into the text
				// input at the cursor.
				if (Utils.isEmpty(emojicon.type) || (!emojicon.type.equals("2") && !emojicon.type.equals("1"))) {
					EmojiManager.insertEmoji(primaryMenu.getFocusView(), emojicon);
				} else {
					sendText(emojicon.value, EmojiManager.buildResultJson(emojicon));
				}
			}
		});

		// initialize menu
		for (int i = 0; i < MENU_IDS.length; i++) {
			// Registers each menu entry with its icon, its localized title and the shared click
			// listener.
			extendedMenu.registerMenu(MENU_IDS[i], menuIcons[i], context.getString(MENU_TITLES[i]), menuClickListener);
		}

		primaryMenu.setChatPrimaryMenuListener(primaryMenuListener);
		// Tracks the keyboard state for hidePanels. When the keyboard appears, the emoji button
		// returns to mode 1; when it hides, the host, if any, is told to show its user panel.
		keyboardShowingListener = (boolean shown) -> {
			keyboardShowing = shown;

			if (shown) {
				if (primaryMenu != null) {
					primaryMenu.setModeEmoji(1);
				}
			}

			if (!shown) {
				if (pannelListener != null) {
					pannelListener.setShowUserPanel(true);
				}
			}
		};

		boolean useStatusBar = false;

		if (pannelListener != null) {
			// The full-screen flag decides how KeyboardUtil measures the keyboard; it stays false
			// when the host has no listener.
			useStatusBar = pannelListener.isInFullScreen();
		}

		// Detaching an earlier listener first keeps a rebuilt view from stacking a second global
		// layout listener on the activity.
		if (keyboardStatusListener != null) {
			KeyboardUtil.detach(getActivity(), keyboardStatusListener);
		}
		keyboardStatusListener = KeyboardUtil.attach(getActivity(), panelLayout, keyboardShowingListener, useStatusBar);

		// Emoji button: switching to the panel shows the emoji pages, hides the extended menu and
		// puts the button in mode 2; switching back to the keyboard restores mode 1.
		KPSwitchConflictUtil.attach(panelLayout, primaryMenu.getImojiButton(), primaryMenu.getFocusView(), (v, switchToPanel) -> {
			if (primaryMenu != null) {
				if (switchToPanel) {
					if (pannelListener != null && pannelListener.isUseStatusBar()) {
						panelLayout.setVisibility(View.VISIBLE);
					}

					primaryMenu.setModeEmoji(2);
					emojiLayout.setVisibility(View.VISIBLE);
					extendedMenu.setVisibility(View.GONE);
				} else {

					primaryMenu.setModeEmoji(1);
				}
			}
		});

		// Extended-menu button: it shows the menu page, hides the emoji pages and resets the emoji
		// button to mode 1. Nothing happens when switching back to the keyboard.
		KPSwitchConflictUtil.attach(panelLayout, primaryMenu.getExtendedButton(), primaryMenu.getFocusView(), (v, switchToPanel) -> {
			if (primaryMenu != null) {
				if (switchToPanel) {
					if (pannelListener != null && pannelListener.isUseStatusBar()) {
						panelLayout.setVisibility(View.VISIBLE);
					}

					primaryMenu.setModeKeyboard();
					panelLayout.setVisibility(View.VISIBLE);
					emojiLayout.setVisibility(View.GONE);
					extendedMenu.setVisibility(View.VISIBLE);
					primaryMenu.setModeEmoji(1);
				}
			}
		});

		view.findViewById(R.id.iv_back).setOnClickListener(this);
		scrollTopView.setOnClickListener(this);
		scrollBottomView.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.iv_settings_entrance)).setOnClickListener(this);

		// The root view consumes every touch that reaches it, so touches do not fall through to
		// views beneath the fragment.
		view.setOnTouchListener((v, event) -> {
			return true;
		});

		return view;
	}

	@Override
	protected void initData() {
		// The presenter must be attached before refreshMessages so that its callbacks have a view
		// to reach. Muting is turned on while the conversation is open and turned off again in
		// onDestroyView.
		presenter.attachView(this);
		RxBusHelper.register(this);

		presenter.setMuted(true);
		presenter.refreshMessages();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Voice playback does not continue once the fragment is paused.
		stopVoicePlayback();
	}

	@Override
	public void onDestroyView() {
		// Unregistering first stops bus events from reaching a view that is being torn down.
		// markRead and setMuted(false) run while the presenter is still attached.
		RxBusHelper.unregister(this);
		presenter.markRead();
		presenter.setMuted(false);
		presenter.detachView();

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Clears the shared talkTo and releases the voice player, the keyboard listener, the host
		// panel and the gallery manager. The keyboard detach casts context to Activity.
		talkTo = null;
		VoicePlayer.release();
		KeyboardUtil.detach((Activity) context, keyboardStatusListener);
		keyboardStatusListener = null;
		keyboardShowingListener = null;

		if (pannelListener != null) {
			pannelListener.clearPanel();
		}

		RxGalleryFinalManage.release();
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the fragment becomes invisible to the user, any voice playback stops.
		if (!isVisibleToUser) {
			stopVoicePlayback();
		}
	}

	@Subscribe
	public void onMessageEvent(IMMessageEvent event) {
		if (!isViewDestroyed()) {
			// event.type selects the action. For type 1, data is a map of message lists keyed by
			// conversation peer, which onNewMessages filters by talkTo.
			if (event.type == 1) {
				// new message, refresh list
				onNewMessages((Map<String, ArrayList<KasImMessage>>) event.data);
			} else if (event.type == 4) {
				// Type 4 redraws every row.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (event.type == 101) {
				// Types 101 and 100 carry the long-pressed TextView. If the sender is the
				// logged-in self contact, only the copy dialog is shown; otherwise the dialog also
				// offers a report action that opens the report screen with the text and the sender
				// id. 101 uses the "from" bubble drawables.
				Object dataObject = event.data;
				if (event instanceof IMCopyReportEvent && null != dataObject) {
					if (dataObject instanceof TextView) {
						TextView textView = null;
						textView = (TextView) dataObject;
						String id = ((IMCopyReportEvent) event).senderId;
						if (null != ChatSessionCore.getInstance().getSelfContact() && id.equals(ChatSessionCore.getInstance().getSelfContact().mId)) {
							WordsCopyDialog.show(textView, getFragmentManager(), getResources().getDrawable(R.drawable.im_message_bg_from_normal), getResources().getDrawable
									(R.drawable.im_message_bg_from_pressed));
						} else {
							TextView finalTextView = textView;
							WordsCopyDialog.show(textView, getFragmentManager(), getResources().getDrawable(R.drawable.im_message_bg_from_normal), getResources().getDrawable
									(R.drawable.im_message_bg_from_pressed), () -> {
								IMActivities.startReport(context, finalTextView.getText().toString(), id);
							});
						}
					}
				}

			} else if (event.type == 100) {
				// Same handling as type 101, but with the "to" bubble drawables.
				Object dataObject = event.data;
				if (event instanceof IMCopyReportEvent && null != dataObject) {
					if (dataObject instanceof TextView) {
						TextView textView = null;
						textView = (TextView) dataObject;
						String id = ((IMCopyReportEvent) event).senderId;
						if (null != ChatSessionCore.getInstance().getSelfContact() && id.equals(ChatSessionCore.getInstance().getSelfContact().mId)) {
							WordsCopyDialog.show(textView, getFragmentManager(), getResources().getDrawable(R.drawable.im_message_bg_to_normal), getResources().getDrawable(R.drawable
									.im_message_bg_to_pressed));
						} else {
							TextView finalTextView = textView;
							WordsCopyDialog.show(textView, getFragmentManager(), getResources().getDrawable(R.drawable.im_message_bg_to_normal), getResources().getDrawable(R.drawable
									.im_message_bg_to_pressed), () -> {
								IMActivities.startReport(context, finalTextView.getText().toString(), id);
							});
						}
					}
				}

			} else if (event.type == 5) {
				// For type 5, data is a boxed int row position; any exception from
				// notifyItemChanged is ignored.
				int position = (int) event.data;
				try {
					adapter.notifyItemChanged(position);
				} catch (Exception ex) {
				}
			} else if (event.type == 3) {
				// Type 3 asks the presenter to refresh the unread count, and type 12 passes a
				// String to updateImageState.
				presenter.refreshUnread();
			} else if (event.type == 12 && event.data instanceof String) {
				presenter.updateImageState((String) event.data);
			}
		}
	}

	@Subscribe
	public void onSubscribeEvent(IMSubscribeEvent event) {
		// A subscription change matters only when it concerns the peer of this conversation; the
		// presenter then updates its receive filter.
		if (!isViewDestroyed() && !Utils.isEmpty(event.userId) && event.userId.equals(talkTo)) {
			presenter.setReceiveFilter(event.subscribed);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			// Back is not handled here: an IMEvent with action 2 is posted on the bus for a
			// subscriber to act on.
			IMEvent backEvent = new IMEvent();
			backEvent.action = 2;
			RxBusHelper.post(backEvent);
		} else if (id == R.id.tv_scrolltop) {
			// Jumps to the first new message once and clears the pending position. Turning off
			// stickToBottom makes later arrivals show the bottom hint instead of pulling the list
			// down.
			if (firstNewMessagePosition >= 0) {
				stickToBottom = false;
				scrollTopView.setVisibility(View.GONE);
				messageList.smoothScrollToPosition(firstNewMessagePosition);
				firstNewMessagePosition = -1;
			}
		} else if (id == R.id.tv_scrollbottom) {
			resetNewMessageHint();
			// The scroll target is the last index of presenter.messages.
			int count = presenter.messages.size();
			messageList.smoothScrollToPosition(count - 1);
		} else if (id == R.id.iv_settings_entrance) {
			// Opens the settings dialog with the group, session id and sender name of the
			// presenter's current conversation.
			ConversationLeaf conversation = presenter.getConversation();
			IMConversationSettingDialog
					.newInstance(conversationGroup, conversation.sessionId, conversation.senderName)
					.show(getActivity().getSupportFragmentManager(), "conversationSettings");
		}
	}

	// return true if intercept event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when hidePanels actually closed a panel or the keyboard. Delete is
		// forwarded to the input view and always consumed.
		boolean keyHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyHandled = hidePanels();
		} else if (keyCode == KeyEvent.KEYCODE_DEL && primaryMenu != null && primaryMenu.getFocusView() != null) {
			primaryMenu.getFocusView().dispatchKeyEvent(event);
			keyHandled = true;
		}
		return keyHandled;
	}

	// return true if intercept event
	@Override
	public boolean onTouch(MotionEvent event) {
		// The && short-circuits, so panels close only for touches at or above the input view, and
		// the event is intercepted only if something was closed.
		return isTouchAboveInput(event) && hidePanels();
	}

	public void showConversation(final ConversationLeaf leaf, List<KasImMessage> messages) {
		// A null leaf leaves the whole view unchanged.
		if (leaf != null) {
			titleView.setText(IMUtils.getConversationName(leaf));
			if (ChatSessionCore.isSpecialConversation(leaf.sessionId)) {
				// Special conversations hide the input bar completely; others show it in keyboard
				// mode. Either way, the panel and the keyboard are closed.
				setPrimaryMenuHidden(true);
			} else {
				setPrimaryMenuHidden(false);
			}

			resetNewMessageHint();

			// With 15 or more unread messages, the top hint points at the first unread one: 40
			// messages with 18 unread give position 22, while 10 messages with 18 unread give -8,
			// which is clamped to 0.
			if (leaf.unreadCount >= 15) {
				int position = messages.size() - leaf.unreadCount;
				firstNewMessagePosition = position < 0 ? 0 : position;

				String message = String.format(context.getString(R.string.im_newmessage_notify), leaf.unreadCount);
				scrollTopView.setText(message);
				scrollTopView.setVisibility(View.VISIBLE);

				Animation animation = AnimationUtils.loadAnimation(context, R.anim.im_slide_in_right_anim);
				scrollTopView.startAnimation(animation);
			} else {
				scrollTopView.setVisibility(View.GONE);
			}

			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();

			if (messages.size() > 0) {
				// Jumps straight to the newest message without animation.
				messageList.scrollToPosition(messages.size() - 1);
			}

			presenter.refreshUnread();
		}
	}

	public void setUnreadCount(int unreadCount) {
		if (redDot != null) {
			// The redDot check covers calls that arrive before createView has run.
			redDot.setNumber(unreadCount, R.drawable.im_message_list_red_dot_bg, redDotOffset);
		}
	}

	private void refreshMessages() {
		adapter.notifyDataSetChanged();

		// Pinned to the bottom, new content scrolls into view and the count resets. Otherwise the
		// bottom hint shows the running count: 3 messages and then 2 more while scrolled up show
		// 5.
		if (stickToBottom) {
			int count = presenter.messages.size();
			if (count > 0) {
				messageList.scrollToPosition(count - 1);
			}

			resetNewMessageHint();
		} else {
			if (scrollBottomView != null) {
				String message = String.format(context.getString(R.string.im_newmessage_notify), newMessageCount);

				scrollBottomView.setText(message);
				scrollBottomView.setVisibility(View.VISIBLE);

				Animation pushLeftInAnim = AnimationUtils.loadAnimation(context, R.anim.im_slide_in_right_anim);
				scrollBottomView.startAnimation(pushLeftInAnim);
			}
		}
	}

	public void onHistoryLoaded(final int lastLoadedCount, int size) {
		// The pull-to-refresh spinner ends on every result. A size of 0 only shows the
		// empty-history message. A lastLoadedCount of 0 redraws everything and jumps to index size
		// - 1; otherwise size rows are announced as inserted at position 0.
		refreshLayout.refreshComplete();
		if (size == 0) {
			T.show(context, R.string.im_load_more_empty);
		} else {
			if (lastLoadedCount == 0) {
				adapter.notifyDataSetChanged();
				messageList.scrollToPosition(size - 1);
			} else {
				adapter.notifyItemRangeInserted(0, size);
				// Runs after the header finishes its animation, possibly after the view is
				// destroyed, hence the checks. It scrolls up by the header height.
				// loadMoreMessages clears this callback at the start of the next pull.
				loadMoreHeader.setNotifyComplete(() -> {
					if (!isViewDestroyed() && messageList != null && refreshLayout != null) {
						messageList.smoothScrollBy(0, -refreshLayout.getHeaderHeight());
					}
				});
			}
		}
	}

	public void setPanelEnabled(boolean enabled) {
		if (panelLayout != null) {
			panelLayout.setPanelEnabled(enabled);
		}
	}

	/**
	 * Returns false when primaryMenu is null, and true when no EditText input exists. Otherwise it
	 * compares getY() with the input's top in window coordinates: with an input top of 1500, a
	 * touch at 1200 is above, while one at 1600 is not.
	 */
	public boolean isTouchAboveInput(MotionEvent event) {
		boolean result = false;
		if (primaryMenu != null) {
			result = true;
			View focusView = primaryMenu.getFocusView();
			if (focusView != null && focusView instanceof EditText) {
				int[] location = {0, 0};

				focusView.getLocationInWindow(location);
				int inputY = location[1];

				result = !(event.getY() > inputY);
			}
		}

		return result;
	}

	/**
	 * A panel counts as open when it is VISIBLE or INVISIBLE. The panel and the keyboard are
	 * checked independently, and the result is true if either was closed. primaryMenu is used
	 * without a null check here.
	 */
	public boolean hidePanels() {
		boolean rtn = false;
		if (panelLayout != null &&
				(panelLayout.getVisibility() == View.VISIBLE ||
				 panelLayout.getVisibility() == View.INVISIBLE)) {
			panelLayout.setVisibility(View.GONE);
			primaryMenu.setModeEmoji(1);
			rtn = true;
		}

		if (keyboardShowing) {
			KeyboardUtil.hideKeyboard((Activity) context);
			rtn = true;
			primaryMenu.setModeEmoji(1);
		}

		return rtn;
	}

	private void setPrimaryMenuHidden(boolean hidden) {
		if (hidden) {
			primaryMenu.setVisibility(View.GONE);
			panelLayout.setVisibility(View.GONE);
			KeyboardUtil.hideKeyboard(primaryMenu.getFocusView());
		} else {
			primaryMenu.setVisibility(View.VISIBLE);
			panelLayout.setVisibility(View.GONE);
			primaryMenu.setModeKeyboard();
			KeyboardUtil.hideKeyboard(primaryMenu.getFocusView());
		}
	}

	private void sendText(String content, String state) {
		// Clearing the hint turns stickToBottom back on, so the refresh triggered by the sent
		// message scrolls to it. state is null for typed text and the emoji JSON for emojis that
		// are sent directly.
		resetNewMessageHint();
		hidePanels();
		presenter.sendText(content, state);
	}

	private void sendMedia(List<MediaBean> medias) {
		// Same order as sendText: reset the hint, close the panels, then hand the images to the
		// presenter.
		resetNewMessageHint();
		hidePanels();
		presenter.sendImages(medias);
	}

	private void onNewMessages(Map<String, ArrayList<KasImMessage>> newMessages) {
		// Only lists keyed by the current talkTo count; messages for other conversations are
		// ignored, and an empty list triggers no refresh.
		if (newMessages != null && !newMessages.isEmpty() && newMessages.containsKey(talkTo)) {
			List<KasImMessage> newMessagesForCurrent = newMessages.get(talkTo);
			if (!Utils.isEmpty(newMessagesForCurrent)) {
				newMessageCount += newMessagesForCurrent.size();

				refreshMessages();
			}
		}
	}

	private void resetNewMessageHint() {
		// Returns to the pinned-to-bottom state, zeroes the arrival count and hides the bottom
		// hint.
		stickToBottom = true;
		newMessageCount = 0;

		if (scrollBottomView != null) {
			scrollBottomView.setVisibility(View.GONE);
		}
	}

	private void stopVoicePlayback() {
		if (VoicePlayer.getInstance().isPlaying()) {
			VoicePlayer.getInstance().stop();
			// The playing body is read after stop(). When it exists, all rows are redrawn so that
			// the voice row shows its reset state.
			VoiceMessageBody playingBody = VoicePlayer.getInstance().getPlayingBody();
			if (playingBody != null) {
				playingBody.mFileState = 0; // 播放终止，重置状态

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void loadMoreMessages() {
		// Clears any scroll callback left from the previous load. Without a logged-in uid the pull
		// ends at once; otherwise the spinner stays until refreshComplete, which onHistoryLoaded
		// calls.
		loadMoreHeader.setNotifyComplete(null);
		IMUserInfo userInfo = ChatSessionCore.getUserInfo();
		if (userInfo == null || Utils.isEmpty(userInfo.uid)) {
			refreshLayout.refreshComplete();
		} else {
			presenter.loadHistory();
		}
	}

	public void notifyMessageChanged(int position) {
		// Adapter null check for presenter callbacks that arrive before the view exists.
		if (adapter != null) {
			adapter.notifyItemChanged(position);
		}
	}
}
