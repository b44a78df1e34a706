/*
 * Shows the lower half of a video player screen: a header with the video owner's details, a gift
 * ranking and a like line, a paged comment list, and a bottom bar that swaps with a comment input
 * bar backed by an emoji panel and the soft keyboard. GameViewBottomPresenter holds the comment
 * and tip lists that both adapters are built on, and its results come back through the public
 * methods such as setLoadState, showVideoInfo, showRankAndLikes, updateCommentCount and the
 * on*Result callbacks. The host activity must be a VideoPlayer, because onCreate and createView
 * cast it directly. The call order is onCreate (builds the presenter), then createView (builds the
 * views, then attaches the presenter and registers on the bus), then loadData; teardown runs
 * through onDestroyView and onDestroy.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.base.bus.events.SendGameGiftEvent;
import com.jalvebex.miroro.base.bus.events.KeyboardEvent;
import com.jalvebex.miroro.data.Fans;
import com.jalvebex.miroro.data.Gallery2;
import com.jalvebex.miroro.data.Order;
import com.jalvebex.miroro.data.ProfileExtra;
import com.jalvebex.miroro.data.Rank;
import com.jalvebex.miroro.data.Ranking;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.player.PlayerState;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.presenter.GameViewBottomPresenter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.WordsCopyDialog;
import com.jalvebex.miroro.view.dialog.player.SendGiftDialog;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.SubscribeButton;
import com.jalvebex.miroro.widget.autotext.AutoTextLayout;
import com.jalvebex.miroro.widget.popup.ThumbUpPopup;
import com.jalvebex.miroro.widget.timeline.TimelineCategoryBar;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.edittext.PastedEditText;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.zues.widget.emoji.view.EmojiSelectListener;
import tv.miroro.zues.widget.emoji.view.EmojiTextView;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 游戏视频底部view
 */
public class GameViewBottomFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created in onCreate from the activity's PlayerState, so it exists before createView builds
     * adapters on its commentList and tipList; the click handlers index those same lists, so
     * adapter positions and list indexes must stay in step.
     */
    private GameViewBottomPresenter presenter;
    /**
     * Returned by KeyboardUtil.attachPanel in createView and handed back to KeyboardUtil.detach in
     * onDestroy, after which it is nulled.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardHandler;
    /**
     * Pixel size for emoji inside comment rows, computed once in createView from 9sp, so the rows
     * avoid a conversion on every bind.
     */
    private int emojiSize;
    /**
     * Set by refreshList just before autoRefresh. While it is set, load state 1 leaves the list on
     * screen instead of switching to the full loading view. State 2 stops the refresh indicator
     * and clears it.
     */
    private boolean hasPendingRefresh = false;
    /**
     * Set only when the reload button of the empty view is tapped. Together with hasPendingRefresh
     * it decides whether load state 1 hides the list; state 2 clears it.
     */
    private boolean isRetrying = false;
    /**
     * The logged-in user's startTime as a string, or empty when nobody is logged in. bindItem
     * compares it with each comment's uid and the seller id to decide whether the delete icon
     * shows. It is refreshed on BusEvent types 6 and 7.
     */
    private String currentUserId = "";

    /**
     * Hidden together with the list when a retried load shows the full loading view, and shown
     * again when a load succeeds.
     */
    private View bottomLayout;
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyLoadingView;
    /**
     * Added to or removed from the list by setFooterVisible, depending on whether the video has
     * any comments.
     */
    private View footerView;
    /**
     * The bottom bar and editBar take turns: showCommentEditBar shows the edit bar and hides this
     * bar, and hidePanels does the reverse.
     */
    private View bottomBar;
    private RelativeLayout editBar;
    /**
     * Wired to the keyboard by KeyboardUtil.attachPanel and KPSwitchConflictUtil. Its height
     * follows KeyboardEvent.TYPE_PANEL_HEIGHT events.
     */
    private KPSwitchPanelLinearLayout emojiPanel;
    private PastedEditText inputEdit;
    private ImageView emojiButton, likeButton;
    private TextView sendButton;
    private FrescoThumbnailView avatarView;
    private ImageView professionalIcon;
    private TextView nicknameView, timeView;
    private SubscribeButton subscribeButton;
    private EmojiTextView titleView;
    private EmojiTextView contentView;
    private TimelineCategoryBar categoryBar;
    private View giftTopLine, likeTopLine;
    private RelativeLayout giftLayout;
    private RecyclerView giftList;
    private AutoTextLayout autoTextLayout;
    private TextView likeListView, commentCountView;
    /**
     * Horizontal adapter over presenter.tipList. showRankAndLikes only notifies it, so the data it
     * shows comes from tipList and not from the Gallery2 passed in.
     */
    private RecyclerAdapter<Ranking> giftAdapter;
    /**
     * Adapter over presenter.commentList, shown below the header view; its click positions include
     * the header offset.
     */
    private RecyclerAdapter<Rank> commentAdapter;
    /**
     * Written only by the keyboard listener built in createView; read by hidePanels and
     * isKeyboardShowing.
     */
    private boolean keyboardShowing = false;
    /**
     * Read from the fragment arguments in onCreate and consumed once by showVideoInfo, which opens
     * the input bar and then clears the flag.
     */
    private boolean showKeyboardOnStart = false;

    /**
     * Stores the flag in the fragment arguments under "showKeyboard", because arguments survive
     * the fragment being recreated by the system; onCreate reads it back with false as the
     * default.
     */
    public static GameViewBottomFragment newInstance(boolean showKeyboard) {
        GameViewBottomFragment fragment = new GameViewBottomFragment();
        Bundle args = new Bundle();
        args.putBoolean("showKeyboard", showKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presenter has to exist here because createView builds both adapters on its lists. The
     * VideoPlayer cast throws ClassCastException for any other host activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        PlayerState playerState = ((VideoPlayer) activity).getPlayerState();
        presenter = new GameViewBottomPresenter(playerState);
        // Takes the current user once at creation. Later login changes reach currentUserId only
        // through onMessageEvent.
        RoomInfo roomInfo = LoginManager.getInstance().getUser();
        if (roomInfo != null) {
            currentUserId = String.valueOf(roomInfo.startTime);
        }

        // Arguments are null when the fragment was created without newInstance. The flag then
        // stays false.
        Bundle args = getArguments();
        if (args != null) {
            showKeyboardOnStart = args.getBoolean("showKeyboard", false);
        }
    }

    /**
     * Inflates the layout, finds every view, and builds the comment adapter, the header with its
     * gift adapter, and the input listeners. Attaching the presenter and registering on the bus
     * come last, so no presenter callback or bus event can reach a view field that is still unset.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_view_bottom, container, false);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        bottomLayout = view.findViewById(R.id.ll_bottom);
        editBar = (RelativeLayout) view.findViewById(R.id.ll_edit_bar);
        inputEdit = (PastedEditText) view.findViewById(R.id.et_input);
        // Pasted text arrives as plain characters, so the whole trimmed content is rebuilt as an
        // emoji spannable at the input's text size. setTextKeepState keeps the cursor where it
        // was. Trimming also drops leading and trailing whitespace from the entire text, not just
        // from the pasted part.
        inputEdit.setOnPasteListener(new PastedEditText.OnPasteListener() {
            @Override
            public void onPaste() {
                String content = inputEdit.getText().toString().trim();
                Spanny sb = EmojiManager.getInstance().createSpannable(activity, content, (int)inputEdit.getTextSize(), null);
                inputEdit.setTextKeepState(sb);
            }
        });
        emojiButton = (ImageView) view.findViewById(R.id.iv_btn_emoji);
        sendButton = (TextView) view.findViewById(R.id.tv_btn_send);
        likeButton = (ImageView) view.findViewById(R.id.tv_like);
        bottomBar = view.findViewById(R.id.ll_bottom_bar);
        emojiPanel = (KPSwitchPanelLinearLayout) view.findViewById(R.id.emoji_container);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        ChatEmojiMenu emojiMenu = (ChatEmojiMenu) view.findViewById(R.id.emoji_menu);
        // The emoji entry with value "backspace" deletes one step backward. Any other emoji is
        // inserted, and the whole input is then re-rendered so that emoji codes become images at
        // the current text size.
        emojiMenu.setupPages(getChildFragmentManager(), "0",
                new EmojiSelectListener() {
                    @Override
                    public void onEmojiSelected(Emoji emoji) {
                        if (inputEdit != null) {
                            if ("backspace".equals(emoji.value))
                                EmojiManager.deleteBackward(inputEdit);
                            else {
                                EmojiManager.insertEmoji(inputEdit, emoji);
                                String content = inputEdit.getText().toString().trim();
                                Spanny sb = EmojiManager.getInstance().createSpannable(activity, content, (int) inputEdit.getTextSize(), null);
                                inputEdit.setTextKeepState(sb);
                            }
                        }
                    }
                });

        // Example: at a scaled density of 3, 9sp becomes 27 px. The cast to int truncates any
        // fraction.
        emojiSize = (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, activity);
        recyclerView.setDefaultLayoutManager();
        // Row clicks are dispatched on the id of the child view that was tapped; bindItem
        // registers which ids report clicks.
        commentAdapter = new RecyclerAdapter<Rank>(presenter.commentList,
                R.layout.item_dynamics_comments, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int p) {
                // The list has a header view, so adapter positions are shifted by the header
                // count. Subtracting it gives the index into presenter.commentList; with one header,
                // tapping the first comment (p = 1) gives position 0. The bounds checks below
                // catch taps that land on the header or footer.
                final int position = p - recyclerView.getHeaderViewsCount();
                // A tap on the avatar opens that commenter's profile, a tap on the delete icon
                // asks for confirmation, and a tap on any other registered id opens the input bar
                // as a reply to that comment.
                switch (view.getId()) {
                    case R.id.iv_avatar:
                        List<Rank> comments = presenter.commentList;
                        if (position >= 0 && position < comments.size()) {
                            // Every profile opened from this screen passes this same "_fromView"
                            // JSON.
                            JSONObject json = LoginHelper.buildJson("_fromView", "19");
                            Navigator.showUserProfile(activity, json, null, comments.get(position).stats.uid, null, false);
                        }
                        break;
                    // A login is required before deleting. The check below repeats bindItem's
                    // visibility rule: the current user must be either the order's seller or the
                    // comment's author.
                    case R.id.iv_delete:
                        if (LoginHelper.checkLogin(activity, null)) {
                            RoomInfo roomInfo = LoginManager.getInstance().getUser();
                            List<Rank> comments1 = presenter.commentList;
                            if (position >= 0 && position < comments1.size()) {
                                Order order = presenter.getPlayerInfo();
                                Rank rank = comments1.get(position);
                                if ((order != null && String.valueOf(roomInfo.startTime).equals(order.seller.id))
                                        || rank.stats.uid.equals(String.valueOf(roomInfo.startTime))) {

                                    // position is captured as final, so the confirm button deletes
                                    // the index that was computed when the row was tapped, even if
                                    // the dialog stays open for a while.
                                    final SweetAlertDialog dialog = new SweetAlertDialog(activity)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismiss();
                                                    presenter.deleteComment(position);
                                                }
                                            })
                                            .setCancelText(activity.getString(R.string.alert_dialog_cancel))
                                            .setConfirmText(activity.getString(R.string.alert_dialog_ok))
                                            .setContentText(activity.getString(R.string.dynamics_comment_delete_alert));
                                    // The dialog is as wide as the screen minus the alert margin
                                    // on both sides. Example: a 1080 px screen with a 48 px margin
                                    // gives 1080 - 96 = 984 px, with the height wrapping the
                                    // content.
                                    dialog.getWindow().setLayout(DeviceUtils.getScreenSize(activity).x - activity.getResources().getDimensionPixelSize(R.dimen.alert_margin_h)*2, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    dialog.show();
                                }
                            }
                        }
                        break;
                    // selectComment gets the tapped index, while the comment button in onClick
                    // passes -1. The presenter therefore knows whether the next send is a reply.
                    default:
                        presenter.selectComment(position);
                        showCommentEditBar();
                        break;
                }
            }
        }, new OnItemLongClickListener() {
            // Only the comment text offers the copy dialog. The method returns true for every id,
            // so a long press never falls through to a click.
            public boolean onItemLongClick(View v, int position) {
                switch (v.getId()) {
                    case R.id.tv_content: {
                        WordsCopyDialog.show((TextView) v, getFragmentManager(),
                                getResources(), false, -1);
                    }
                    break;
                }

                return true;
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, Rank item) {
                // The default avatar and the gender icon after the nickname both follow
                // stats.gender; any value other than "female" gets the male images.
                int defaultImage = R.drawable.default_user_icon;
                int defaultSexImage = R.drawable.user_man_big;
                if ("female".equals(item.stats.gender)) {
                    defaultImage = R.drawable.default_user_icon_f;
                    defaultSexImage = R.drawable.user_female_big;
                }

                // The row shows the nickname, two spaces, then the gender icon at its intrinsic
                // size.
                Spanny sb = new Spanny();
                sb.append(item.stats.nickname).append("  ").appendIntrinsicDrawable(activity, defaultSexImage);
                holder.setImage(R.id.iv_avatar, item.stats.avatar, defaultImage,
                        FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT).setText(R.id.tv_nickname, sb).
                        setText(R.id.tv_time, NumberFormatUtil.formatTime(item.score)).
                        addOnClickListener(R.id.iv_avatar, R.id.iv_delete, R.id.tv_content).setLongClickListener(R.id.tv_content);

                EmojiTextView contentText = (EmojiTextView)holder.getView(R.id.tv_content);
                contentText.setEmojiTextWithSize(item.subtitle, emojiSize);
                // The delete icon shows for the comment's author, and for the seller of the order
                // on every row. An empty currentUserId still goes through these same equals
                // checks.
                boolean deletable = currentUserId.equals(item.stats.uid);
                Order order = presenter.getPlayerInfo();
                if (order != null && order.seller.id.equals(currentUserId)) {
                    deletable = true;
                }
                holder.setVisible(deletable, R.id.iv_delete);
            }
        };
        recyclerView.setAdapter(commentAdapter);
        // Later pages are requested with false, whereas the first load and the reload button pass
        // true.
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadComments(false);
            }
        });
        // The user cannot pull to refresh, but refreshList still starts a refresh from code
        // through autoRefresh.
        recyclerView.setPullEnabled(false);
        // isRetrying must be set before loadComments, so that the load-state 1 callback that
        // follows switches to the full-screen loading view.
        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRetrying = true;
                presenter.loadComments(true);
            }
        });

        // Inflated against the list for layout params but not attached to it. It is added with
        // addHeaderView only after all its views and the gift adapter are set up.
        View headerView = inflater.inflate(R.layout.header_game_view_bottom, recyclerView, false);
        avatarView = (FrescoThumbnailView) headerView.findViewById(R.id.iv_avatar);
        professionalIcon = (ImageView) headerView.findViewById(R.id.iv_professional);
        subscribeButton = (SubscribeButton) headerView.findViewById(R.id.subscribe_btn);
        nicknameView = (TextView) headerView.findViewById(R.id.tv_nickname);
        timeView = (TextView) headerView.findViewById(R.id.tv_time);
        titleView = (EmojiTextView) headerView.findViewById(R.id.tv_title);
        // Header title and body text pass true to the copy dialog, while comment rows pass false.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WordsCopyDialog.show(titleView, getFragmentManager(),
                        getResources(), true, -1);
                return true;
            }
        });
        contentView = (EmojiTextView) headerView.findViewById(R.id.tv_content);
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WordsCopyDialog.show(contentView, getFragmentManager(),
                        getResources(), true, -1);
                return true;
            }
        });
        categoryBar = (TimelineCategoryBar) headerView.findViewById(R.id.timeline_category_bar);
        giftTopLine = headerView.findViewById(R.id.line_gift_top);
        giftLayout = (RelativeLayout) headerView.findViewById(R.id.rl_gift);
        autoTextLayout = (AutoTextLayout) headerView.findViewById(R.id.autotext);
        giftList = (RecyclerView) headerView.findViewById(R.id.recycler_gift_list);
        likeListView = (TextView) headerView.findViewById(R.id.tv_like_list);
        likeTopLine = headerView.findViewById(R.id.line_like_top);
        commentCountView = (TextView) headerView.findViewById(R.id.tv_comment_count);
        footerView = inflater.inflate(R.layout.footer_empty, recyclerView, false);

        // The gift ranking scrolls horizontally inside the header, independently of the vertical
        // comment list.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        giftList.setLayoutManager(mLinearLayoutManager);
        // A tap on a tipper's avatar opens that user's profile; the bounds check covers a list
        // that changed after the row was bound.
        giftAdapter = new RecyclerAdapter<Ranking>(presenter.tipList, R.layout.item_game_view_gift, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<Ranking> gifts = presenter.tipList;
                if (position >= 0 && position < gifts.size()) {
                    JSONObject json = LoginHelper.buildJson("_fromView", "19");
                    Navigator.showUserProfile(activity, json, null, gifts.get(position).stats.uid, null, false);
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, Ranking item) {
                int defaultImage = R.drawable.default_user_icon;
                if ("female".equals(item.stats.gender)) {
                    defaultImage = R.drawable.default_user_icon_f;
                }

                // Crowns go on the first three entries of tipList, so the list order sets the
                // ranking. indexOf looks up each item by equality, which costs a scan per bound
                // row.
                if (presenter.tipList.indexOf(item) == 0) {
                    holder.setVisible(true, R.id.iv_crown);
                    holder.setImageResource(R.id.iv_crown, R.drawable.crown_1);
                } else if (presenter.tipList.indexOf(item) == 1) {
                    holder.setVisible(true, R.id.iv_crown);
                    holder.setImageResource(R.id.iv_crown, R.drawable.crown_2);
                } else if (presenter.tipList.indexOf(item) == 2) {
                    holder.setVisible(true, R.id.iv_crown);
                    holder.setImageResource(R.id.iv_crown, R.drawable.crown_3);
                } else {
                    holder.setVisible(false, R.id.iv_crown);
                }

                // The count line formats item.week into the tip_count string; only the avatar
                // image is registered for clicks.
                holder.setImage(R.id.iv_image, item.stats.avatar, defaultImage,
                                FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT)
                        .setText(R.id.tv_nickname, item.stats.nickname)
                        .setText(R.id.tv_gift_count, activity.getString(R.string.tip_count, NumberFormatUtil.format(String.valueOf(item.week))));
                holder.addOnClickListener(R.id.iv_image);
            }
        };
        giftList.setAdapter(giftAdapter);

        // From here on the list has one header. The position offset in the comment click handler
        // depends on this header count.
        recyclerView.addHeaderView(headerView);

        // This fragment handles clicks for the header avatar, the subscribe button, the more-gifts
        // link, the send button and the bottom-bar buttons; onClick dispatches them by view id.
        avatarView.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        headerView.findViewById(R.id.tv_more_gift).setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // A hard limit of 140 characters. The watcher below warns once the trimmed text reaches
        // that length, so 139 characters plus a trailing space fill the field without a warning.
        InputFilter[] filters = {new InputFilter.LengthFilter(140)};
        inputEdit.setFilters(filters);
        // The keyboard's send action goes through the send button, so the same blank check and
        // login check apply. Returning true for every action keeps the IME from handling any of
        // them.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEND == actionId)
                    sendButton.performClick();
                return true;
            }
        });
        // The send button is enabled only while the trimmed text is non-blank. The toast fires on
        // every edit that leaves the trimmed length at 140.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                if (StringUtils.isEmpty(content)) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                    if (content.length() >= 140) {
                        ToastUtils.show(activity, activity.getString(R.string.dynamics_comment_max_length_hint, 140));
                    }
                }
            }
        });

        // Assigned here, before attachPanel receives it. When the keyboard appears the emoji
        // button goes back to the emoji icon; when it hides, immersive mode is reapplied on the
        // player.
        keyboardStatusListener = new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isVisible) {
                keyboardShowing = isVisible;
                if (isVisible) {
                    emojiButton.setImageResource(R.drawable.im_emoji);
                }
                if (!isVisible && activity != null && activity instanceof VideoPlayer) {
                    ((VideoPlayer) activity).updateImmersive(true);
                }
            }
        };
        // The panel is attached with the activity's current status-bar state, and the same state
        // is then reapplied, so the panel's height calculation and the visible status bar agree.
        keyboardHandler = KeyboardUtil.attachPanel(getActivity(), emojiPanel,
                keyboardStatusListener, ((VideoPlayer) activity).isStatusBarHidden());
        ((VideoPlayer) activity).applyStatusBar(((VideoPlayer) activity).isStatusBarHidden());

        // Tapping the emoji button toggles between the panel and the keyboard. The icon shows what
        // the next tap switches to: the keyboard icon while the panel is open, the emoji icon
        // otherwise.
        KPSwitchConflictUtil.attach(emojiPanel, emojiButton, inputEdit, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View v, boolean showEmojiPanel) {
                if (showEmojiPanel) {
                    emojiButton.setImageResource(R.drawable.im_keyboard);
                } else {
                    emojiButton.setImageResource(R.drawable.im_emoji);
                }
            }
        });

        view.findViewById(R.id.tv_comment).setOnClickListener(this);
        likeButton.setOnClickListener(this);
        view.findViewById(R.id.tv_share).setOnClickListener(this);
        view.findViewById(R.id.tv_send_gift).setOnClickListener(this);

        // Attaching and registering come last, so any callback that arrives finds every view
        // assigned.
        presenter.attachView(this);
        RxBusHelper.register2(this);
        return view;
    }

    /**
     * Fills the header from the presenter's current order (showVideoInfo returns early on null),
     * then requests the tips and the first page of comments.
     */
    @Override
    protected void loadData() {
        showVideoInfo(presenter.getPlayerInfo());
        presenter.loadRewardTips();
        presenter.loadComments(true);
    }

    /**
     * Each time the fragment resumes, the player is put back into immersive mode with its controls
     * shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(activity!=null&&activity instanceof VideoPlayer) {
            ((VideoPlayer) activity).updateImmersive(true);
            ((VideoPlayer) activity).showControls(true);
        }
    }

    /**
     * Bus events stop before the presenter detaches. The handlers also check isViewDestroyed for
     * events already in flight.
     */
    @Override
    public void onDestroyView() {
        RxBusHelper.unregister2(this);
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * The keyboard listener is detached with the handler kept from createView, then the activity
     * is told the panel is gone. Both listener references are nulled afterwards.
     */
    @Override
    public void onDestroy() {
        KeyboardUtil.detach((Activity) activity, keyboardHandler);
        if(activity!=null&&activity instanceof VideoPlayer) {
            ((VideoPlayer) activity).onChatPanelDestroyed();
        }
        keyboardStatusListener = null;
        keyboardHandler = null;
        StringUtils.clear();
        super.onDestroy();
        if (autoTextLayout != null) {
            autoTextLayout.release();
        }
    }

    /**
     * A sent gift changes the ranking, so the tips are reloaded; the event is ignored once the
     * view is gone.
     */
    @Subscribe
    public void onSendGameGiftEvent(SendGameGiftEvent event) {
        if (isViewDestroyed()) {
            return;
        }
        presenter.loadRewardTips();
    }

    /**
     * Only event types 6 and 7 that carry Boolean true are handled. currentUserId is re-read and
     * every comment row is rebound, so the delete icons follow the current login.
     */
    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isViewDestroyed()) {
            return;
        }
        if ((event.type == 6 || event.type == 7) && (event.data instanceof Boolean)) {
            boolean ready = (boolean) event.data;
            if (ready) {
                RoomInfo roomInfo = LoginManager.getInstance().getUser();
                if (roomInfo != null) {
                    currentUserId = String.valueOf(roomInfo.startTime);
                } else {
                    currentUserId = "";
                }
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only an event for this video's seller changes the button: subscribed sets state 1, otherwise
     * state 0. Events with an empty id, or any event before an order is loaded, are ignored.
     */
    @Subscribe
    public void onRefreshSubscribeEvent(ContactRefreshEvent event) {
        if (isViewDestroyed()) {
            return;
        }
        Order order = presenter.getPlayerInfo();
        if (order == null) {
            return;
        }
        String contactId = order.seller.id;
        if (!StringUtils.isEmpty(event.id) && event.id.equals(contactId)) {
            if (event.subscribed) {
                setSubscribeState(1);
            } else {
                setSubscribeState(0);
            }
        }
    }

    /**
     * Keeps the emoji panel as tall as the last reported panel height, so switching between panel
     * and keyboard does not resize the layout.
     */
    @Subscribe
    public void onKeyboardEvent(KeyboardEvent event) {
        if (event.type == KeyboardEvent.TYPE_PANEL_HEIGHT) {
            emojiPanel.refreshHeight(event.height);
        }
    }

    /**
     * State 1 switches to the full loading view only for a user retry with no pending refresh, so
     * background loads keep the current list on screen. State 2 restores the list and the bottom
     * layout and ends any refresh or load-more. States 3 to 6 hide the list and pass the code
     * straight to the empty view. States 7 and 8 turn load-more off and on.
     */
    @Override
    public void setLoadState(int state) {
        switch (state) {
            case 1:
                if (!hasPendingRefresh && isRetrying) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLoadingView.showView(1);

                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (hasPendingRefresh) {
                    recyclerView.stopRefreshing();
                    hasPendingRefresh = false;
                }
                isRetrying = false;
                emptyLoadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                recyclerView.finishLoadMore();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(state);
                break;
            case 7:
                //无更多,已全部加载
                ToastUtils.show(activity, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
        }
    }

    /**
     * All ids registered with this fragment as listener are dispatched here; any unlisted id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar: {
                Order order = presenter.getPlayerInfo();
                if (order != null) {
                    JSONObject json = LoginHelper.buildJson("_fromView", "19");
                    Navigator.showUserProfile(activity, json, null, order.seller.id, null, false);
                }
            }
            break;
            case R.id.subscribe_btn:
                presenter.toggleSubscribe();
                break;
            // The more-gifts link opens a list built from order.buyer, and does nothing before an
            // order is loaded.
            case R.id.tv_more_gift: {
                Order order = presenter.getPlayerInfo();
                if (order != null) {
                    Navigator.openDynamicsLikeListAlt(activity, order.buyer);
                }
            }
            break;
            // Blank input gets a toast and stops. Otherwise the trimmed text is sent only after
            // the login check passes.
            case R.id.tv_btn_send:
                String content = inputEdit.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.show(activity, R.string.content_no_null);
                    break;
                }
                if (LoginHelper.checkLogin(activity, null)) {
                    presenter.sendComment(content);
                }
                break;
            // -1 selects no comment, so the next send is a top-level comment rather than a reply.
            case R.id.tv_comment:
                presenter.selectComment(-1);
                showCommentEditBar();
                break;
            case R.id.tv_like:
                presenter.likeLine(v);
                break;
            case R.id.tv_share:
                shareVideo();
                break;
            case R.id.tv_send_gift:
                showGiftDialog();
                break;
        }
    }

    /**
     * Needs both an order and its settings. The order's fields are copied into a ProfileExtra that
     * LoginHelper.share takes, and the image URL comes from the player state's title, or null when
     * there is no player state.
     */
    private void shareVideo() {
        Order order = presenter.getPlayerInfo();
        if (order == null || order.settings == null) {
            return;
        }

        ProfileExtra extra = new ProfileExtra();
        extra.intro = order.method;
        // The share title is the share_video_title format filled with order.status, the same value
        // shown as the header nickname.
        extra.hobby = String.format(activity.getString(R.string.share_video_title), order.status);
        extra.job = order.currency;
        extra.wechat = "3";
        extra.weibo = order.title;

        PlayerState playerState = ((VideoPlayer) activity).getPlayerState();
        String imgUrl = null;
        if (playerState != null) imgUrl = playerState.title;

        LoginHelper.share(activity, order.settings, extra, imgUrl);
    }

    /**
     * Fills the header from the order and returns without change on null. order.address picks the
     * female or male default images, the same way stats.gender does for comment rows.
     */
    public void showVideoInfo(Order order) {
        if (order == null) {
            return;
        }

        int defaultImage = R.drawable.default_user_icon;
        int defaultSexImage = R.drawable.user_man_big;
        if ("female".equals(order.address)) {
            defaultImage = R.drawable.default_user_icon_f;
            defaultSexImage = R.drawable.user_female_big;
        }
        avatarView.loadImage(order.method, defaultImage,
                FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);
        // The professional badge shows only for a paid order.
        professionalIcon.setVisibility(order.paid ? View.VISIBLE : View.GONE);

        Spanny sb = new Spanny();
        sb.append(order.status).append("  ").appendIntrinsicDrawable(activity, defaultSexImage);
        nicknameView.setText(sb);
        // A zero amount leaves the time blank instead of formatting zero.
        if (order.amount != 0) {
            timeView.setText(NumberFormatUtil.formatTime(order.amount));
        } else {
            timeView.setText("");
        }

        // A selected order sets state -1 on the subscribe button and any other order sets 0.
        // ContactRefreshEvent later uses 1 and 0.
        if (order.selected) {
            setSubscribeState(-1);
        } else {
            setSubscribeState(0);
        }

        // Title and body each hide when empty. The title is drawn with 11sp emoji and the body
        // with 9sp emoji, converted to pixels on each call.
        if (StringUtils.isEmpty(order.currency)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setEmojiTextWithSize(order.currency, (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, activity));
        }
        if (StringUtils.isEmpty(order.email)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setEmojiTextWithSize(order.email, (int) DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, activity));
        }
        categoryBar.showCategory(null);

        // The empty footer shows when order.note is blank or "0" and no comments are loaded.
        // updateCommentCount applies the same rule to its count argument.
        if ((StringUtils.isEmpty(order.note) || "0".equals(order.note))
                && StringUtils.isEmpty(presenter.commentList)) {
            setFooterVisible(true);
        } else {
            setFooterVisible(false);
        }

        // The like button starts in the state stored on the order.
        onLikeResult(order.refundable, order.extra);

        // Posting to the input's queue defers the input bar until after the current layout pass.
        // The flag is cleared inside the runnable, so later calls to this method do not reopen the
        // bar.
        if (showKeyboardOnStart) {
            inputEdit.post(new Runnable() {
                @Override
                public void run() {
                    showCommentEditBar();
                    showKeyboardOnStart = false;
                }});
        }
    }

    /**
     * Hides the whole gift and like section when the gallery is null or its segments, items and
     * tags are all empty. Otherwise each of the three parts shows or hides on its own list.
     */
    public void showRankAndLikes(Gallery2 gallery) {
        if (gallery == null || (StringUtils.isEmpty(gallery.segments) && StringUtils.isEmpty(gallery.items) &&
                StringUtils.isEmpty(gallery.tags))) {
            giftTopLine.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
            giftList.setVisibility(View.GONE);
            likeTopLine.setVisibility(View.GONE);
            likeListView.setVisibility(View.GONE);
            return;
        }
        giftTopLine.setVisibility(View.VISIBLE);

        // segments feed the scrolling text line. A gallery with only items or tags still shows the
        // top divider but hides this row.
        if (StringUtils.isEmpty(gallery.segments)) {
            giftLayout.setVisibility(View.GONE);
        } else {
            giftLayout.setVisibility(View.VISIBLE);
            autoTextLayout.setTexts(gallery.segments);
        }

        // Only the visibility follows gallery.items; the rows are rebound from presenter.tipList.
        if (StringUtils.isEmpty(gallery.items)) {
            giftList.setVisibility(View.GONE);
        } else {
            giftList.setVisibility(View.VISIBLE);
            giftAdapter.notifyDataSetChanged();
        }

        if (StringUtils.isEmpty(gallery.tags)) {
            likeListView.setVisibility(View.GONE);
            likeTopLine.setVisibility(View.GONE);
        } else {
            likeListView.setVisibility(View.VISIBLE);
            likeTopLine.setVisibility(View.VISIBLE);
            // Builds one line: the like icon, each liker's nickname as a clickable span separated
            // by a full-width comma, then a clickable total. Example: tags for A and B give icon,
            // "A，B", then the total text; a tap on A opens A's profile, and a tap on the total
            // opens the full like list.
            final List<Fans> tags = gallery.tags;
            Spanny sb = new Spanny();
            sb.appendDrawable(activity, R.drawable.dynamics_like_icon, R.dimen.topic_and_dynamics_icon_width,
                    R.dimen.topic_and_dynamics_icon_height);
            int hightColoer = ContextCompat.getColor(activity, R.color.dynamics_like_color);
            for (int i = 0; i < tags.size(); i++) {
                final Fans fans = tags.get(i);
                MyClickableSpan.ClickableData linkInfo = new MyClickableSpan.ClickableData(fans.stats.nickname, hightColoer,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject json = LoginHelper.buildJson("_fromView", "19");
                                Navigator.showUserProfile(activity, json, null, fans.stats.uid, null, false);
                            }
                        });
                if (i > 0) {
                    sb.append("，");
                }
                sb.appendSpan(fans.stats.nickname, new MyClickableSpan(activity, linkInfo));
            }
            MyClickableSpan.ClickableData linkInfo = new MyClickableSpan.ClickableData(null, hightColoer,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The like list is opened with presenter.getLineId() read at tap time,
                            // not with a value captured when the line was built.
                            String videoId = presenter.getLineId();
                            Navigator.openDynamicsLikeList(activity, videoId);
                        }
                    });
            sb.appendSpan(activity.getString(R.string.dynamics_detail_like_total, NumberFormatUtil.format(gallery.likeCount)),
                    new MyClickableSpan(activity, linkInfo));
            // Spans only receive taps through a link movement method. Setting one makes the
            // TextView focusable, so focus is switched off again to keep it from taking focus away
            // from the input.
            likeListView.setMovementMethod(MyLinkMovementMethod.getInstance());
            likeListView.setFocusable(false);
            likeListView.setText(sb);
        }
    }

    /**
     * The value goes straight to SubscribeButton.setState; this class uses -1, 0 and 1.
     */
    public void setSubscribeState(int result) {
        subscribeButton.setState(result);
    }

    /**
     * Only isLike affects the screen, by choosing the liked or unliked icon.
     */
    public void onLikeResult(boolean isLike, String likeCount) {
        likeButton.setImageResource(isLike ? R.drawable.timeline_bottom_liked : R.drawable.timeline_bottom_like);
    }

    /**
     * Rewrites the header count with the comment icon, rebinds the rows, and updates the empty
     * footer. The footer is left unchanged until an order is loaded.
     */
    public void updateCommentCount(String count) {
        Spanny sb = new Spanny();
        sb.appendDrawable(activity, R.drawable.dynamics_comment, R.dimen.topic_and_dynamics_icon_width,
                R.dimen.topic_and_dynamics_icon_height).append(" ").append(activity.getString(R.string.dynamics_header_comments, NumberFormatUtil.format(count)));
        commentCountView.setText(sb);
        commentAdapter.notifyDataSetChanged();

        Order order = presenter.getPlayerInfo();
        if (order != null) {
            if ((StringUtils.isEmpty(count) || "0".equals(count))
                    && StringUtils.isEmpty(presenter.commentList)) {
                setFooterVisible(true);
            } else {
                setFooterVisible(false);
            }
        }
    }

    /**
     * Success shows a "+1" popup on the given view, if there is one. Error 401 opens the login
     * screen. Any other failure shows the server message, or the default failure text when the
     * message is empty.
     */
    public void onSubscribeResult(boolean success, View view, int error, String errorMsg) {
        if (success) {
            if (view != null) {
                ThumbUpPopup popup = new ThumbUpPopup(view.getContext());
                popup.setText("+1");
                popup.showAt(view);
            }
        } else if (error == 401) {
            LoginHelper.showLogin(activity, null);
        } else {
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = activity.getString(R.string.subscribe_failed);
            }
            ToastUtils.show(activity, errorMsg);
        }
    }

    /**
     * A sent comment clears the input, closes the emoji panel and the keyboard, and resets the
     * emoji icon.
     */
    public void onSendCommentResult(boolean success, int error, String errorMsg) {
        if (success) {
            inputEdit.setText("");
            emojiPanel.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(inputEdit);
            emojiButton.setImageResource(R.drawable.im_emoji);
        } else if (error == 401) {
            LoginHelper.showLogin(activity, null);
        } else {
            // Any exception raised while building or showing the error toast is swallowed, so a
            // failed send never propagates an error from here.
            try {
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(R.string.dynamics_reply_error);
                }

                ToastUtils.show(activity, errorMsg);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * On failure the same failure text shows whether subscribing or unsubscribing was attempted.
     */
    public void onSubscribeToast(boolean isSubscribed, boolean success) {
        if (success) {
            if (isSubscribed) {
                ToastUtils.show(activity, R.string.subscribe_success);
            } else {
                ToastUtils.show(activity, R.string.unsubscribe_success);
            }
        } else {
            ToastUtils.show(activity, R.string.subscribe_failed);
        }
    }

    /**
     * An empty info restores the plain comment hint; any other value is inserted into the reply
     * hint.
     */
    public void setCommentHint(String info) {
        if (StringUtils.isEmpty(info)) {
            inputEdit.setHint(R.string.str_comment_hint);
        } else {
            inputEdit.setHint(activity.getString(R.string.reply_hint, info));
        }
    }

    /**
     * Error 401 opens the login screen; other failures fall back to the default delete-failure
     * text when the message is empty.
     */
    public void onDeleteCommentResult(boolean success, int position, int error, String errorMsg) {
        if (success) {
            ToastUtils.show(activity, R.string.dynamics_comment_delete_success);
            commentAdapter.notifyItemRemoved(position);
        } else {
            if (401 == error) {
                LoginHelper.showLogin(activity, null);
            } else {
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(R.string.dynamics_comment_delete_failture);
                }

                ToastUtils.show(activity, errorMsg);
            }
        }
    }

    /**
     * Checking containsFooterView first keeps the footer from being added twice or removed when it
     * is absent, so callers can call this on every update.
     */
    private void setFooterVisible(boolean visible) {
        if (visible) {
            if (!recyclerView.containsFooterView(footerView)) {
                recyclerView.addFooterView(footerView);
            }
        } else {
            if (recyclerView.containsFooterView(footerView)) {
                recyclerView.removeFooterView(footerView);
            }
        }
    }

    /**
     * Back is consumed only when hidePanels actually closed something; otherwise the caller's back
     * handling runs.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return hidePanels();
        }
        return false;
    }

    /**
     * Only the start of a touch counts. A press outside the input closes the panels and reports
     * whether anything was closed.
     */
    public boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideInput(event)) {
                return hidePanels();
            }
        }
        return false;
    }

    /**
     * Only the vertical position is checked. A touch whose y is below the input's top edge, taken
     * from getLocationInWindow, counts as inside whatever its x. Example: with the top at 1500 px,
     * y 1600 is inside and y 900 is outside. A null or non-visible input makes every touch count
     * as outside.
     */
    public boolean isTouchOutsideInput(MotionEvent event) {
        boolean touchOutside = true;
        View focus = inputEdit;
        if (focus != null && focus.getVisibility() == View.VISIBLE) {
            int[] leftTop = { 0, 0 };
            focus.getLocationInWindow(leftTop);
            int top = leftTop[1];
            if (event.getY() > top) {
                touchOutside = false;
            }
        }
        return touchOutside;
    }

    /**
     * Closes the emoji panel, the keyboard and the edit bar, each only if it is open, and always
     * shows the bottom bar again. The return value is true if any of the three was open.
     */
    public boolean hidePanels() {
        boolean keyboardHandled = false;
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            emojiButton.setImageResource(R.drawable.im_emoji);
            keyboardHandled = true;
        }
        if (keyboardShowing) {
            KeyboardUtil.hideKeyboard(inputEdit);
            emojiButton.setImageResource(R.drawable.im_emoji);
            keyboardHandled = true;
        }
        if (editBar != null && editBar.getVisibility() == View.VISIBLE) {
            editBar.setVisibility(View.GONE);
            keyboardHandled = true;
        }
        bottomBar.setVisibility(View.VISIBLE);

        return keyboardHandled;
    }

    /**
     * The edit bar replaces the bottom bar before the keyboard is requested, so the keyboard opens
     * for an input that is already visible.
     */
    private void showCommentEditBar() {
        editBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);

        KeyboardUtil.showKeyboard(inputEdit);
    }

    /**
     * Sets the flag before starting the refresh, so that the load-state callbacks the refresh
     * produces know the refresh indicator is running.
     */
    public void refreshList() {
        hasPendingRefresh = true;
        recyclerView.autoRefresh();
    }

    /**
     * Assigned in createView and nulled in onDestroy, together with keyboardHandler.
     */
    private KeyboardUtil.OnKeyboardShowingListener keyboardStatusListener;

    /**
     * Reflects the last value reported by the keyboard listener.
     */
    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /**
     * Does nothing before an order is loaded. The streamer id is order.title and the type is
     * parsed from order.options.type. The dialog is shown with the child fragment manager, so it
     * belongs to this fragment.
     */
    private void showGiftDialog() {
        Order order = presenter.getPlayerInfo();
        if (order != null) {
            String streamerId = order.title;
            int type = StringUtils.parseInt(order.options.type);

            SendGiftDialog dialog = SendGiftDialog.newInstance(streamerId, type, null, false);
            FragmentManager fm = getChildFragmentManager();
            dialog.show(fm, "sendGiftdialog");
        }
    }
}
