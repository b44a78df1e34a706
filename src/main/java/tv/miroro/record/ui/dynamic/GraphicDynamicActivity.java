/*
 * Lets the user write a post of text and up to nine photos, pick a category and publish it. Edits
 * to contentEdit and selectedPhotos drive the publish button, the topic colouring and the bundle
 * that a publish click builds. Topic labels are loaded per category and inserted into the text,
 * where each #…# run is coloured. The static PublishTask compresses each photo to JPEG off the
 * main thread and queues one upload task with UploadManager. When that task finishes, it calls
 * publishDynamic with the text, the joined upload keys and the image sizes. The emoji panel, the
 * soft keyboard and the topic grid share the bottom area, and a back press or an outside tap
 * closes them first.
 */
package tv.miroro.record.ui.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.UploadManager;
import tv.miroro.record.api.UploadTask;
import tv.miroro.record.customview.recycleview.CsGridLayoutManager;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.adapter.EditDynamicPicAdapter;
import tv.miroro.record.ui.adapter.TopicAdapter;
import tv.miroro.record.ui.base.BaseDialogActivity;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.ImageUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ScreenUtils;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import android.view.ViewTreeObserver;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import tv.miroro.zues.widget.kpswitch.widget.KPSwitchRootRelativeLayout;
import tv.galleryfinal.GalleryConfig;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.PhotoEditActivity;
import tv.galleryfinal.model.PhotoInfo;

/**
 * 发布图文动态
 */
public class GraphicDynamicActivity extends BaseDialogActivity implements View.OnClickListener
        , TopicAdapter.OnTopicClickListener {

    /**
     * Category id sent with a post. Only loadTopics assigns it, so it stays 0 until a category is
     * known. Each publish click saves it together with the category label.
     */
    public int categoryId;
    /**
     * Read once in onCreate and handed to the root layout's setNavigationAware before the keyboard
     * listener is attached.
     */
    private boolean hasNavigationBar;

    //表情相关
    private KPSwitchPanelLinearLayout emojiPanel;
    private ChatEmojiMenu emojiLayout;
    /**
     * Listener returned by KeyboardUtil.attach. onDestroy passes it to KeyboardUtil.detach, so it
     * must be kept for the activity's whole life.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardHandler;
    /**
     * Copies the flag from the keyboard listener. hidePanels and the category-picker result read
     * it to tell whether the keyboard is up.
     */
    private boolean panelVisible = false;

    private RecyclerView picRecycler;
    private EditDynamicPicAdapter picAdapter;
    private CsGridLayoutManager picLayoutManager;
    private RecyclerView topicRecycler;
    private TopicAdapter topicAdapter;
    private TextView typeLabel;
    private LinearLayout bottomLayout;
    private EditText contentEdit;
    private ImageView addImageButton;
    private ImageView topicButton;
    private ImageView keyboardButton;
    private ImageView emojiButton;

    private Button publishButton;

    /**
     * True only until the delayed first keyboard show has run; nothing sets it back to true.
     */
    private boolean autoShowKeyboard = true;

    /**
     * Ordered photo selection shared by the grid adapter, the gallery config, the photo editor and
     * the publish bundle. A photo's index here is the tag its delete button carries.
     */
    private LinkedList<PhotoInfo> selectedPhotos;
    /**
     * Cap used by the grid adapter, the gallery config and the add-image check.
     */
    private final int maxPhotoCount = 9;
    /**
     * Passed to GalleryFinal. An album result replaces the selection, while a camera result is
     * appended to it.
     */
    private final int requestCodeTakePhoto = 1000;      //相册拍照的请求码
    private final int requestCodeAlbum = 1001;    //相册选择器请求码
    /**
     * These three equal the literal codes 1, 2 and 3 tested in onActivityResult.
     */
    private final int requestCodeAddPhotos = 1;
    private final int requestCodeReplacePhotos = 2;
    private final int requestCodePickData = 3;
    /**
     * Passed to the category picker; its result is fed to handleIntent.
     */
    private final int requestCodeTopic = 4;
    /**
     * Holds the most recent publish task; each publish click replaces it.
     */
    private PublishTask publishTask = null;

    /**
     * A topic is a '#', then one or more characters that are neither '#' nor a newline, then a
     * closing '#'. In "a #x# b #y#" it finds "#x#" and "#y#". Neither "##" nor a pair of '#' split
     * by a line break matches.
     */
    private Pattern topicPattern = Pattern.compile("(#[^#\n]+#)");
    /**
     * Start-to-end offsets of each topic match. The LinkedHashMap keeps them in the left-to-right
     * order of find(), and the colouring loop needs that order to walk the text from start to end.
     */
    private HashMap<Integer, Integer> topicSpanPositions = new LinkedHashMap<>();

    /**
     * Labels shown in the topic grid. Index 0 always holds the new-topic label, because every
     * place that refills the list adds it first. Grid positions therefore map straight onto this
     * list.
     */
    private List<String> topicNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_activity_graphic_dynamic);
        hasNavigationBar = NetworkUtils.hasNavigationBar(this);
        // Must run before handleIntent, which writes into contentEdit and typeLabel.
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Clears GalleryFinal's cached files and detaches the keyboard listener attached in
        // initViews, before the base class tears down.
        GalleryFinal.cleanCacheFile();
        KeyboardUtil.detach(this, keyboardHandler);
        super.onDestroy();
    }

    /**
     * Applies extras from the launch intent or from the category picker result. A topic extra is
     * inserted at the cursor. When the intent has no categoryId, the category falls back to the
     * pair saved at the last publish. A non-empty categoryId must parse as an integer, or parseInt
     * throws NumberFormatException.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String topic = intent.getStringExtra("topic");
            if (!TextUtils.isEmpty(topic) && contentEdit != null) {
                Editable editable = contentEdit.getEditableText();
                int index = contentEdit.getSelectionStart();
                editable.insert(index, topic);
            }
            String categoryId = intent.getStringExtra("categoryId");
            String categoryName = intent.getStringExtra("categoryName");

            if (TextUtils.isEmpty(categoryId)) {
                // The saved pair is [id, name], as written by saveLastCategory in the publish
                // branch. Anything other than a two-element array is ignored.
                String[] pair = UserManager.getInstance().getLastCategory();
                if (pair != null && pair.length == 2) {
                    categoryId = pair[0];
                    categoryName = pair[1];
                }
            }
            if (!TextUtils.isEmpty(categoryId)) {
                // Starts the topic request and also stores the id in the categoryId field.
                loadTopics(Integer.parseInt(categoryId));
            }
            // The label is overwritten only when a name is known, so a result without a name keeps
            // the old label.
            if (!TextUtils.isEmpty(categoryName)) {
                typeLabel.setText(categoryName);
            }
        }
    }

    /**
     * Looks up and wires every view and creates the photo list. Publish starts disabled until
     * updatePublishState finds text or a photo.
     */
    private void initViews() {
        selectedPhotos = new LinkedList<>();

        publishButton = (Button) findViewById(R.id.csrec_graphic_btn_publish);

        publishButton.setClickable(false);
        publishButton.setFocusable(false);
        publishButton.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.csrec_graphic_edt_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs first, so the button follows every edit, including inserted topics and
                // emoji.
                updatePublishState();

                String content = s.toString();
                Matcher matcher = topicPattern.matcher(content);
                // Rebuilt from scratch on each edit, because any edit can shift or break earlier
                // matches.
                topicSpanPositions.clear();
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    topicSpanPositions.put(start, end);
                }
                int color = getResources().getColor(R.color.csrec_dynamic_inpute_tx);
                // With no topic in the text, the whole text gets the normal input colour.
                if (topicSpanPositions.isEmpty()) {
                    s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Walks the matches in order. It gives the gap before each match the normal
                    // colour and the match the topic colour, then colours the tail. Example: "hi
                    // #cat# ok" yields {3=8}, so 0–3 is normal, 3–8 is topic and 8–11 is normal.
                    int start = 0;
                    Iterator keyIt = topicSpanPositions.keySet().iterator();
                    color = getResources().getColor(R.color.csrec_dynamic_topic_tx_bg);
                    while (keyIt.hasNext()) {
                        Integer key = (Integer) keyIt.next();
                        Integer end = topicSpanPositions.get(key);
                        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.csrec_dynamic_inpute_tx)), start, key, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(color), key, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        start = end;
                    }
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.csrec_dynamic_inpute_tx)), start, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        });

        findViewById(R.id.csrec_graphic_type_tv).setOnClickListener(this);
        keyboardButton = (ImageView) findViewById(R.id.fragment_dynamic_keybord);
        emojiButton = (ImageView) findViewById(R.id.fragment_dynamic_emoji);
        addImageButton = (ImageView) findViewById(R.id.fragment_dynamic_image);
        topicButton = (ImageView) findViewById(R.id.fragment_dynamic_topic);
        bottomLayout = (LinearLayout) findViewById(R.id.fragment_dynamic_bottomrl);
        keyboardButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);

        if (autoShowKeyboard) {
            // Shows the keyboard half a second after creation, then hides the keyboard toggle,
            // since the keyboard is up by then.
            contentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(contentEdit);
                    keyboardButton.setVisibility(View.GONE);
                    autoShowKeyboard = false;
                }
            }, 500);
        }


        picRecycler = (RecyclerView) findViewById(R.id.csrec_graphic_rv_pic);
        // The three listeners handle the add tile, a tap on a photo and a photo's delete button.
        picAdapter = new EditDynamicPicAdapter(new AddPhotoClickListener(), new PhotoEditClickListener(), new DeleteClickListener());
        picAdapter.setMaxCount(maxPhotoCount);
        picRecycler.setAdapter(picAdapter);
        // No item animator, so setData refreshes the grid without change animations.
        picRecycler.setItemAnimator(null);
        // Three-column photo grid; the same count is passed to the constructor and to
        // setSpanCount.
        picLayoutManager = new CsGridLayoutManager(3);
        picLayoutManager.setSpanCount(3);
        picLayoutManager.setScrollEnabled(true);
        picRecycler.setLayoutManager(picLayoutManager);

        topicRecycler = (RecyclerView) findViewById(R.id.csrec_topic_list);
        // Two-column topic grid, kept hidden until the topic button is pressed.
        topicRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        topicAdapter = new TopicAdapter(this);
        topicRecycler.setAdapter(topicAdapter);
        topicRecycler.setVisibility(View.GONE);

        emojiPanel = (KPSwitchPanelLinearLayout) findViewById(R.id.emoji_container);
        emojiLayout = (ChatEmojiMenu) findViewById(R.id.chat_emoji_menu);

        emojiLayout.setupPages(getSupportFragmentManager(), "0", new EmojiSelectListener() {
            @Override
            public void onEmojiSelected(Emoji item) {
                if (contentEdit != null) {
                    // A "backspace" item deletes backwards. Any other item is inserted, and then
                    // the whole text is trimmed and rebuilt as a span at the field's text size.
                    // setTextKeepState keeps the cursor in place. The trim drops leading and
                    // trailing whitespace.
                    if ("backspace".equals(item.value)) {
                        EmojiManager.deleteBackward(contentEdit);
                    } else {
                        EmojiManager.insertEmoji(contentEdit, item);
                        String text = contentEdit.getText().toString().trim();
                        Spanny builder = EmojiManager.getInstance().createSpannable(StringUtils.context, text, (int) contentEdit.getTextSize(), null);
                        contentEdit.setTextKeepState(builder);
                    }
                }
            }
        });
        KPSwitchRootRelativeLayout pRootLayout = (KPSwitchRootRelativeLayout) findViewById(R.id.rl_root);
        pRootLayout.setNavigationAware(hasNavigationBar);
        keyboardHandler = KeyboardUtil.attach(this, emojiPanel, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean visible) {
                // Only the showing case resets the buttons: the emoji and topic buttons appear and
                // the keyboard button hides. When the keyboard closes, only panelVisible changes.
                panelVisible = visible;
                if (visible) {
                    topicButton.setVisibility(View.VISIBLE);
                    emojiButton.setVisibility(View.VISIBLE);
                    keyboardButton.setVisibility(View.GONE);
                }
            }
        });

        //设置标题栏
        ImageButton backButton = (ImageButton) findViewById(R.id.csrec_graphic_back_btn);
        backButton.setBackgroundResource(R.drawable.csrec_title_btn_back_selector);
        backButton.setOnClickListener(this);
        typeLabel = (TextView) findViewById(R.id.csrec_graphic_type_tv);
        //添加新话题的item
        topicNames.clear();
        // Seeds the grid with the new-topic item before any topic load, so it shows something even
        // when no category is known.
        topicNames.add(getString(R.string.csrec_select_dynamic_new_topic_n));
        refreshTopicList();
    }

    private void refreshTopicList() {
        topicAdapter.setTopics(topicNames);
    }

    /**
     * Enables publish when there is any text or at least one photo; whitespace-only text counts.
     * It is called after each edit, after each photo change and in onResume.
     */
    public void updatePublishState() {
        if (contentEdit.getText().toString().length() > 0 || selectedPhotos.size() > 0) {
            publishButton.setClickable(true);
            publishButton.setFocusable(true);
            publishButton.setBackgroundResource(R.drawable.csrec_start_live_btn_bkg);
        } else {
            publishButton.setClickable(false);
            publishButton.setFocusable(false);
            publishButton.setBackgroundResource(R.drawable.csrec_start_unlive_btn_bkg);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // A topic label view. The new-topic label inserts the new-topic string at the cursor and
        // moves the cursor one character past the insertion point. Any other label inserts its own
        // text at the cursor.
        if (id == R.id.csrec_item_fl_tx) {
            TextView labelView = (TextView) v;
            Editable editable = contentEdit.getEditableText();
            if (labelView.getText().equals(getString(R.string.csrec_select_dynamic_new_topic_n))) {
                int index = contentEdit.getSelectionStart();
                editable.insert(index, getString(R.string.csrec_select_dynamic_new_topic));
                contentEdit.setSelection(index + 1);
            } else {
                editable.insert(contentEdit.getSelectionStart(), labelView.getText());
            }
        } else if (id == R.id.csrec_graphic_type_tv) {
            // Opens the category picker with dynamicType "1". Its result arrives in
            // onActivityResult under requestCodeTopic.
            Bundle data = new Bundle();
            data.putString("dynamicType", "1");
            AccountManager.getInstance().startCategoryPicker(this, data, requestCodeTopic);
        } else if (id == R.id.csrec_graphic_back_btn) {
            // Leaves at once when nothing was entered; otherwise it asks for confirmation first.
            if (TextUtils.isEmpty(contentEdit.getText().toString()) && (selectedPhotos == null || selectedPhotos.size() == 0)) {
                finish();
            } else {
                final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getString(R.string.csrec_cancel), getString(R.string.csrec_done)
                        , getString(R.string.csrec_crop_exit_title));
                dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
                    @Override
                    public void onNegative() {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onPositive() {
                        dialog.dismissAllowingStateLoss();
                        // Hides the keyboard before finishing, so it does not linger over the
                        // previous screen.
                        DialogUtil.hideKeyboard(getBaseContext(), contentEdit);
                        GraphicDynamicActivity.this.finish();
                    }
                });
                dialog.show(getSupportFragmentManager(), "");
            }
        } else if (id == R.id.csrec_graphic_btn_publish) {
            String categoryName = typeLabel.getText().toString();
            String content = contentEdit.getText().toString();
            // Repeats the check from updatePublishState. It also enforces a 500-character cap,
            // counted by String.length().
            if (TextUtils.isEmpty(content) && (selectedPhotos == null || selectedPhotos.size() == 0)) {
                ToastUtils.show(this, getString(R.string.csrec_str_publish_cannot_null_tip));
                return;
            }
            if (!TextUtils.isEmpty(content) && content.length() > 500) {
                ToastUtils.show(this, getString(R.string.csrec_str_edit_dynamic_text_max_length, 500));
                return;
            }
            // The progress dialog stays up until one of PublishTask's callbacks dismisses it.
            showProgressDialog(getString(R.string.csrec_str_publishing));
            Bundle data = new Bundle();
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                // The bundle gets its own list, so later edits to selectedPhotos do not change
                // what the background task iterates.
                ArrayList<PhotoInfo> photos = new ArrayList<>(selectedPhotos);
                data.putSerializable("photos", photos);
            }
            if (!TextUtils.isEmpty(content)) {
                data.putString("content", content);
            }
            // A category id is sent only when the label shows a name; otherwise -1 is sent.
            if (!TextUtils.isEmpty(categoryName)) {
                data.putInt("categoryId", categoryId);
            } else {
                data.putInt("categoryId", -1);
            }

            publishTask = new PublishTask(this);
            // execute runs buildUpload off the main thread, then runs handleBuildResult on it.
            publishTask.execute(data);
            // Saved right away, before the upload ends, so handleIntent can reuse the category
            // next time even if publishing fails.
            UserManager.getInstance().saveLastCategory(String.valueOf(categoryId), categoryName);
        } else if (id == R.id.fragment_dynamic_topic) {
            // Closes the keyboard and the emoji panel and shows the topic grid in their place.
            // Both toggles stay visible so the user can switch back.
            KPSwitchConflictUtil.hidePanelAndKeyboard(emojiPanel);
            topicButton.setVisibility(View.GONE);
            topicRecycler.setVisibility(View.VISIBLE);

            emojiButton.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.VISIBLE);

            emojiLayout.setVisibility(View.GONE);
        } else if (id == R.id.fragment_dynamic_image) {
            // Opens the picker only while fewer than nine photos are selected.
            if (selectedPhotos.size() < maxPhotoCount) {
                showPhotoPicker();
            } else {
                ToastUtils.show(GraphicDynamicActivity.this, getString(R.string.csrec_max_img_limit_reached, maxPhotoCount));
            }
        } else if (id == R.id.fragment_dynamic_emoji) {
            // The emoji button opens the panel that holds the emoji menu, in the keyboard's place.
            KPSwitchConflictUtil.showPanel(emojiPanel);
            topicButton.setVisibility(View.VISIBLE);
            emojiButton.setVisibility(View.GONE);
            keyboardButton.setVisibility(View.VISIBLE);
            topicRecycler.setVisibility(View.GONE);

            emojiLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.fragment_dynamic_keybord) {
            // Swaps the emoji panel for the soft keyboard and restores the emoji and topic
            // buttons.
            topicButton.setVisibility(View.VISIBLE);
            emojiButton.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.GONE);

            KPSwitchConflictUtil.showKeyboard(emojiPanel, contentEdit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 appends the returned photos, and code 2 replaces the selection with them. Neither
        // branch calls updatePublishState; onResume, which runs after onActivityResult, does.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<PhotoInfo> addedPhotos = (ArrayList<PhotoInfo>) data.getSerializableExtra("photos");
                selectedPhotos.addAll(addedPhotos);
                picAdapter.setData(selectedPhotos);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<PhotoInfo> addedPhotos = (ArrayList<PhotoInfo>) data.getSerializableExtra("photos");
                selectedPhotos.clear();
                selectedPhotos.addAll(addedPhotos);
                picAdapter.setData(selectedPhotos);
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // Inserts the returned data string at the cursor and puts the cursor at its end.
                // Example: cursor 4 and a 2-character string leave the cursor at 6.
                int index = contentEdit.getSelectionStart();
                Editable content = contentEdit.getText();
                String emajiString = data.getDataString();
                content.insert(index, emajiString);
                contentEdit.setText(content);
                contentEdit.setSelection(index + emajiString.length());
            }
        } else if (requestCode == requestCodeTopic) {
            if (resultCode == Activity.RESULT_OK) {
                // Applies the picked category. If the keyboard was up before the picker opened, it
                // is shown again after 500 ms.
                handleIntent(data);
                if (panelVisible) {
                    contentEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.showKeyboard(contentEdit);
                            keyboardButton.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press first closes an open emoji panel or keyboard and is consumed. Only when
        // neither is open does back reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hidePanels()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when it closed something. A visible emoji panel is hidden. When the keyboard
     * flag is set, the keyboard is hidden and the panel is set gone as well.
     */
    private boolean hidePanels() {
        boolean hide = false;
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            hide = true;
        }
        if (panelVisible) {
            KeyboardUtil.hideKeyboard(contentEdit);
            emojiPanel.setVisibility(View.GONE);
            hide = true;
        }
        return hide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger-down outside the input areas that closes a panel is consumed, so that tap does
        // not reach the view under it. Every other touch passes through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideInput(ev)) {
                if (hidePanels()) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares only the touch's Y with window positions; X is ignored. A touch is inside when it
     * lies strictly within the field's vertical span or below the bottom bar's top. Example: a
     * field at 200 with height 300 and a bar at 1500 make y=350 and y=1600 inside and y=900
     * outside. A hidden field makes every touch outside.
     */
    public boolean isTouchOutsideInput(MotionEvent event) {
        View v = contentEdit;
        View bv = bottomLayout;
        if (v != null && v.getVisibility() == View.VISIBLE) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int[] blocation = {0, 0};
            bv.getLocationInWindow(blocation);
            int top = location[1];
            int btop = blocation[1];

            if (event.getY() < (top + v.getMeasuredHeight()) && event.getY() > top
                    || event.getY() > btop) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return true;
    }


    /**
     * pos indexes topicNames, the same list the adapter shows. The new-topic item behaves as in
     * the label branch of onClick.
     */
    @Override
    public void onTopicSelected(int pos) {
        if (topicNames != null && topicNames.size() > 0) {
            Editable editable = contentEdit.getEditableText();
            if (topicNames.get(pos).equals(getString(R.string.csrec_select_dynamic_new_topic_n))) {
                int index = contentEdit.getSelectionStart();
                editable.insert(index, getString(R.string.csrec_select_dynamic_new_topic));
                contentEdit.setSelection(index + 1);
            } else {
                editable.insert(contentEdit.getSelectionStart(), topicNames.get(pos));
            }
        }
    }

    private void showPhotoPicker() {
        // One config serves both routes. It has the cap of nine, no camera tile in the gallery,
        // editing and free crop on, and the current selection preselected.
        final GalleryConfig config = new GalleryConfig.PhotoConfigBuilder()
                .setMaxCount(maxPhotoCount)
                .setShowCamera(false)
                        .setEditable(true)
                                        .setSelectedPhotos(selectedPhotos).setFreeCrop(true)
                .build();
        final Dialog dialog = new Dialog(this, R.style.csrec_alert_dialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.csrec_choose_photo_round_corner_bkg);
        Point screenSize = ScreenUtils.getScreenSize(this);
        // The dialog is two-thirds of the screen width and twice a bar height tall. For example, a
        // 1080-pixel-wide screen gives 720.
        int width = (int) (screenSize.x / 1.5);
        int height = getResources().getDimensionPixelSize(R.dimen.csrec_videoplayer_bar_height) * 2;

        View dlgView = LayoutInflater.from(this).inflate(R.layout.csrec_dlg_choose_photo, null);
        dlgView.findViewById(R.id.csrec_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GalleryFinal.openCamera(requestCodeTakePhoto, config, photoSelectListener);
            }
        });
        dlgView.findViewById(R.id.csrec_photo_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GalleryFinal.openGallery(requestCodeAlbum, config, photoSelectListener);
            }
        });
        dialog.setContentView(dlgView, new ViewGroup.LayoutParams(width, height));
        dialog.show();
    }

    /**
     * Album results replace the whole selection, and camera results are appended. A null list
     * changes nothing.
     */
    private GalleryFinal.GalleryResultListener photoSelectListener = new GalleryFinal.GalleryResultListener() {
        @Override
        public void onSuccess(int reqCode, List<PhotoInfo> photos) {
            if (photos != null) {
                if (reqCode == requestCodeAlbum) {
                    selectedPhotos.clear();
                }
                selectedPhotos.addAll(photos);
                updatePublishState();
                picAdapter.setData(selectedPhotos);
            }
        }

        @Override
        public void onFailure(int reqCode, String msg) {
            ToastUtils.show(GraphicDynamicActivity.this, msg);
        }
    };

    /**
     * 加载分类下的话题
     */
    private void loadTopics(int categoryId) {
        this.categoryId = categoryId;
        ApiClient.getInstance().getTopics(String.valueOf(categoryId), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Rebuilds the list from the "data" array, new-topic label first. Non-object
                // entries are skipped, and an entry without a title adds an empty string.
                JSONArray list = data.optJSONArray("data");
                topicNames.clear();
                topicNames.add(getString(R.string.csrec_select_dynamic_new_topic_n));
                if (list != null && list.length() > 0) {
                    JSONObject item = null;
                    for (int i = 0; i < list.length(); i++) {
                        item = list.optJSONObject(i);
                        if (item != null) {
                            int id = item.optInt("id");
                            String topic = item.optString("title");
                            topicNames.add(topic);
                        }
                    }
                }
                refreshTopicList();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure only the new-topic item remains.
                topicNames.clear();
                topicNames.add(getString(R.string.csrec_select_dynamic_new_topic_n));
                refreshTopicList();
            }
        });
    }


    @Override
    protected void onResume() {
        // Also covers photo changes made by onActivityResult, which runs before onResume.
        updatePublishState();
        super.onResume();
    }

    class AddPhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the same camera-or-album dialog as the bottom image button.
            showPhotoPicker();
        }
    }

    class PhotoEditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            // Sets GalleryFinal's shared request code to the album code, then opens the editor in
            // edit mode with the whole selection.
            GalleryFinal.requestCode = requestCodeAlbum;
            Intent intent = new Intent(GraphicDynamicActivity.this, PhotoEditActivity.class);
            intent.putExtra("select_map", selectedPhotos);
            intent.putExtra("isEdit", true);
            startActivity(intent);
        }
    }

    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the photo's index. The int cast selects LinkedList.remove(int), which
            // removes by position rather than by object.
            int pos = (int) v.getTag();
            selectedPhotos.remove(pos);
            updatePublishState();
            picAdapter.setData(selectedPhotos);
        }
    }

    /**
     * Static and holding only a weak reference, so a running upload does not keep the activity
     * alive. Every callback checks that reference before touching the UI. The task is its own
     * upload listener. imageKeys and imageSizes are filled during compression and read by
     * submitPublish.
     */
    private static class PublishTask extends AsyncTask<Bundle, Object, UploadTask.UploadTaskBuilder>
            implements UploadTask.UploadListener {

        private WeakReference<GraphicDynamicActivity> activityRef;
        private String content = "";
        private int categoryId;
        /**
         * Reused for every photo. It starts in bounds-only mode, and compressPhoto restores that
         * mode with inSampleSize 1 after each decode.
         */
        private BitmapFactory.Options decodeOptions = null;
        private Matrix matrix = null;
        /**
         * Final "width x height" of each compressed photo, keyed by upload key.
         */
        private ArrayMap<String, String> imageSizes = null;
        /**
         * Upload keys in photo order; submitPublish joins them in this order.
         */
        private List<String> imageKeys = new ArrayList<>();

        public PublishTask(GraphicDynamicActivity activity) {
            activityRef = new WeakReference<>(activity);
            imageSizes = new ArrayMap<>();
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            matrix = new Matrix();
        }

        @Override
        protected UploadTask.UploadTaskBuilder doInBackground(Bundle... params) {
            return buildUpload(params);
        }

        @Override
        protected void onPostExecute(UploadTask.UploadTaskBuilder builder) {
            handleBuildResult(builder);
        }

        /**
         * 创建上传任务
         */
        protected UploadTask.UploadTaskBuilder buildUpload(Bundle... params) {
            // Returns null when no bundle or an empty one is passed, and handleBuildResult reports
            // that as a build failure. Otherwise it returns a builder even without photos, so a
            // text-only post still goes through an upload task.
            UploadTask.UploadTaskBuilder builder = null;
            if (params != null && params.length != 0) {
                Bundle args = params[0];
                if (args != null && !args.isEmpty()) {
                    if (args.containsKey("content")) {
                        content = args.getString("content");
                    } else {
                        content = "";
                    }
                    if (args.containsKey("categoryId")) {
                        categoryId = args.getInt("categoryId");
                    }
                    builder = new UploadTask.UploadTaskBuilder();
                    builder.setListener(this);
                    // Every upload key sits under a per-user directory.
                    String dir = "jellyfish/timeline/attachment/" + UserManager.getInstance().getUserId() + "/";
                    if (args.containsKey("photos")) {
                        ArrayList<PhotoInfo> photos = (ArrayList<PhotoInfo>) args.getSerializable("photos");
                        String key = null;
                        String path = null;
                        byte[] data = null;
                        // A key is the directory plus a millisecond count that advances only when
                        // a photo's bytes were added. Example: starting at T, three good photos
                        // get T.jpg, T+1.jpg and T+2.jpg. A photo whose bytes are not added leaves
                        // its number to the next one.
                        long time = System.currentTimeMillis();
                        for (PhotoInfo photo : photos) {
                            key = dir + time + ".jpg";
                            path = photo.getPhotoPath();
                            LogUtils.debug("GraphicDynamicActivity", "convert byte array time = " + System.currentTimeMillis() + "\n path = " + path);
                            data = compressPhoto(key, path);
                            if (data != null && data.length != 0) {
                                builder.addFile(key, data);
                                time++;
                            }
                        }
                    }
                }
            }

            return builder;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        /**
         * 处理上传任务
         */
        protected void handleBuildResult(UploadTask.UploadTaskBuilder builder) {
            // On success the task is queued and nothing more happens here; the outcome arrives
            // through the listener callbacks. When the queue refuses the task, the progress dialog
            // closes and the recorded keys and sizes are cleared.
            GraphicDynamicActivity activity = activityRef.get();
            if (builder == null) {
                if (activity != null) {
                    activity.dismissProgressDialog();
                    ToastUtils.show(activity, activity.getString(R.string.csrec_str_upload_build_failure));
                }
            } else {
                UploadTask uploadTask = builder.build();
                if (!UploadManager.getInstance().addTask(uploadTask)) {
                    if (activity != null) {
                        activity.dismissProgressDialog();
                        ToastUtils.show(activity, activity.getString(R.string.csrec_str_upload_queue_full));
                    }
                    imageSizes.clear();
                    imageKeys.clear();
                }
            }
        }

        @Override
        public void onUploadTaskFailure(UploadTask task, String msg, int statusCode, String respJson, LinkedList<String> succeeded, LinkedList<String> failed) {
            GraphicDynamicActivity activity = activityRef.get();
            if (activity != null) {
                DialogUtil.dismissDialog(activity.getSupportFragmentManager());
                // A 502 status gets the connection-error message; any other failure gets the
                // network message.
                if (statusCode == 502) {
                    ToastUtils.show(activity, activity.getString(R.string.csrec_connect_error_try));
                } else {
                    ToastUtils.show(activity, activity.getString(R.string.csrec_unalbe_dynamic_network));
                }
            }
        }

        @Override
        public void onUploadTaskFinish(UploadTask task, LinkedList<String> succeeded, LinkedList<String> failed) {
            // Publishing starts once the upload task reports it has finished.
            submitPublish();
        }

        @Override
        public void onUploadItemSuccess(UploadTask task, String key, ResponseInfo info, JSONObject response) {
            // Both progress callbacks pass through publishProgress to onProgressUpdate, which only
            // defers to the base class.
            publishProgress(key);
            LogUtils.debug("GraphicDynamicActivity", "complete key = " + key);
        }

        @Override
        public void onUploadItemProgress(UploadTask task, String key, double percent) {
            publishProgress(key, percent);
            LogUtils.debug("GraphicDynamicActivity", "progress key = " + key + ",progress = " + percent);
        }

        /**
         * 提交服务器后端，发布新的动态
         */
        private void submitPublish() {
            // Keys and sizes are joined in the same iteration, so the nth key always pairs with
            // the nth size, in the order the photos were added. Example: "a.jpg,b.jpg" with
            // "1000x750,1280x960". With no photos both are empty strings.
            StringBuffer keys = new StringBuffer();
            StringBuffer sizes = new StringBuffer();
            Iterator<String> keyIt = imageKeys.iterator();
            String key = null;
            String size = null;
            while (keyIt.hasNext()) {
                key = keyIt.next();
                size = imageSizes.get(key);
                keys.append(key);
                sizes.append(size);
                if (keyIt.hasNext()) {
                    keys.append(",");
                    sizes.append(",");
                }
            }

            if (activityRef.get() != null) {
            }
            // The category goes as a string, "-1" when no category label was set.
            ApiClient.getInstance().publishDynamic(content, keys.toString(), sizes.toString(), String.valueOf(categoryId), new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    GraphicDynamicActivity activity = activityRef.get();
                    if (activity != null) {
                        // On success: show the toast, close the progress dialog, return RESULT_OK
                        // and finish, then record the event and refresh the user info.
                        ToastUtils.show(activity, "发布成功，请到你的'个人中心'查看～");
                        activity.dismissProgressDialog();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();

                        //发布动态事件统计
                        Map<String, String> attributes = new HashMap<>();
                        // The attachment count is the number of photos whose size was recorded
                        // during compression.
                        attributes.put("附件数量", String.valueOf(imageSizes.size()));
                        StatisticsUtils.onEvent(activity, "发布动态", null, attributes);
                        //刷新用户信息
                        AccountManager.getInstance().refreshUserInfo();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    GraphicDynamicActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.dismissProgressDialog();
                        ToastUtils.show(activity, msg);
                    }
                }
            });
        }

        /**
         * Scales the photo so that neither side exceeds 1280, applies the EXIF rotation and
         * encodes it as JPEG at quality 80. The key and final size are recorded before encoding.
         * Returns null for an empty path or a file that does not decode.
         */
        private byte[] compressPhoto(String key, String path) {
            byte[] data = null;
            if (TextUtils.isEmpty(path)) {
                return data;
            }
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(path, decodeOptions);
            int pWidth = decodeOptions.outWidth;
            int pHeight = decodeOptions.outHeight;
            double widthAccurateRatio = pWidth / 1280.0f;
            double heightAccurateRatio = pHeight / 1280.0f;
            double handleScale = 1;
            // inSampleSize is the ceiling of the larger ratio, and the decoder rounds it down to a
            // power of two. Example: 4000x3000 gives ratios 3.125 and 2.34, a sample of 4 and a
            // 1000x750 bitmap.
            if (widthAccurateRatio > 1 || heightAccurateRatio > 1) {
                if (widthAccurateRatio > heightAccurateRatio) {
                    handleScale = Math.ceil(widthAccurateRatio);
                } else {
                    handleScale = Math.ceil(heightAccurateRatio);
                }
                decodeOptions.inSampleSize = (int) handleScale;
            }
            decodeOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
            if (bitmap == null) {
                // Restores the shared options before returning, so the next photo starts with a
                // bounds-only decode.
                decodeOptions.inJustDecodeBounds = true;
                decodeOptions.inSampleSize = 1;
                return data;
            }
            double imageScale = 1.0f;
            // After a full decode, outWidth and outHeight hold the decoded size, so this step
            // trims what sampling left over. Example: 2600x1000 gives a sample of 3, rounded down
            // to 2, and a 1300x500 bitmap. The scale is then min(0.985, 2.56), about 0.985, which
            // gives roughly 1280x492.
            imageScale = Math.min(1280.0f / decodeOptions.outWidth, 1280.0f / decodeOptions.outHeight);
            boolean scaled = false;
            if (imageScale < 1.0f) {
                scaled = true;
                matrix.setScale((float) imageScale, (float) imageScale);
            }
            int degree = ImageUtils.getExifRotation(path);
            // Rotation is applied after the scale, so the recorded size is the rotated one: a
            // 90-degree photo's width and height swap.
            if (degree > 0) {
                scaled = true;
                matrix.postRotate(degree);
            }
            if (scaled) {
                // Builds the scaled or rotated copy with filtering, then recycles the original so
                // that only one full bitmap stays referenced.
                Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
                bitmap = result;
            }
            if (bitmap != null) {
                imageSizes.put(key, bitmap.getWidth() + "x" + bitmap.getHeight());
                imageKeys.add(key);
                // Resets the shared options and matrix before encoding, so the next photo starts
                // clean whatever the encode does.
                decodeOptions.inJustDecodeBounds = true;
                decodeOptions.inSampleSize = 1;
                matrix.reset();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
                    data = bos.toByteArray();
                } else {
                    try {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                        bos.reset();
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return data;
        }
    }
}
