/*
 * Collects the details for one video (title, a description with topics and emoji, category,
 * optional game name, label and cover image) and then starts a new upload through UploadService,
 * saves the details locally through VideoSaver, or updates an already uploaded video through
 * ApiClient. The "mode" extra decides how videoInfo arrives: either straight from the intent, or
 * from the base class's video chooser calling setVideoInfo. Both routes lead to initViews, which
 * binds every view before anything reads them. Choosing a category runs loadTopics and loadLabels,
 * which fill topicNames, the label grid and the shared categoryId field. A picked cover lands in
 * thumbnailPath, which publish and the store button read later.
 */
package tv.miroro.record.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.widget.emoji.view.EmojiSelectListener;
import tv.miroro.zues.widget.emoji.EmojiManager;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.emoji.Emoji;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.record.UploadService;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.ApiConfig;
import tv.miroro.record.api.UploadManager;
import tv.miroro.record.api.UploadTask;
import tv.miroro.record.customview.recycleview.CsGridLayoutManager;
import tv.miroro.record.datastruct.LocalVideoInfo;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.ui.adapter.VideoLabelAdapter;
import tv.miroro.record.ui.adapter.TopicAdapter;
import tv.miroro.record.ui.base.BaseScanVideoActivity;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.ScreenUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.record.utils.VideoSaver;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.NetworkUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import android.view.ViewTreeObserver;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import tv.miroro.zues.widget.kpswitch.widget.KPSwitchRootRelativeLayout;
import tv.galleryfinal.FunctionConfig;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.model.PhotoInfo;

public class VideoUploadActivity extends BaseScanVideoActivity implements View.OnClickListener, TopicAdapter.OnTopicClickListener {
    /**
     * Read from the "mode" extra in onCreate; any value other than these three closes the screen
     * without building views.
     */
    public static int MODE_NEW = 1;                //表示新建一个上传信息，等待用户选择视频
    public static int MODE_EDIT = 2;            //表示编辑一个视频的上传信息
    public static int MODE_FROM_RECORD = 3;     //表示修改已上传视频的信息
    private static String videoInfoKey = "video_info";
    private final String logTag = "VideoDynamicDialog";
    /**
     * Request code that onActivityResult answers by reading the first entry of the "photos" extra
     * as the new cover.
     */
    private final int albumRequestCode = 2;
    private Intent intent;
    private VideoInfo videoInfo = null;
    private ImageButton backButton = null;
    private FrescoThumbnailView thumbnailView = null;
    /**
     * Local path of a cover picked in this session; null until one is picked. publish and the
     * store button copy it into videoInfo.thumbnail, and the edit-mode cover upload sets it back
     * to null.
     */
    private String thumbnailPath = null;
    private EditText titleEdit = null;
    private TextView titleTip = null;
    private boolean isPad;
    private TextView categoryText = null;
    private TextView categoryHint = null;
    private EditText contentEdit = null;
    /**
     * Matches '#', then one or more characters that are neither '#' nor a newline, then '#'. In "a
     * #fun# b" it matches "#fun#" from 2 to 7, while "##" never matches because at least one inner
     * character is needed.
     */
    private Pattern topicPattern = Pattern.compile("(#[^#\n]+#)");
    /**
     * Maps each topic match's start to its exclusive end. The LinkedHashMap keeps the order in
     * which matches are found, left to right, and afterTextChanged relies on that order when it
     * lays spans in sequence.
     */
    private HashMap<Integer, Integer> topicRanges = new LinkedHashMap<>();
    private final int topicRequestCode = 3;
    private RecyclerView labelList = null;
    private VideoLabelAdapter labelAdapter;
    private LinearLayout labelLayout = null;
    private CsGridLayoutManager labelLayoutManager;
    /**
     * Set by the keyboard listener in initViews to whether the soft keyboard is showing, so
     * hideEmojiPanel knows whether to hide the keyboard.
     */
    private boolean emojiShown = false;
    private ImageView emojiButton;
    private ImageView topicButton;
    private KPSwitchPanelLinearLayout emojiPanel;
    private CheckBox licenceCheckBox;
    private LinearLayout gameNameLayout;
    private EditText gameNameEdit;
    private LinearLayout bottomBar;
    private ChatEmojiMenu emojiLayout;
    private RecyclerView topicList;
    private TopicAdapter topicAdapter;
    /**
     * Entry 0 is always the "new topic" placeholder string, followed by topic titles from the
     * server. TopicAdapter receives this same list, so a clicked adapter position indexes straight
     * into it.
     */
    private List<String> topicNames = new ArrayList<>();
    private ViewTreeObserver.OnGlobalLayoutListener keyboardHelper;
    /**
     * Set to true only on the MODE_FROM_RECORD path. It hides the file name, shows the Save button
     * and sends publish down the update branch instead of starting a new upload.
     */
    private Boolean isEditMode = false;//是否编辑模式
    private LinearLayout buttonsLayout = null;

    private final int categoryRequestCode = 4;
    private final int takePhotoRequestCode = 1000;//拍照
    private final int albumRequestCodeFromGallery = 1001;//从相册选取
    /**
     * Set by loadTopics before its request is sent, so it holds the chosen category even when that
     * request fails; it stays 0 until some category is loaded.
     */
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        RxBusHelper.register(this);
        setContentView(R.layout.csrec_activity_video_dynamic);
        intent = getIntent();
        isPad = NetworkUtils.isPad(this);

        if (intent != null) {
            // A missing "mode" extra counts as MODE_NEW.
            int mode = intent.getIntExtra("mode", MODE_NEW);
            if (mode == MODE_NEW) {
                // Views are not built here; the base class is expected to call setVideoInfo after
                // the user picks a video, or onVideoError, which closes the screen.
                launchVideoChooser();
            } else if (mode == MODE_FROM_RECORD) {
                // Copies the saved record field by field into a VideoInfo, the type the rest of
                // the screen works with.
                LocalVideoInfo localVideoInfo = (LocalVideoInfo) intent.getSerializableExtra("videoInfo");
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.id = localVideoInfo.videoId;
                videoInfo.category = localVideoInfo.category;
                videoInfo.name = localVideoInfo.name;
                // The ids become strings, so a numeric 0 becomes "0"; loadLabels later parses it
                // back and treats 0 as "no previous label".
                videoInfo.categoryId = String.valueOf(localVideoInfo.categoryId);
                videoInfo.labelId = String.valueOf(localVideoInfo.labelId);
                videoInfo.title = localVideoInfo.title;
                videoInfo.description = localVideoInfo.description;
                videoInfo.thumbnail = localVideoInfo.thumbnail;
                videoInfo.fileSize = localVideoInfo.fileSize;
                // Scaled by 1000 because initPreview divides duration by 1000 before formatting
                // it, so a stored 90 becomes 90000 and is shown as 90.
                videoInfo.duration = localVideoInfo.duration * 1000;
                this.videoInfo = videoInfo;
                isEditMode = true;
                initViews();
            } else if (mode == MODE_EDIT) {
                //获取上传视频信息
                VideoInfo videoInfo = (VideoInfo) intent.getSerializableExtra("videoInfo");
                // In this mode isEditMode stays false, so publish starts a fresh upload rather
                // than updating.
                this.videoInfo = videoInfo;
                initViews();
            } else {
                finish();
            }
        } else {
            launchVideoChooser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBusHelper.unregister(this);
        // keyboardHelper is only assigned in initViews, so it is still null here if the screen
        // closed before any video was chosen.
        KeyboardUtil.detach(this, keyboardHelper);
        // Clears the image picker's cached files when the screen is destroyed.
        GalleryFinal.cleanCacheFile();
    }

    /**
     * 隐藏表情面板及软键盘，有隐藏操作时返回 true
     */
    private boolean hideEmojiPanel() {
        // Either block can hide things, and the method reports true if either did.
        // dispatchTouchEvent and onBackPressed use that result.
        boolean ret = false;
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            ret = true;
        }

        // emojiShown only becomes true through the keyboard listener attached in initViews, so
        // emojiPanel and bottomBar are already assigned whenever this block runs.
        if (emojiShown) {
            KeyboardUtil.hideKeyboard(contentEdit);
            emojiPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            ret = true;
        }

        return ret;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first finger-down of a gesture is checked. Returning true consumes it, so the
        // tap that closes the panel or keyboard does not also reach the view underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final boolean close = isTouchOutsideInput(ev);
            if (close && hideEmojiPanel()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 触点不在标题与内容输入区之间、也不在底部栏以下时返回 true
    public boolean isTouchOutsideInput(MotionEvent ev) {
        // Before initViews runs, a touch counts as outside. hideEmojiPanel then finds nothing
        // shown and returns false, so the event passes through normally.
        if (titleEdit == null || contentEdit == null || bottomBar == null) {
            return true;
        }

        int[] titleEditLocation = new int[2];
        titleEdit.getLocationInWindow(titleEditLocation);
        int topHeight = titleEditLocation[1];

        int[] contentLocation = new int[2];
        contentEdit.getLocationInWindow(contentLocation);
        int contentBottom = contentLocation[1] + contentEdit.getMeasuredHeight();

        int[] bottomBarLocation = new int[2];
        bottomBar.getLocationInWindow(bottomBarLocation);
        int bottomBarTop = bottomBarLocation[1];

        // The activity receives the event in window coordinates, which matches the
        // getLocationInWindow values above.
        float touchY = ev.getY();
        boolean topOutsideInput = touchY <= topHeight;
        boolean bottomOutsideInput = touchY >= contentBottom;
        boolean outsideBottomBar = touchY > bottomBarTop;
        // With the title top at 200, the content bottom at 800 and the bottom bar top at 1500, a
        // touch at 100 or 1000 returns true, a touch at 500 (inside the inputs) returns false, and
        // a touch at 1600 (on the bottom bar) returns false.
        return (topOutsideInput || bottomOutsideInput) && !outsideBottomBar;
    }

    @Override
    public void onTopicSelected(int position) {
        // position comes from TopicAdapter, whose list is topicNames. The list is never empty once
        // initViews has run, because the placeholder is always present.
        if (topicNames != null && topicNames.size() > 0) {
            Editable edt = contentEdit.getEditableText();
            // The placeholder entry inserts the new-topic template instead of its own text.
            if (topicNames.get(position).equals(getString(R.string.csrec_select_dynamic_new_topic_n))) {
                int pos = contentEdit.getSelectionStart();
                edt.insert(pos, getString(R.string.csrec_select_dynamic_new_topic));
                // Moves the caret one character into the inserted template; for example, an insert
                // at 5 leaves the caret at 6.
                pos = pos + 1;
                contentEdit.setSelection(pos);
            } else {
                edt.insert(contentEdit.getSelectionStart(), topicNames.get(position));
            }
        }
    }

    @Override
    protected void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        initViews();
    }

    /**
     * Must run after videoInfo is set and only once per screen. It binds views, attaches
     * listeners, and then calls applyIntentResult and initPreview, which both need contentEdit,
     * titleEdit and categoryText assigned first.
     */
    private void initViews() {
        licenceCheckBox = (CheckBox) findViewById(R.id.csrec_read_licence_dynamic_checkbox);
        titleEdit = (EditText) findViewById(R.id.csrec_video_dynamic_tiltile_edt);
        titleTip = (TextView) findViewById(R.id.tv_title_tip);
        categoryText = (TextView) findViewById(R.id.csrec_video_dynamic_type_tv);
        gameNameLayout = (LinearLayout) findViewById(R.id.csrec_ll_edit_name);
        gameNameEdit = (EditText) findViewById(R.id.csrec_edt_name);
        contentEdit = (EditText) findViewById(R.id.csrec_video_dynamic_edt_content);
        labelList = (RecyclerView) findViewById(R.id.csrec_video_dynamic_label_rv);

        labelAdapter = new VideoLabelAdapter();
        labelList.setAdapter(labelAdapter);
        labelLayout = (LinearLayout) findViewById(R.id.csrec_video_dynamic_label_ll);
        findViewById(R.id.csrec_video_dynamic_thumbnail).setOnClickListener(this);
        findViewById(R.id.csrec_service_dynamic_licence).setOnClickListener(this);
        categoryText.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is rescanned on every edit, so topicRanges always describes the
                // current text only.
                String content = s.toString();

                Matcher matcher = topicPattern.matcher(content);
                topicRanges.clear();
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    topicRanges.put(start, end);
                }

                int textColor = getResources().getColor(R.color.csrec_dynamic_inpute_tx);
                // When there are no topics, one normal-color span covers the whole text.
                if (topicRanges.isEmpty()) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
                    s.setSpan(foregroundColorSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Spans alternate between normal and topic color: normal from the previous
                    // topic's end to this topic's start, then topic color over the match. For "hi
                    // #a# ok" that gives normal 0..3, topic 3..6, then the trailing normal span
                    // 6..9.
                    int start = 0;
                    int end = 0;
                    int position = 0;
                    Set<Integer> sets = topicRanges.keySet();
                    Iterator<Integer> iterator = sets.iterator();
                    int topicBgColor = getResources().getColor(R.color.csrec_dynamic_topic_tx_bg);
                    while (iterator.hasNext()) {
                        start = iterator.next();
                        end = topicRanges.get(start);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
                        s.setSpan(foregroundColorSpan, position, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(topicBgColor);
                        s.setSpan(foregroundColorSpan2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        position = end;
                    }
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
                    // Colors the tail after the last topic, using the end value left by the loop.
                    s.setSpan(foregroundColorSpan, end, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                }
            }
        });


        // The label grid has four columns, at most three rows and a fixed item aspect ratio.
        labelLayoutManager = new CsGridLayoutManager(4);
        labelLayoutManager.setAutoMeasureEnabled(true);
        labelLayoutManager.setMaxRows(3);
        labelLayoutManager.setItemRatio(0.466f);
        labelList.setLayoutManager(labelLayoutManager);
        // Turns off item animations for the remove-then-insert sequence loadLabels performs each
        // time a category loads.
        labelList.setItemAnimator(null);

        // Until loadTopics answers, the topic panel offers only the new-topic placeholder.
        topicNames.clear();
        topicNames.add(getString(R.string.csrec_select_dynamic_new_topic_n));

        bottomBar = (LinearLayout) findViewById(R.id.fragment_dynamic_bottomrl);
        emojiButton = (ImageView) findViewById(R.id.fragment_dynamic_emoji);
        topicButton = (ImageView) findViewById(R.id.fragment_dynamic_topic);

        emojiButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);
        emojiPanel = (KPSwitchPanelLinearLayout) findViewById(R.id.emoji_container);

        topicList = (RecyclerView) findViewById(R.id.csrec_topic_list);

        topicList.setLayoutManager(new GridLayoutManager(this, 2));
        topicAdapter = new TopicAdapter(this);
        topicList.setAdapter(topicAdapter);
        // The topic list shares emojiPanel with the emoji menu and is shown only by the topic
        // button.
        topicList.setVisibility(View.GONE);
        refreshTopicList();

        emojiLayout = (ChatEmojiMenu) findViewById(R.id.chat_emoji_menu);
        // Emoji picks go into contentEdit. A "backspace" value deletes backward instead of
        // inserting.
        emojiLayout.setupPages(getSupportFragmentManager(), "0", new EmojiSelectListener() {
            @Override
            public void onEmojiSelected(Emoji emojiItem) {
                if (contentEdit == null) {
                    return;
                }
                String emoji = emojiItem.value;
                if ("backspace".equals(emoji)) {
                    EmojiManager.deleteBackward(contentEdit);
                } else {
                    EmojiManager.insertEmoji(contentEdit, emojiItem);
                    // After inserting, the trimmed text is rebuilt into a spannable so emoji
                    // render, which drops leading and trailing whitespace. setTextKeepState keeps
                    // the caret, and the new text also triggers the topic-coloring watcher.
                    String strResult2 = contentEdit.getText().toString().trim();
                    Spanny cstextBuilder = EmojiManager.getInstance().createSpannable(VideoUploadActivity.this, strResult2, (int) contentEdit.getTextSize(), null);
                    contentEdit.setTextKeepState(cstextBuilder);
                }
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The title tip is visible exactly while the title is empty.
                if (TextUtils.isEmpty(s)) {
                    titleTip.setVisibility(View.VISIBLE);
                } else {
                    titleTip.setVisibility(View.GONE);
                }
            }
        });
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus in the description shows the bottom bar. On focus loss the bar stays
                // visible only while the panel is open.
                if (hasFocus) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    if (emojiPanel != null && !emojiPanel.isVisible()) {
                        bottomBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        KPSwitchRootRelativeLayout rootLayout = (KPSwitchRootRelativeLayout) findViewById(R.id.csrec_video_dynamic_drawer_layout);
        // The root layout is told whether to treat the status bar as translucent, based on the
        // tablet check in onCreate.
        rootLayout.setIsTranslucentStatus(isPad);
        // The listener records keyboard visibility in emojiShown. When the keyboard opens for the
        // description, both panel buttons are deselected because the keyboard has replaced the
        // panel.
        keyboardHelper = KeyboardUtil.attach(VideoUploadActivity.this, emojiPanel, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                emojiShown = isShowing;
                if (isShowing && contentEdit.isFocused()) {
                    emojiButton.setSelected(false);
                    topicButton.setSelected(false);
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    if (!emojiPanel.isVisible()) {
                        bottomBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The upload button goes to publish, and the store button saves a local draft (see
        // onClick).
        findViewById(R.id.upload_video_btn).setOnClickListener(this);
        findViewById(R.id.btn_video_store).setOnClickListener(this);

        // Applies the launching intent's "topic", "categoryId" and "categoryName" extras; when no
        // category id is given it falls back to the last saved category.
        applyIntentResult(intent);
        initPreview();
    }

    /**
     * 初始化预览页UI
     */
    private void initPreview() {
        backButton = (ImageButton) findViewById(R.id.csrec_video_dynamic_back_btn);
        findViewById(R.id.csrec_video_dynamic_btn_publish).setOnClickListener(this);
        backButton.setOnClickListener(this);
        TextView videoName = (TextView) findViewById(R.id.csrec_video_dynamic_name);

        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        Button publishButton = (Button) findViewById(R.id.csrec_video_dynamic_btn_publish);
        // Hidden by default and shown only in edit mode, where it acts as the Save button and the
        // bottom buttons layout is hidden.
        publishButton.setVisibility(View.GONE);
        //检查是否编辑模式，同时设置数据参数
        if (isEditMode) {
            videoName.setVisibility(View.GONE);
            publishButton.setVisibility(View.VISIBLE);
            publishButton.setText(R.string.csrec_save);
            TextView title = (TextView) findViewById(R.id.csrec_video_dynamic_title_content);
            title.setText(getString(R.string.csrec_revise_video));
            buttonsLayout.setVisibility(View.GONE);
        } else {
            String currentName = videoInfo.name;
            // Without a name, the last path segment is shown: "/sdcard/a/clip.mp4" gives
            // "clip.mp4".
            if (TextUtils.isEmpty(videoInfo.name)) {
                String[] strs = videoInfo.filePath.split("/");
                currentName = strs[strs.length - 1];
            }
            videoName.setText(currentName);
        }
        thumbnailView = (FrescoThumbnailView) findViewById(R.id.csrec_video_dynamic_thumbnail);
        thumbnailView.setOnClickListener(this);
        if (isEditMode) {
            if (!TextUtils.isEmpty(videoInfo.thumbnail)) {
                thumbnailView.loadImage(videoInfo.thumbnail, 0);
            }

        } else {
            if (videoInfo.thumbnailBitmap != null) {
                thumbnailView.setImageBitmap(videoInfo.thumbnailBitmap);
            } else if (videoInfo.thumbnail != null) {
                thumbnailView.loadImage("file://" + videoInfo.thumbnail, 0, 0, 0);
            } else {
                thumbnailView.loadImage("file://" + videoInfo.filePath, 0, 0, 0);
            }
        }

        TextView videoDuration = (TextView) findViewById(R.id.csrec_video_duration_dynamic_size);

        String unknowStr = getString(R.string.csrec_str_video_duration_unknow);
        // A duration of 0 or less shows the "unknown" string. Otherwise it is divided by 1000, so
        // 65000 is passed as 65.
        String durationString = videoInfo.duration > 0 ? ToastUtils.formatDuration(videoInfo.duration / 1000) : unknowStr;
        String videoInfoString = ToastUtils.formatFileSize(videoInfo.fileSize) + "  " + durationString;
        videoDuration.setText(videoInfoString);

        if (videoInfo != null) {
            if (!TextUtils.isEmpty(videoInfo.title)) {
                titleEdit.setText(videoInfo.title);
            }
            if (!TextUtils.isEmpty(videoInfo.description)) {
                // The description is passed through EmojiManager so that saved emoji text shows as
                // emoji.
                Spanny cstextBuilder = EmojiManager.getInstance().createSpannable(this, videoInfo.description, (int) contentEdit.getTextSize(), null);
                contentEdit.setTextKeepState(cstextBuilder);
            }
        }
    }

    private void refreshTopicList() {
        // Passes the same topicNames list each time; call this after any change to the list.
        topicAdapter.setTopics(topicNames);
    }

    @Override
    protected void onVideoError(int code) {
        // Codes 2, 3 and 5 show a message; every code, including others, closes the screen.
        if (code == 2) {
            ToastUtils.showWithContext(this, getString(R.string.csrec_str_video_not_found));
        } else if (code == 3) {
            ToastUtils.showWithContext(this, getString(R.string.csrec_already_added));
        } else if (code == 5) {
            ToastUtils.showWithContext(this, getString(R.string.csrec_str_choose_video_not_support));
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Only calls super, so extras on a new intent are not applied to the screen.
        super.onNewIntent(newIntent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_video_dynamic_back_btn) {
            // Closes silently only when category, title and description are all empty. Because
            // applyIntentResult may prefill the category from the saved one, the confirmation
            // usually appears.
            if (TextUtils.isEmpty(categoryText.getText().toString())
                    && TextUtils.isEmpty(titleEdit.getText().toString())
                    && TextUtils.isEmpty(contentEdit.getText().toString())) {
                finish();
            } else {
                final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getString(R.string.csrec_cancel), getString(R.string.csrec_done), getString(R.string.csrec_crop_exit_title));
                dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
                    @Override
                    public void onNegative() {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onPositive() {
                        dialog.dismissAllowingStateLoss();
                        // Confirming exit returns RESULT_CANCELED with the video's file path, when
                        // a video is loaded.
                        if (videoInfo != null) {
                            Intent data = new Intent();
                            data.putExtra("VideoFilePath", videoInfo.filePath);
                            setResult(Activity.RESULT_CANCELED, data);
                        }
                        finish();
                    }
                });
                dialog.show(getSupportFragmentManager(), "");
            }
        } else if (id == R.id.csrec_video_dynamic_type_tv) {
            Bundle bundle = new Bundle();
            // The picker result comes back under categoryRequestCode and is applied through
            // applyIntentResult in onActivityResult.
            bundle.putString("dynamicType", "2");
            AccountManager.getInstance().startCategoryPicker(this, bundle, categoryRequestCode);
        } else if (id == R.id.csrec_video_dynamic_thumbnail) {
            // Both camera and gallery picks use cropping and preview with editing off, and both
            // report to photoCallback rather than onActivityResult.
            final FunctionConfig functionConfig = new FunctionConfig.Builder()
                    .setEnableEdit(false)
                    .setEnableCrop(true)
                    .setEnablePreview(true)
                    .build();
            final Dialog dlg = new Dialog(this, R.style.csrec_alert_dialog);
            dlg.getWindow().setBackgroundDrawableResource(R.drawable.csrec_choose_photo_round_corner_bkg);
            // Used as the dialog's width and height: width is the screen width divided by 1.5
            // (1080 gives 720), height is twice the player bar height.
            final int paddingX = (int) (ScreenUtils.getScreenSize(this).x / 1.5);
            final int paddingY = getResources().getDimensionPixelSize(R.dimen.csrec_videoplayer_bar_height) * 2;
            View view = LayoutInflater.from(this).inflate(R.layout.csrec_dlg_choose_photo, null);
            view.findViewById(R.id.csrec_take_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    GalleryFinal.openCamera(takePhotoRequestCode, functionConfig, photoCallback);
                }
            });

            view.findViewById(R.id.csrec_photo_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    GalleryFinal.openGallerySingle(albumRequestCodeFromGallery, functionConfig, photoCallback);
                }
            });

            dlg.setContentView(view, new ViewGroup.LayoutParams(paddingX, paddingY));
            dlg.show();
        } else if (id == R.id.upload_video_btn || id == R.id.csrec_video_dynamic_btn_publish) {
            publish();
        } else if (id == R.id.btn_video_store) {
            //保存数据
            String title = titleEdit.getText().toString();
            String category = categoryText.getText().toString();
            String content = contentEdit.getText().toString();
            videoInfo.title = title;
            videoInfo.category = category;
            videoInfo.description = content;
            // The label is copied only when the label section is shown and a titled item is
            // selected; otherwise the existing labelId is kept.
            if (labelLayout.getVisibility() == View.VISIBLE) {
                RoomRadioVo radioVo = labelAdapter.getSelectedItem();
                if (radioVo != null && !TextUtils.isEmpty(radioVo.getTitle())) {
                    videoInfo.labelId = String.valueOf(radioVo.getExtra("id"));
                }
            }

            if (!TextUtils.isEmpty(thumbnailPath)) {
                videoInfo.thumbnail = thumbnailPath;
            }
            // categoryId is copied only after a category has loaded; 0 keeps the stored value.
            if (categoryId > 0) {
                videoInfo.categoryId = String.valueOf(categoryId);
            }
            // On success the updated videoInfo is returned as RESULT_OK; on failure an alert is
            // shown and the screen stays open.
            boolean isSuccess = VideoSaver.save(this, videoInfo);
            if (isSuccess) {
                Intent data = new Intent();
                data.putExtra("com.jalvebex.miroro.lu.params.upload_video", videoInfo);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                DialogUtil.showAlert(this, getString(R.string.csrec_save_to_store_error));
            }
        } else if (id == R.id.csrec_item_fl_tx) {
            // Same insertion rules as onTopicSelected, using the clicked view's text. Focus is
            // requested first so the insert goes into the description.
            TextView tv = (TextView) v;
            Editable edt = contentEdit.getEditableText();
            contentEdit.requestFocus();
            if (tv.getText().equals(getString(R.string.csrec_select_dynamic_new_topic_n))) {
                int pos = contentEdit.getSelectionStart();
                edt.insert(pos, getString(R.string.csrec_select_dynamic_new_topic));
                pos = pos + 1;
                contentEdit.setSelection(pos);
            } else {
                edt.insert(contentEdit.getSelectionStart(), tv.getText());
            }
        } else if (id == R.id.csrec_service_dynamic_licence) {
            // Opens the upload agreement page in the in-app web view, with a path relative to
            // ApiConfig.BASE_URL.
            Intent intent = new Intent(VideoUploadActivity.this, WebViewActivity.class);
            intent.setData(Uri.parse(ApiConfig.BASE_URL + "guide/m/upload/agreement.htm"));
            startActivity(intent);
        } else if (id == R.id.fragment_dynamic_emoji) {
            // The emoji and topic buttons share emojiPanel. Pressing the selected button goes back
            // to the keyboard and hides both children; pressing the other opens the panel with
            // only its own child visible.
            if (v.isSelected()) {
                emojiButton.setSelected(false);
                topicButton.setSelected(false);
                KPSwitchConflictUtil.showKeyboard(emojiPanel, contentEdit);
                emojiLayout.setVisibility(View.GONE);
                topicList.setVisibility(View.GONE);
            } else {
                emojiButton.setSelected(true);
                topicButton.setSelected(false);
                KPSwitchConflictUtil.showPanel(emojiPanel);
                emojiLayout.setVisibility(View.VISIBLE);
                topicList.setVisibility(View.GONE);
            }
        } else if (id == R.id.fragment_dynamic_topic) {
            if (v.isSelected()) {
                emojiButton.setSelected(false);
                topicButton.setSelected(false);
                KPSwitchConflictUtil.showKeyboard(emojiPanel, contentEdit);
                topicList.setVisibility(View.GONE);
                emojiLayout.setVisibility(View.GONE);
            } else {
                emojiButton.setSelected(false);
                topicButton.setSelected(true);
                KPSwitchConflictUtil.showPanel(emojiPanel);
                topicList.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: licence box, category, game name if
     * shown, label if shown, then title length.
     */
    private void publish() {
        //发布视频
        if (!licenceCheckBox.isChecked()) {
            ToastUtils.show(getString(R.string.csrec_video_dynamic_agreement));
            return;
        }
        String category = categoryText.getText().toString();
        if (TextUtils.isEmpty(category)) {
            ToastUtils.show(getString(R.string.csrec_can_not_null_video_category));
            return;
        }

        String validCategory;
        if (gameNameLayout.getVisibility() == View.VISIBLE) {
            validCategory = gameNameEdit.getText().toString();
            if (TextUtils.isEmpty(validCategory)) {
                ToastUtils.show(getString(R.string.csrec_can_not_null_video_category_sub));
                gameNameEdit.requestFocus();
                return;
            }
        } else {
            validCategory = category;
        }

        String labelId = null;
        if (labelLayout.getVisibility() == View.VISIBLE) {
            RoomRadioVo radioVo = labelAdapter.getSelectedItem();
            if (radioVo == null || TextUtils.isEmpty(radioVo.getTitle())) {
                ToastUtils.show(getString(R.string.csrec_can_not_null_video_category_label));
                return;
            }
            labelId = String.valueOf(radioVo.getExtra("id"));
        }
        String title = titleEdit.getText().toString();
        //标题不能只有一个字
        if (title.length() == 1) {
            titleEdit.requestFocus();
            ToastUtils.show(getString(R.string.csrec_video_title_length_less_than_two));
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.csrec_input_video_title);
        }
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.csrec_input_video_desc);
        }
        //修改
        if (isEditMode) {
            // With a new cover, the image is uploaded first and the update is sent afterward;
            // without one, the update is sent at once.
            DialogUtil.showProgress(getSupportFragmentManager(), getString(R.string.csrec_video_info_editing));
            if (!TextUtils.isEmpty(thumbnailPath)) {//有修改封面
                final String videoId = String.valueOf(videoInfo.id);
                // The storage key is built from the user id and video id, so a new cover for the
                // same video uses the same key.
                final String key = "jellyfish/game/video/screenshot/mobile/" + UserManager.getInstance().getUid() + "/" + videoId + ".png";
                UploadTask task = new UploadTask.UploadTaskBuilder()
                        .addFile(key, thumbnailPath)
                        .setListener(new UploadTask.UploadListener() {
                            @Override
                            public void onUploadTaskFinish(UploadTask task, LinkedList<String> successKeys, LinkedList<String> failKeys) {
                                // Clearing thumbnailPath before the re-click makes the second
                                // publish pass take the updateVideo branch, which sends the
                                // uploaded key as the thumbnail.
                                thumbnailPath = null;
                                videoInfo.thumbnail = key;
                                // The publish button is the one shown in edit mode; clicking it
                                // runs the whole validation and update again.
                                View v = findViewById(R.id.csrec_video_dynamic_btn_publish);
                                if (v != null) {
                                    v.performClick();
                                }
                            }

                            @Override
                            public void onUploadItemSuccess(UploadTask task, String key, ResponseInfo response, JSONObject data) {

                            }

                            @Override
                            public void onUploadItemProgress(UploadTask task, String key, double percent) {

                            }

                            @Override
                            public void onUploadTaskFailure(UploadTask task, String key, int code, String msg,
                                                            LinkedList<String> successKeys, LinkedList<String> failKeys) {
                                DialogUtil.dismissProgress(getSupportFragmentManager());
                                ToastUtils.show(msg);
                            }
                        })
                        .build();
                UploadManager.getInstance().addTask(task);
            } else {
                // validCategory is the game name when that field is shown, otherwise the category
                // text.
                ApiClient.getInstance().updateVideo(String.valueOf(videoInfo.id), validCategory, title, content, labelId, videoInfo.thumbnail,
                        String.valueOf(categoryId), new ApiCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // The isFinishing checks keep a late reply from touching the
                                // dialog or result of a screen that is already closing.
                                if (!isFinishing()) {
                                    DialogUtil.dismissProgress(getSupportFragmentManager());
                                    setResult(Activity.RESULT_OK);
                                    VideoUploadActivity.this.finish();
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                if (!isFinishing()) {
                                    DialogUtil.dismissProgress(getSupportFragmentManager());
                                    ToastUtils.show(msg);
                                }
                            }
                        });
            }
        }
        //发布
        else {
            // Remembers this category so the next applyIntentResult without a "categoryId" extra
            // prefills it. The picker text is saved here, while videoInfo gets validCategory.
            UserManager.getInstance().saveCategory(String.valueOf(categoryId), category);
            videoInfo.title = title;//视频标题
            videoInfo.category = validCategory;//视频大分类
            videoInfo.description = content;//视频描述
            videoInfo.labelId = labelId;//视频标签
            // thumbnailPath is null when no cover was picked, and the earlier cover is kept then.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                videoInfo.thumbnail = thumbnailPath;//视频截图路径
            }
            videoInfo.categoryId = String.valueOf(categoryId);
            // Hands the filled videoInfo to UploadService with the insert action and returns the
            // video id to the caller as "_id".
            Intent serviceIntent = new Intent(VideoUploadActivity.this, UploadService.class);
            serviceIntent.putExtra("com.jalvebex.miroro.lu.params.upload_video", videoInfo);
            serviceIntent.setAction("com.jalvebex.miroro.lu.action.upload_insert");
            startService(serviceIntent);

            Intent data = new Intent();
            data.putExtra("_id", videoInfo.id);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    public void applyIntentResult(Intent newIntent) {
        // Handles both the launching intent and the category picker's result intent.
        if (newIntent != null) {
            String topic = newIntent.getStringExtra("topic");
            // Before initViews, contentEdit is null and any topic extra is ignored.
            if (!TextUtils.isEmpty(topic) && contentEdit != null) {
                Editable edt = contentEdit.getEditableText();
                edt.insert(contentEdit.getSelectionStart(), topic);
            }

            String currentCategoryId = newIntent.getStringExtra("categoryId");
            String categoryNameStr = newIntent.getStringExtra("categoryName");
            if (TextUtils.isEmpty(currentCategoryId)) {
                // The saved category is used only when UserManager returns exactly two strings, id
                // then name.
                String[] strings = UserManager.getInstance().getCategory();
                if (strings != null && strings.length == 2) {
                    currentCategoryId = strings[0];
                    categoryNameStr = strings[1];
                }
            }
            if (!TextUtils.isEmpty(currentCategoryId)) {
                // The id must be a numeric string, because both calls parse it as an integer.
                loadTopics(Integer.parseInt(currentCategoryId));
                loadLabels(currentCategoryId);
            }

            if (!TextUtils.isEmpty(categoryNameStr) && !TextUtils.isEmpty(categoryNameStr) && categoryText != null) {
                categoryText.setText(categoryNameStr);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //传递话题
        if (requestCode == topicRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                int pos = contentEdit.getSelectionStart();
                Editable content = contentEdit.getText();
                content.insert(pos, data.getDataString());
                contentEdit.setText(content);
            }
        }
        //封面选择
        else if (requestCode == albumRequestCode) {
            if (resultCode == RESULT_OK) {
                ArrayList<PhotoInfo> photos = (ArrayList<PhotoInfo>) data.getSerializableExtra("photos");
                if (photos != null && photos.size() > 0) {
                    thumbnailPath = photos.get(0).getPhotoPath();
                    thumbnailView.loadImage("file://" + thumbnailPath, 0, thumbnailView.getWidth(), thumbnailView.getHeight());
                }
            }
        } else if (requestCode == categoryRequestCode) {
            if (resultCode == RESULT_OK) {
                // Only an OK result from the category picker changes the category, topics and
                // labels.
                applyIntentResult(data);
            }
        }

    }

    public void loadTopics(int categoryId) {
        this.categoryId = categoryId;
        ApiClient.getInstance().getTopics(String.valueOf(categoryId), new ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // On success the list is rebuilt as the placeholder plus each title in "data",
                // skipping entries that are not objects. On failure only the placeholder remains.
                JSONArray array = jsonObject.optJSONArray("data");
                topicNames.clear();
                topicNames.add(getString(R.string.csrec_select_dynamic_new_topic_n));
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            obj.optInt("id");
                            String title = obj.optString("title");
                            topicNames.add(title);
                        }
                    }
                }
                refreshTopicList();
            }

            @Override
            public void onFailure(int code, String msg) {
                topicNames.clear();
                topicNames.add(getString(R.string.csrec_select_dynamic_new_topic_n));
                refreshTopicList();
            }
        });
    }

    /**
     * categoryId must be numeric. The reply's "needGameName" flag shows the game name field, and
     * "labels" fills the grid.
     */
    public void loadLabels(String categoryId) {
        ApiClient.getInstance().getLabels(Integer.parseInt(categoryId), new ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    if (data.optBoolean("needGameName")) {
                        gameNameLayout.setVisibility(View.VISIBLE);
                        // In edit mode the field is prefilled with the stored name; otherwise it
                        // is cleared.
                        if (isEditMode) {
                            gameNameEdit.setText(videoInfo.name);
                        } else {
                            gameNameEdit.setText(null);
                        }
                    } else {
                        gameNameLayout.setVisibility(View.GONE);
                    }

                    // The old items are removed and reported before the new list is inserted, so
                    // the adapter's change notices match its contents.
                    int count = labelAdapter.getItemCount();
                    labelAdapter.setItems(null);
                    labelAdapter.notifyItemRangeRemoved(0, count);
                    JSONArray array = data.optJSONArray("labels");
                    int labelLength = array != null ? array.length() : 0;
                    if (labelLength > 0) {

                        ArrayList<RoomRadioVo> list = new ArrayList<>();
                        int lastLabelId = 0;
                        // Pre-selects the label matching videoInfo.labelId, otherwise the first
                        // one. With ids [4, 7, 9] and labelId "7", index 1 is selected; with "0"
                        // or an unknown id, index 0 is selected.
                        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.labelId)) {
                            lastLabelId = Integer.parseInt(videoInfo.labelId);
                        }
                        int willCheckIndex = 0;
                        for (int i = 0; i < labelLength; i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                int id = obj.optInt("id");
                                RoomRadioVo radioVo = new RoomRadioVo();
                                radioVo.setTitle(obj.optString("name"));
                                radioVo.putInt("id", id);
                                if (lastLabelId > 0 && lastLabelId == id) {
                                    willCheckIndex = i;
                                }
                                radioVo.setSelected(false);
                                list.add(radioVo);
                            }
                        }
                        if (list != null && list.size() > 0) {
                            list.get(willCheckIndex).setSelected(true);
                        }
                        labelLayout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                        labelAdapter.setItems(list);
                        labelAdapter.notifyItemRangeInserted(0, list.size());
                    } else {
                        labelLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // When labels cannot be loaded, the label and game-name sections are hidden, so
                // publish skips both checks.
                labelLayout.setVisibility(View.GONE);
                gameNameLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the bottom bar is visible, back only closes the panel or keyboard. Otherwise the
        // screen closes without the back button's confirmation dialog.
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Receives both camera and gallery results. The first photo becomes the pending cover and is
     * shown at once with a default image.
     */
    private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoInfos) {
            Log.d(logTag, "onHanlderSuccess: reqeustCode" + requestCode);
            if (photoInfos != null && photoInfos.size() > 0) {
                PhotoInfo photoInfo = photoInfos.get(0);
                thumbnailPath = photoInfo.getPhotoPath();
                thumbnailView.loadImage("file://" + thumbnailPath, R.drawable.csrec_record_video_info_defaul_icon, thumbnailView.getWidth(), thumbnailView.getHeight());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Picker failures are shown as their message, and the current cover is left unchanged.
            ToastUtils.show(errorMsg);
        }
    };
}
