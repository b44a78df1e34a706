/*
 * Shows a list of reply messages with pull-to-refresh and load-more, and lets the user answer one
 * message through an inline input bar with an emoji panel. The adapter renders the presenter's
 * `messages` list directly: the presenter fills that list and calls back through `showState`,
 * `onLoadFinished` and `onReplyResult`, and the fragment then redraws. A reply starts in
 * `showReplyInput`, which stores the chosen message on the presenter. `sendReply` then hands the
 * typed text to the presenter, which targets that stored message. Keyboard, emoji panel and input
 * bar visibility are tracked here so that back presses and outside touches can close them.
 */
package com.jalvebex.miroro.view.fragment.systemmsg;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.data.SystemMessage;
import com.jalvebex.miroro.presenter.systemmsg.SystemMsgReplyPresenter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.ActionMenuDialog;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import org.json.JSONObject;

import tv.miroro.zues.widget.emoji.view.EmojiSelectListener;
import tv.miroro.zues.widget.emoji.EmojiManager;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.zues.widget.emoji.view.EmojiTextView;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.edittext.PastedEditText;
import tv.miroro.zues.widget.fresco.FrescoConstants.FrescoImageDefaults;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import android.view.ViewTreeObserver;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

/**
 * @Description: 回复消息
 */
public class SystemMsgReplyFragment extends BaseFragment {

    /**
     * Wrapper holding the inner RecyclerView plus refresh and load-more controls; `showState`
     * toggles it against `emptyLoadingView` so only one of the two is visible.
     */
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyLoadingView;
    /**
     * Built over `presenter.messages` itself, so any change the presenter makes needs a
     * `notifyDataSetChanged` before it shows.
     */
    private RecyclerAdapter<SystemMessage> adapter;

    private SystemMsgReplyPresenter presenter;

    /**
     * Set only by pull-to-refresh; it stops `showState(1)` from hiding the list and tells
     * `showState(2)` to end the spinner.
     */
    private boolean isRefreshing = false;
    /**
     * True until the first successful load; reload and refresh events set it back so the
     * full-screen loading view appears again.
     */
    private boolean isFirstLoad = true;

    private LinearLayout bottomBar;
    private PastedEditText inputEditText;
    private ImageView emojiButton;
    private TextView sendButton;
    private KPSwitchPanelLinearLayout emojiContainer;
    /**
     * Guards `loadInitialData` so the first load happens once; refresh, reload and bus events
     * bypass it.
     */
    private boolean hasLoaded = false;
    private Integer[][] menuItems = null;
    /**
     * Listener returned by `KeyboardUtil.attach`, kept so it can be detached before re-attaching
     * and in `onDestroy`.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardPanelHelper;
    /**
     * Updated by the keyboard listener and read by `hideInputPanels` to decide whether the soft
     * keyboard must be closed.
     */
    private boolean isKeyboardShowing = false;
    private boolean statusBarSetting;

    /**
     * The flag travels in the arguments bundle, which `onCreate` reads back; a fragment built
     * without this factory would have null arguments there.
     */
    public static SystemMsgReplyFragment newInstance(boolean statusBarSetting) {
        SystemMsgReplyFragment fragment = new SystemMsgReplyFragment();
        Bundle args = new Bundle();
        args.putBoolean("statusBarSetting", statusBarSetting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in `initView`, so the presenter and its message list outlive
        // view recreation; the adapter built later binds to this same list.
        presenter = new SystemMsgReplyPresenter();
        // 菜单项：[选项序号, 文案资源]
        menuItems = new Integer[3][3];
        menuItems[0][0] = 0;
        menuItems[0][1] = R.string.look_main;
        menuItems[1][0] = 1;
        menuItems[1][1] = R.string.reply_main;
        menuItems[2][0] = 2;
        menuItems[2][1] = R.string.profile_detail;
        Bundle extras = getArguments();
        // `getArguments()` must be non-null here, which `newInstance` guarantees.
        statusBarSetting = extras.getBoolean("statusBarSetting", false);
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_msg_reply, container, false);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        // A 10dp top padding with clipping turned off lets items scroll up through the padded area
        // instead of being cut at it.
        recyclerView.getRecyclerView()
                    .setPadding(0, NetworkUtils.dp2px(context, 10.0F), 0, 0);
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.setDefaultLayoutManager();
        adapter = new RecyclerAdapter<SystemMessage>(presenter.messages, R.layout.reply_msg_list_item,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Guards against stale positions, for example a click arriving after the
                        // presenter shrank the list on refresh.
                        if (position < 0 || position >= presenter.messages.size()) {
                            return;
                        }
                        SystemMessage item = presenter.messages.get(position);
                        // Only the reply icon has its own id here because `bindItem` registers a
                        // click listener on it; any other click opens the action menu.
                        switch (view.getId()) {
                            case R.id.iv_reply:
                                showReplyInput(item);
                                break;
                            default:
                                showReplyMenu(menuItems, item);
                                break;
                        }
                    }
                }) {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder holder, SystemMessage item) {
                // Picks the female default avatar only for the exact string "female"; any other or
                // null gender gets the generic one.
                int defaultThumb = "female".equals(item.gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
                holder.setImage(R.id.iv_thumb, item.avatar, defaultThumb,
                        FrescoImageDefaults.DEFAULT_SIZE, FrescoImageDefaults.DEFAULT_SIZE)
                      .setText(R.id.tv_name, item.nickname)
                      .setText(R.id.tv_time,
                              item.time != 0 ? NumberUtils.formatTime(item.time) : "")
                      .addOnClickListener(R.id.iv_reply);
                EmojiTextView emojiTextView = (EmojiTextView) holder.getView(R.id.tv_content);
                // Emoji inside the content are drawn at 8sp converted to pixels for this context.
                emojiTextView.setEmojiTextWithSize(item.content,
                        (int) NetworkUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8.0F, SystemMsgReplyFragment.this.context));

                EmojiTextView topTitle = (EmojiTextView) holder.getView(R.id.tv_first_top);
                // The quoted line is hidden when empty so recycled rows don't keep a previous
                // item's text.
                if (StringUtils.isEmpty(item.firstTopContent)) {
                    topTitle.setVisibility(View.GONE);
                } else {
                    topTitle.setVisibility(View.VISIBLE);
                    topTitle.setEmojiText(item.firstTopContent);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Passing false appends the next page; passing true, as in the refresh and reload
                // paths, restarts from the first page.
                presenter.loadMessages(false);
            }
        });
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                presenter.loadMessages(true);
            }
        });

        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstLoad = true;
                // Resetting `isFirstLoad` makes `showState(1)` show the loading view again during
                // the retry.
                presenter.loadMessages(true);
            }
        });

        emptyLoadingView.setLoginListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String event = LoginHelper.buildJsonString(new Object[]{"_fromView", "17"});
                LoginHelper.showLogin(context, event);
            }
        });

        // 回复
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_bottom_bar);
        inputEditText = (PastedEditText) view.findViewById(R.id.et_input);
        inputEditText.setOnPasteListener(new PastedEditText.OnPasteListener() {
            @Override
            public void onPaste() {
                // Pasted text is trimmed and rebuilt as a spannable so emoji codes render as
                // images; `setTextKeepState` keeps the cursor and selection.
                String content = inputEditText.getText().toString().trim();
                Spanny sp = EmojiManager.getInstance().createSpannable(context, content,
                                (int) inputEditText.getTextSize(), null);
                inputEditText.setTextKeepState(sp);
            }
        });
        emojiButton = (ImageView) view.findViewById(R.id.iv_btn_emoji);
        sendButton = (TextView) view.findViewById(R.id.tv_btn_send);
        emojiContainer = (KPSwitchPanelLinearLayout) view.findViewById(R.id.emoji_container);

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // An editor action id of 4 runs the send button's click handler; returning true
                // consumes every action, so the IME never applies its own default.
                if (4 == actionId) {
                    sendButton.performClick();
                }
                return true;
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sending is enabled only when the trimmed text is non-empty, so whitespace-only
                // input can't be sent.
                String str = s.toString().trim();
                if (StringUtils.isEmpty(str)) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                    // The toast is only a warning and the text is not cut: every edit at or over
                    // 140 characters, e.g. typing the 141st, shows it again.
                    if (str.length() >= 140) {
                        ToastUtils.show(context, context.getString(R.string.dynamics_comment_max_length_hint, 140));
                    }
                }
            }
        });

        ChatEmojiMenu cseLayout = (ChatEmojiMenu) view.findViewById(R.id.chat_emoji_menu);
        cseLayout.setupPages(getChildFragmentManager(), "0", new EmojiSelectListener() {
            @Override
            public void onEmojiSelected(Emoji item) {
                if (inputEditText != null) {
                    // The panel reports its delete key as the value "backspace", which removes the
                    // character or emoji before the cursor instead of inserting anything.
                    if ("backspace".equals(item.value)) {
                        EmojiManager.deleteBackward(inputEditText);
                    } else {
                        EmojiManager.insertEmoji(inputEditText, item);
                        // After insertion the whole trimmed text is re-spanned, so previously
                        // inserted emoji stay rendered as images.
                        String content = inputEditText.getText().toString().trim();
                        Spanny sp = EmojiManager.getInstance().createSpannable(context, content,
                                        (int) inputEditText.getTextSize(), null);
                        inputEditText.setTextKeepState(sp);
                    }
                }
            }
        });

        // 键盘和表情面板
        KPSwitchConflictUtil.attach(emojiContainer, emojiButton, inputEditText, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View v, boolean show) {
                // The button shows a keyboard icon while the emoji panel is open, offering a
                // switch back to typing, and an emoji icon otherwise.
                if (show) {
                    emojiButton.setImageResource(R.drawable.im_keyboard);
                } else {
                    emojiButton.setImageResource(R.drawable.im_emoji);
                }
            }
        });

        // If the view is rebuilt, the old global-layout listener is detached first so listeners
        // don't pile up on the activity.
        if (keyboardPanelHelper != null) {
            KeyboardUtil.detach(getActivity(), keyboardPanelHelper);
        }
        keyboardPanelHelper = KeyboardUtil.attach(getActivity(), emojiContainer, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isKeyboardShowing) {
                SystemMsgReplyFragment.this.isKeyboardShowing = isKeyboardShowing;
                // The keyboard and emoji panel are never shown together, so a rising keyboard
                // resets the icon to emoji.
                if (isKeyboardShowing) {
                    emojiButton.setImageResource(R.drawable.im_emoji);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply(inputEditText.getText().toString().trim());
            }
        });

        // Paired with the unregister and detach in `onDestroyView`, so bus events and presenter
        // callbacks stop once the view is gone.
        RxBusHelper.register(this);
        presenter.attach(this);
        return view;
    }

    @Override
    protected void checkLoginState() {
        // The network check runs first, so with no network the login state is never checked; when
        // both checks pass the view is left unchanged.
        if (!NetworkUtils.isNetworkAvailable()) {
            updateViewState(3);
        } else if (!LoginManager.getInstance().isLoggedIn()) {
            updateViewState(5);
        }
    }

    @Override
    public void onDestroyView() {
        RxBusHelper.unregister(this);
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with KeyboardUtil.attach in initView. Host context must be an Activity.
        KeyboardUtil.detach((Activity) context, keyboardPanelHelper);
        keyboardPanelHelper = null;
        super.onDestroy();
    }

    @Override
    public void showState(int status) {
        switch (status) {
            case 1:
                // The full-screen indicator replaces the list only on a first load, not during a
                // pull-to-refresh or after data has already been shown.
                if (!isRefreshing && isFirstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLoadingView.showView(1);
                }
                break;

            case 2:
                if (isRefreshing) {
                    recyclerView.stopRefreshing();
                    isRefreshing = false;
                }
                // Any successful load clears `isFirstLoad`, so later loads keep the list visible.
                isFirstLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);
                // Also ends a pending load-more, because the presenter may have appended a page.
                recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                recyclerView.finishLoadMore();
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                // These four statuses all swap the list for the empty view and let it choose its
                // own layout from the status value.
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(status);
                break;

            case 7:
                ToastUtils.showRes(context, R.string.str_nomoredata);
                // Turns load-more off until status 8 turns it back on.
                recyclerView.setCanLoadMore(false);
                break;

            case 8:
                recyclerView.setCanLoadMore(true);
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(RefreshEvent event) {
        // A late event with no view would touch null views, so it is dropped.
        if (isViewDestroyed()) {
            return;
        }
        // Only events of type 0 whose data is Boolean true trigger a reload, which runs as a first
        // load with the full loading view.
        if (event.type == 0
                && event.data instanceof Boolean) {
            Boolean needRefresh = (Boolean) event.data;
            if (needRefresh) {
                isFirstLoad = true;
                presenter.loadMessages(true);
            }
        }
    }

    @Override
    public void onLoadFinished(boolean isRefresh, int error, String message) {
        super.onLoadFinished(isRefresh, error, message);
        // After a load-more, the footer is finished whether or not the load failed, so the list
        // can request another page.
        if (!isRefresh && recyclerView != null) {
            recyclerView.finishLoadMore();
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void switchToReplyTab() {
        // Requires the host to be a `SystemMessageActivity`; any other host fails the cast.
        SystemMessageActivity sma = (SystemMessageActivity) getActivity();
        sma.notifyFragment(1, 0);
    }

    public void loadInitialData() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            updateViewState(5);
        } else {
            // Once a load has started, later calls do nothing while the user stays logged in.
            if (!hasLoaded) {
                presenter.loadMessages(true);
                hasLoaded = true;
            }
        }
    }

    public void onReplyResult(boolean success, int errCode, String errMsg) {
        if (success) {
            ToastUtils.showRes(context, R.string.reply_success_tips);
            hideInputPanels();
            presenter.setSelectedMessage(null);
            // Clearing the text fires `afterTextChanged`, which disables the send button again.
            inputEditText.setText("");
        } else {
            // Error code 401 opens the login screen instead of showing a toast; other failures
            // show the server message or, when it is empty, a generic send-failure text.
            if (errCode == 401) {
                LoginHelper.showLogin(context, null);
            } else {
                String message = StringUtils.isEmpty(errMsg) ? context
                        .getString(R.string.str_send_fail) : errMsg;
                ToastUtils.show(context, message);
            }

        }
    }

    private void showReplyMenu(Integer[][] items, final SystemMessage item) {
        final ActionMenuDialog dialog = new ActionMenuDialog(context);
        dialog.setOnMenuItemSelectListener(new ActionMenuDialog.OnMenuItemSelectListener() {
            @Override
            public void onMenuItemSelected(int index, int itemID) {
                // The action depends on the row index: 0 opens the message's target, 1 opens the
                // reply input, 2 opens the sender's page by uid.
                switch (index) {
                    case 0: {
                        handleMessageAction(item);
                    }
                    break;
                    case 1: {
                        showReplyInput(item);
                    }
                    break;
                    case 2: {
                        ActionParams params = new ActionParams();
                        params.targetKey = item.uid;
                        params.type = "5";
                        JSONObject json = LoginHelper.buildJson(new Object[]{"_fromView", "17"});
                        LoginHelper.openAction(context, params, json);
                    }
                    break;
                    default: {
                    }
                    break;
                }
                // Runs after every index, including unknown ones, so the dialog always closes on
                // selection.
                dialog.dismiss();
            }
        });
        dialog.showMenu(items, 0);
    }

    private void handleMessageAction(SystemMessage message) {
        // The type must be non-null, since a switch on a String throws on null; types "1", "2" and
        // "3" each copy a different field of the message into `targetKey`.
        switch (message.type) {
            case "2": {
                ActionParams params = new ActionParams();
                params.type = "8";
                params.targetKey = message.timelineId;
                JSONObject json = LoginHelper.buildJson(new Object[]{"_fromView", "17"});
                LoginHelper.openAction(context, params, json);
            }
            break;

            case "1": {
                ActionParams params = new ActionParams();
                params.type = "1";
                params.name = message.nickname;
                params.targetKey = message.targetKey;
                JSONObject json = LoginHelper.buildJson(new Object[]{"_fromView", "17"});
                LoginHelper.openAction(context, params, json);
            }
            break;

            case "3": {
                ActionParams params = new ActionParams();
                params.type = "3";
                params.name = message.nickname;
                params.targetKey = message.extraKey;
                JSONObject json = LoginHelper.buildJson(new Object[]{"_fromView", "17"});
                LoginHelper.openAction(context, params, json);
            }
            break;
            default: { //默认
                // An unknown type with a URL opens it in a web page titled with the app name;
                // without a URL a fallback toast is shown.
                if (!StringUtils.isEmpty(message.url)) {
                    Navigator.openH5(context, message.url, getString(R.string.app_name));
                } else {
                    ToastUtils.showRes(context, R.string.str_getnewversion);
                }
            }
            break;
        }
    }

    /***软键盘返回事件***/
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // The back key is consumed only when `hideInputPanels` actually closed something;
        // otherwise it falls through to normal back handling.
        return keyCode == KeyEvent.KEYCODE_BACK && hideInputPanels();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the press that starts a gesture is checked, so a drag that begins inside the
            // input won't close it later.
            if (isTouchOutsideInput(event)) {
                return hideInputPanels();
            }
        }
        return false;
    }

    // 输入框不可见或触摸点不在输入框顶部以下时返回 true
    public boolean isTouchOutsideInput(MotionEvent event) {
        boolean touchOutside = true;
        View v = inputEditText;
        if (v != null && v.getVisibility() == View.VISIBLE) {
            int[] xy = {0, 0};
            v.getLocationInWindow(xy);
            int top = xy[1];
            if (event.getY() > top) {
                touchOutside = false;
            }
        }
        return touchOutside;
    }

    private boolean hideInputPanels() {
        boolean anySoftInputHidden = false;

        // All three checks run even after one succeeds, so one call closes the emoji panel,
        // keyboard and input bar together.
        if (emojiContainer != null && emojiContainer.getVisibility() == View.VISIBLE) {
            emojiContainer.setVisibility(View.GONE);
            emojiButton.setImageResource(R.drawable.im_emoji);
            anySoftInputHidden = true;
        }

        if (isKeyboardShowing) {
            KeyboardUtil.hideKeyboard(inputEditText);
            emojiButton.setImageResource(R.drawable.im_emoji);
            anySoftInputHidden = true;
        }

        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            anySoftInputHidden = true;
        }

        // True if at least one of the three was open, which lets callers decide whether to consume
        // the input event.
        return anySoftInputHidden;
    }

    private void showReplyInput(SystemMessage item) {
        bottomBar.setVisibility(View.VISIBLE);
        // The 50ms delay lets the bar's visibility change take effect before the keyboard is
        // requested for the input field.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(inputEditText);
            }
        }, 50);
        // The presenter keeps this message as the reply target until a successful reply clears it.
        presenter.setSelectedMessage(item);
        inputEditText.setHint(context.getString(R.string.reply_hint, item.nickname));
    }

    private void sendReply(String content) {
        // Callers pass already-trimmed text, so whitespace-only input also lands in this branch
        // and shows the empty-reply tip.
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showRes(context, R.string.reply_empty_tips);
        } else {
            presenter.replyToMessage(content);
        }
    }
}
