/*
 * Lists the user's game download tasks above a list of recommended games, and reflects live
 * progress pushed over an event bus. A presenter loads the data and calls back showTasks,
 * onTasksLoaded and showUrlInfo, which fill recommendNodes and the task adapter's node list and
 * then let updateViews choose between the empty view and the content. TaskInfo events update the
 * matching node in place under a lock on the DownloadAdapter class, and Flags events reload or
 * redraw the list. A select mode, held in selectMode and in checkedStates (one flag per task row,
 * by position), swaps the title bar for a select-all/delete bar and deletes the checked rows on a
 * background task. In normal mode a row click opens an action menu chosen by the node's status,
 * and its entries map to presenter calls, file deletion, install intents and app launches.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Notice;
import com.jalvebex.miroro.down.DownService;
import com.jalvebex.miroro.down.database.DownloadNodeStore;
import com.jalvebex.miroro.down.model.Flags;
import com.jalvebex.miroro.down.model.TaskInfo;
import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.down.presenter.DownloadPresenterImpl;
import com.jalvebex.miroro.down.presenter.DownloadContract;
import com.jalvebex.miroro.down.json.DownloadHelper;
import com.jalvebex.miroro.down.json.DownloadUtils;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.widget.ActionMenuDialog;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.miroro.zues.DebouncedClickListener;
import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import android.widget.ListView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * Acts as the presenter's view through showTasks, onTasksLoaded, showUrlInfo and setPresenter, and
 * handles clicks on the title-bar icons in onClick.
 */
public class Activity_Download extends BaseActivity implements View.OnClickListener, DownloadContract.DownloadView{
    /**
     * multipleButton enters select mode and multipleBackIcon leaves it; all four icons are looked
     * up and wired in initTitleBar.
     */
    private ImageView backIcon, giftIcon, multipleButton = null, multipleBackIcon = null;
    private TextView titleText;
    private ScrollView scrollView;
    private EmptyLoadingView emptyView;
    private LinearLayout gameTitleLayout;
    protected DownloadAdapter taskAdapter;
    private ListView downloadListView;
    private LinearLayout recommendTitleLayout;
    private ListView recommendListView;
    private CommonAdapter<DownloadNode> recommendAdapter;
    private LinearLayout bottomBarLayout, multipleLayout;
    private TextView moreGameText, selectAllText = null;

    /**
     * Indexed by task row position, so the list must hold at least as many entries as the adapter
     * has nodes before anything reads or writes it by position; it is null until the first
     * setSelectMode and again after onDestroy.
     */
    private ArrayList<Boolean> checkedStates = null;//多选选中状态列表
    /**
     * Flipped by toggleSelectAll and recomputed by the row checkbox listener; it decides whether
     * the select-all button shows the select or the deselect label.
     */
    private boolean allSelected = false;
    private HashMap<String, Long> sizeByName = null;

    //popup window
    protected PopupWindow popupWindow = null;
    /**
     * Holds at most one waiting dialog; showWaitingDialog releases the previous one before it
     * creates a new one.
     */
    protected LoadingDialog loadingDialog = null;
    protected PopupAdapter popupAdapter = null;

    /**
     * Resolved once in initView; marginPx is 15 dp in pixels and sets the left and top margins of
     * the spacer under each row.
     */
    private int contentColor, whiteColor, marginPx;

    /**
     * Created and attached in initView and detached in onDestroy; every data load and task action
     * goes through it.
     */
    private DownloadContract.DownloadPresenter downloadPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context has to be set before initView and initData run, since both read it.
        context = this;
        // The check skips startService when the download service is already running.
        if (!DownloadUtils.isServiceRunning(this, DownService.class.getName())) {
            startService(new Intent(this, DownService.class));
        }
        super.onCreate(savedInstanceState);
        // Receives TaskInfo (status) and Flags (refresh) events; unregistered in onDestroy.
        RxBusHelper.register(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_download);
        // The presenter is attached here so that it has a view before initData calls loadTasks on
        // it.
        downloadPresenter = new DownloadPresenterImpl();
        downloadPresenter.attachView(this);
        contentColor = ContextCompat.getColor(context, R.color.download_content_color);
        whiteColor = ContextCompat.getColor(context, R.color.white);
        marginPx = NetworkUtils.dpToPx(context, 15f);
        initTitleBar(getString(R.string.str_download_game_title));
        initBottomBar();
        emptyView = (EmptyLoadingView) findViewById(R.id.empty_view);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        gameTitleLayout = (LinearLayout) findViewById(R.id.ll_game_title);
        downloadListView = (ListView) findViewById(R.id.lv_list);
        // The adapter is created and stored in taskAdapter in one step; its node list is the
        // single task list that every other method reads and changes.
        downloadListView.setAdapter(taskAdapter = new DownloadAdapter(this));
        // Points the up-focus target at the list itself.
        downloadListView.setNextFocusUpId(R.id.lv_list);
        recommendTitleLayout = (LinearLayout) findViewById(R.id.ll_recommend_title);
        recommendListView = (ListView) findViewById(R.id.lv_recommended_list);
        setListeners();
        // selectMode still holds its default of 0 (NORMAL) here, so the title bar starts in normal
        // mode.
        applySelectModeUi(selectMode);
    }

    public void setListeners() {
        downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a row click toggles that row's flag; in normal mode it opens the
                // status-based action menu.
                DownloadNode node = taskAdapter.getNodes().get(position);
                if (node != null) {
                    if (selectMode == SELECTABLE) {
                        //多选模式
                        while (checkedStates.size() < taskAdapter.getNodes().size()) {
                            checkedStates.add(false);
                        }
                        boolean checkedState = checkedStates.get(position);
                        checkedStates.set(position, !checkedState);
                        // Redraws the rows so that the checkbox shows the flipped flag.
                        refreshList(0);
                    } else {
                        onTaskItemClick(position, node);
                    }
                }
            }
        });
        downloadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isScrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
                // Checks the position against the current recommendNodes size; a node opens the
                // page in extra6 only when extra6 is not empty.
                if (!StringUtils.isNullOrEmpty(recommendNodes) && position < recommendNodes.size()) {
                    DownloadNode node = recommendNodes.get(position);
                    if (node != null && !StringUtils.isEmpty(node.extra6)) {
                        Navigator.openH5(context, node.extra6, null);
                    }
                }
            }
        });

        // The empty view's reload button calls fetchTasks on the presenter, not loadTasks.
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTasks();
            }
        });
    }

    /**
     * The same list object is handed to recommendAdapter, so showTasks and startDownload change it
     * in place and then notify the adapter.
     */
    private List<DownloadNode> recommendNodes = new ArrayList<>();
    @Override
    public void initData() {
        // Row clicks on a recommendation open its page, while its download button calls
        // startDownload; the two actions are separate.
        recommendAdapter = new CommonAdapter<DownloadNode>(context, recommendNodes, R.layout.item_download_recommend) {
            @Override
            public void convert(ViewHolder holder, final DownloadNode node) {
                holder.setImage(R.id.icon, node.url, R.drawable.default_color_bg, FrescoConstants.DEFAULT, FrescoConstants.DEFAULT)
                        .setText(R.id.tv_name, node.title)
                        .setText(R.id.tv_content, node.extra5);
                holder.getView(R.id.tv_download_recommend_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload(node);
                    }
                });
                // Only the last recommendation's spacer has no left margin. With 3 items, index 2
                // gets (0, marginPx, 0, 0) and indices 0 and 1 get (marginPx, marginPx, 0, 0).
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.getView(R.id.bottom_space).getLayoutParams();
                if (recommendNodes.indexOf(node) == (recommendNodes.size() - 1)) {
                    params.setMargins(0, marginPx, 0, 0);
                } else {
                    params.setMargins(marginPx, marginPx, 0, 0);
                }
            }
        };
        recommendListView.setAdapter(recommendAdapter);
        // Without a network, type 3 puts the empty view in its network state and no load is
        // requested; otherwise the presenter loads tasks with true.
        if (!NetworkUtils.isNetworkAvailable()) {
            updateViews(3);
        } else {
            downloadPresenter.loadTasks(true);
            Logger.debug("Activity_Download", "initDownServiceEvent ok , time = " + System.currentTimeMillis());
        }
    }

    private void initTitleBar(String title) {
        backIcon = (ImageView) findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tittle_name);
        titleText.setText(title);
        giftIcon = (ImageView) findViewById(R.id.btn_video_gift);
        giftIcon.setOnClickListener(this);
        multipleButton = (ImageView) findViewById(R.id.btn_mutiple);
        multipleButton.setVisibility(View.VISIBLE);
        multipleButton.setOnClickListener(this);
        multipleBackIcon = (ImageView) findViewById(R.id.btn_mul_back);
        multipleBackIcon.setOnClickListener(this);

        // Builds popupWindow and popupAdapter up front; the item listener passed here does
        // nothing.
        showPopupMenu(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void initBottomBar() {
        bottomBarLayout = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        multipleLayout = (LinearLayout) findViewById(R.id.ll_multiple);

        selectAllText = (TextView) findViewById(R.id.tv_mul_select_all);
        // The select-all button starts with the select icon, which matches allSelected being
        // false.
        selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.check_all_selector, 0, 0);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        TextView tvMulDel = (TextView) findViewById(R.id.tv_mul_delete);
        tvMulDel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete_selector, 0, 0);
        tvMulDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the checked rows and either asks for confirmation or shows a "none
                // selected" toast.
                deleteSelected();
            }
        });
        // Filled and made clickable by showUrlInfo when the presenter reports a banner.
        moreGameText = (TextView) findViewById(R.id.tv_more_game);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                //返回处理
                finish();
                break;
            case R.id.btn_mul_back:
                // Leaving select mode from the title bar goes through setSelectMode, which also
                // clears the flags.
                setSelectMode(NORMAL);
                break;
            case R.id.btn_video_gift:
                //礼物界面
                String url = RequestManager.getUrl(22);
                Navigator.openH5(context, url, context.getResources().getString(R.string.game_zone_gift));
                break;
            case R.id.btn_mutiple://多选
                setSelectMode(SELECTABLE);
                break;
        }
    }

    /**
     * Asks the presenter to fetch tasks; onTasksLoaded calls this when it receives rtnEmpty as
     * true.
     */
    private void refreshTasks() {
        downloadPresenter.fetchTasks();
    }

    private void startDownload(final DownloadNode node) {
        if (node != null) {
            // The callback reports whether the download was accepted and whether a new task was
            // added; nothing changes on failure.
            new DownloadHelper().checkAndDownload(context, node, null, new DownloadHelper.DownloadCallback() {
                @Override
                public void onResult(boolean success, DownloadNode node, boolean isAdd) {
                    Logger.debug("Activity_Download", "success = " + success + ", isAdd = " + isAdd + ", node = " + node);
                    if (success) {
                        if (isAdd && node != null) {
                            // Same class lock as updateTaskList and updateNodeStatus. The
                            // callback's node parameter shadows the outer one, so the node
                            // reported by DownloadHelper is the one added and then removed from the
                            // recommendations.
                            synchronized (DownloadAdapter.class) {
                                taskAdapter.getNodes().add(node);
                            }
                        }
                        // On any success the reported node is removed from the recommendations,
                        // whether or not it was added to the task list; the removal matches by
                        // equals.
                        recommendNodes.remove(node);
                        // Redraws both lists and re-decides between the empty view and the
                        // content.
                        updateViews(-1);
                    }
                }
            });
            EventTracker.onEvent(context, "下载游戏_num", "我的游戏");
            // Reports the click with the node's taskId as the game id and its thumbnail as the
            // download URL.
            Analytics.report(LoginHelper.buildJsonString("_clickPos", "15", "gameid", node.taskId, "downloadurl", node.thumbnail));
        }
    }

    /**
     * Only initData passes type 3 (no network); every other caller passes -1, and then the two
     * lists decide the screen. applySelectModeUi changes views only and leaves the selectMode
     * field unchanged.
     */
    private void updateViews(int type) {
        if (type == 3) {
            scrollView.setVisibility(View.GONE);
            emptyView.showView(3);
            // The hides come after applySelectModeUi(NORMAL), which makes the gift and multiple
            // buttons visible; in the other order they would show on the empty screen.
            applySelectModeUi(NORMAL);
            giftIcon.setVisibility(View.GONE);
            multipleBackIcon.setVisibility(View.GONE);
            multipleButton.setVisibility(View.GONE);
        } else if (StringUtils.isNullOrEmpty(recommendNodes) && taskAdapter.getNodes().isEmpty()) {
            scrollView.setVisibility(View.GONE);
            emptyView.showView(6);
            applySelectModeUi(NORMAL);
            giftIcon.setVisibility(View.GONE);
            multipleBackIcon.setVisibility(View.GONE);
            multipleButton.setVisibility(View.GONE);
            multipleLayout.setVisibility(View.GONE);
        } else {
            // At least one list has items: the scroll view is shown and each section is shown or
            // hidden by its own list.
            scrollView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (StringUtils.isNullOrEmpty(recommendNodes)) {
                recommendTitleLayout.setVisibility(View.GONE);
                recommendListView.setVisibility(View.GONE);
            } else {
                recommendTitleLayout.setVisibility(View.VISIBLE);
                recommendListView.setVisibility(View.VISIBLE);
                recommendAdapter.notifyDataSetChanged();
            }
            if (taskAdapter.getNodes().isEmpty()) {
                // No tasks but some recommendations: the task section and the title-bar actions
                // are hidden, and the recommendations stay.
                applySelectModeUi(NORMAL);
                giftIcon.setVisibility(View.GONE);
                multipleBackIcon.setVisibility(View.GONE);
                multipleButton.setVisibility(View.GONE);
                gameTitleLayout.setVisibility(View.GONE);
            } else {
                gameTitleLayout.setVisibility(View.VISIBLE);
                taskAdapter.notifyDataSetChanged();
                // Re-applies the current mode so that the select-mode bar and title survive a
                // refresh.
                applySelectModeUi(selectMode);
            }
        }
    }

    /**
     * NORMAL or SELECTABLE; it is changed only through setSelectMode, which keeps checkedStates in
     * step.
     */
    private int selectMode;
    private static final int NORMAL = 0;
    private static final int SELECTABLE = 1;

    /**
     * Does nothing when there are no flags. Otherwise it flips allSelected, swaps the button label
     * and icon, and sets every flag to the new value.
     */
    private void toggleSelectAll() {
        if (checkedStates != null && checkedStates.size() > 0) {
            final int COUNT = checkedStates.size();
            allSelected = !allSelected;
            if (allSelected) {
                selectAllText.setText(getString(R.string.str_multiple_deselect_all));
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_check_all_selector, 0, 0);
            } else {
                selectAllText.setText(getString(R.string.str_multiple_select_all));
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.check_all_selector, 0, 0);
            }
            for (int i = 0; i < COUNT; i++) {
                checkedStates.set(i, allSelected);
            }
            refreshList(0);
        }
    }

    /**
     * Counts the true flags. For example [true, false, true] gives 2, which goes into the
     * confirmation message; all false gives the toast.
     */
    private void deleteSelected() {
        if (checkedStates != null && checkedStates.size() > 0) {
            final int COUNT = checkedStates.size();
            int selectedCount = 0;
            boolean selectedExist = false;
            for (int i = 0; i < COUNT; i++) {
                boolean checkedState = checkedStates.get(i);
                if (checkedState) {
                    ++selectedCount;
                    selectedExist = true;
                }
            }
            if (selectedExist) {
                confirmDeleteSelected(this, selectedCount);
            } else {
                Toast.makeText(context, getString(R.string.str_multiple_select_none), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Acts only when the mode changes. It rebuilds checkedStates as one false per node in
     * SELECTABLE (4 nodes gives [false, false, false, false]) and leaves it empty in NORMAL.
     */
    private void setSelectMode(int mode) {
        if (mode != this.selectMode) {
            selectMode = mode;
            if (checkedStates == null) {
                checkedStates = new ArrayList<>();
            }
            checkedStates.clear();
            if (mode == SELECTABLE && taskAdapter.getNodes().size() >= 0) {
                for (int i = 0; i < taskAdapter.getNodes().size(); i++) {
                    checkedStates.add(i, false);
                }
            }
            // applySelectModeUi sets the bars first; refreshList then runs updateViews, which
            // brings back the recommendation section that select mode hid.
            applySelectModeUi(mode);
            refreshList(0);
        }
    }

    /**
     * Changes only visibility and titles. Select mode hides the recommendations and shows the
     * multi-select bar; normal mode leaves the recommendation and task sections to updateViews.
     */
    private void applySelectModeUi(int mode) {
        if (mode == SELECTABLE) {
            backIcon.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.str_multi_check));
            giftIcon.setVisibility(View.GONE);
            multipleButton.setVisibility(View.GONE);
            multipleBackIcon.setVisibility(View.VISIBLE);
            gameTitleLayout.setVisibility(View.VISIBLE);
            downloadListView.setVisibility(View.VISIBLE);
            recommendTitleLayout.setVisibility(View.GONE);
            recommendListView.setVisibility(View.GONE);
            multipleLayout.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.str_download_game_title));
            giftIcon.setVisibility(View.VISIBLE);
            multipleButton.setVisibility(View.VISIBLE);
            multipleBackIcon.setVisibility(View.GONE);
            multipleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each menu row is {action id, label resource}, and showActionMenu maps the ids to actions.
     * Action 1 deletes after a confirmation dialog, and action 4 deletes at once.
     */
    private void onTaskItemClick(int position, DownloadNode node) {
        if (node == null) {
            Logger.error("Activity_Download", "node is null");
        } else {
            // bindView rewrites a finished, not-installed node's status to 8, so a tap on such a
            // row goes straight to installing, with no menu.
            if (node.status == 8) {
                //安装apk文件
                handleInstall(position);
            } else if (node.status == 9 || node.status == 10) {
                // The detail entry (action 5) is offered only when extra6 holds a page to open.
                Integer[][] menus = null;
                //已安装，直接打开游戏
                if (!StringUtils.isEmpty(node.extra6)) {
                    //可跳转游戏详情页
                    menus = new Integer[][]{{6, R.string.download_start_game}, {5, R.string.download_to_detail},
                            {1, R.string.str_multiple_delete}};
                } else {
                    menus = new Integer[][]{{6, R.string.download_start_game}, {1, R.string.str_multiple_delete}};
                }
                showActionMenu(menus, position);
            } else if (node.status == 11 || node.status == 12
                    || node.status == 13) {
                // These statuses get resume, confirmed delete and redownload.
                Integer[][] menus = {{0, R.string.popmenu_resume}, {1, R.string.str_multiple_delete}, {2, R.string.popmenu_redownload}};
                showActionMenu(menus, position);
            } else {
                // The value parsed from taskId (the game id) decides whether the delete entry (action 4) is
                // offered; zero or less hides it.
                final int RETRY_COUNT = StringUtils.toInt(node.taskId);
                // True here means DownloadUtils.isStatusPaused matched the status.
                boolean isTaskFinished = DownloadUtils.isStatusPaused(node.status);
                if (!isTaskFinished) {
                    Integer[][] menus = null;
                    if (RETRY_COUNT <= 0) {
                        menus = new Integer[][]{{3, R.string.popmenu_pause}};
                    } else {
                        menus = new Integer[][]{{3, R.string.popmenu_pause}, {4, R.string.str_multiple_delete}};
                    }
                    showActionMenu(menus, position);
                } else {
                    Integer[][] menus = null;
                    if (RETRY_COUNT <= 0) {
                        menus = new Integer[][]{{0, R.string.popmenu_resume}, {2, R.string.popmenu_redownload}};
                    } else {
                        menus = new Integer[][]{{0, R.string.popmenu_resume}, {4, R.string.str_multiple_delete}, {2, R.string.popmenu_redownload}};
                    }
                    showActionMenu(menus, position);
                }
            }
        }
    }

    /**
     * The position goes to the dialog and comes back as itemPosition; the handlers treat it as the
     * task row position.
     */
    private void showActionMenu(final Integer[][] menus, final int position) {
        final ActionMenuDialog menu = new ActionMenuDialog(context);
        menu.setOnMenuItemSelectListener(new ActionMenuDialog.OnMenuItemSelectListener() {
            @Override
            public void onMenuItemSelected(int menuItemId, int itemPosition) {
                switch (menuItemId) {
                    case 0://继续
                        checkResume(itemPosition);
                        break;
                    case 1://删除
                        confirmDeleteTask(itemPosition);
                        break;
                    case 2://重新下载
                        checkReDownload(itemPosition);
                        break;
                    case 3://暂停
                        // Pausing is followed by a one-second waiting dialog; the pause itself
                        // goes through the presenter.
                        pauseTask(itemPosition);
                        deleteAfterWait();
                        break;
                    case 4://删除
                        deleteTask(itemPosition);
                        break;
                    case 5://详情
                        openGameDetail(itemPosition);
                        break;
                    case 6://打开游戏
                        launchGame(itemPosition);
                        break;
                }
                // The menu is dismissed after every selection, including ids that no case handles.
                menu.dismiss();
            }
        });
        menu.showMenu(menus, position);
    }

    /**
     * Shows the waiting dialog with the operate-waiting text and posts message 2 after 1000 ms;
     * the handler then dismisses the dialog only if it still shows that same text.
     */
    private void deleteAfterWait() {
        showWaitingDialog(getString(R.string.str_operate_waiting));
        handler.sendDelayed(2, 1000);
    }

    // closes the waiting dialog shown by deleteAfterWait
    private DelayedHandler handler = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    final String waitingText = getString(R.string.str_operate_waiting);
                    dismissWaitingDialog(waitingText);
                    break;
            }
            return false;
        }
    });

    /**
     * Calls the presenter's restartTask for the row's node; this is the redownload path reached
     * from checkReDownload.
     */
    private void resumeTask(int position) {
        DownloadNode downloadNode = taskAdapter.getNodes().get(position);
        downloadPresenter.restartTask(downloadNode);
    }

    /**
     * The outcome depends on two checks. If the package in extra4 is installed, the row is redrawn
     * and a toast shown; else if the file at extra2 exists, it is installed; otherwise a dialog
     * offers to drop the row or download again.
     */
    private void handleInstall(final int position) {
        final DownloadNode node = taskAdapter.getNodes().get(position);
        if (node != null) {
            if (NetworkUtils.isAppInstalled(context, node.extra4)) {
                if (taskAdapter != null) {
                    taskAdapter.notifyDataSetChanged();
                }
                Toast.makeText(context, R.string.str_installed, Toast.LENGTH_SHORT).show();
            } else {
                final File instalFile = new File(node.extra2);
                //安装
                if (instalFile.isFile() && instalFile.exists()) {
                    Analytics.report("type", "3", "value", "6", "packagename", node.extra4);
                    installApk(instalFile, context);
                } else {
                    //文件丢失，询问重新下载
                    SweetAlertDialog alertDialog = new SweetAlertDialog(this)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // Cancel drops the row only from the local list and deletes
                                    // its files; it makes no presenter or store call.
                                    deleteDownloadFiles(node);
                                    taskAdapter.getNodes().remove(position);
                                    // Removing a row shifts later positions, so the position cache
                                    // used by updateNodeStatus is cleared.
                                    lastTaskId = null;
                                    lastTaskPosition = 0;
                                    if (taskAdapter != null) {
                                        taskAdapter.notifyDataSetChanged();
                                    }
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // Confirm restarts the download for the same node.
                                    downloadPresenter.restartTask(node);
                                }
                            })
                            .setCancelText(getString(R.string.alert_dialog_cancel))
                            .setConfirmText(getString(R.string.alert_dialog_ok))
                            .setContentText(context.getResources().getString(R.string.str_downloadfile_missing));
                    // The dialog width is the screen width minus twice the horizontal alert
                    // margin: a 1080 px screen with a 48 px margin gives 984 px.
                    alertDialog.getWindow().setLayout(NetworkUtils.getScreenSize((Context) this).x
                            - getResources().getDimensionPixelSize(R.dimen.alert_margin_h)
                            * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Returns false when the file is null or missing. Otherwise it makes the file readable and
     * sends an ACTION_VIEW intent with the package-archive MIME type.
     */
    private static boolean installApk(File instalFile, Context context) {
        boolean bRet = false;
        if (instalFile != null && instalFile.exists()) {
            Logger.info("Activity_Download", "install....file path:" + instalFile.getPath());
            //authen permission to file
            setFilePermission("644", instalFile.getPath());
            // install it
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is needed because context is a plain Context and may not be an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(instalFile), "application/vnd.android.package-archive");
                context.startActivity(intent);
                bRet = true;
            } catch (Exception exception) {
                Logger.error("Activity_Download", "file size=" + instalFile.length() + ", " + exception);
            }
            Logger.info("Activity_Download", "install  over");
            // Returns true only if the installer was started; a failure is logged.
        }
        return bRet;
    }

    /**
     * exec starts the chmod process and returns without waiting for it to finish; an IOException
     * from starting it is only printed.
     */
    public static void setFilePermission(String permission, String fileName) {
        try {
            String command = "chmod " + permission + " " + fileName;
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming removes the node from the store, deletes its files and clears the position cache,
     * then reloads the task list with loadTasks(false).
     */
    private void confirmDeleteTask(int position) {
        if (position < taskAdapter.getNodes().size()) {
            final DownloadNode node = taskAdapter.getNodes().get(position);
            if (node != null) {
                SweetAlertDialog alertDialog = new SweetAlertDialog(this)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                new DownloadNodeStore().remove(node);
                                deleteDownloadFiles(node);
                                lastTaskId = null;
                                lastTaskPosition = 0;
                                downloadPresenter.loadTasks(false);
                            }
                        })
                        .setCancelText(getString(R.string.alert_dialog_cancel))
                        .setConfirmText(getString(R.string.alert_dialog_ok))
                        .setContentText(context.getResources().getString(R.string.str_dialog_delete_message));
                alertDialog.getWindow().setLayout(NetworkUtils.getScreenSize((Context) this).x
                        - getResources().getDimensionPixelSize(R.dimen.alert_margin_h)
                        * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialog.show();
            }
        }
    }

    /**
     * Deletes at once, with no dialog: the node goes through the presenter's removeTask, and its
     * files are deleted here.
     */
    private void deleteTask(int position) {
        if (position < taskAdapter.getNodes().size()) {
            final DownloadNode node = taskAdapter.getNodes().get(position);
            downloadPresenter.removeTask(node);
            deleteDownloadFiles(node);
            lastTaskId = null;
            lastTaskPosition = 0;
        }
    }

    private void launchGame(int position) {
        if (position < taskAdapter.getNodes().size()) {
            final DownloadNode node = taskAdapter.getNodes().get(position);
            // extra4 is passed as the package name to launch; an empty value does nothing.
            if (node != null && !StringUtils.isEmpty(node.extra4)) {
                LoginHelper.launchApp(context, node.extra4, false);
            }
        }
    }

    private void openGameDetail(int position) {
        if (position < taskAdapter.getNodes().size()) {
            final DownloadNode node = taskAdapter.getNodes().get(position);
            // extra6 is the page opened, with the node's title as the page title.
            if (node != null && !StringUtils.isEmpty(node.extra6)) {
                Navigator.openH5(context, node.extra6, node.title);
            }
        }
    }

    /**
     * Deletes the file at extra2 and its ".temp" and ".sig" siblings, so "/d/game.apk" also
     * removes "/d/game.apk.temp" and "/d/game.apk.sig", then asks DownloadUtils to delete the
     * task's file by taskId.
     */
    protected void deleteDownloadFiles(DownloadNode downloadItem) {
        if (downloadItem == null || downloadItem.extra2 == null) {
            return;
        }
        try {
            File file = new File(downloadItem.extra2);
            if (file.exists()) {
                file.delete();
            }
            file = new File(downloadItem.extra2 + ".temp");
            if (file.exists()) {
                file.delete();
            }
            file = new File(downloadItem.extra2 + ".sig");
            if (file.exists()) {
                file.delete();
            }

            DownloadUtils.deleteTaskFile(downloadItem.taskId);

        } catch (Exception e) {
        }
    }

    private void checkReDownload(final int position) {
        Logger.debug("Activity_Download", "into checkReDownload, pos = " + position);
        // The prompt appears only when all three hold: the device is on a mobile network, the
        // wifi-only setting is on, and the mobile-download tip is enabled. Otherwise the restart
        // happens at once.
        if (LoginHelper.isMobileNetwork() &&
                LoginHelper.isWifiOnly()
                && LoginHelper.isMobileDownloadTipEnabled()) {
            SweetAlertDialog alertDialog = new SweetAlertDialog(this)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // The confirm path clears analyticsEnabled on the config manager
                            // before restarting the task.
                            KasConfigManager.getInstance().analyticsEnabled = false;
                            resumeTask(position);
                        }
                    })
                    .setCancelText(getString(R.string.str_out))
                    .setConfirmText(getString(R.string.popmenu_resume))
                    .setContentText(getString(R.string.str_open_3G_connection));
            alertDialog.getWindow().setLayout(NetworkUtils.getScreenSize((Context) this).x
                    - getResources().getDimensionPixelSize(R.dimen.alert_margin_h)
                    * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialog.show();

        } else {
            resumeTask(position);
        }
    }

    /**
     * Status 8 (finished, not installed) is never paused; its toast shows only while the activity
     * is in the foreground.
     */
    private void pauseTask(int position) {
        if (position < taskAdapter.getNodes().size()) {
            DownloadNode node = taskAdapter.getNodes().get(position);
            Logger.debug("Activity_Download", "click node = " + node.toString());
            if (node != null) {
                if (node.status == 8) {//已下载完成
                    if (!isPaused) {
                        Toast.makeText(this, R.string.str_download_hasdownloaded, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    downloadPresenter.pauseTask(node);
                }
            }
        }
    }

    /**
     * Uses the same three-condition gate as checkReDownload. Cancel only redraws; confirm clears
     * analyticsEnabled and enters checkResume again, which re-checks the gate.
     */
    private void checkResume(final int position) {
        if (LoginHelper.isMobileNetwork() &&
                LoginHelper.isWifiOnly()
                && LoginHelper.isMobileDownloadTipEnabled()) {
            SweetAlertDialog alertDialog = new SweetAlertDialog(this)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            refreshList(0);
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            KasConfigManager.getInstance().analyticsEnabled = false;
                            checkResume(position);
                        }
                    })
                    .setCancelText(getString(R.string.str_out))
                    .setConfirmText(getString(R.string.popmenu_resume))
                    .setContentText(getString(R.string.str_open_3G_connection));
            alertDialog.getWindow().setLayout(NetworkUtils.getScreenSize((Context) this).x
                    - getResources().getDimensionPixelSize(R.dimen.alert_margin_h)
                    * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialog.show();

        } else {
            // Once past the gate, the row position is checked against the list before the
            // presenter resumes the node.
            if (position < taskAdapter.getNodes().size()) {
                DownloadNode node = taskAdapter.getNodes().get(position);
                if (node != null) {
                    downloadPresenter.resumeTask(node);
                }
            }
        }
    }

    private void confirmDeleteSelected(Context context, int deleteCount) {
        // The string resource is a format that takes the count, so 3 checked rows put 3 into the
        // message.
        String message = String.format(getString(R.string.str_dialog_delete_select_message), deleteCount);
        SweetAlertDialog alertDialog = new SweetAlertDialog(this)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The deletion runs on DeleteNodesTask so that file deletion happens off
                        // the UI thread.
                        new DeleteNodesTask().execute();
                    }
                })
                .setCancelText(getString(R.string.alert_dialog_cancel))
                .setConfirmText(getString(R.string.alert_dialog_ok))
                .setContentText(message);
        alertDialog.getWindow().setLayout(NetworkUtils.getScreenSize((Context) this).x
                - getResources().getDimensionPixelSize(R.dimen.alert_margin_h)
                * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.show();
    }

    /**
     * updateViews already notifies the adapter when tasks exist; the extra notify here also covers
     * the case where it does not.
     */
    private void refreshList(int pos) {
        Logger.info("Activity_Download", "updateListView");
        updateViews(-1);
        if (taskAdapter != null) {
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The id and row position of the last node updated by a status event. updateNodeStatus uses
     * the position without re-checking node.id, and each deletion path clears both.
     */
    private String lastTaskId;
    private int lastTaskPosition;

    @Override
    protected void onPause() {
        super.onPause();
        // isPaused stops pauseTask from showing its toast while the activity is in the background.
        isPaused = true;
        if (this.isFinishing()) {
            // Resources are released only when the activity is finishing, not on every pause.
            releaseResources();
        }
    }

    @Override
    protected void onResume() {
        Logger.info("Activity_Download", "onResume");
        isPaused = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Logger.info("Activity_Download", "InBoxListView destroy");
        // The flags are cleared and nulled, so any later select-mode code sees null.
        if (checkedStates != null) {
            checkedStates.clear();
            checkedStates = null;
        }
        if (downloadPresenter != null) {
            downloadPresenter.detachView();
        }
        // Ends the event subscriptions registered in onCreate.
        RxBusHelper.unregister(this);
        super.onDestroy();
    }

    private void releaseResources() {
        // The bus handlers and updateNodeStatus check taskAdapter for null, so events that arrive
        // after this point do nothing.
        taskAdapter = null;
        if (downloadListView != null) {
            this.unregisterForContextMenu(downloadListView);
            downloadListView = null;
        }
        if (sizeByName != null) {
            sizeByName.clear();
            sizeByName = null;
        }
    }

    /**
     * onPreExecute shows a non-cancelable waiting dialog, doInBackground deletes the checked rows,
     * and onPostExecute closes the dialog and returns to normal mode.
     */
    private class DeleteNodesTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            showWaitingDialog(getString(R.string.str_mul_delete_video));
            loadingDialog.setDialogCancelable(false);
        }

        @Override
        protected Object doInBackground(Object... params) {
            if (checkedStates != null && checkedStates.size() > 0) {
                final int COUNT = checkedStates.size();
                ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
                // Indices are collected from the last row down, so [true, false, true] gives [2,
                // 0]. A removal that shifts later rows then leaves the remaining, lower indices
                // pointing at the same nodes.
                for (int i = COUNT - 1; i >= 0; i--) {
                    boolean checkedState = checkedStates.get(i);
                    if (checkedState) {
                        selectedIndices.add(i);
                    }
                }
                // Runs on the AsyncTask worker thread, so presenter removal and file deletion
                // happen off the UI thread.
                removeNodes(selectedIndices);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object controller) {
            dismissWaitingDialog(getString(R.string.str_mul_delete_video));
            // Leaving select mode clears the flags and redraws, so deleted rows lose their
            // checkboxes.
            setSelectMode(NORMAL);
        }

        /**
         * For each index it removes the node through the presenter, clears the position cache and
         * deletes the files; null nodes are skipped.
         */
        public int removeNodes(ArrayList<Integer> indices) {
            Logger.debug("Activity_Download", " into removeNodes, size  = " + indices.size());
            for (int index : indices) {
                DownloadNode node = taskAdapter.getNodes().get(index);
                if (node != null) {
                    downloadPresenter.removeTask(node);
                    lastTaskId = null;
                    lastTaskPosition = 0;
                    deleteDownloadFiles(node);
                }
            }
            return 0;
        }
    }

    /**
     * Draws the task rows from nodes. getItem returns the position, not the node, so callers read
     * nodes through getNodes.
     */
    private final class DownloadAdapter extends BaseAdapter {
        private int itemCount = 0;
        private boolean updating = false;
        private LayoutInflater inflater = null;
        private List<DownloadNode> nodes = new ArrayList<>();

        public DownloadAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the live list, which callers change directly; onTasksLoaded, startDownload and
         * updateNodeStatus do so inside a lock on DownloadAdapter.class.
         */
        public List<DownloadNode> getNodes() {
            return nodes;
        }

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Listeners are attached once, when a row is inflated. Each bind passes the current
         * position and node through tags, so recycled rows act on the right task.
         */
        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            DownloadViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.download_list_item, parent, false);
                holder = new DownloadViewHolder();
                holder.icon = (FrescoThumbnailView) view.findViewById(R.id.icon);
                // The icon, status text and status icon start hidden until bindView decides what
                // the row shows.
                holder.icon.setVisibility(View.INVISIBLE);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.nameText.setText("");
                holder.speedText = (TextView) view.findViewById(R.id.tv_spped);
                holder.statusText = (TextView) view.findViewById(R.id.tv_status);
                holder.statusText.setVisibility(View.GONE);
                holder.bytesText = (TextView) view.findViewById(R.id.tv_bytes);
                holder.bytesText = (TextView) view.findViewById(R.id.tv_bytes);
                holder.siteText = (TextView) view.findViewById(R.id.tv_site);
                holder.statusIcon = (ImageView) view.findViewById(R.id.ivStatus);
                holder.statusIcon.setVisibility(View.GONE);
                holder.bottomSpace = view.findViewById(R.id.bottom_space);

                holder.checkBox = (CheckBox) view.findViewById(R.id.iv_multiple_choice);
                // Writes the row's flag from the position tag, then recomputes allSelected as the
                // AND of all flags: [true, true, false] stops at index 2 with false.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                        int pos = (Integer) view.getTag();
                        if (checkedStates != null && checkedStates.size() > 0) {
                            checkedStates.set(pos, isChecked);
                            if (selectMode == SELECTABLE) {
                                // Update the "select all" status depending on the aggregation of all items' check.
                                final int COUNT = checkedStates.size();
                                boolean bSelectAll = true;
                                for (int i = 0; i < COUNT; ++i) {
                                    bSelectAll = checkedStates.get(i);
                                    if (!bSelectAll) {
                                        break;
                                    }
                                }
                                allSelected = bSelectAll;
                                if (allSelected) {
                                    selectAllText.setText(getString(R.string.str_multiple_deselect_all));
                                    selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_check_all_selector, 0, 0);
                                } else {
                                    selectAllText.setText(getString(R.string.str_multiple_select_all));
                                    selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.check_all_selector, 0, 0);
                                }
                            }
                        }
                    }
                });
                holder.downloadButton = (RelativeLayout) view.findViewById(R.id.download_button);
                // The debounced listener reads the node from the tag. A completed node installs, a
                // downloading node opens the gift page after a login check, and a waiting node
                // launches the package in extra4.
                holder.downloadButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        final int pos = (Integer) v.getTag(R.id.tag_position);
                        final DownloadNode node = (DownloadNode) v.getTag(R.id.tag_node);
                        if (DownloadUtils.isStatusCompleted(node.status)) {
                            handleInstall(pos);
                        } else if (DownloadUtils.isStatusDownloading(node.status)) {
                            if (LoginHelper.checkLogin(context, null)) {
                                // For taskId "123" the URL is webHost +
                                // "m/game/detail.htm?gameId=123&showbag=1".
                                String url = RequestManager.webHost + "m/game/detail.htm?gameId=" + node.taskId + "&showbag=1";
                                Navigator.openH5(context, url, getString(R.string.str_get_gift));
                            }
                        } else if (DownloadUtils.isStatusWaiting(node.status)) {
                            LoginHelper.launchApp(context, node.extra4, true);
                        }
                    }
                });
                holder.downloadButtonText = (TextView) view.findViewById(R.id.tv_download_button);
                view.setTag(holder);
            } else {
                holder = (DownloadViewHolder) view.getTag();
            }
            // The position tag is set before bindView calls setChecked, which can fire the
            // checkbox listener with this row's position.
            holder.checkBox.setTag(position);
            DownloadNode node = nodes.get(position);
            holder.downloadButton.setTag(R.id.tag_position, position);
            holder.downloadButton.setTag(R.id.tag_node, node);
            // The button is hidden on each bind; bindView shows it only for finished rows that
            // have not failed and for rows at 100 percent.
            holder.downloadButton.setVisibility(View.GONE);
            if (node != null) {
                bindView(node, holder, position, nodes.size());
            }
            return view;
        }

        /**
         * Branches on the status helpers: stopped (failed, or finished), paused, and otherwise
         * pending or status 3 (downloading). A 100 percent check then overrides the last branch.
         */
        private void bindView(DownloadNode downloadItem, DownloadViewHolder holder, int position, int size) {
            //设置list_item边距，消除分割线
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.bottomSpace.getLayoutParams();
            // Same rule as the recommendation rows: the last row's spacer has no left margin.
            if (position == (size - 1)) {
                params.setMargins(0, marginPx, 0, 0);
            } else {
                params.setMargins(marginPx, marginPx, 0, 0);
            }

            updating = false;
            if (downloadItem.title != null && downloadItem.title.length() > 0) {
                holder.nameText.setText(downloadItem.title);
            } else {
                // An empty title is shown as a single space so that the name line keeps its
                // height.
                holder.nameText.setText(" ");
            }
            holder.nameText.setVisibility(View.VISIBLE);
            if (DownloadUtils.isStatusStopped(downloadItem.status)) {
                if (DownloadUtils.isStatusFailed(downloadItem.status)) {//下载失败，提示失败原因
                    // A failed node shows the failure message resource for its status, in red,
                    // with no action button.
                    holder.statusText.setText(DownloadUtils.getFailedMessageRes(downloadItem.status));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.download_icon_fail));
                    holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.kas_red));
                    holder.downloadButton.setVisibility(View.GONE);
                } else {//已下载，已安装游戏，已安装游戏且有礼包
                    String downloadInfo = "";
                    if (!StringUtils.isEmpty(downloadItem.savePath)) {//[游戏分类] | [文件大小]
                        // The info line is "savePath | size" when savePath is set, else just the
                        // formatted total size.
                        downloadInfo = downloadItem.savePath + " | "
                                + NumberUtils.formatSize(downloadItem.totalBytes);
                    } else {//[文件大小]
                        downloadInfo = NumberUtils.formatSize(downloadItem.totalBytes);
                    }
                    holder.bytesText.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.statusText.setText(downloadInfo);
                    holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.kas_limtgray));
                    // The installed check writes status back into the node (9 installed, 8 not
                    // installed), so later taps in onTaskItemClick see those values.
                    if (NetworkUtils.isAppInstalled(context, downloadItem.extra4)) {//已安装游戏
                        if (DownloadUtils.isStatusWaiting(downloadItem.status)) {
                            holder.downloadButtonText.setText(getString(R.string.run_app));
                            holder.downloadButtonText.setTextColor(contentColor);
                            holder.downloadButton.setBackgroundResource(R.drawable.download_normal_bg);
                        } else {
                            if (downloadItem.status != 9) {
                                downloadItem.status = 9;
                            }
                            //已安装游戏且游戏有礼包，可领礼包
                            holder.downloadButtonText.setText(getString(R.string.download_gift));
                            holder.downloadButtonText.setTextColor(whiteColor);
                            holder.downloadButton.setBackgroundResource(R.drawable.download_gift_bg);
                        }
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    } else {//已下载，未安装游戏
                        if (downloadItem.status != 8) {
                            downloadItem.status = 8;
                        }
                        holder.downloadButtonText.setText(getString(R.string.str_install));
                        holder.downloadButtonText.setTextColor(contentColor);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setBackgroundResource(R.drawable.download_normal_bg);
                    }

                }
                holder.statusText.setVisibility(View.VISIBLE);
                holder.speedText.setVisibility(View.GONE);

            } else if (DownloadUtils.isStatusPaused(downloadItem.status)) {
                String downloadInfo = "";
                // No progress yet shows the literal "0.0MB/" before the formatted total; otherwise
                // it shows formatted progress over total.
                if (downloadItem.progressBytes == 0) {
                    downloadInfo = "0.0MB/" + NumberUtils.formatSize(downloadItem.totalBytes);
                } else {
                    downloadInfo = NumberUtils.formatSize(downloadItem.progressBytes)
                            + "/" + NumberUtils.formatSize(downloadItem.totalBytes);
                }
                holder.bytesText.setText(downloadInfo);
                holder.bytesText.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.str_download_paused);
                holder.downloadButton.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.download_icon_pause));
                holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.kas_limtgray));
                holder.speedText.setVisibility(View.GONE);

            } else {
                // Any status other than 3 here is shown as pending, with sizes but no speed.
                if (downloadItem.status != 3) {
                    holder.speedText.setVisibility(View.GONE);
                    holder.statusText.setText(R.string.str_download_pending);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.download_icon_waitting));
                    holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.kas_limtgray));
                    holder.statusText.setVisibility(View.VISIBLE);
                    String downloadInfo = "";
                    if (downloadItem.progressBytes == 0) {
                        downloadInfo = "0.0MB/" + NumberUtils.formatSize(downloadItem.totalBytes);
                    } else {
                        downloadInfo = NumberUtils.formatSize(downloadItem.progressBytes) + "/" + NumberUtils.formatSize(downloadItem.totalBytes);
                    }
                    holder.bytesText.setText(downloadInfo);
                    holder.bytesText.setVisibility(View.VISIBLE);
                } else {
                    String downloadInfo = "";
                    if (downloadItem.progressBytes == 0) {
                        downloadInfo = "0.0MB/" + NumberUtils.formatSize(downloadItem.totalBytes);
                    } else {
                        downloadInfo = NumberUtils.formatSize(downloadItem.progressBytes) + "/"
                                + NumberUtils.formatSize(downloadItem.totalBytes);
                    }
                    holder.bytesText.setText(downloadInfo);
                    holder.bytesText.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(R.string.str_downloading);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.download_icon_downloading));
                    holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.kas_limtgray));
                    // extra3 holds the speed that updateNodeStatus stores from the event, in KB
                    // per second: "512" is shown as formatSize(524288) + "/S". A negative value
                    // hides the speed.
                    if (StringUtils.toInt(downloadItem.extra3) >= 0) {
                        holder.nameText.setMaxLines(1);
                        holder.speedText.setVisibility(View.VISIBLE);
                        downloadInfo = NumberUtils.formatSize(StringUtils.toInt(downloadItem.extra3) * 1024) + "/S";
                        holder.speedText.setText(downloadInfo);
                    } else {
                        holder.speedText.setVisibility(View.GONE);
                    }
                }
                // Reaching 100 percent shows the finished layout even while the status is still
                // pending or downloading, and it applies the same status rewrite to 8 or 9.
                if (KasUtil.getPercent(downloadItem.progressBytes, downloadItem.totalBytes) >= 100) {
                    String downloadInfo = "";
                    if (!StringUtils.isEmpty(downloadItem.savePath)) {
                        downloadInfo = downloadItem.savePath + " | "
                                + NumberUtils.formatSize(downloadItem.totalBytes);
                    } else {
                        downloadInfo = NumberUtils.formatSize(downloadItem.totalBytes);
                    }
                    holder.bytesText.setVisibility(View.GONE);
                    holder.speedText.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.statusText.setText(downloadInfo);
                    holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.kas_limtgray));
                    if (NetworkUtils.isAppInstalled(context, downloadItem.extra4)) {
                        if (DownloadUtils.isStatusWaiting(downloadItem.status)) {
                            holder.downloadButtonText.setText(getString(R.string.run_app));
                            holder.downloadButtonText.setTextColor(contentColor);
                            holder.downloadButton.setBackgroundResource(R.drawable.download_normal_bg);
                        } else {
                            if (downloadItem.status != 9) {
                                downloadItem.status = 9;
                            }
                            //已安装游戏且游戏有礼包，可领礼包
                            holder.downloadButtonText.setText(getString(R.string.download_gift));
                            holder.downloadButtonText.setTextColor(whiteColor);
                            holder.downloadButton.setBackgroundResource(R.drawable.download_gift_bg);
                        }
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    } else {//已下载，未安装游戏
                        if (downloadItem.status != 8) {
                            downloadItem.status = 8;
                        }
                        holder.downloadButtonText.setText(getString(R.string.str_install));
                        holder.downloadButtonText.setTextColor(contentColor);
                        holder.downloadButton.setBackgroundResource(R.drawable.download_normal_bg);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.siteText.setVisibility(View.GONE);
            holder.icon.loadImage(downloadItem.url, R.drawable.default_color_bg, FrescoConstants.DEFAULT, FrescoConstants.DEFAULT);
            holder.icon.setVisibility(View.VISIBLE);
            // In select mode the checkbox appears only when the flags cover this position, and the
            // action button and size text are hidden behind it.
            if (selectMode == SELECTABLE) {
                if (checkedStates != null && checkedStates.size() > position) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    boolean checkedState = checkedStates.get(position);
                    holder.checkBox.setChecked(checkedState);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.bytesText.setVisibility(View.GONE);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // Restores two lines for the name after the downloading branch may have set one.
            holder.nameText.setMaxLines(2);
        }

        class DownloadViewHolder {
            FrescoThumbnailView icon;
            TextView nameText;
            TextView statusText;
            TextView bytesText;
            TextView siteText;
            ImageView statusIcon;
            CheckBox checkBox;
            RelativeLayout downloadButton;
            TextView downloadButtonText;
            TextView speedText;
            View bottomSpace;
        }

    }

    /**
     * 是否至于后台了
     */
    private boolean isPaused = false;
    private boolean isScrolling = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In select mode, Back leaves select mode and is consumed instead of closing the screen.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK &&
                selectMode != NORMAL) {
            setSelectMode(NORMAL);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*--------------------------------------------------------------------------------*
     * Method/Function : show dialog waiting
     * #param           : prompt - prompt text in the dialog box
     *---------------------------------------------------------------------------------*/
    protected void showWaitingDialog(String prompt) {
        // Releasing the old dialog first keeps a single waiting dialog alive.
        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(context, new LoadingDialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
            }
        });
        loadingDialog.setTitleText(getResources().getString(R.string.str_dialog_waiting_title));
        loadingDialog.setMessageText(prompt);
        loadingDialog.showDialog();
    }

    /*--------------------------------------------------------------------------------*
     * Method/Function : dismiss dialog waiting
     * #param           : prompt - prompt text in the dialog box
     *---------------------------------------------------------------------------------*/
    protected void dismissWaitingDialog(String prompt) {
        // Dismisses only when the showing dialog has the same message. The one-second timer's text
        // will not close the multi-delete dialog, and the reverse holds too.
        if (loadingDialog != null && loadingDialog.isDialogShowing() && prompt.equals(loadingDialog.getMessageText())) {
            loadingDialog.dismissDialog();
        }
    }

    /*-------------------------------------------------------------------------------------*
     * Method/Function : build the popup menu.
     * #param           : popItemsListener - click on popup menu item to handle
     *-------------------------------------------------------------------------------------*/
    protected void showPopupMenu(AdapterView.OnItemClickListener popItemsListener) {
        View contentView = null;
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        contentView = inflater.inflate(R.layout.friend_popup, null);
        ListView listView = (ListView) contentView.findViewById(R.id.popup_list);
        popupAdapter = new PopupAdapter(this);
        listView.setAdapter(popupAdapter);
        if (popItemsListener != null) {
            listView.setOnItemClickListener(popItemsListener);
        }
        int width = context.getResources().getDimensionPixelSize(R.dimen.popup_window_w);
        // The popup has a fixed width from dimens and wraps its height; it is focusable and can be
        // touched outside.
        popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.friend_popup_bg));
        popupWindow.update();
    }

    //popup window's adapter
    protected final class PopupAdapter extends BaseAdapter {
        private int itemCount = 0;//the item count to show
        private LayoutInflater inflater = null;//layout inflater
        private ArrayList<String> names = null;//names of popup items
        private ArrayList<Integer> ids = null;//ids of popup items
        private boolean hideNames = false;//flag that hide item name

        public PopupAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            PopupViewHolder holder = null;
            if (convertView == null) {
                holder = new PopupViewHolder();
                convertView = inflater.inflate(R.layout.friend_pop_list_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (PopupViewHolder) convertView.getTag();
            }
            if (hideNames) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                if (names != null) {
                    holder.nameText.setText(names.get(index));
                }
            }
            return convertView;
        }

        private class PopupViewHolder {
            TextView nameText;
        }

    }

    @Override
    public void showTasks(List<DownloadNode> downloadNodes) {
        // Replaces the recommendations in place, which keeps recommendAdapter bound to the same
        // list, then redraws.
        Logger.debug("Activity_Download", "updateRecommendList, downloadNodes = " + downloadNodes.toString());
        recommendNodes.clear();
        recommendNodes.addAll(downloadNodes);
        updateViews(-1);
    }

    @Override
    public void onTasksLoaded(List<DownloadNode> taskNodes, boolean rtnEmpty) {
        // The swap happens under the same class lock as updateNodeStatus and startDownload, so a
        // status event never sees a half-filled list.
        Logger.debug("Activity_Download", "updateTaskList, taskNodes = " + taskNodes.toString());
        synchronized (DownloadAdapter.class) {
            taskAdapter.getNodes().clear();
            taskAdapter.getNodes().addAll(taskNodes);
        }
        // A non-empty result is drawn on the UI thread, since view calls must run there; an empty
        // result triggers fetchTasks instead.
        if (!rtnEmpty) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    taskAdapter.notifyDataSetChanged();
                    updateViews(-1);
                }
            });
        } else {
            refreshTasks();
        }
    }

    @Override
    public void showUrlInfo(boolean isShow, final Notice banner) {
        // Shows the bottom bar with the banner title followed by an icon; a tap opens
        // banner.content as the game center page.
        if (isShow) {
            bottomBarLayout.setVisibility(View.VISIBLE);
            Spanny spannableBuilder = new Spanny();
            spannableBuilder.append(banner.title)
                    .append("  ")
                    .appendIntrinsicDrawable(context, R.drawable.download_to_h5);
            moreGameText.setText(spannableBuilder);
            moreGameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openH5(context, banner.content, context.getResources().getString(R.string.discover_game_center));
                    EventTracker.onEvent(context, "游戏中心_num", "下载页");
                }
            });

        } else {
            bottomBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty; the presenter is created and attached in initView instead.
     */
    @Override
    public void setPresenter(DownloadContract.DownloadPresenter downloadPresenter) {

    }

    @Subscribe
    public void onMessageEvent(TaskInfo downStatusEvent) {
        // TaskInfo carries the new status in id and the task's node id in name.
        Logger.debug("Activity_Download", "guohe, statusDisposable, status = " + downStatusEvent.id);
        updateNodeStatus(downStatusEvent);
    }

    @Subscribe
    public void onMessageEvent(Flags downRefreshEvent) {
        // Only selected events count: checked reloads the tasks through the presenter, and
        // unchecked only redraws the list on the UI thread.
        if (downRefreshEvent.selected) {
            if (downRefreshEvent.checked) {
                downloadPresenter.loadTasks(false);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && taskAdapter != null) {
                            taskAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing with no tasks. It tries the cached position first and otherwise scans for the
     * node whose id equals event.name, caching its position: nodes [x, a, y] and name "a" cache 1.
     */
    private void updateNodeStatus(TaskInfo event) {
        if (taskAdapter != null && taskAdapter.getNodes() != null && !taskAdapter.getNodes().isEmpty()) {
            synchronized ((DownloadAdapter.class)) {
                if (event.name.equals(lastTaskId) && lastTaskPosition < taskAdapter.getNodes().size()) {
                    DownloadNode node = taskAdapter.getNodes().get(lastTaskPosition);
                    node.status = event.id;
                    // Progress and size are copied only for status 3, with startPos as bytes done
                    // and endPos as the total.
                    if (event.id == 3) {
                        node.progressBytes = event.startPos;
                        node.totalBytes = event.endPos;
                    }
                    // totalSize is stored as text in extra3, which bindView shows as the speed.
                    node.extra3 = String.valueOf(event.totalSize);
                    // The node changes under the lock, and the redraw is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (taskAdapter != null) {
                                taskAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                } else {
                    int size = taskAdapter.getNodes().size();
                    for (int i = 0; i < size; i++) {
                        DownloadNode node = taskAdapter.getNodes().get(i);
                        if (event.name.equals(node.id)) {
                            lastTaskId = event.name;
                            lastTaskPosition = i;
                            node.status = event.id;
                            if (event.id == 3) {
                                node.progressBytes = event.startPos;
                                node.totalBytes = event.endPos;
                            }
                            node.extra3 = String.valueOf(event.totalSize);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (taskAdapter != null) {
                                        taskAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            // Stops at the first matching node, so a duplicate id later in the
                            // list is not updated.
                            break;
                        }
                    }
                }
            }
        }
    }

}
