/*
 * Shows one timeline post with its replies: a header with the creator, text, attachments, likers
 * and reply count, then a paged reply list, a bottom bar for like, share and comment, and an input
 * bar with an emoji panel. onCreate builds a DynamicsDetailPresenter from the fragment arguments,
 * and initView hands the presenter's comments list straight to the adapter before attaching the
 * presenter and registering on the bus. The public methods (bindDetail, showState, updateX,
 * onXResult) redraw parts of the screen from a TimeLine or a request outcome. mCurrentUserId
 * decides which delete, report and subscribe controls appear. A scroll listener swaps in a compact
 * creator bar once the header scrolls past a threshold.
 */
package com.jalvebex.miroro.view.fragment.dynamics;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.constants.TimeLineComment;
import com.jalvebex.miroro.constants.TimeLineLikeBean;
import com.jalvebex.miroro.player.dialog.ReportDialog;
import com.jalvebex.miroro.presenter.dynamics.DynamicsDetailPresenter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ShareUtils;
import com.jalvebex.miroro.view.UiCommons;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.dialog.dynamics.DynamicsOperationOneDialog;
import com.jalvebex.miroro.view.dialog.dynamics.DynamicsReportDialog;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.SubscribeButton;
import com.jalvebex.miroro.widget.goodview.GoodView;
import com.jalvebex.miroro.widget.timeline.TimeLineBottomBar;

import java.util.List;

import org.json.JSONObject;

import com.jalvebex.miroro.view.dialog.WordsCopyDialog;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.widget.emoji.EmojiManager;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.zues.widget.emoji.view.EmojiTextView;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.simple.SimpleTextWatcher;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.edittext.PastedEditText;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import android.view.ViewTreeObserver;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class DynamicsDetailFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Backed by mPresenter.comments itself, so list indexes equal adapter positions minus the
     * header count.
     */
    private RecyclerAdapter<TimeLineComment> mCommentAdapter;
    private DynamicsDetailPresenter mPresenter;
    private SwipRefreshRecyclerView mRecyclerView;
    private View mHeaderView;
    private EmptyLoadingView mEmptyView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Whether the compact creator bar in the title area is shown; updateCreatorHeader flips it
     * only on a real change, and the subscribe helpers read it to keep the creator subscribe
     * button hidden while the bar is hidden.
     */
    private boolean mCreatorHeaderVisible = false;
    private TextView mCommentCount;
    private FrescoThumbnailView mHeaderAvatar, mHeaderAvatarFrame;
    private TextView mHeaderNickname;
    private SubscribeButton mHeaderSubscribe, mCreatorSubscribe;
    private ImageView mHeaderGender;
    private TimeLineBottomBar mDetailAttachmentBar;
    private TextView mHeaderTime;
    private TextView mHeaderContent;
    private TextView mLikeList;
    private View mFooterEmptyItem;
    private ImageView mMoreOperation;
    /**
     * Filled from the logged-in user in onCreate and refreshed by login-state MessageEvents;
     * compared with creator uids to choose delete icons, the more-operation icon and the copy-only
     * or copy-and-report menu.
     */
    private String mCurrentUserId = "";
    private String mDataInfo;
    private View mContainer;
    private View mBottomBar, mEditBar, mLikeLayout;
    private TextView mLikeCount;
    private ImageView mLikeState;
    private TextView mSend;
    private PastedEditText mEtInput;
    /**
     * Enforced by the LengthFilter on mEtInput, and the text watcher shows a toast once the
     * trimmed text reaches it.
     */
    private static final int MAX_COMMENT_LENGTH = 140;//回复的评论最大长度
    private KPSwitchPanelLinearLayout mPanelRoot;
    private ImageView mEmoticonBtn/*表情按钮*/;
    /**
     * Set when pull-to-refresh starts; showState(2) stops the refresh animation and clears it, and
     * while it is set showState(1) leaves the list on screen.
     */
    private boolean mIsRefreshing = false;
    /**
     * Stays true until the first showState(2); while true, showState(1) replaces the list with the
     * full-screen loading view. The reload button sets it back to true.
     */
    private boolean mFirstLoad = true;
    /**
     * Written by the KeyboardUtil listener; hideInputPanels reads it to decide whether to hide the
     * keyboard and delay the bar swap.
     */
    private boolean misOpen = false;//键盘是否显示
    /**
     * Read once in bindDetail and then cleared, so later rebinds do not open the keyboard again.
     */
    private boolean mShowKeyboard;//初次进入是否直接呼起键盘
    private FrescoThumbnailView mCreatorAatar;
    private TextView mCreatorNickName;
    private boolean mStatusBarSetting = false;//是否设置了状态栏高度
    /**
     * Kept so onDestroy can detach the same listener from the activity.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;
    /**
     * 9sp in pixels, computed in onCreate and used for emoji inside reply rows.
     */
    private int mEmojiSize;

    /**
     * The four values go into the arguments Bundle under the keys onCreate reads back, so the keys
     * in both places must stay identical.
     */
    public static DynamicsDetailFragment newInstance(String id, String dataInfo, boolean showKeyboard, boolean statusBarSetting)
    {
        DynamicsDetailFragment fragment = new DynamicsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("timelineid", id);
        bundle.putString("dataInfo", dataInfo);
        bundle.putBoolean("showKeyboard", showKeyboard);
        bundle.putBoolean("statusBarSetting", statusBarSetting);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments
        // returns null and the next line throws.
        Bundle bundle = getArguments();
        mDataInfo = bundle.getString("dataInfo");
        // Built here, before initView, because initView passes mPresenter.comments to the adapter
        // and attaches the presenter.
        mPresenter = new DynamicsDetailPresenter(bundle.getString("timelineid"), mDataInfo);
        mShowKeyboard = bundle.getBoolean("showKeyboard", false);
        mStatusBarSetting = bundle.getBoolean("statusBarSetting", false);
        // With no logged-in user mCurrentUserId keeps its empty default.
        MyUserInfo myUserInfo = LoginManager.getInstance().getUserInfo();
        if (myUserInfo != null)
        {
            mCurrentUserId = String.valueOf(myUserInfo.mUserID);
        }
        mEmojiSize = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, mContext);
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dynamics_detail, container, false);
        view.findViewById(R.id.back_icon).setOnClickListener(this);
        mCreatorAatar = (FrescoThumbnailView) view.findViewById(R.id.iv_creator_avator);
        mCreatorNickName = (TextView) view.findViewById(R.id.tv_creator_nickname);
        mCreatorSubscribe = (SubscribeButton) view.findViewById(R.id.subscribe_btn_creator);
        mCreatorSubscribe.setOnClickListener(this);
        mMoreOperation = (ImageView) view.findViewById(R.id.iv_more_operation);
        mMoreOperation.setOnClickListener(this);
        mRecyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        // Must run before the cast below; the scroll listener and header logic depend on the
        // manager being a LinearLayoutManager.
        mRecyclerView.setDefaultLayoutManager();
        mLayoutManager = (LinearLayoutManager) mRecyclerView.getRecyclerView().getLayoutManager();
        // The constructor takes the data list, the row layout, a click listener and a long-click
        // listener; bindItem is overridden in the anonymous body.
        mCommentAdapter = new RecyclerAdapter<TimeLineComment>(mPresenter.comments, R.layout.item_dynamics_comments, (v, position) ->
        {
            // Adapter positions count header views first, so with one header the first reply sits
            // at position 1 and maps to index 0; the range check drops clicks that land on the
            // header or footer.
            int index = position - mRecyclerView.getHeaderViewsCount();
            if (index >= 0 && index < mPresenter.comments.size())
            {
                TimeLineComment comment = mPresenter.comments.get(index);
                switch (v.getId())
                {
                    case R.id.iv_avatar:
                        // Same source-tag JSON used by every profile and attachment link on this
                        // screen.
                        JSONObject data = KasUtil.buildJson("_fromView", "32");
                        Navigator.showUserProfile(mContext, data, null, comment.mCreator.mUid, null, false);
                        break;
                    case R.id.iv_delete:
                        // checkLogin returns false when not logged in, and then nothing else
                        // happens.
                        if (KasUtil.checkLogin(mContext, null))
                        {
                            MyUserInfo info = LoginManager.getInstance().getUserInfo();
                            TimeLine timeLine = mPresenter.getTimeLine();
                            // Deleting is allowed to the post's creator or the reply's author, the
                            // same rule bindItem uses to show the delete icon.
                            if ((timeLine != null && String.valueOf(info.mUserID).equals(timeLine.mCreator.mUid)) || comment.mCreator.mUid.equals(String.valueOf(info.mUserID)))
                            {
                                SweetAlertDialog dialog = new SweetAlertDialog(mContext).setCancelClickListener(dialog1 ->
                                {
                                    dialog1.dismiss();
                                }).setConfirmClickListener(dialog2 ->
                                {
                                    dialog2.dismissWithAnimation();
                                    // Uses the index captured at click time; onCommentDeleted
                                    // later updates the list on screen.
                                    mPresenter.deleteComment(index);
                                }).setCancelText(mContext.getString(R.string.alert_dialog_cancel)).setConfirmText(mContext.getString(R.string.alert_dialog_ok)).setContentText(mContext.getString(R.string.dynamics_comment_delete_alert));
                                // Dialog width is the screen width minus alert_margin_h on both
                                // sides, for example 1080 px minus 2 × 48 px gives 984 px.
                                dialog.getWindow().setLayout(AppUtils.getScreenSize(mContext).x - mContext.getResources().getDimensionPixelSize(R.dimen.alert_margin_h) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.show();
                            }
                        }
                        break;
                    default:
                        // Taps on the content text or the row select that reply as the target and
                        // open the input bar.
                        mPresenter.selectComment(index);
                        showInputBar();
                        break;
                }
            }
        }, (v, position) ->
        {
            // Unlike the click handler, only the upper bound is checked here.
            int index = position - mRecyclerView.getHeaderViewsCount();
            if (index < mPresenter.comments.size())
            {
                TimeLineComment comment = mPresenter.comments.get(index);
                switch (v.getId())
                {
                    case R.id.tv_content://复制回复
                        // The user's own replies get copy only; anyone else's get copy plus a
                        // report entry.
                        if (mCurrentUserId.equals(comment.mCreator.mUid))
                        {
                            WordsCopyDialog.show((TextView) v, getFragmentManager(), getResources(), false, -1);
                        } else
                        {
                            WordsCopyDialog.show((TextView) v, getFragmentManager(), getResources(), false, -1, new WordsCopyDialog.OnItemClickListener()
                            {
                                @Override
                                public void onReportClick()
                                {
                                    ReportDialog mReportDialog = new ReportDialog(mContext);
                                    TimeLineComment comment = mPresenter.comments.get(index);
                                    // Report object id joins post id and reply id, for example
                                    // post "12" and reply "7" give "12-7".
                                    String mObjID = mPresenter.getDynamicId() + "-" + comment.mId;
                                    mReportDialog.setReportData(3, comment.mContent, comment.mCreator.mUid, mObjID);
                                    mReportDialog.show();
                                }
                            });
                        }
                        break;

                }
            }
            return true;
        })
        {
            @Override
            public void bindItem(ViewHolder holder, TimeLineComment comment)
            {
                holder.setImage(R.id.iv_avatar, comment.mCreator.mAvatar, Res.getDefaultAvatar(), Resize.avatar.normal, Resize.avatar.normal)
                        .setImageResource(R.id.iv_gender, Res.getGenderIcon(comment.mCreator.mGender))
                        .setText(R.id.tv_nickname, comment.mCreator.mNickName)
                        .setText(R.id.tv_time, FormatUtils.formatTime(comment.mCreateTime))
                        .addOnClickListener(R.id.iv_avatar, R.id.iv_delete, R.id.tv_content)
                        .setLongClickListener(R.id.tv_content);
                EmojiTextView emojiTextView = holder.getView(R.id.tv_content);
                emojiTextView.setEmojiTextWithSize(comment.mContent, mEmojiSize);
                // Delete shows for the reply's author and, below, for every reply when the viewer
                // created the post.
                boolean deleteShow = mCurrentUserId.equals(comment.mCreator.mUid);
                TimeLine timeLine = mPresenter.getTimeLine();
                if (timeLine != null && timeLine.mCreator.mUid.equals(mCurrentUserId))
                {
                    deleteShow = true;
                }
                holder.setVisible(deleteShow, R.id.iv_delete);
            }
        };
        mRecyclerView.setAdapter(mCommentAdapter);
        // Load-more passes false; every first-page path (initial load, pull-to-refresh, reload)
        // passes true.
        mRecyclerView.setLoadMoreListener(() -> mPresenter.loadComments(false));
        mRecyclerView.setPullToRefreshListener(() ->
        {
            mIsRefreshing = true;
            mPresenter.loadComments(true);

        });
        mEmptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        mEmptyView.setReloadListener(v ->
        {
            // Resetting mFirstLoad makes showState(1) show the full-screen loading view again for
            // the retry.
            mFirstLoad = true;
            mPresenter.loadComments(true);
        });
        // Inflated against the recycler for layout params but not attached; addHeaderView adds it
        // further down.
        mHeaderView = inflater.inflate(R.layout.header_dynamics_detail, mRecyclerView, false);
        mHeaderAvatar = (FrescoThumbnailView) mHeaderView.findViewById(R.id.iv_avatar);
        mHeaderAvatarFrame = (FrescoThumbnailView) mHeaderView.findViewById(R.id.iv_avatar_decoration);
        mHeaderGender = (ImageView) mHeaderView.findViewById(R.id.iv_gender);
        mHeaderAvatar.setOnClickListener(this);
        mHeaderNickname = (TextView) mHeaderView.findViewById(R.id.tv_nickname);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.tv_time);
        mHeaderSubscribe = (SubscribeButton) mHeaderView.findViewById(R.id.subscribe_btn);
        mHeaderSubscribe.setOnClickListener(this);
        mHeaderContent = (TextView) mHeaderView.findViewById(R.id.tv_content);
        mHeaderContent.setOnLongClickListener(v ->
        {
            WordsCopyDialog.show(mHeaderContent, getFragmentManager(), getResources(), false, -1);
            return true;
        });
        // 65dp threshold of header scroll before the compact creator bar appears.
        int threshold = AppUtils.dp2px(mContext, 65);
        mRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Any first visible position above 0 means the header has scrolled fully off
                // screen.
                if (mLayoutManager.findFirstVisibleItemPosition() > 0)
                {
                    updateCreatorHeader(true);
                } else
                {
                    View view = mLayoutManager.findViewByPosition(0);
                    if (view != null)
                    {
                        // The header's top goes negative as it scrolls up; at density 3 the
                        // threshold is 195 px, so top −200 shows the bar and top −100 hides it.
                        int scrollHeight = view.getTop();
                        if (scrollHeight < 0 && Math.abs(scrollHeight) >= threshold)
                        {
                            updateCreatorHeader(true);
                        } else
                        {
                            updateCreatorHeader(false);
                        }
                    } else
                    {
                        updateCreatorHeader(false);
                    }

                }
            }
        });
        mDetailAttachmentBar = (TimeLineBottomBar) mHeaderView.findViewById(R.id.rl_attachment);
        mLikeList = (TextView) mHeaderView.findViewById(R.id.tv_like_list);
        mCommentCount = (TextView) mHeaderView.findViewById(R.id.tv_comment_count);
        // The header becomes adapter position 0, which the scroll listener measures and the row
        // listeners subtract.
        mRecyclerView.addHeaderView(mHeaderView);
        // Inflated once and added only through setCommentFooterVisible when the post has no
        // replies.
        mFooterEmptyItem = inflater.inflate(R.layout.footer_dynamics_comment_empty, mRecyclerView, false);
        mFooterEmptyItem.setOnClickListener(this);
        mContainer = view.findViewById(R.id.fl_bottom);
        mBottomBar = view.findViewById(R.id.ll_bottom_bar);
        view.findViewById(R.id.tv_comment).setOnClickListener(this);
        view.findViewById(R.id.ll_share).setOnClickListener(this);
        mLikeLayout = view.findViewById(R.id.ll_like);
        mLikeCount = (TextView) view.findViewById(R.id.tv_like);
        mLikeState = (ImageView) view.findViewById(R.id.iv_like);
        mLikeLayout.setOnClickListener(this);
        mEditBar = view.findViewById(R.id.layout_edit_bar);
        mEmoticonBtn = (ImageView) view.findViewById(R.id.btn_emoji);
        mSend = (TextView) view.findViewById(R.id.btn_send);
        mSend.setOnClickListener(this);
        mPanelRoot = (KPSwitchPanelLinearLayout) view.findViewById(R.id.emoji_container);
        mEtInput = (PastedEditText) view.findViewById(R.id.et_input);
        // On paste, the trimmed text is re-rendered as an emoji spannable at the field's text
        // size; setTextKeepState keeps the cursor state.
        mEtInput.setOnPasteListener(() ->
        {
            String text = mEtInput.getText().toString().trim();
            Spanny spanny = EmojiManager.getInstance().createSpannable(mContext, text, (int) mEtInput.getTextSize(), null);
            mEtInput.setTextKeepState(spanny);
        });
        // LengthFilter truncates input past 140 characters, so the watcher's >= check fires
        // exactly when the limit is reached.
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_COMMENT_LENGTH)};
        mEtInput.setFilters(filters);
        mEtInput.setOnEditorActionListener((v, actionId, event) ->
        {
            // IME send goes through the send button's click so it gets the same empty and login
            // checks; every action returns true.
            if (EditorInfo.IME_ACTION_SEND == actionId)
            {
                mSend.performClick();
            }
            return true;
        });
        mEtInput.addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Send stays disabled while the trimmed text is empty, so whitespace alone cannot
                // be sent.
                String inputText = s.toString().trim();
                if (Utils.isEmpty(inputText))
                {
                    mSend.setEnabled(false);
                } else
                {
                    mSend.setEnabled(true);
                    if (inputText.length() >= MAX_COMMENT_LENGTH)
                    {
                        T.show(mContext, mContext.getString(R.string.dynamics_comment_max_length_hint, MAX_COMMENT_LENGTH));
                    }
                }
            }
        });
        // Links the emoji panel, its toggle button and the input; the button shows a keyboard icon
        // while the panel is open so the next tap brings the keyboard back.
        KPSwitchConflictUtil.attach(mPanelRoot, mEmoticonBtn, mEtInput, (v, isEmojiShow) ->
        {
            if (isEmojiShow)
            {
                mEmoticonBtn.setImageResource(R.drawable.icon_keyboard_selector);
            } else
            {
                mEmoticonBtn.setImageResource(R.drawable.edit_bar_emoji);
            }
        });
        // Records keyboard visibility in misOpen, and resets the toggle icon to emoji whenever the
        // keyboard appears.
        mKeyboardListener = KeyboardUtil.attach(getActivity(), mPanelRoot, shown ->
        {
            misOpen = shown;
            if (shown)
            {
                mEmoticonBtn.setImageResource(R.drawable.edit_bar_emoji);
            }
        });
        ChatEmojiMenu emojLayout = (ChatEmojiMenu) view.findViewById(R.id.chat_emoji_menu);
        EmojiOptions options = new EmojiOptions();
        // Only the default emoji group "0" is offered; a tap inserts the emoji into mEtInput.
        options.showDefaultOnly = true;
        options.groupId = "0";
        emojLayout.setupPages(getChildFragmentManager(), options.groupId, emojiCon -> EmojiManager.insertEmoji(mEtInput, emojiCon));
        // Attaching and registering come last so every view field is set before presenter calls or
        // bus events can reach it; onDestroyView reverses both.
        mPresenter.attachView(this);
        RxBusHelper.register(this);
        return view;
    }

    /**
     * The containsFooterView checks keep the footer from being added twice or removed when absent.
     */
    private void setCommentFooterVisible(boolean isVisible)
    {
        if (isVisible)
        {
            if (!mRecyclerView.containsFooterView(mFooterEmptyItem))
            {
                mRecyclerView.addFooterView(mFooterEmptyItem);
            }
        } else
        {
            if (mRecyclerView.containsFooterView(mFooterEmptyItem))
            {
                mRecyclerView.removeFooterView(mFooterEmptyItem);
            }
        }
    }

    @Override
    protected void loadData()
    {
        // Offline goes straight to state 3 without a request.
        if (!AppUtils.isNetworkAvailable())
        {
            showState(3);
        } else
        {
            mPresenter.loadComments(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Reverses the register and attach done at the end of initView, before the views are torn
        // down.
        RxBusHelper.unregister(this);
        mPresenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        Utils.cleanUp();
        // The keyboard listener is detached in onDestroy, not onDestroyView, using mContext as the
        // activity.
        KeyboardUtil.detach((Activity) mContext, mKeyboardListener);
        mKeyboardListener = null;
        super.onDestroy();
    }

    /**
     * Case 1 shows full-screen loading only on the first load, 2 shows content, 3 to 6 hand the
     * code to EmptyLoadingView, 7 ends paging with a toast, and 8 re-enables paging.
     */
    @Override
    public void showState(int status)
    {
        switch (status)
        {
            case 1:
                // During a refresh or after the first load, case 1 changes nothing, so the list
                // stays visible.
                if (!mIsRefreshing)
                {
                    if (mFirstLoad)
                    {
                        mRecyclerView.setVisibility(View.GONE);
                        mContainer.setVisibility(View.GONE);
                        mEmptyView.showView(1);
                        mMoreOperation.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                if (mIsRefreshing)
                {
                    mRecyclerView.stopRefreshing();
                    mIsRefreshing = false;
                }
                mFirstLoad = false;
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mContainer.setVisibility(View.VISIBLE);
                mBottomBar.setVisibility(View.VISIBLE);
                // After content loads the bottom bar is shown and the edit bar hidden, leaving
                // input mode.
                mEditBar.setVisibility(View.GONE);
                mRecyclerView.finishLoadMore();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mContainer.setVisibility(View.GONE);
                // The same status code chooses which page the empty view shows.
                mEmptyView.showView(status);
                break;
            case 7:
                T.show(mContext, R.string.str_nomoredata);
                mRecyclerView.setCanLoadMore(false);
                break;
            case 8:
                mRecyclerView.setCanLoadMore(true);
                break;
        }
    }

    @Override
    public void onRequestFinished(boolean success, int errororCode, final String message)
    {
        super.onRequestFinished(success, errororCode, message);
        // On failure the load-more spinner is stopped; the null check covers calls made before
        // initView has built the list.
        if (!success && mRecyclerView != null)
        {
            mRecyclerView.finishLoadMore();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_icon:
                ((Activity) mContext).finish();
                break;
            // The header avatar shares the id iv_avatar with reply avatars, but reply taps go
            // through the adapter listener, so this case opens the post creator's profile.
            case R.id.iv_avatar:
                TimeLine timeLine = mPresenter.getTimeLine();
                if (timeLine != null)
                {
                    JSONObject data = KasUtil.buildJson("_fromView", "32");
                    Navigator.showUserProfile(mContext, data, null, timeLine.mCreator.mUid, null, false);
                }
                break;
            // The empty-replies footer opens the input bar without changing the reply target.
            case R.id.footer_dynamics_empty:
                showInputBar();
                break;
            case R.id.subscribe_btn_creator:
            case R.id.subscribe_btn:
                // Both subscribe buttons run the same toggle; offline shows a toast instead.
                if (AppUtils.isNetworkAvailable())
                {
                    mPresenter.toggleSubscribe();
                } else
                {
                    T.show(mContext, R.string.s_no_available_network);
                }
                break;
            case R.id.iv_more_operation:
                TimeLine timeLine1 = mPresenter.getTimeLine();
                int type = mPresenter.getCommentPermission();
                if (timeLine1 != null)
                {
                    if (mCurrentUserId.equals(timeLine1.mCreator.mUid))
                    {
                        DynamicsOperationOneDialog dialog;
                        // Mode passed to the dialog: status "1" gives 2, otherwise order "1" gives
                        // 0, otherwise 1; for example status "0" and order "1" give 0.
                        if (timeLine1.mStatus.equals("1"))
                        {
                            dialog = DynamicsOperationOneDialog.newInstance(timeLine1, 2, 1, type);
                        } else if (timeLine1.mOrder.equals("1"))
                        {
                            dialog = DynamicsOperationOneDialog.newInstance(timeLine1, 0, 1, type);
                        } else
                        {
                            dialog = DynamicsOperationOneDialog.newInstance(timeLine1, 1, 1, type);
                        }
                        dialog.setOnPermissionSelectListener(new DynamicsOperationOneDialog.OnPermissionSelectListener()
                        {
                            @Override
                            public void onPermissionSelected(int type)
                            {
                                // These callbacks write back into the same TimeLine, so the next
                                // open of the dialog picks its mode from the new status and order.
                                mPresenter.setCommentPermission(type);
                            }
                        });
                        dialog.setPrivacyInterface(new DynamicsOperationOneDialog.PrivacyInterface()
                        {
                            @Override
                            public void onPrivacyChanged(String status)
                            {
                                timeLine1.mStatus = status;
                            }
                        });
                        dialog.setStickyInterface(new DynamicsOperationOneDialog.StickyInterface()
                        {
                            @Override
                            public void onStickyChanged(String order)
                            {
                                timeLine1.mOrder = order;
                            }
                        });
                        dialog.show(getChildFragmentManager(), "MoreOperationDialog");
                    } else
                    {
                        // Anyone but the creator gets the report dialog for this post id.
                        DynamicsReportDialog.newInstance(timeLine1.mId).show(getChildFragmentManager(), "CommonReportDialog");
                    }
                }
                break;
            case R.id.tv_comment:
                // Passes −1 instead of a reply index before opening the input bar.
                mPresenter.selectComment(-1);
                showInputBar();
                break;
            case R.id.ll_like:
                mPresenter.likeDynamic(v);
                break;
            case R.id.ll_share:
                TimeLine mime = mPresenter.getTimeLine();
                if (mime != null)
                {
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.mThumbnail = mime.mCreator.mAvatar;
                    String content = mime.mContent;
                    // Empty or null content becomes "" so String.format does not insert the text
                    // "null".
                    if (Utils.isEmpty(content))
                    {
                        content = "";
                    }
                    shareInfo.mContent = String.format(mContext.getString(R.string.share_timeline_content), content);
                    shareInfo.mTargetKey = mime.mId;
                    // Share type "8" goes both into ShareInfo and the share call; the two must
                    // match.
                    shareInfo.mShareType = "8";
                    shareInfo.mTitle = String.format(mContext.getString(R.string.share_timeline_title), mime.mCreator.mNickName);
                    ShareUtils.share(mContext, "8", mime.mId, shareInfo, mDataInfo, false);
                }
                break;
            case R.id.btn_send://发送回复
                // Trimmed text must be non-empty and the user logged in; the outcome comes back
                // through onReplySent.
                String comment = mEtInput.getText().toString().trim();
                if (Utils.isEmpty(comment))
                {
                    T.show(mContext, R.string.content_no_null);
                } else if (KasUtil.checkLogin(mContext, null))
                {
                    mPresenter.sendComment(comment);
                }

                break;
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event)
    {
        // Returns early when isInvalid, so bus events after teardown touch no views.
        if (isInvalid())
            return;
        // Types 0 and 1 carrying true re-read the user id, then rebind rows and the more icon,
        // since delete icons and menus depend on it; type 48 opens the input bar.
        if (event.type == 0 || event.type == 1)
        {
            if (event.data instanceof Boolean && (boolean) event.data)
            {
                MyUserInfo myUserInfo = LoginManager.getInstance().getUserInfo();
                if (myUserInfo != null)
                {
                    mCurrentUserId = String.valueOf(myUserInfo.mUserID);
                } else
                {
                    mCurrentUserId = "";
                }
                if (mCommentAdapter != null)
                {
                    mCommentAdapter.notifyDataSetChanged();
                }
                updateMoreIcon(mPresenter.getTimeLine());
            }
        } else if (event.type == 48)//添加回复
        {
            showInputBar();
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(RefreshSubscribeEvent subscribeEvent)
    {
        if (isInvalid())
            return;
        TimeLine timeLine = mPresenter.getTimeLine();
        // Acts only when the event's id matches this post's creator; subscribed maps to state 1,
        // otherwise 0.
        if (timeLine != null && !Utils.isEmpty(subscribeEvent.id) && subscribeEvent.id.equals(timeLine.mCreator.mUid))
        {
            if (subscribeEvent.subscribed)
            {
                updateSubscribeState(1);
            } else
            {
                updateSubscribeState(0);
            }
        }
    }


    /**
     * 动态详情信息
     */
    public void bindDetail(TimeLine timeLine)
    {
        // A missing TimeLine or creator goes to state 4 instead.
        if (timeLine != null && timeLine.mCreator != null)
        {
            updateMoreIcon(timeLine);
            mMoreOperation.setVisibility(View.VISIBLE);
            mHeaderAvatar.loadImage(timeLine.mCreator.mAvatar, Res.getDefaultAvatar(), Resize.avatar.normal, Resize.avatar.normal);
            mHeaderGender.setImageResource(Res.getGenderIcon(timeLine.mCreator.mGender));
            // An empty frame URL hides the decoration view; otherwise it is loaded as an animated
            // image.
            if (Utils.isEmpty(timeLine.mCreator.mAvatarFrame))
            {
                mHeaderAvatarFrame.setVisibility(View.GONE);
            } else
            {
                mHeaderAvatarFrame.setVisibility(View.VISIBLE);
                mHeaderAvatarFrame.setAnimated(true);
                mHeaderAvatarFrame.loadImage(timeLine.mCreator.mAvatarFrame, 0);
            }
            mHeaderGender.setImageResource(Res.getGenderIcon(timeLine.mCreator.mGender));
            mHeaderNickname.setText(timeLine.mCreator.mNickName);
            // A zero creation time leaves the time label empty.
            if (timeLine.mCreatTime != 0)
            {
                mHeaderTime.setText(FormatUtils.formatTime(timeLine.mCreatTime));
            } else
            {
                mHeaderTime.setText("");
            }
            MyUserInfo myUserInfo = LoginManager.getInstance().getUserInfo();
            // On one's own post the header subscribe button is hidden.
            if (myUserInfo != null && String.valueOf(myUserInfo.mUserID).equals(timeLine.mCreator.mUid))
            {
                mHeaderSubscribe.setVisibility(View.GONE);
            } else
            {
                updateSubscribeState(timeLine.mSubscribedState);
            }
            if (!Utils.isEmpty(timeLine.mContent))
            {
                mHeaderContent.setVisibility(View.VISIBLE);
                Spanny spanny = new Spanny();
                // Content is built by KasUtil at 11sp; the link movement method makes its spans
                // clickable.
                spanny.append(KasUtil.buildTimeLineContent(mContext, timeLine, 0, (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, mContext)));
                mHeaderContent.setText(spanny);
                mHeaderContent.setMovementMethod(MyLinkMovementMethod.getInstance());
            } else
            {
                mHeaderContent.setVisibility(View.GONE);
            }
            mDetailAttachmentBar.bindView(timeLine.mAttachments, null, timeLine,
                    KasUtil.buildJsonString("_fromView", "32"));
            // Likers render as icon, space, then clickable nicknames joined by "、" and a clickable
            // total; likers A and B with count 5 give icon, "A、B", then the total text.
            List<TimeLineLikeBean> likes = timeLine.mLikeList;
            if (Utils.isEmpty(likes))
            {
                mLikeList.setVisibility(View.GONE);
            } else
            {
                mLikeList.setVisibility(View.VISIBLE);
                Spanny spanny = new Spanny();
                spanny.appendIntrinsicDrawable(mContext, R.drawable.ic_dynamics_like_icon).append(" ");
                int selectedColor = mContext.getResources().getColor(R.color.selected_green);
                for (int i = 0; i < likes.size(); i++)
                {
                    TimeLineLikeBean temp = likes.get(i);
                    MyClickableSpan.ClickableData data = new MyClickableSpan.ClickableData(temp.mUser.mNickName, selectedColor,
                            view ->
                            {
                                JSONObject object = KasUtil.buildJson("_fromView", "32");
                                Navigator.showUserProfile(mContext, object, null, temp.mUser.mUid, null, false);
                            });
                    // Separator goes before every name but the first.
                    if (i > 0)
                        spanny.append("、");
                    spanny.appendSpan(temp.mUser.mNickName, new MyClickableSpan(mContext, data));
                }
                // The total span has no name and opens the full like list for this post.
                MyClickableSpan.ClickableData data = new MyClickableSpan.ClickableData(null, selectedColor,
                        view ->
                        {
                            String dynamicId = mPresenter.getDynamicId();
                            Navigator.openDynamicsLikeList(mContext, dynamicId);
                        });
                spanny.appendSpan(mContext.getString(R.string.dynamics_detail_like_total, FormatUtils.formatCount(String.valueOf(timeLine.mLikeCount))), new MyClickableSpan(mContext, data));
                mLikeList.setMovementMethod(MyLinkMovementMethod.getInstance());
                // Focus is turned off after setMovementMethod, which makes the TextView focusable.
                mLikeList.setFocusable(false);
                mLikeList.setText(spanny);
            }
            mContainer.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            mEditBar.setVisibility(View.GONE);
            updateLikeState(timeLine);
            updateCommentCount(timeLine);
            // Posted so it runs after the current layout pass; the flag is cleared so it happens
            // only once.
            if (mShowKeyboard)
            {
                mEtInput.post(() ->
                {
                    showInputBar();
                    mShowKeyboard = false;
                });
            }
        } else
        {
            showState(4);
        }
    }

    /**
     * Owners get the more-operation icon and others the report icon; a null timeline leaves the
     * icon unchanged.
     */
    private void updateMoreIcon(TimeLine timeLine)
    {
        if (timeLine != null)
        {
            mMoreOperation.setVisibility(View.VISIBLE);
            if (mCurrentUserId.equals(timeLine.mCreator.mUid))
            {
                mMoreOperation.setImageResource(R.drawable.title_view_more_operation);
            } else
            {
                mMoreOperation.setImageResource(R.drawable.title_view_dynamics_report);
            }
        }
    }

    /**
     * 订阅状态改变
     */
    public void updateSubscribeState(int unMsg)
    {
        // Both buttons share one state; the creator button is forced hidden while the compact bar
        // is hidden.
        mHeaderSubscribe.setState(unMsg);
        mCreatorSubscribe.setState(unMsg);
        if (!mCreatorHeaderVisible)
        {
            mCreatorSubscribe.setVisibility(View.GONE);
        }
    }

    /**
     * 订阅状态改变（带动画效果）
     */
    public void updateSubscribeStateWithAnim(int unMsg)
    {
        // The header button animates; the creator button animates only when its bar is visible,
        // otherwise it is set silently and kept hidden.
        mHeaderSubscribe.showSubscribedWithAnim(unMsg);
        if (!mCreatorHeaderVisible)
        {
            mCreatorSubscribe.setState(unMsg);
            mCreatorSubscribe.setVisibility(View.GONE);
        } else
        {
            mCreatorSubscribe.showSubscribedWithAnim(unMsg);
        }
    }

    /**
     * 更新回复数
     */
    public void updateCommentCount(TimeLine timeLine)
    {
        if (timeLine != null)
        {
            // Count above zero shows the formatted count and removes the empty footer; zero shows
            // the empty text and adds the footer.
            long count = timeLine.mReplyCount;
            Spanny spanny = new Spanny();
            if (count > 0)
            {
                spanny.append(mContext.getString(R.string.dynamics_header_comments, FormatUtils.formatCount(String.valueOf(timeLine.mReplyCount))));
                setCommentFooterVisible(false);
            } else
            {
                spanny.append(mContext.getString(R.string.dynamics_header_comments_empty));
                setCommentFooterVisible(true);
            }
            mCommentCount.setText(spanny);
        }
    }

    /**
     * 更新点赞状态
     */
    public void updateLikeState(TimeLine timeLine)
    {
        if (timeLine != null)
        {
            // Once liked, the like area is no longer clickable, so there is no unlike from this
            // bar.
            if (timeLine.mIsLiked)
            {
                mLikeState.setImageResource(R.drawable.dynamics_bottom_liked_big);
                mLikeLayout.setClickable(false);
            } else
            {
                mLikeLayout.setClickable(true);
                mLikeState.setImageResource(R.drawable.dynamics_bottom_like_big);
            }
            long count = timeLine.mLikeCount;
            // A zero count shows the like title text instead of "0".
            if (count > 0)
            {
                mLikeCount.setText(FormatUtils.formatCount(String.valueOf(count)));
            } else
            {
                mLikeCount.setText(R.string.like_message_title);
            }
        }
    }

    /**
     * 回复列表更新
     */
    public void refreshComments()
    {
        // Full redraw, as the presenter's list may have changed anywhere.
        mCommentAdapter.notifyDataSetChanged();
    }

    public void onSubscribeResult(boolean success, View v, int errorCode, String errorMsg)
    {
        if (success)
        {
            if (v != null)
            {
                // Success pops a "+1" GoodView over the tapped view when one is given.
                GoodView mGoodView = new GoodView(v.getContext());
                mGoodView.setText("+1");
                mGoodView.show(v);
            }
        } else
        {
            // Error 401 opens login; other errors show the message or a default.
            if (errorCode == 401)
            {
                KasUtil.startLogin(mContext, null);
            } else
            {
                if (Utils.isEmpty(errorMsg))
                {
                    errorMsg = mContext.getString(R.string.subscribe_failed);
                }
                T.show(mContext, errorMsg);
            }
        }
    }

    public void onReplySent(boolean success, int errorCode, String errorMsg)
    {
        if (success)
        {
            // After sending, the input is cleared and the emoji panel and keyboard hidden; the
            // edit bar itself stays visible.
            mEtInput.setText("");
            mPanelRoot.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(mEtInput);
            mEmoticonBtn.setImageResource(R.drawable.edit_bar_emoji);
        } else
        {
            // handleErrorCode returns true when it handled the code itself; otherwise a toast
            // shows the message or a default.
            if (!KasUtil.handleErrorCode(mContext, errorCode, errorMsg, null))
            {
                if (Utils.isEmpty(errorMsg))
                {
                    errorMsg = mContext.getString(R.string.dynamics_reply_error);
                }
                T.show(mContext, errorMsg);
            }
        }
    }

    public void onSubscribeChanged(boolean isSubscribed, boolean success, int errorCode, String errorMsg)
    {
        if (success)
        {
            if (isSubscribed)
            {
                T.show(mContext, R.string.subscribe_success);
            } else
            {
                T.show(mContext, R.string.unsubscribe_success);
            }
        } else
        {
            if (errorCode == 401)
            {
                KasUtil.startLogin(mContext, null);
            } else
            {
                if (Utils.isEmpty(errorMsg))
                {
                    errorMsg = mContext.getString(R.string.subscribe_failed);
                }
                T.show(mContext, errorMsg);
            }
        }
    }

    public void setCommentHint(String user)
    {
        // Empty user gives the generic hint; otherwise the hint names the user being replied to.
        if(Utils.isEmpty(user)){
            mEtInput.setHint(R.string.str_comment_hint);
        }else{
            mEtInput.setHint(mContext.getString(R.string.reply_hint,user));
        }
    }

    public void onCommentDeleted(boolean success, int position, int errorCode, String errorMsg)
    {
        if (success)
        {
            T.show(mContext, R.string.dynamics_comment_delete_success);
            // Only the removed row is animated out instead of a full redraw.
            mCommentAdapter.notifyItemRemoved(position);
        } else
        {
            if (401 == errorCode)
            {
                KasUtil.startLogin(mContext, null);
            } else
            {
                if (Utils.isEmpty(errorMsg))
                {
                    errorMsg = mContext.getString(R.string.dynamics_comment_delete_failture);
                }
                T.show(mContext, errorMsg);
            }
        }
    }

    /**
     * Back hides any open input panel and returns true then, otherwise false so normal back
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                handled = hideInputPanels();
                break;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean handled = false;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN outside the input hides the panels; other actions pass through.
                if (isTouchOutsideInput(ev))
                {
                    handled = hideInputPanels();
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * "Outside" means above the top of mEtInput: with its top at 1500 px, a touch at y 1600 is
     * inside and returns false. When the input is hidden every touch counts as outside.
     */
    public boolean isTouchOutsideInput(MotionEvent ev)
    {
        boolean ret = true;
        View view = mEtInput;
        if (view != null && view.getVisibility() == View.VISIBLE)
        {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int top = leftTop[1];
            if (ev.getY() > top)
            {
                ret = false;
            }
        }
        return ret;
    }

    private boolean hideInputPanels()
    {
        boolean handled = false;
        // When the keyboard was open the bar swap waits 300 ms for it to close; otherwise it runs
        // at once.
        long delay = 0;
        if (mPanelRoot != null && mPanelRoot.getVisibility() == View.VISIBLE)
        {
            handled = true;
            mPanelRoot.setVisibility(View.GONE);
            mEmoticonBtn.setImageResource(R.drawable.edit_bar_emoji);
        }
        if (misOpen)
        {
            handled = true;
            KeyboardUtil.hideKeyboard(mEtInput);
            mEmoticonBtn.setImageResource(R.drawable.edit_bar_emoji);
            delay = 300;
        }
        if (mEditBar != null && mEditBar.getVisibility() == View.VISIBLE)
        {
            handled = true;
        }
        // The swap is posted even when nothing was open, so the bottom bar always returns.
        mBottomBar.postDelayed(() ->
        {
            mEditBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.VISIBLE);
        }, delay);
        return handled;
    }

    /**
     * Edit bar shows and bottom bar hides before the keyboard is requested.
     */
    private void showInputBar()
    {
        mEditBar.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.GONE);
        KeyboardUtil.showKeyboard(mEtInput);
    }

    private void updateCreatorHeader(boolean isVisible)
    {
        // Acts only on a change, so repeated scroll events do not reload the avatar.
        if (isVisible != mCreatorHeaderVisible)
        {
            TimeLine timeLine = mPresenter.getTimeLine();
            // With no timeline loaded the bar is forced hidden.
            if (timeLine == null)
            {
                isVisible = false;
            }
            mCreatorHeaderVisible = isVisible;
            if (isVisible)
            {
                mCreatorAatar.setVisibility(View.VISIBLE);
                // Fallback avatar is chosen by the creator's gender.
                mCreatorAatar.loadImage(timeLine.mCreator.mAvatar, UiCommons.getDefaultAvatar(timeLine.mCreator.mGender),
                        Resize.icon.small, Resize.icon.small);
                MyUserInfo myUserInfo = LoginManager.getInstance().getUserInfo();
                if (myUserInfo != null && String.valueOf(myUserInfo.mUserID).equals(timeLine.mCreator.mUid))
                {
                    mCreatorSubscribe.setVisibility(View.GONE);
                } else
                {
                    updateSubscribeState(timeLine.mSubscribedState);
                }
                mCreatorNickName.setVisibility(View.VISIBLE);
                mCreatorNickName.setText(timeLine.mCreator.mNickName);

            } else
            {
                mCreatorAatar.setVisibility(View.GONE);
                mCreatorNickName.setVisibility(View.GONE);
                mCreatorSubscribe.setVisibility(View.GONE);
            }
        }
    }
}
