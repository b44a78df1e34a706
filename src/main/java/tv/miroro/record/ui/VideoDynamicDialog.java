/*
 * A full-screen dialog that gathers what is needed to publish a video: title, category, an
 * optional sub-name, a label, description text with #topic# markers and an optional cover photo.
 * onCreate reads a VideoInfo from the arguments, and initViews fills the header from it.
 * onViewCreated then binds the views and applies an Intent's extras. Those extras pick a category
 * and start loadTopics and loadLabels, whose network callbacks show or hide the name and label
 * sections. A publish click checks the fields in a fixed order, hands them to the PublishCallback
 * and dismisses.
 */
package tv.miroro.record.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.galleryfinal.model.PhotoInfo;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.ApiConfig;
import tv.miroro.record.customview.recycleview.CsGridLayoutManager;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.ui.adapter.VideoLabelAdapter;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class VideoDynamicDialog extends DialogFragment implements View.OnClickListener {

    /**
     * onCreate reads the VideoInfo under this key from getArguments(). The fragment therefore
     * needs an arguments Bundle holding it, because initViews reads videoInfo fields straight
     * away.
     */
    private static String VIDEO_INFO_KEY = "video_info";

    /**
     * Receives only fields that passed the publish checks. categoryId is the int field as a
     * string, so it is "0" if loadTopics never ran. label is null when the label section is
     * hidden, and imagePath is null when no photo was picked.
     */
    public static interface PublishCallback {
        public void onPublish(String title, String themeName, String content,
                              String label,
                              String imagePath,
                              String categoryId);
    }

    /**
     * Fired from onDismiss, so it runs on every dismissal, including the one after a publish.
     */
    public static interface DismissCallback {
        public void onDismissed(VideoDynamicDialog dialog);
    }

    private final String TAG = "VideoDynamicDialog";

    /**
     * Passed to startActivityForResult for PhotoSelectorActivity and matched again in
     * onActivityResult.
     */
    private final int photoRequestCode = 1;

    private VideoInfo videoInfo = null;

    private ImageButton backButton = null;

    private PublishCallback publishCallback = null;
    private DismissCallback dismissCallback;

    private FrescoThumbnailView thumbnailView = null;


    /**
     * Path of the first photo returned by the selector. It stays null until a photo is chosen.
     */
    private String selectedPhotoPath = null;

    private EditText titleEdit = null;

    private TextView categoryText = null;

    private EditText contentEdit = null;

    /**
     * Matches '#', then one or more characters that are neither '#' nor a newline, then '#'. In
     * "hi #cat# x" it matches "#cat#" from index 3 to end 8.
     */
    private Pattern topicPattern = Pattern.compile("(#[^#\n]+#)");

    /**
     * Maps each match start to its exclusive end. The LinkedHashMap keeps the order in which the
     * matcher found them, which is ascending, and afterTextChanged relies on that to colour the
     * gaps between topics.
     */
    private HashMap<Integer, Integer> topicRanges = new LinkedHashMap<>();

    /**
     * Matched in onActivityResult, where the result's data string is inserted at the cursor of the
     * content field.
     */
    private final int insertTopicRequestCode = 3;

    private RecyclerView labelRecyclerView = null;

    private LinearLayout labelLayout = null;

    private VideoLabelAdapter labelAdapter;

    private EditText nameEdit;
    private LinearLayout nameLayout;

    /**
     * Set only by loadTopics, and sent with the publish callback and to UserManager.saveCategory.
     */
    private int categoryId;

    /**
     * Always begins with the "new topic" entry string; loadTopics rebuilds it in the same shape.
     */
    private List<String> topicNames = new ArrayList<>();

    private Intent pendingIntent;

    private View rootView;

    private CsGridLayoutManager layoutManager;
    private CheckBox licenceCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.csrec_SelectVideoInfo);

        // Must come before onViewCreated, because initViews uses videoInfo.
        videoInfo = (VideoInfo)this.getArguments().getSerializable(VIDEO_INFO_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested here, before the inflated view becomes the dialog's
        // content. With both cancel flags off, neither the back key nor an outside touch closes
        // the dialog. It closes only through dismissAllowingStateLoss in the back-button or
        // publish branches.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.csrec_activity_video_dynamic, container, false);
        return this.rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == insertTopicRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Inserts at the cursor start, then passes the same Editable back to setText. data
                // must be non-null here.
                int offset = contentEdit.getSelectionStart();

                Editable oldValue = contentEdit.getText();
                oldValue.insert(offset, data.getDataString());
                    contentEdit.setText(oldValue);
            }
        } else if (requestCode == photoRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first photo is used, which matches the key_max of 1 in the request. It
                // is loaded at the thumbnail view's current size.
                ArrayList<PhotoInfo> selectList = (ArrayList<PhotoInfo>) data
                        .getSerializableExtra("photos");
                if (selectList!=null&&selectList.size() > 0) {
                    selectedPhotoPath = selectList.get(0).getPhotoPath();
                    thumbnailView.loadImage("file://" + selectedPhotoPath, 0, thumbnailView.getWidth(), thumbnailView.getHeight());
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs first because it sets up the header from videoInfo and wires the back and publish
        // buttons. The views bound below are needed by the text watcher and by applyIntentExtras.
        initViews(view);

        licenceCheckBox = (CheckBox)view.findViewById(R.id.csrec_read_licence_dynamic_checkbox);
        titleEdit = (EditText)view.findViewById(R.id.csrec_video_dynamic_tiltile_edt);
        categoryText = (TextView)view.findViewById(R.id.csrec_video_dynamic_type_tv);
        nameLayout = (LinearLayout)view.findViewById(R.id.csrec_ll_edit_name);
        nameEdit = (EditText)view.findViewById(R.id.csrec_edt_name);
        contentEdit = (EditText) view.findViewById(R.id.csrec_video_dynamic_edt_content);
        labelRecyclerView = (RecyclerView) view.findViewById(R.id.csrec_video_dynamic_label_rv);
        labelAdapter = new VideoLabelAdapter();
        labelRecyclerView.setAdapter(labelAdapter);
        labelLayout = (LinearLayout) view.findViewById(R.id.csrec_video_dynamic_label_ll);

        view.findViewById(R.id.csrec_video_dynamic_thumbnail).setOnClickListener(this);
        view.findViewById(R.id.csrec_service_dynamic_licence).setOnClickListener(this);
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
                // Ranges are rebuilt from the whole text on every edit. For "a #b# c" the map is
                // {2→5}, so [0,2) gets the normal colour, [2,5) the topic colour and [5,7) the
                // normal colour again.
                String content = s.toString();
                Matcher matcher = topicPattern.matcher(content);
                topicRanges.clear();
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    topicRanges.put(start, end);
                }

                // Colour #topic# ranges with the topic colour and the rest with the normal colour
                int normalColor = getResources().getColor(R.color.csrec_dynamic_inpute_tx);
                // With no topics, one normal-colour span covers the whole text, from 0 to length.
                if (topicRanges.isEmpty()) {
                    s.setSpan(new ForegroundColorSpan(normalColor), 0, s.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    Iterator<Integer> it = topicRanges.keySet().iterator();
                    int topicColor = getResources().getColor(R.color.csrec_dynamic_topic_tx_bg);
                    int lastPos = 0;
                    while (it.hasNext()) {
                        Integer start = it.next();
                        Integer end = topicRanges.get(start);
                        // Colours the gap between the previous topic's end and this topic's start.
                        // For the first topic, lastPos is 0.
                        s.setSpan(new ForegroundColorSpan(normalColor), lastPos, start,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(topicColor), start, end,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        lastPos = end;
                    }
                    // Colours the tail after the last topic up to the end of the text.
                    s.setSpan(new ForegroundColorSpan(normalColor), lastPos, s.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        });

        layoutManager = new CsGridLayoutManager(4);
        layoutManager.setLimitRows(true);
        layoutManager.setMaxRows(3);
        layoutManager.setItemRatio(0.466F);
        labelRecyclerView.setLayoutManager(layoutManager);
        // A null animator turns off item animations, so the bulk remove and insert in loadLabels
        // redraw without animating.
        labelRecyclerView.setItemAnimator(null);

        topicNames.clear();
        // Seeds the topic list with the "new topic" entry before any network result arrives, in
        // the same shape loadTopics rebuilds.
        topicNames.add(getString(R.string.csrec_select_dynamic_new_topic_n));
        refreshTopicList();
        // Runs after every view is bound, so the null checks on contentEdit and categoryText in
        // applyIntentExtras pass. A null intent does nothing.
        applyIntentExtras(pendingIntent);


    }

    private void refreshTopicList() {
        getContext();
    }

    private void initViews(View parentView) {
        backButton = (ImageButton)parentView.findViewById(R.id.csrec_video_dynamic_back_btn);
        parentView.findViewById(R.id.csrec_video_dynamic_btn_publish).setOnClickListener(this);
        backButton.setOnClickListener(this);

        TextView textView = (TextView)parentView.findViewById(R.id.csrec_video_dynamic_name);

        // Without a name, falls back to the last path segment: "/sdcard/DCIM/clip.mp4" shows
        // "clip.mp4".
        String name = videoInfo.name;
        if (TextUtils.isEmpty(videoInfo.name)) {
            String[] parts = videoInfo.filePath.split("/");
            name = parts[parts.length-1];
        }
        textView.setText(name);

        thumbnailView = (FrescoThumbnailView)parentView.findViewById(R.id.csrec_video_dynamic_thumbnail);
        thumbnailView.setOnClickListener(this);

        if (videoInfo.thumbnailBitmap != null) {
            thumbnailView.setImageBitmap(videoInfo.thumbnailBitmap);
        } else {
            if (videoInfo.thumbnail != null) {
                thumbnailView.loadImage(("file://" + videoInfo.thumbnail), 0, 0, 0);
            } else {
                thumbnailView.loadImage(("file://" + videoInfo.filePath), 0, 0, 0);
            }
        }

        TextView durationTextView = (TextView)parentView.findViewById(R.id.csrec_video_duration_dynamic_size);
        String strDuration = getString(R.string.csrec_str_video_duration_unknow);
        long duration = this.videoInfo.duration;
        // Zero or negative keeps the "unknown" text. Otherwise the value is divided by 1000 before
        // formatting, so 95000 is formatted as 95.
        if (duration > 0) {
            strDuration = ToastUtils.formatDuration(duration/1000);
        }
        durationTextView.setText(ToastUtils.formatSize(videoInfo.fileSize) + "  " + strDuration);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed(this);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves back, category, thumbnail, publish, topic items and the licence
        // link, told apart by view id.
        int viewId = v.getId();

        if (viewId == R.id.csrec_video_dynamic_back_btn) {
            dismissAllowingStateLoss();
        } else if (viewId == R.id.csrec_video_dynamic_type_tv) {
            if (getActivity() == null) {
                return;
            }
            Bundle extras = new Bundle();
            extras.putString("dynamicType", "2");
        } else if (viewId == R.id.csrec_video_dynamic_thumbnail) {
            // Asks the selector for at most one photo, with the camera offered. Because the
            // fragment starts it, the result arrives at this fragment's onActivityResult.
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 1);
            intent.putExtra("key_show_camera", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, photoRequestCode);
        } else if (viewId == R.id.csrec_video_dynamic_btn_publish) {
            // The checks run in this order: licence, category, sub-name when visible, label when
            // visible, title, description. The first one that fails shows a toast and returns;
            // some also focus the field.
            if (!licenceCheckBox.isChecked()) {
                ToastUtils.show(getString(R.string.csrec_video_dynamic_agreement));
                return;
            }
            String category = categoryText.getText().toString();
            if (TextUtils.isEmpty(category)) {
                ToastUtils.show(getString(R.string.csrec_can_not_null_video_category));
                return;
            }
            String theme = nameEdit.getText().toString();
            String labelString = null;
            // When the name section is hidden, the category text doubles as the theme. When it is
            // shown, it must be non-empty.
            if (nameLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(theme)) {
                    ToastUtils.show(getString(R.string.csrec_can_not_null_video_category_sub));
                    nameEdit.requestFocus();
                    return;
                }
            } else {
                theme = category;
            }

            if (labelLayout.getVisibility() == View.VISIBLE) {
                RoomRadioVo radioVo = labelAdapter.getSelectedItem();
                if (radioVo == null || TextUtils.isEmpty(radioVo.getTitle())) {
                    ToastUtils.show(getString(R.string.csrec_can_not_null_video_category_label));
                    return;
                } else {
                    // The label is sent as the selected item's "id" extra converted to a string.
                    labelString = String.valueOf(radioVo.getExtra("id"));
                }
            }

            String title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(title)) {
                titleEdit.requestFocus();
                ToastUtils.show(getString(R.string.csrec_can_not_null_video_title));
                return;
            }

            String content = contentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                contentEdit.requestFocus();
                ToastUtils.show(getString(R.string.csrec_can_not_null_video_desc));
                return;
            }

            // Saves the id and name pair, so a later applyIntentExtras without a categoryId can
            // restore it through UserManager.getCategory. This runs even with no callback set, but
            // the dialog dismisses only when a callback exists.
            UserManager.getInstance().saveCategory(String.valueOf(this.categoryId), category);
            if (this.publishCallback != null) {
                this.publishCallback.onPublish(title, theme, contentEdit.getText().toString(), labelString,
                        selectedPhotoPath, String.valueOf(this.categoryId));
                dismissAllowingStateLoss();
            }
        } else if (viewId == R.id.csrec_item_fl_tx) {
            TextView topicTextView = (TextView)v;
            Editable sp = contentEdit.getEditableText();
            contentEdit.requestFocus();

            // Tapping the "new topic" entry inserts the new-topic template at the cursor. The
            // cursor then moves to one character past the insertion point, so offset 4 becomes 5.
            if (topicTextView.getText().equals(getString(R.string.csrec_select_dynamic_new_topic_n))) {
                int offset = contentEdit.getSelectionStart();
                String insertContent = getString(R.string.csrec_select_dynamic_new_topic);
                sp.insert(offset, insertContent);
                offset += 1;
                contentEdit.setSelection(offset);
            }else {
                // Any other topic item inserts its own text at the cursor. The text watcher then
                // recolours it if it forms a #...# match.
                sp.insert(contentEdit.getSelectionStart(),
                        topicTextView.getText());
            }
        } else if (viewId == R.id.csrec_service_dynamic_licence) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // The agreement page address is ApiConfig.BASE_URL plus a fixed path, passed to
            // WebViewActivity as the intent data.
            String dynamicUrl = ApiConfig.BASE_URL + "guide/m/upload/agreement.htm";
            Uri dynamicUri = Uri.parse(dynamicUrl);
            intent.setData(dynamicUri);
            startActivity(intent);
        }
    }


    public void setPublishCallback(PublishCallback publishCallback) {
        this.publishCallback = publishCallback;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * categoryId must parse as an int before the request is sent. On success, "data" decides
     * whether the name section shows, and its "labels" rebuild the label grid. On failure both
     * sections are hidden, so publish then uses the category as the theme and sends a null label.
     */
    public void loadLabels(String categoryId) {
        ApiClient.getInstance().getCategoryLabels(Integer.parseInt(categoryId), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject json = jsonObject.optJSONObject("data");
                if (json == null) {
                    return;
                }
                boolean needGameName = json.optBoolean("needGameName");
                // Showing the name section also clears any earlier name, since a new category
                // needs its own sub-name.
                if (needGameName) {
                    nameLayout.setVisibility(View.VISIBLE);
                    nameEdit.setText(null);
                } else {
                    nameLayout.setVisibility(View.GONE);
                }
                // The old count is read before setItems(null), so the removal notice covers the
                // items that were actually shown.
                int itemCount = labelAdapter.getItemCount();
                labelAdapter.setItems(null);
                labelAdapter.notifyItemRangeRemoved(0, itemCount);
                JSONArray labelArray = json.optJSONArray("labels");
                int length = 0;
                if (labelArray != null) {
                    length = labelArray.length();
                }
                if (length > 0) {
                    ArrayList<RoomRadioVo> radioVoList = new ArrayList<>();
                    int id;
                    String name;
                    for (int i = 0; i < length; i++) {
                        JSONObject labelJson = labelArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped. Each remaining entry
                        // becomes a radio item holding its name as the title and its id under
                        // "id".
                        if (labelJson != null) {
                            id = labelJson.optInt("id");
                            name = labelJson.optString("name");
                            RoomRadioVo radioVo = new RoomRadioVo();
                            radioVo.setTitle(name);
                            radioVo.putInt("id", id);
                            // Only index 0 starts selected. If entry 0 is skipped, no item starts
                            // selected.
                            if (i == 0) {
                                radioVo.setSelected(true);
                            } else {
                                radioVo.setSelected(false);
                            }
                            radioVoList.add(radioVo);
                        }
                    }
                    // The section stays hidden when every entry was skipped, even though the array
                    // was non-empty.
                    labelLayout.setVisibility(radioVoList.isEmpty() ? View.GONE : View.VISIBLE);
                    labelAdapter.setItems(radioVoList);
                    labelAdapter.notifyItemRangeInserted(0, radioVoList.size());
                } else {
                    labelLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                labelLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores categoryId before the request, so publish reports it even when the request fails.
     * Both callbacks rebuild topicNames with the "new topic" entry first; success then appends
     * each non-null entry's title in order.
     */
    public void loadTopics(int categoryId) {
        this.categoryId = categoryId;
        ApiClient.getInstance().getCategoryTopics(String.valueOf(categoryId), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray topicArray = jsonObject.optJSONArray("data");

                topicNames.clear();
                topicNames.add(getString(R.string.csrec_select_dynamic_new_topic_n));
                if (topicArray != null && topicArray.length() > 0) {
                    for (int i = 0; i < topicArray.length(); ++i) {
                        JSONObject topicObj = topicArray.optJSONObject(i);
                        if (topicObj != null) {
                            topicObj.optInt("id");
                            String title = topicObj.optString("title");
                            topicNames.add(title);
                        }
                    }
                }
                refreshTopicList();
            }

            @Override
            public void onFailure(int code, String message) {
                topicNames.clear();
                topicNames.add(getString(R.string.csrec_select_dynamic_new_topic_n));
                refreshTopicList();
            }
        });
    }

    /**
     * A "topic" extra is inserted at the content cursor. The category comes from the "categoryId"
     * and "categoryName" extras; when the id is empty, the pair saved by UserManager is used, but
     * only if it has exactly two elements, [id, name]. A non-empty id starts both loaders, and the
     * category text is set only when a name is present.
     */
    public void applyIntentExtras(Intent intent) {
        if (intent != null) {
            String topicParams = intent.getStringExtra("topic");
            if (!TextUtils.isEmpty(topicParams)) {
                if (contentEdit != null) {
                    Editable editable = contentEdit.getEditableText();
                    editable.insert(contentEdit.getSelectionStart(), topicParams);
                }
            }

            String categoryId = intent.getStringExtra("categoryId");
            String categoryName = intent.getStringExtra("categoryName");

            if (TextUtils.isEmpty(categoryId)) {
                String[] selectedCategories = UserManager.getInstance().getCategory();
                if (selectedCategories != null) {
                    if (selectedCategories.length == 2) {
                        categoryId = selectedCategories[0];
                        categoryName = selectedCategories[1];
                    }
                }
            }

            if (!TextUtils.isEmpty(categoryId)) {
                this.loadTopics(Integer.parseInt(categoryId));
                this.loadLabels(categoryId);
            }

            if (!TextUtils.isEmpty(categoryName) && categoryText != null) {
                categoryText.setText(categoryName);
            }
        }
    }
}
