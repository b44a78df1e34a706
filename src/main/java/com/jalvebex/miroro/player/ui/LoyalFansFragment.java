/*
 * Shows a room's loyal-fan tab: a header holding the viewer's own fan card and three featured
 * fans, then a paged list of fans, with loading, error and empty layouts swapped in around them.
 * createContentView builds and binds every view, installs the adapter and listeners, and attaches
 * the fragment to a LoyalFansPresenter that holds the data (fansList, myFansInfo, firstUser,
 * secondUser, thirdUser, fansGroupName). Loads start from onLazyLoad, pull-to-refresh, the reload
 * button, refresh() and load-more. onStateChanged, onRequestResult and refreshHeader then redraw
 * the screen from the presenter's fields. Taps on the top bar and the open buttons open web pages
 * keyed by roomId, and taps on fans open a user profile.
 */
package com.jalvebex.miroro.player.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.FansItem;
import com.jalvebex.miroro.presenter.room.LoyalFansPresenter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 忠实粉丝tab
 */
public class LoyalFansFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the data this screen draws; it is created in onCreate and attached to this fragment
     * only from the end of createContentView until onDestroyView.
     */
    private LoyalFansPresenter presenter;
    /**
     * Built over presenter.fansList, so list rows after the header line up with that list's
     * indexes.
     */
    private RecyclerAdapter<FansItem> adapter;
    /**
     * Stays true until a load reaches state 2. While it is true, state 1 blanks the screen and
     * shows the loading view, so later loads (refresh, load-more) keep the current list on screen.
     * The reload button sets it back to true.
     */
    private boolean needReload = true;
    private String roomId;
    /**
     * Set before a pull-to-refresh or refresh() load so that state 2 knows to stop the refresh
     * indicator, and cleared there.
     */
    private boolean refreshing = false;
    /**
     * Extra parameters built once in onCreate and passed along whenever a fan profile is opened
     * from this tab.
     */
    private JSONObject fromParams;
    /**
     * Placeholder drawable ids reused for every loyal-rank and manager badge loaded in the list
     * and in the header.
     */
    private int loyalIconDefault;
    private int managerIconDefault;

    /**
     * Shows the loading, error and empty variants through showView, driven by onStateChanged.
     */
    private EmptyLoadingView emptyView;
    private SwipRefreshRecyclerView recyclerView;
    private RelativeLayout topBar;
    private TextView loyalText;
    private TextView loyalMsgText;
    private TextView loyalOpenButton;
    private TextView clickOpenText;

    /**
     * Holds emptyView and the empty-state texts; onStateChanged changes its top margin depending
     * on the state.
     */
    private FrameLayout emptyContainer;
    private TextView emptyText;

    //忠实粉丝的数据
    private RelativeLayout openLayout;//开启状态的布局
    /**
     * Tapping this card opens the web page from getWebUrl(28) for this room.
     */
    private RelativeLayout openRlLayout;
    private FrescoThumbnailView avatarImage;
    private ImageView avatarBg;
    private TextView todayIntimacyText;
    private TextView timeText;
    private TextView outTimeText;
    private TextView reopenButton;
    private TextView onlineCountText;
    private FrescoThumbnailView rankImage;
    /**
     * Shows the viewer's progress toward the maximum experience as a whole percentage set in
     * bindLoyalFansInfo.
     */
    private ProgressBar experienceBar;


    /**
     * The three featured-fan slots; bindOnlineUsers hides each one with INVISIBLE and shows it
     * only when the matching presenter user exists.
     */
    private LinearLayout userLayout1;
    private FrescoThumbnailView avatar1;
    private TextView name1;
    private FrescoThumbnailView rankImage1;
    private FrescoThumbnailView managerIcon1;

    private LinearLayout userLayout2;
    private FrescoThumbnailView avatar2;
    private TextView name2;
    private FrescoThumbnailView rankImage2;
    private FrescoThumbnailView managerIcon2;

    private LinearLayout userLayout3;
    private FrescoThumbnailView avatar3;
    private TextView name3;
    private FrescoThumbnailView rankImage3;
    private FrescoThumbnailView managerIcon3;
    /**
     * Its laid-out width decides whether today's intimacy text fits in the name row.
     */
    private LinearLayout userNameLayout;
    private View bottomLine;

    /**
     * Stores roomId and isAnchor (as needFansInfo) in the arguments. onCreate reads them back, so
     * the fragment must be made through this method or given the same argument keys.
     */
    public static LoyalFansFragment newInstance(String roomId, boolean isAnchor) {
        Bundle bundle = new Bundle();
        LoyalFansFragment f = new LoyalFansFragment();
        bundle.putString("roomId", roomId);
        bundle.putBoolean("needFansInfo", isAnchor);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, which newInstance ensures.
        Bundle bundle = getArguments();
        roomId = bundle.getString("roomId");
        boolean needFansInfo = bundle.getBoolean("needFansInfo");

        // needFansInfo is handed to the presenter unchanged, together with the room id.
        presenter = new LoyalFansPresenter(roomId, needFansInfo);

        // Built once and reused for every profile opened from this tab, both from list rows and
        // from the header avatars.
        fromParams = LoginHelper.buildJson(new Object[]{"_fromView", "44"});
        loyalIconDefault = R.drawable.ic_loyal_icon_default;
        managerIconDefault = R.drawable.ic_room_manager_default;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_loyal_online, group, false);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        emptyContainer = (FrameLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_fans_online_empty);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setDefaultLayoutManager();

        topBar = (RelativeLayout) view.findViewById(R.id.rl_loyal_topbar);
        loyalText = (TextView) view.findViewById(R.id.tv_loyal_text);
        loyalOpenButton = (TextView) view.findViewById(R.id.tv_loyal_open);
        loyalMsgText = (TextView) view.findViewById(R.id.tv_loyal_msg);
        clickOpenText = (TextView) view.findViewById(R.id.tv_click_open);
        loyalOpenButton.setOnClickListener(this);
        clickOpenText.setOnClickListener(this);
        topBar.setOnClickListener(this);

        // Inflated with the recycler view as parent only for its layout params, not attached. It
        // is added as a header near the end of setup, after bindHeaderViews has stored its
        // widgets.
        View headerView = inflater.inflate(R.layout.header_room_loyal_fans, recyclerView, false);
        bindHeaderViews(headerView);


        adapter = new RecyclerAdapter<FansItem>(presenter.fansList, R.layout.item_loyal_fans, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions count the header rows too, so the header count is subtracted.
                // With one header, position 0 becomes -1 and is ignored, and position 1 becomes
                // list index 0.
                int pos = position - recyclerView.getHeaderViewsCount();
                List<FansItem> users = presenter.fansList;
                if (pos < 0 || pos >= users.size()) {
                    return;
                }
                FansItem item = users.get(pos);
                // Unlike openProfile, this opens the profile without checking login and passes
                // null for the viewer id.
                Navigator.showUserProfile(context, fromParams, roomId, item.user.uid, null, false);
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, FansItem item) {
                // The male placeholder and level drawable are the defaults; only a gender of
                // exactly "female" switches both.
                int placeHoldId = R.drawable.default_user_icon;
                int levelId = R.drawable.user_man_big;
                if ("female".equals(item.user.gender)) {
                    placeHoldId = R.drawable.default_user_icon_f;
                    levelId = R.drawable.user_female_big;
                }
                String autograph = item.user.signature;
                // An empty signature falls back to the default autograph string, so the bottom
                // line is never blank.
                if (StringUtils.isEmpty(autograph)) {
                    autograph = context.getString(R.string.profile_default_autograph);
                }
                holder.setImage(R.id.iv_image, item.user.avatar, placeHoldId, FrescoConstants.FrescoImageDefaults.placeholder, FrescoConstants.FrescoImageDefaults.placeholder)
                        .setText(R.id.tv_bottom, autograph);

                // A badge with no URL is hidden instead of showing its placeholder. The else
                // branch sets it visible again, so a row that hid it for an earlier item shows it
                // for this one.
                if (StringUtils.isEmpty(item.loyalIcon)) {
                    holder.setVisible(false, R.id.iv_icon);
                } else {
                    ((FrescoThumbnailView) holder.getView(R.id.iv_icon)).loadImageWithOptions(item.loyalIcon,
                            loyalIconDefault,
                            FrescoConstants.FrescoImageDefaults.roundPlaceholder, FrescoConstants.FrescoImageDefaults.roundPlaceholder, 1);
                    holder.setVisible(true, R.id.iv_icon);
                }
                if (StringUtils.isEmpty(item.managerIcon)) {
                    holder.setVisible(false, R.id.iv_icon_manager);
                } else {
                    holder.setImage(R.id.iv_icon_manager, item.managerIcon,
                            managerIconDefault,
                            FrescoConstants.FrescoImageDefaults.placeholder, FrescoConstants.FrescoImageDefaults.placeholder);
                    holder.setVisible(true, R.id.iv_icon_manager);
                }

                TextView textView = (TextView) holder.getView(R.id.tv_name);
                // The name line is the nickname, a space, then the gender level drawable drawn
                // inline at its own size.
                Spanny builder = new Spanny();
                builder.append(item.user.nickname)
                        .append(" ")
                        .appendIntrinsicDrawable(context, levelId);
                textView.setText(builder);

            }
        };
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is the only caller that passes false; first load, pull-to-refresh,
                // reload and refresh() all pass true.
                presenter.loadData(false);
            }
        });

        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loading so that state 2 stops the refresh indicator.
                refreshing = true;
                presenter.loadData(true);
            }
        });

        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-arms needReload so the next state 1 shows the full-screen loading view again.
                needReload = true;
                presenter.loadData(true);
            }
        });
        // The single header added here is what getHeaderViewsCount reports to the item click
        // handler.
        recyclerView.addHeaderView(headerView);

        // Attached last, once every view field and the adapter are set, because the state and
        // result callbacks below write to them.
        presenter.attachView(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onLazyLoad() {
        // The first load runs here instead of at view creation, and passes true like a refresh.
        presenter.loadData(true);
    }

    /**
     * Stores the header widgets in fields and routes taps on the three avatars, the reopen button
     * and the open card to onClick.
     */
    private void bindHeaderViews(View headerView) {
        userLayout2 = (LinearLayout) headerView.findViewById(R.id.ll_user2);
        userLayout1 = (LinearLayout) headerView.findViewById(R.id.ll_user1);
        userLayout3 = (LinearLayout) headerView.findViewById(R.id.ll_user3);
        openLayout = (RelativeLayout) headerView.findViewById(R.id.rl_fans_open);
        openRlLayout = (RelativeLayout) headerView.findViewById(R.id.rl_fans_open_rl);
        avatarImage = (FrescoThumbnailView) headerView.findViewById(R.id.rl_avatar_img);
        avatarBg = (ImageView) headerView.findViewById(R.id.iv_avatar_bg);
        todayIntimacyText = (TextView) headerView.findViewById(R.id.tv_today_intimacy);
        reopenButton = (TextView) headerView.findViewById(R.id.tv_room_loyal_reopen);
        timeText = (TextView) headerView.findViewById(R.id.tv_room_loyal_time);
        outTimeText = (TextView) headerView.findViewById(R.id.tv_avatar_outtime);
        onlineCountText = (TextView) headerView.findViewById(R.id.tv_fans_online_count);
        experienceBar = (ProgressBar) headerView.findViewById(R.id.fans_experience);
        rankImage = (FrescoThumbnailView) headerView.findViewById(R.id.iv_fans_rank);


        avatar2 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_avatar2);
        name2 = (TextView) headerView.findViewById(R.id.tv_name2);
        rankImage2 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_fans_rank2);
        avatar1 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_avatar1);
        name1 = (TextView) headerView.findViewById(R.id.tv_name1);
        rankImage1 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_fans_rank1);
        avatar3 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_avatar3);
        name3 = (TextView) headerView.findViewById(R.id.tv_name3);
        rankImage3 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_fans_rank3);
        bottomLine = headerView.findViewById(R.id.head_loyal_bottom_line);
        userNameLayout = (LinearLayout) headerView.findViewById(R.id.ll_user_name);
        managerIcon1 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_fans_manager1);
        managerIcon2 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_fans_manager2);
        managerIcon3 = (FrescoThumbnailView) headerView.findViewById(R.id.iv_fans_manager3);

        avatar2.setOnClickListener(this);
        avatar1.setOnClickListener(this);
        avatar3.setOnClickListener(this);
        reopenButton.setOnClickListener(this);
        openRlLayout.setOnClickListener(this);

    }


    @Override
    public void onDestroyView() {
        // Detaches before the views are torn down, matching the attachView call in
        // createContentView.
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * Redraws the header. The top bar shows only when there is no own fan info; then the own card
     * and the featured fans are filled, and the adapter is notified so the list rows rebind.
     */
    public void refreshHeader(long count, String roomId) {
        if (presenter.myFansInfo != null) {
            topBar.setVisibility(View.GONE);
        } else {
            String[] array = context.getResources().getStringArray(R.array.array_loyal_msg);
            // Picks a random message. Math.random() is in [0,1), so with 4 messages a draw of 0.76
            // gives 3.04, which is truncated to index 3. The array must not be empty.
            String content = array[(int) (Math.random() * array.length)];
            loyalText.setText(content);
            topBar.setVisibility(View.VISIBLE);
        }

        bindLoyalFansInfo(roomId);
        bindOnlineUsers(count, roomId);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the width in pixels that the text would take with the view's current paint (font
     * size and style), even before the text is set.
     */
    private float measureTextWidth(TextView textView, String text) {
        Paint paint = textView.getPaint();
        float textWidth = paint.measureText(text);
        return textWidth;
    }

    /**
     * Fills the viewer's own fan card from presenter.myFansInfo, or hides the card when that is
     * null.
     */
    private void bindLoyalFansInfo(String roomId) {
        if (presenter.myFansInfo != null) {
            // Measured up front with the same format string used below, so the width check
            // compares the exact text that would be shown.
            float textWidth = measureTextWidth(todayIntimacyText, String.format(getString(R.string.loyal_fans_experience), presenter.myFansInfo.todayIntimacy));
            // Gives the percentage of the maximum, for example experience 30 of 120 gives 3000 /
            // 120 = 25.
            experienceBar.setProgress((int) (presenter.myFansInfo.experience * 100L / presenter.myFansInfo.maxExperience));
            int defaultIcon = com.jalvebex.miroro.R.drawable.default_user_icon;
            if ("female".equals(presenter.myFansInfo.user.gender)) {
                defaultIcon = com.jalvebex.miroro.R.drawable.default_user_icon_f;
            }
            // Status 0 draws the card in color with the remaining days. Any other status grays the
            // avatar and rank, switches to the gray progress drawable and shows the out-of-time
            // label instead of the days.
            if (presenter.myFansInfo.status == 0) {
                timeText.setText(String.format(getString(R.string.loyal_fans_outtime_day), presenter.myFansInfo.remainDays));
                timeText.setVisibility(View.VISIBLE);
                experienceBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_loyal_progress));
                todayIntimacyText.setVisibility(View.VISIBLE);
                outTimeText.setVisibility(View.GONE);
                avatarImage.setBackgroundResource(com.jalvebex.miroro.R.drawable.bg_avatar);
                avatarBg.setVisibility(View.GONE);
                avatarImage.setGrayscale(false);
                rankImage.setGrayscale(false);
                if (presenter.myFansInfo.rankVisible) {
                }
            } else {
                timeText.setVisibility(View.GONE);
                experienceBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_loyal_progress_gray));
                todayIntimacyText.setVisibility(View.GONE);
                outTimeText.setVisibility(View.VISIBLE);
                // A resource id of 0 clears the frame that the status 0 branch sets.
                avatarImage.setBackgroundResource(0);
                avatarBg.setVisibility(View.VISIBLE);
                avatarImage.setGrayscale(true);
                rankImage.setGrayscale(true);
            }

            // The avatar placeholder follows the viewer's gender, chosen above.
            avatarImage.loadImage(presenter.myFansInfo.user.avatar, defaultIcon, FrescoConstants.FrescoImageDefaults.roundPlaceholder, FrescoConstants.FrescoImageDefaults.roundPlaceholder);
            rankImage.loadImageWithOptions(presenter.myFansInfo.rankIcon, loyalIconDefault, FrescoConstants.FrescoImageDefaults.placeholder, FrescoConstants.FrescoImageDefaults.placeholder, 1);
            // Today's intimacy text is shown only if the name row is wider than 67dp plus the text
            // width. Before the header is laid out, getWidth returns 0, so the text stays hidden.
            // Because this runs after the status branch, it sets the final visibility in both
            // cases.
            if (userNameLayout.getWidth() > (NetworkUtils.dpToPx(context, 67.0F) + textWidth)) {
                todayIntimacyText.setText(String.format(getString(R.string.loyal_fans_experience), presenter.myFansInfo.todayIntimacy));
                todayIntimacyText.setVisibility(View.VISIBLE);
            } else {
                todayIntimacyText.setVisibility(View.GONE);
            }
            openLayout.setVisibility(View.VISIBLE);

        } else {
            openLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the online-count line and the three featured-fan slots from the presenter.
     */
    private void bindOnlineUsers(long count, String roomId) {
        int defaultIcon = R.drawable.default_user_icon;
        // A count of zero hides the count line instead of showing a zero.
        if (count == 0) {
            onlineCountText.setVisibility(View.GONE);
        } else {
            // The format receives both the count and the room id.
            onlineCountText.setText(String.format(getString(R.string.loyal_fans_online_count), count, roomId));
            onlineCountText.setVisibility(View.VISIBLE);
        }

        // All slots start INVISIBLE, so they keep their space. For example, with only firstUser
        // and secondUser set, the third slot stays blank and the first two do not shift.
        userLayout1.setVisibility(View.INVISIBLE);
        userLayout2.setVisibility(View.INVISIBLE);
        userLayout3.setVisibility(View.INVISIBLE);
        if (presenter.firstUser != null) {
            // Each slot below repeats the same steps: a gender placeholder, avatar and nickname,
            // then a rank badge and a manager badge, each hidden when its URL is empty.
            int placeHoldId = defaultIcon;
            if ("female".equals(presenter.firstUser.user.gender)) {
                placeHoldId = R.drawable.default_user_icon_f;
            }
            avatar1.loadImage(presenter.firstUser.user.avatar, placeHoldId, FrescoConstants.FrescoImageDefaults.roundPlaceholder, FrescoConstants.FrescoImageDefaults.roundPlaceholder);
            name1.setText(presenter.firstUser.user.nickname);

            if (StringUtils.isEmpty(presenter.firstUser.loyalIcon)) {
                rankImage1.setVisibility(View.GONE);
            } else {
                rankImage1.loadImageWithOptions(presenter.firstUser.loyalIcon,
                        loyalIconDefault,
                        FrescoConstants.FrescoImageDefaults.roundPlaceholder, FrescoConstants.FrescoImageDefaults.roundPlaceholder, 1);
                rankImage1.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isEmpty(presenter.firstUser.managerIcon)) {
                managerIcon1.setVisibility(View.GONE);
            } else {
                managerIcon1.loadImage(presenter.firstUser.managerIcon,
                        managerIconDefault,
                        FrescoConstants.FrescoImageDefaults.placeholder, FrescoConstants.FrescoImageDefaults.placeholder);
                managerIcon1.setVisibility(View.VISIBLE);
            }
            userLayout1.setVisibility(View.VISIBLE);
        }

        if (presenter.secondUser != null) {
            int placeHoldId = defaultIcon;
            if ("female".equals(presenter.secondUser.user.gender)) {
                placeHoldId = R.drawable.default_user_icon_f;
            }
            avatar2.loadImage(presenter.secondUser.user.avatar, placeHoldId, FrescoConstants.FrescoImageDefaults.roundPlaceholder, FrescoConstants.FrescoImageDefaults.roundPlaceholder);
            name2.setText(presenter.secondUser.user.nickname);

            if (StringUtils.isEmpty(presenter.secondUser.loyalIcon)) {
                rankImage2.setVisibility(View.GONE);
            } else {
                rankImage2.loadImageWithOptions(presenter.secondUser.loyalIcon,
                        loyalIconDefault,
                        FrescoConstants.FrescoImageDefaults.roundPlaceholder, FrescoConstants.FrescoImageDefaults.roundPlaceholder, 1);
                rankImage2.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isEmpty(presenter.secondUser.managerIcon)) {
                managerIcon2.setVisibility(View.GONE);
            } else {
                managerIcon2.loadImage(presenter.secondUser.managerIcon,
                        managerIconDefault,
                        FrescoConstants.FrescoImageDefaults.placeholder, FrescoConstants.FrescoImageDefaults.placeholder);
                managerIcon2.setVisibility(View.VISIBLE);
            }
            userLayout2.setVisibility(View.VISIBLE);
        }
        if (presenter.thirdUser != null) {
            int placeHoldId = defaultIcon;
            if ("female".equals(presenter.thirdUser.user.gender)) {
                placeHoldId = R.drawable.default_user_icon_f;
            }
            avatar3.loadImage(presenter.thirdUser.user.avatar, placeHoldId, FrescoConstants.FrescoImageDefaults.roundPlaceholder, FrescoConstants.FrescoImageDefaults.roundPlaceholder);
            name3.setText(presenter.thirdUser.user.nickname);

            if (StringUtils.isEmpty(presenter.thirdUser.loyalIcon)) {
                rankImage3.setVisibility(View.GONE);
            } else {
                rankImage3.loadImageWithOptions(presenter.thirdUser.loyalIcon,
                        loyalIconDefault,
                        FrescoConstants.FrescoImageDefaults.roundPlaceholder, FrescoConstants.FrescoImageDefaults.roundPlaceholder, 1);
                rankImage3.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isEmpty(presenter.thirdUser.managerIcon)) {
                managerIcon3.setVisibility(View.GONE);
            } else {
                managerIcon3.loadImage(presenter.thirdUser.managerIcon,
                        managerIconDefault,
                        FrescoConstants.FrescoImageDefaults.placeholder, FrescoConstants.FrescoImageDefaults.placeholder);
                managerIcon3.setVisibility(View.VISIBLE);
            }
            userLayout3.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View view) {
        // Taps are ignored once the hosting activity is finishing, so no page or profile opens
        // during teardown.
        if (getActivity().isFinishing()) {
            return;
        }
        switch (view.getId()) {
            case R.id.rl_loyal_topbar:
                // Each web entry builds its page URL from getWebUrl and appends the room id as the
                // only query parameter.
                StringBuilder sb = new StringBuilder(RequestManager.getWebUrl(27));
                sb.append("?roomId=").append(roomId);
                Navigator.openH5(context, sb.toString(), "");
                break;
            case R.id.tv_loyal_open:
            // These three buttons fall through to the same page.
            case R.id.tv_click_open:
            case R.id.tv_room_loyal_reopen:
                sb = new StringBuilder(RequestManager.getWebUrl(26));
                sb.append("?roomId=").append(roomId);
                Navigator.openH5(context, sb.toString(), "");
                break;
            case R.id.rl_fans_open_rl:
                sb = new StringBuilder(RequestManager.getWebUrl(28));
                sb.append("?roomId=").append(roomId);
                Navigator.openH5(context, sb.toString(), "");

                break;
            case R.id.iv_avatar2:
                // Each avatar tap checks the whole chain down to a non-empty uid, so tapping a
                // slot that has no data does nothing.
                if (presenter != null && presenter.secondUser != null && presenter.secondUser.user != null && !StringUtils.isEmpty(presenter.secondUser.user.uid)) {
                    openProfile(presenter.secondUser.user.uid);
                }
                break;
            case R.id.iv_avatar1:
                if (presenter != null && presenter.firstUser != null && presenter.firstUser.user != null && !StringUtils.isEmpty(presenter.firstUser.user.uid)) {
                    openProfile(presenter.firstUser.user.uid);
                }
                break;
            case R.id.iv_avatar3:
                if (presenter != null && presenter.thirdUser != null && presenter.thirdUser.user != null && !StringUtils.isEmpty(presenter.thirdUser.user.uid)) {
                    openProfile(presenter.thirdUser.user.uid);
                }
                break;
        }
    }


    /**
     * Opens a fan profile only when a user is logged in and passes that user's id as the viewer;
     * otherwise the tap is dropped.
     */
    private void openProfile(String uid) {
        if (LoginManager.getInstance().getUserInfo() != null) {
            Navigator.showUserProfile(context, fromParams, roomId, uid, String.valueOf(LoginManager.getInstance().getUserInfo().userId), false);
        }
    }

    /**
     * Maps the numeric states to layouts. Only the values handled below change anything, and any
     * other value is ignored.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 1: {
                // State 1 changes the screen only before the first successful load or after a
                // reload tap; otherwise the current list stays visible.
                if (needReload) {
                    topBar.setVisibility(View.GONE);
                    loyalMsgText.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    clickOpenText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyView.showView(1);
                }
                break;
            }
            case 2: {
                // State 2 shows the list, ends any refresh and load-more in progress, and clears
                // needReload so later state 1 events leave the list alone.
                if (refreshing) {
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                needReload = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                recyclerView.finishLoadMore();
                break;
            }
            case 3:
            case 4:
            case 5: {
                // States 3 to 5 pass the state straight to showView. The top margin is reset to 0
                // because state 6 may have left a 70dp margin.
                loyalMsgText.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                clickOpenText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyContainer.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                emptyContainer.setLayoutParams(layoutParams);
                emptyContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(state);
                break;
            }
            case 6: {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) emptyContainer.getLayoutParams();
                // With own fan info, the list stays visible (it carries the header) and the empty
                // container is pushed 70dp down. Without it, the list is hidden and the top bar
                // with a random message takes its place.
                if (presenter.myFansInfo != null) {
                    topBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    lp.setMargins(0, NetworkUtils.dpToPx(context, 70.0F), 0, 0);
                    emptyContainer.setLayoutParams(lp);
                } else {
                    String[] array = context.getResources().getStringArray(R.array.array_loyal_msg);
                    String content = array[(int) (Math.random() * array.length)];
                    loyalText.setText(content);
                    topBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    lp.setMargins(0, 0, 0, 0);
                    emptyContainer.setLayoutParams(lp);
                }

                loyalMsgText.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                clickOpenText.setVisibility(View.VISIBLE);

                emptyContainer.setVisibility(View.VISIBLE);
                // The empty text reuses the online-count format with a count of 0 and the fans
                // group name in the second slot.
                emptyText.setText(String.format(getString(R.string.loyal_fans_online_count), 0, presenter.fansGroupName));
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(10);
                break;
            }
            case 7: {
                // State 7 shows a no-more-data toast and disables load-more until state 8 enables
                // it again.
                ToastUtils.show(context, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            }
            case 8: {
                recyclerView.setCanLoadMore(true);
                break;
            }
        }
    }

    @Override
    public void onRequestResult(boolean success, int code, String message) {
        // Calls the base handler first, then applies the same top-bar rule as refreshHeader.
        super.onRequestResult(success, code, message);
        if (presenter.myFansInfo != null) {
            topBar.setVisibility(View.GONE);
        } else {
            String[] array = context.getResources().getStringArray(R.array.array_loyal_msg);
            String content = array[(int) (Math.random() * array.length)];
            loyalText.setText(content);
            topBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Triggers a refresh from code: it sets the same flag and starts the same load as the
     * pull-to-refresh listener.
     */
    public void refresh() {
        LoyalFansFragment.this.refreshing = true;
        LoyalFansFragment.this.presenter.loadData(true);
    }
}
