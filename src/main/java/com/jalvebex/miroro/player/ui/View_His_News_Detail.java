/*
 * Shows one news message with its replies in a pull-to-refresh list, loads further replies page by
 * page and posts new replies. After the views are ready, initViews builds the adapter; with mStyle
 * 1 it also starts loading through loadDetail, and other styles wait for a pull to refresh. The
 * overridden onDataLoaded and onRequestFailed fill the shared messages list and dataCount that
 * MessageAdapter reads, with row 0 always the main message. Replies go through postComment and
 * httpHandler, whose success reloads from the first page. Tapping a reply row or the reply-count
 * label posts a ShowEditBarEvent, and the text comes back through editResultListener.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.AddNewsCommitSuccessEvent;
import com.jalvebex.miroro.base.bus.events.ShowEditBarEvent;
import com.jalvebex.miroro.constants.FansMessageBean;
import com.jalvebex.miroro.constants.FansMessageItem;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.constants.ShareInfo;
import com.jalvebex.miroro.constants.CommonBean;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import tv.miroro.zues.utils.NumberUtils;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Room;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.ui.Activity_MyRoom;
import com.jalvebex.miroro.ui.View_Base;
import com.jalvebex.miroro.ui.View_Base_Recycler_Adapter;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.constants.NoDoubleClickListener;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;
import com.jalvebex.miroro.widget.VideoItemPhotoBar;
import com.jalvebex.miroro.widget.editbar.EditBar;
import com.jalvebex.miroro.widget.editbar.TimeLineExtraObject;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.gridphoto.RecyclerGridPhoto;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONObject;

/**
 *@Description: 粉丝消息界面
 */
@EFragment
public class View_His_News_Detail extends View_Base implements View.OnClickListener {
    private RelativeLayout emptyLayout;
    private Button sendButton;
    private EditText inputEditText;
    /**
     * Rows shown by the list: index 0 is the main message and later indices are its replies, in
     * the order the pages arrived; null until the first page is added.
     */
    private ArrayList<FansMessageBean> messages;
    private RelativeLayout bottomLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout bottomBar;
    private ImageView closeButton;
    /**
     * Share data from the most recent page. The header row shows its share button only when this
     * is non-null.
     */
    private ShareInfo shareInfo;
    /**
     * Id of the main message, set while row 0 is bound; the send button and the row-0 tag post
     * replies against it.
     */
    private String targetId;
    /**
     * Width handed to the photo grid of the main message, computed once in initViews.
     */
    private int gridWidth;
    /**
     * True while a first-page request is pending; addMessages then rebuilds the list from the
     * header instead of appending the page.
     */
    private boolean isRefreshing = false;
    /**
     * When set, an empty result only resets dataCount and leaves the empty layout hidden;
     * loadDetail clears it.
     */
    private boolean mSilentEmpty = false;
    /**
     * Room id passed to the user profile screen when an avatar or name is tapped.
     */
    @FragmentArg
    public String mRoomId;
    /**
     * Id of the message whose replies are fetched; every replies request sends it.
     */
    @FragmentArg
    public String mReplyId;
    /**
     * Style 1 loads at once, hides the title and input bar, and makes the reply-count label open
     * the edit bar.
     */
    @FragmentArg
    public int mStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the host activity. It is later cast to Activity for the keyboard and
        // finishing checks.
        context = getActivity();
    }

    /**
     * Inflated layout, kept so initAfterViews can hand it to initViews.
     */
    public View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_news_detail, null);
        return rootView;
    }

    @AfterViews
    public void initAfterViews() {
        // init dereferences views and context, so it is skipped when the app is not initialised
        // or the activity is finishing. The view fields then stay null.
        if(MiroRoTVApp.mbInited && context != null && !((Activity)context).isFinishing()) {
            initViews(rootView);
        }
    }

    @Override
    public void initViews(View view) {
        KasLog.debug("View_His_News_Detail", "init() <-----");
        super.initViews(view);
        closeButton = (ImageView) view.findViewById(R.id.ivClose);
        bottomBar = (RelativeLayout) view.findViewById(R.id.rl_bottom_bar);
        recyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.list_fans_message);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_empty);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rlBottom);
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
        // A re-created view starts empty: the request flag and count are reset, and old rows are
        // cleared while the list object is kept, so addMessages takes its refresh branch.
        hasRequested = false;
        if (messages != null) {
            messages.clear();
        }

        // Example: a 1080 px screen with 30 px list padding on each side, a 126 px avatar and a 30
        // px right margin gives 1080 - 60 - 126 - 30 = 864 px for the grid.
        gridWidth = KasUtil.getScreenSize(context).x - (int) context.getResources().getDimension(R.dimen.subc_list_h_def) * 2
                - (int) context.getResources().getDimension(R.dimen.subc_user_thumb_width_42)
                - (int) context.getResources().getDimension(R.dimen.parent_margin_right);
        dataCount = 0;
        recyclerAdapter = new MessageAdapter(context);
        recyclerAdapter.setCount(dataCount);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.completeLoadMore(true, false);
        // Set before any response can arrive, so the first page replaces the list rather than
        // appending to it.
        isRefreshing = true;
        recyclerView.setOnRefreshListener(swipeRefreshListener);
        recyclerView.completeLoadMore(false, false);

        recyclerView.setOnLoadMoreListener(recyclerLoadMoreListener);
        hideLoading();

        // Only style 1 fetches here; other styles show the title and input bar and load when the
        // user pulls to refresh.
        if (mStyle == 1) {
            loadDetail(mRoomId, mReplyId);
            titleLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
        sendButton = (Button) view.findViewById(R.id.btn_send);
        inputEditText = (EditText) view.findViewById(R.id.et_input);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Inside VideoPlayer the login check gets the play source with view and position
                // extras appended; in other hosts it gets null.
                String fromRef = null;
                if (context instanceof VideoPlayer) {
                    fromRef = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
                            new Object[]{"_fromView", "16", "_fromPos", "12"});
                }
                if (KasUtil.checkLogin(context, fromRef)) {
                    String tempMessage = inputEditText.getText().toString();
                    // Empty input shows a toast and sends nothing; the login check has already
                    // run.
                    if (TextUtils.isEmpty(tempMessage)) {
                        Toast.makeText(context, context.getString(R.string.content_no_null), Toast.LENGTH_SHORT).show();
                    } else {
                        KasUtil.hideSoftInput((Activity) context);
                        // No reply id, so the reply goes to the main message whose id was recorded
                        // when row 0 was bound.
                        postComment(targetId, null, tempMessage);
                        // The field is cleared as soon as the request starts, before the server
                        // answers.
                        inputEditText.setText("");
                    }

                }

            }
        });
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send key clicks the button, so both paths share the login and empty checks;
                // returning false keeps the default editor handling.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    sendButton.performClick();
                }
                return false;
            }
        });
        KasLog.debug("View_His_News_Detail", "init() ----->");
    }
    /**
     * Requests the first page (null break point). When offline, the empty state shows a network
     * message and nothing is sent.
     */
    private void refreshList() {
        // Marked as requested even when offline.
        hasRequested = true;
        if (KasUtil.isNetworkAvailable()) {
            MyHttpMgr.getInstance().getNewsReplies(dataCallback, mReplyId, null);
        } else {
            showEmptyState(context.getString(R.string.s_no_available_network));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Points the view at another message and reloads it; the adapter is told the count is 0 at
     * once, so the old rows vanish before the response arrives.
     */
    public void loadDetail(String roomId, String replyId) {
        this.mRoomId = roomId;
        this.mReplyId = replyId;
        mSilentEmpty = false;
        dataCount = 0;
        notifyCountChanged(dataCount);
        isRefreshing = true;
        if (messages != null) {
            messages.clear();
        }
        refreshList();
    }

    /**
     * A silent empty result only resets the count. Otherwise the empty layout replaces the list,
     * but only when nothing is listed yet.
     */
    protected void onEmptyResult() {
        if (mSilentEmpty) {
            dataCount = 0;
        } else {
            if (dataCount == 0) {
                hideLoading();
                bottomLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With no rows, a failure swaps the list for the empty state; with rows listed, they stay,
     * load-more is completed and a toast shows. Example: ntype -2 with no message shows the
     * no-data text on an empty list, but network busy as a toast when rows exist.
     */
    @Override
    protected void onRequestFailed(int ntype, String strMsg) {
        // Stops the pull spinner in both cases.
        recyclerView.completeRefresh();
        if (dataCount == 0) {
            bottomLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            if (KasUtil.isEmpty(strMsg)) {
                strMsg = context.getString(R.string.s_network_busy);
                if (ntype == -2) {
                    strMsg = context.getString(R.string.str_nodata);
                }
            }
            showEmptyState(strMsg);
        } else {
            recyclerView.completeLoadMore(true, true);
            if (KasUtil.isEmpty(strMsg)) {
                strMsg = context.getString(R.string.s_network_busy);
            }
            Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
        }
        isRefreshing = false;
    }

    @Override
    protected void onDataLoaded(JSONObject jsonData) {
        // A missing body counts as failure -1, which falls back to the network-busy text.
        if (null == jsonData) {
            onRequestFailed(-1, null);
            return;
        }
        ParserRet rt = Parser_Room.parseFansMessages(jsonData);
        // A non-zero code or missing data passes the server's own code and message on.
        if ((rt.code != 0) || rt.data == null) {
            onRequestFailed(rt.code, rt.message);
            return;
        }

        ArrayList<FansMessageItem> arPeriods = (ArrayList<FansMessageItem>) rt.data;
        // An empty page is reported as -2, which becomes the no-data text when nothing is listed.
        if (KasUtil.isEmpty(arPeriods)) {
            onRequestFailed(-2, null);
        } else {
            // A page with no replies counts as the end only when replies are already shown (dataCount
            // above 1). With just the header or nothing listed, the page is still added so the
            // header appears.
            if ((arPeriods.get(0).replies == null || arPeriods.get(0).replies.size() == 0)) {

                // More than one row means at least one reply is already shown, so an empty reply
                // page ends paging with a toast. Example: header plus 20 replies gives dataCount
                // 21, and the next empty page shows no more data.
                if (dataCount > 1) {
                    Toast.makeText(context, R.string.str_nomoredata,
                            Toast.LENGTH_SHORT).show();
                    recyclerView.completeLoadMore(false, false);
                } else {
                    addMessages(arPeriods);
                }
            } else {
                addMessages(arPeriods);
            }
            // Ends the pull refresh once the page is handled.
            stopRefreshing();
        }
        // Cleared on every path; failures also clear it inside onRequestFailed.
        isRefreshing = false;
    }

    /**
     * Row 0 of messages is always the main message and the replies follow it, so dataCount equals
     * messages.size(). The first call builds the list. A refresh rebuilds it from the new header.
     * Otherwise the page is appended. Example: a header plus 20 replies gives 21, and a further
     * page of 20 gives 41.
     */
    public void addMessages(ArrayList<FansMessageItem> items) {
        if (messages == null) {
            dataCount = 0;
            messages = new ArrayList<FansMessageBean>();
            messages.add(items.get(0).mainMessage);
            messages.addAll(items.get(0).replies);
            // The first page always shows from the top.
            recyclerView.getRecyclerView().scrollToPosition(0);
            dataCount = messages.size();
            shareInfo = items.get(0).shareInfo;
        } else {
            // Only a first-page response resets the count to the header alone; load-more pages
            // skip this and append.
            if (isRefreshing) {
                dataCount = 1;
                messages.clear();
                messages.add(items.get(0).mainMessage);
                recyclerView.getRecyclerView().scrollToPosition(0);
            }
            messages.addAll(items.get(0).replies);
            // The count grows by the page size instead of being recounted, so it stays equal to
            // messages.size() only while every change goes through this method.
            dataCount += items.get(0).replies.size();
            // Each page replaces the share data, so the header follows the most recent page.
            shareInfo = items.get(0).shareInfo;
        }
        notifyCountChanged(dataCount);
        // Re-enables load-more after every added page.
        recyclerView.completeLoadMore(true, false);
        bottomLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     *底部更多数据
     */
    @Override
    protected void loadMore() {
        if (KasUtil.isNetworkAvailable()) {
            // The next page is keyed by the breakPoint of the last row shown; with only the header
            // listed, that is the main message's break point.
            String topReplyId = messages.get(messages.size() - 1).breakPoint;
            MyHttpMgr.getInstance().getNewsReplies(dataCallback, mReplyId, topReplyId);
        } else {
            // 网络没有准备好
            recyclerView.completeLoadMore(true, true);
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void loadData() {
        // Pull-to-refresh and a successful post both come here; isRefreshing makes the response
        // rebuild the list from the header.
        if (KasUtil.isNetworkAvailable()) {
            isRefreshing = true;
            MyHttpMgr.getInstance().getNewsReplies(dataCallback, mReplyId, null);
        } else {
            // 网络没有准备好
            stopRefreshing();
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills one message's avatar, name, gender icon, content and time, and tags the avatar and
     * name so itemClickListener opens that user's profile. With bIsAttach, the whole layout also
     * gets the tag and this fragment as click listener, so tapping a reply opens the edit bar to
     * answer it. The tag's targetId is the main-message id known at bind time.
     */
    public void bindMessageItem(FansMessageBean item, FrescoThumbnailView thumb, TextView nameText, TextView contentText, TextView timeText, RelativeLayout layout, boolean bIsAttach) {
        TimeLineExtraObject obj = new TimeLineExtraObject();
        obj.replyId = item.id;
        obj.targetId = targetId;
        obj.userName = item.creatorName;  //用户名字
        obj.userId = item.creatorId; //用户ID
        if (bIsAttach)
        {
            layout.setTag(R.id.tag_position, obj);
            layout.setOnClickListener(this);
        }
        thumb.setTag(R.id.tag_position, obj);
        thumb.setOnClickListener(itemClickListener);

        nameText.setTag(R.id.tag_position, obj);
        nameText.setOnClickListener(itemClickListener);

        thumb.setCircle(false);
        thumb.setBorderColor(context.getResources().getColor(R.color.kas_white));
        String strPath = item.creatorAvatar;
        thumb.loadImage(strPath, KasUtil.getThumbnailUrl(strPath),
                R.drawable.default_user_icon);

        int res = R.drawable.user_man_small;
        // Any gender other than "female", including null, gets the male icon.
        if (item.creatorGender != null && item.creatorGender.equals("female")) {//女
            res = R.drawable.user_female_small;
        }
        nameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                context.getResources().getDrawable(res), null);

        if (item.creatorName != null && item.creatorName.length() > 0) {
            nameText.setText(item.creatorName);
        } else {
            nameText.setText("");
        }
        // Empty content hides the text view; bindHolder may show it again for a video attachment.
        if (item.content != null && item.content.length() > 0) {
            contentText.setText(item.content);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }

        // A createTime of 0 leaves the time blank.
        if (item.createTime != 0) {
            String fromDate = NumberUtils.formatTime(item.createTime);
            timeText.setText(fromDate);
        } else {
            timeText.setText("");
        }
    }

    /**
     * Handles taps on reply rows and, in style 1, on the reply-count label. After the login check
     * it posts a ShowEditBarEvent with the tapped view's tag, and the edit bar's result returns to
     * editResultListener with that same tag.
     */
    @Override
    public void onClick(View view) {
        String fromRef = null;
        if (context instanceof VideoPlayer) {
            fromRef = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
                    new Object[]{"_fromView", "16", "_fromPos", "12"});
        }
        if (!KasUtil.checkLogin(context, fromRef)) {
            return;
        }
        // The row-0 label's tag has a null replyId, so that reply goes to the main message; a
        // reply row's tag names that reply.
        TimeLineExtraObject obj = (TimeLineExtraObject) view.getTag(R.id.tag_position);
        ShowEditBarEvent event = new ShowEditBarEvent();
        event.listener = editResultListener;
        event.data = obj;
        event.replyName = obj.userName;
        BusProvider.post(event);
    }

    /**
     * A null replyId replies to the target message itself; the outcome is handled by httpHandler.
     */
    public void postComment(String targetId, String replyId, String commitInfo) {
        MyHttpMgr.getInstance().commitNewsReply(httpHandler, targetId, replyId,commitInfo);
    }

    protected MyHttpHandler httpHandler = new MyHttpHandler() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String strErr, JSONObject jsonData) {
            // The response can arrive after the view is gone, and then views and context are not
            // touched.
            if (isActivityGone()) {
                return;
            }

            // A null body is ignored without any message.
            if (null != jsonData) {
                int errCode = jsonData.optInt("code");
                String msg = jsonData.optString("message");
                // On success the first page is reloaded so the new reply appears, and other
                // screens are told through the bus.
                if (errCode == 0) {
                    loadData();
                    BusProvider.post(new AddNewsCommitSuccessEvent());
                } else if (errCode == 401) {//认证失败
                    KasUtil.relogin(context, msg);
                } else {
                    if (KasUtil.isEmpty(msg)) {
                        msg = context.getString(R.string.str_operate_fail);
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                            .show();
                }

            }

        }

        @Override
        public void onFailure(int nType, String strErr) {
            // A late failure after the view is gone is dropped, like a late success.
            if (isActivityGone()) {
                return;
            }
            Toast.makeText(context, getString(R.string.commit_failed), Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * 评论消息列表adapter
     */
    class MessageAdapter extends View_Base_Recycler_Adapter {

        public MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * Each position is its own view type, so only position 0 inflates the header layout and a
         * holder only serves the position it was created for.
         */
        @Override
        public int getItemViewType(int position) {
            return position;

        }


        /**
         * 创建的时候确定type（type 即 position）:
         * <p/>
         * 0: 第一个item
         * 其余：其他item
         */
        public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 0) {//第一个类型
                view = inflater.inflate(
                        R.layout.view_news_detail_top, null);
            } else {//其他item
                view = inflater.inflate(
                        R.layout.view_message_detail_item, null);
            }
            ViewHolder holder= new ViewHolder(view);
            return holder;

        }

        public void bindHolder(ViewHolder holder, final int position) {
            // Row 0 is the main message: reply count, share button, attachments, and the tag that
            // replies to the message itself.
            if (position == 0) {
                holder.replyNumText.setVisibility(View.VISIBLE);
                if (messages.get(position).replyCount.equals("0")) {
                    holder.replyNumText.setText(context.getString(R.string.reply_count, "0"));
                } else {
                    holder.replyNumText.setText(context.getString(R.string.reply_count, messages.get(position).replyCount));
                }

                // Only style 1 makes the count label open the edit bar.
                if (mStyle == 1) {
                    holder.replyNumText.setOnClickListener(View_His_News_Detail.this);
                }

                TimeLineExtraObject obj = new TimeLineExtraObject();
                obj.replyId = null;
                obj.targetId = messages.get(position).id;//targetID
                obj.userName = messages.get(position).creatorName;//user name
                // The send button depends on this value, so it stays unset until the header row
                // has been bound.
                targetId = obj.targetId;
                holder.replyNumText.setTag(R.id.tag_position, obj);

                bindMessageItem(messages.get(position), holder.thumb,
                        holder.nameText, holder.contentText, holder.timeText,
                        holder.firstContentLayout, false);
                // The share button appears only when the latest page carried share data, but the
                // share itself is built from the header message's own fields.
                if (shareInfo == null) {
                    holder.shareButton.setVisibility(View.GONE);
                } else {
                    holder.shareButton.setVisibility(View.VISIBLE);
                    holder.shareButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            tv.miroro.hades.model.ShareInfo info = new tv.miroro.hades.model.ShareInfo();
                            info.mThumbnail = messages.get(position).creatorAvatar;
                            String content = messages.get(position).content;
                            if (KasUtil.isEmpty(content)) {
                                content = "";
                            }
                            info.mContent = String.format(MessageAdapter.this.context.getString(R.string.share_timeline_content), content);
                            info.mTargetKey = messages.get(position).id;
                            info.mShareType = "8";
                            info.mTitle = String.format(MessageAdapter.this.context.getString(R.string.share_timeline_title), messages.get(position).creatorName);
                            LoginHelper.share(MessageAdapter.this.context, null, info, null, false);

                        }
                    });
                }

                // One attachment of type 0 shows the video bar; one of type 1 or any other type,
                // or several attachments, show the photo grid; none hides both.
                if (messages.get(position).attachments != null && messages.get(position).attachments.size() > 0) {
                    if (messages.get(position).attachments.size() == 1) {

                        if (((CommonBean) messages.get(position).attachments.get(0)).type == 1) {
                            holder.gridPhoto.setPhotos(context, (ArrayList) messages.get(position).attachments, recyclerView, gridWidth);

                            holder.gridPhoto.setVisibility(View.VISIBLE);
                            holder.videoBar.setVisibility(View.GONE);
                        } else if (((CommonBean) messages.get(position).attachments.get(0)).type == 0) {
                            holder.gridPhoto.setVisibility(View.GONE);
                            holder.videoBar.setVisibility(View.VISIBLE);
                            // Overrides the visibility set by bindMessageItem, so the video text
                            // shows even when the content is empty.
                            holder.contentText.setVisibility(View.VISIBLE);
                            holder.contentText.setText(context.getString(R.string.video_content, messages.get(position).content, ((CommonBean) messages.get(position).attachments.get(0)).data.name));
                            holder.videoBar.bind(context, (ArrayList) messages.get(position).attachments);
                        } else {

                            holder.gridPhoto.setPhotos(context, (ArrayList) messages.get(position).attachments, recyclerView, gridWidth);
                            holder.gridPhoto.setVisibility(View.VISIBLE);
                            holder.videoBar.setVisibility(View.GONE);

                        }
                    } else {
                        holder.gridPhoto.setPhotos(context, (ArrayList) messages.get(position).attachments, recyclerView, gridWidth);
                        holder.gridPhoto.setVisibility(View.VISIBLE);
                        holder.videoBar.setVisibility(View.GONE);
                    }

                } else {
                    holder.gridPhoto.setVisibility(View.GONE);
                    holder.videoBar.setVisibility(View.GONE);
                }

            } else {
                // Reply rows use the second layout's views and are clickable (bIsAttach true).
                bindMessageItem(messages.get(position), holder.firstThumb,
                        holder.firstTopText, holder.firstBottomText,
                        holder.firstTimeText, holder.firstContentLayout, true);
            }
        }

        /**
         * Looks up views from both layouts; ids absent from the inflated layout leave their fields
         * null, and bindHolder uses only the set that matches the position.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout attachmentLayout;
            public VideoItemPhotoBar videoBar;
            public RecyclerGridPhoto gridPhoto;
            public ImageView shareButton;
            public FrescoThumbnailView thumb;
            public TextView nameText;
            public TextView timeText;
            public FrescoThumbnailView firstThumb;
            public TextView contentText;
            public TextView firstTopText;
            public TextView firstTimeText;
            public TextView firstBottomText;
            public RelativeLayout firstContentLayout;
            public TextView replyNumText;

            public ViewHolder(View itemView) {
                super(itemView);
                findViews(itemView);
            }

            public void findViews(View v) {
                attachmentLayout = (RelativeLayout) v
                        .findViewById(R.id.rlAttachment);
                videoBar = (VideoItemPhotoBar) v.findViewById(R.id.videoItembar);
                firstContentLayout = (RelativeLayout) v
                        .findViewById(R.id.rlFirstContent);
                thumb = (FrescoThumbnailView) v.findViewById(R.id.iv_thumb);
                nameText = (TextView) v.findViewById(R.id.tv_name);
                timeText = (TextView) v.findViewById(R.id.tv_time);
                contentText = (TextView) v.findViewById(R.id.tv_content);
                replyNumText = (TextView) v.findViewById(R.id.tvReplyNum);

                firstThumb = (FrescoThumbnailView) v.findViewById(R.id.iv_first_thumb);
                firstTopText = (TextView) v.findViewById(R.id.tv_first_top);
                firstTimeText = (TextView) v.findViewById(R.id.tv_first_time);
                firstBottomText = (TextView) v.findViewById(R.id.tv_first_bottom);

                gridPhoto = (RecyclerGridPhoto) v.findViewById(R.id.gp);
                shareButton = (ImageView) v.findViewById(R.id.iv_timeline_share);
            }
        }

    }


    /**
     * Taps on an avatar or name open the tagged user's profile; NoDoubleClickListener routes
     * single clicks to onSingleClick.
     */
    private View.OnClickListener itemClickListener = new NoDoubleClickListener() {
        @Override
        public void onSingleClick(View v) {
            TimeLineExtraObject obj = (TimeLineExtraObject) v.getTag(R.id.tag_position);

            String fromRef = null;
            // The flag stays true unless a VideoPlayer host's room has a creatorUid; in
            // Activity_MyRoom it is true whenever a room exists, and other hosts pass true with a
            // null room id.
            boolean bTiYan = true;
            String roomid = null;
            if (context instanceof VideoPlayer) {
                fromRef = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
                        new Object[]{"_fromView", "16", "_fromPos", "12"});
                RoomInfo room = ((VideoPlayer) context).getPlayInfo().getRoomInfo();
                if (room != null) {
                    bTiYan = KasUtil.isEmpty(room.creatorUid) ? true : false;
                    roomid = room.roomId;
                }


            } else if (context instanceof Activity_MyRoom) {
                RoomInfo room = ((Activity_MyRoom) context).getRoomInfo();
                if (room != null) {
                    bTiYan = true;
                    roomid = room.roomId;
                }

            }
            Navigator.showUserProfile(context, null, View_His_News_Detail.this.mRoomId, obj.userId, roomid, bTiYan);
        }
    };

    /**
     * Receives the edit bar's text together with the tag from onClick and posts it against that
     * tag's target and reply ids; empty text only shows a toast.
     */
    private EditBar.ResultListener editResultListener = new EditBar.ResultListener() {
        @Override
        public void onResult(String content, Object obj) {
            String fromRef = null;
            if (context instanceof VideoPlayer) {
                fromRef = LoginHelper.appendExtra(((VideoPlayer) context).getPlayInfo().source,
                        new Object[]{"_fromView", "16", "_fromPos", "12"});
            }
            if (KasUtil.checkLogin(context, fromRef)) {
                if (!KasUtil.isEmpty(content)) {
                    KasUtil.hideSoftInput((Activity) context);
                    TimeLineExtraObject extraObj = (TimeLineExtraObject) obj;
                    postComment(extraObj.targetId, extraObj.replyId, content);
                } else {
                    Toast.makeText(context, R.string.content_no_null, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void release() {
    }

    /** 列表条数变了：视图还没建好时（菜单刚打开）只记下条数 */
    private void notifyCountChanged(int count) {
        // Without an adapter the call does nothing; initViews later creates one with the current
        // dataCount.
        if (recyclerAdapter != null) {
            recyclerAdapter.setCount(count);
            recyclerAdapter.notifyDataSetChanged();
        }
    }
}
