/*
 * Shows a full-screen, non-cancelable dialog where the user sets a title, tag, category,
 * description and cover image for a video before upload, starting from the VideoInfo passed in the
 * fragment arguments. The header shows the video's name, thumbnail, size and duration. Tags come
 * from typed input with server suggestions or from a right-side drawer that lists server tag
 * categories. In the description field, #topic# segments are recoloured on every edit. Categories
 * come from a room-type list in a separate picker dialog, and cover and topic results come back
 * through onActivityResult. On submit, all values go to the UploadListener, and every dismissal is
 * reported to the DismissListener.
 */
package tv.miroro.record.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoselector.controller.GFImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.datastruct.GameTag;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.datastruct.TagCategory;
import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.ui.adapter.RoomRadioAdapter;
import tv.miroro.record.ui.dynamic.TopicActivity;
import tv.miroro.record.ui.publicroom.RoomRadioDialog;
import tv.miroro.record.utils.FileUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.NetworkUtils;
import tv.miroro.record.utils.ToastUtils;

/**
 * 对将要上传的视频设置标题，标签等信息
 */
public class SetUploadVideoInfoDlg extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key under which the caller must put a Serializable VideoInfo; onCreate reads it
     * without a null check, and bindViews dereferences the result.
     */
    private static String VIDEO_INFO_KEY = "video_info";

    private View rootView;
    private final String TAG = "SetUploadVideoInfoDlg";
    private VideoInfo videoInfo = null;
    private ImageButton backButton = null;
    private TextView titleText = null;
    private UploadListener uploadListener = null;
    private GFImageView thumbnailView = null;

    private AutoCompleteTextView tagInput = null;

    private ImageView confirmTagButton = null;
    private RecyclerView tagList = null;
    private Map<String, List<String>> categoryTags = null;
    private List<TagCategory> categories = null;
    private TagAdapter tagAdapter = null;


    private boolean isLoaded = false;
    private MiroRoLoadingDialog loadingDialog = null;

    private String draftTitle = null;
    private String draftDescription = null;
    private String coverPath = null;
    private ArrayAdapter<String> tagSuggestionAdapter = null;

    private boolean categoriesLoaded = false;
    private boolean categoriesLoading = false;

    private EditText titleInput = null;
    private TextView selectedTagView = null;
    private TextView categoryView = null;
    private EditText descriptionInput = null;
    private DrawerLayout drawerLayout = null;
    /**
     * Matches one '#', then one or more characters other than '#', then a closing '#'. So "##" is
     * not a topic, while "#a#" is.
     */
    private Pattern topicPattern = Pattern.compile("(#[^#]+#)");
    /**
     * Maps each topic match's start offset to its end offset. It is a LinkedHashMap, so iterating
     * the keys yields matches in the order find() produced them, which is ascending start order.
     */
    private HashMap<Integer, Integer> topicSpans = new LinkedHashMap<>();
    /**
     * Request code for the topic picker. The album picker uses the literal 1, so the two codes
     * must stay distinct for onActivityResult to route results.
     */
    private final int topicRequestCode = 3;


    /**
     * Applies the dialog style and loads videoInfo from the arguments. This must happen before
     * onViewCreated, because bindViews reads videoInfo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.csrec_SelectVideoInfo);
        videoInfo = (VideoInfo) getArguments().getSerializable(VIDEO_INFO_KEY);
    }

    /**
     * Removes the title bar, stretches the window to fill the screen, and turns off
     * cancel-on-outside-touch and general cancelability. Because of this, back and outside taps
     * never close the dialog; only the back button and submit in onClick dismiss it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.csrec_set_upload_video_info_layout, container, false);
        return rootView;
    }


    /**
     * Handles results from the two pickers started in onClick. For the topic picker, the returned
     * data string is inserted at the description cursor. Calling setText afterwards re-runs the
     * description TextWatcher so the new #topic# gets coloured. For the album picker, the content
     * Uri is turned into a file path. That path is kept in coverPath for onSubmit and shown in the
     * thumbnail. If no image is ever picked, coverPath stays null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == topicRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                int cursor = descriptionInput.getSelectionStart();
                Editable label = descriptionInput.getText();
                String text = data.getDataString();
                label.insert(cursor, text);
                descriptionInput.setText(label);
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    Uri uri = Uri.parse(data.getDataString());
                    coverPath = FileUtils.getFilePathFromUri(getActivity(), uri);
                    loadImage(coverPath, thumbnailView);
                }
            }
        }
    }

    /**
     * Wires every view once the layout exists. bindViews runs before the title, tag and
     * description fields are looked up, and setupTagViews runs after selectedTagView is found,
     * because its listeners write to that view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.csrec_drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Tag categories are requested only on the first opening of the right drawer.
                // categoriesLoading blocks duplicate requests while one is in flight.
                // categoryCallback sets categoriesLoaded on success, or clears categoriesLoading
                // on failure so the next opening retries.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT) && !categoriesLoaded && !categoriesLoading) {
                    categoriesLoading = true;
                    ApiClient.getInstance().getTagCategories(categoryCallback);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        bindViews(view);

        titleInput = (EditText) view.findViewById(R.id.csrec_live_title_edit);
        selectedTagView = (TextView) view.findViewById(R.id.csrec_live_tag_tv);
        descriptionInput = (EditText) view.findViewById(R.id.csrec_edt_desc);
        View selectCoverButton = view.findViewById(R.id.csrec_select_cover_ll);
        selectCoverButton.setOnClickListener(this);

        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every match is rescanned after each edit, so the colours always reflect the
                // whole current text rather than only the changed region.
                String topicSource = s.toString();
                Matcher matcher = topicPattern.matcher(topicSource);
                topicSpans.clear();
                while (matcher.find()) {
                    int spanStart = matcher.start();
                    int spanEnd = matcher.end();
                    topicSpans.put(spanStart, spanEnd);
                }

                // With no topics, the whole text gets the default colour. Otherwise the gaps get
                // the default colour and the topics get the topic colour. For example, in "hi
                // #cat# ok" the match is 3..8, giving default 0..3, topic 3..8 and default 8..11.
                int defForegroundColor = getResources().getColor(R.color.csrec_text_edit_hint);
                if (topicSpans.isEmpty()) {
                    s.setSpan(new ForegroundColorSpan(defForegroundColor), 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    Iterator<Integer> iterator = topicSpans.keySet().iterator();
                    int lastStart = 0;
                    int focusForegroundColor = getResources().getColor(R.color.csrec_text_edit_topic);
                    while (iterator.hasNext()) {
                        int topicStart = iterator.next();
                        int topicEnd = topicSpans.get(topicStart);
                        s.setSpan(new ForegroundColorSpan(defForegroundColor), lastStart, topicStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(focusForegroundColor), topicStart, topicEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Moving lastStart to the end of the match makes the next gap begin right
                        // after this topic. The final setSpan then covers the tail after the last
                        // topic.
                        lastStart = topicEnd;
                    }
                    s.setSpan(new ForegroundColorSpan(defForegroundColor), lastStart, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        });

        View selectLiveTagButton = view.findViewById(R.id.csrec_select_live_tag);
        selectLiveTagButton.setOnClickListener(this);

        setupTagViews(view);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacts only to a completed, non-cancelled back-key release. If the tag drawer is
                // open, the key is consumed to close just the drawer. Otherwise, returning false
                // passes the key on, and since the dialog is not cancelable it stays open.
                if (KeyEvent.KEYCODE_BACK == keyCode &&
                        KeyEvent.ACTION_UP == event.getAction() &&
                        !event.isCanceled()) {
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        return true;
                    }
                }
                return false;
            }
        });

        View topicButton = view.findViewById(R.id.csrec_btn_topic);
        topicButton.setOnClickListener(this);
    }

    /**
     * Fills the header and the video summary from videoInfo and registers this fragment as click
     * handler for the back, upload, category and thumbnail views.
     */
    private void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.csrec_back_btn);
        titleText = (TextView) view.findViewById(R.id.csrec_title_content);
        titleText.setText(R.string.csrec_upload_video);
        View uploadBtn = view.findViewById(R.id.csrec_start_upload_video_btn);
        uploadBtn.setOnClickListener(this);
        View typeTag = view.findViewById(R.id.csrec_select_type_tag);
        typeTag.setOnClickListener(this);
        backButton.setOnClickListener(this);

        TextView videoName = (TextView) view.findViewById(R.id.csrec_video_name);
        String tempName = videoInfo.name;
        // When the video has no name, the last path segment is shown instead, e.g.
        // "/sdcard/rec/clip.mp4" gives "clip.mp4".
        if (TextUtils.isEmpty(videoInfo.name)) {
            String[] folders = videoInfo.filePath.split("/");
            tempName = folders[folders.length - 1];
        }
        videoName.setText(tempName);

        thumbnailView = (GFImageView) view.findViewById(R.id.csrec_video_thumbnail);
        thumbnailView.setOnClickListener(this);
        // Thumbnail source priority is: an in-memory bitmap first, then the thumbnail path, then
        // the video file path itself.
        if (videoInfo.thumbnailBitmap != null) {
            thumbnailView.setImageBitmap(videoInfo.thumbnailBitmap);
        } else if (videoInfo.thumbnail != null) {
            loadImage(videoInfo.thumbnail, thumbnailView);
        } else {
            loadImage(videoInfo.filePath, thumbnailView);
        }

        TextView infoView = (TextView) view.findViewById(R.id.csrec_video_duration_size);
        String duration = getString(R.string.csrec_str_video_duration_unknow);
        // A non-positive duration shows the "unknown" string. Otherwise the duration is divided by
        // 1000 before formatting, so 95000 is formatted as 95.
        if (videoInfo.duration > 0) {
            duration = ToastUtils.formatDuration(videoInfo.duration / 1000);
        }
        infoView.setText(ToastUtils.formatSize(videoInfo.fileSize) + "  " + duration);
    }

    /**
     * Loads the path as a 100x100 rounded image through FrescoImageLoader, using a dimension
     * resource as the corner radius and the default icon as the placeholder.
     */
    private void loadImage(String path, GFImageView contentImage) {
        float cornerRadius = getResources().getDimension(R.dimen.csrec_title_divider_height);
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.csrec_record_video_info_defaul_icon);
        com.photoselector.controller.FrescoImageLoader.getInstance().loadRoundedImage(path, contentImage, defaultDrawable, 100, 100, cornerRadius);
    }

    /**
     * Sets up the tag drawer: a two-column staggered grid fed by TagAdapter from the categories
     * list, and the free-text tag input with its confirm button and suggestion adapter.
     */
    private void setupTagViews(View view) {
        tagInput = (AutoCompleteTextView) view.findViewById(R.id.csrec_tag_input_edit);
        tagList = (RecyclerView) view.findViewById(R.id.csrec_tag_list);
        categoryView = (TextView) view.findViewById(R.id.csrec_live_type_tv);

        tagList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // categories starts empty, so the grid shows nothing until categoryCallback appends
        // entries and notifies the adapter.
        categories = new ArrayList<>();
        tagAdapter = new TagAdapter();
        tagList.setAdapter(tagAdapter);

        confirmTagButton = (ImageView) view.findViewById(R.id.csrec_confirm_input_tag_btn);
        tagInput.setHint(R.string.csrec_select_video_category);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to a non-empty keyword shows the confirm button and sends a new tag
                // search. Clearing the field hides the button without searching.
                String keyword = tagInput.getText().toString();
                if (!"".equals(keyword)) {
                    if (confirmTagButton.getVisibility() == View.GONE) {
                        confirmTagButton.setVisibility(View.VISIBLE);
                    }
                    ApiClient.getInstance().searchTags(keyword, tagSearchCallback);
                } else if ("".equals(keyword)) {
                    if (confirmTagButton.getVisibility() == View.VISIBLE) {
                        confirmTagButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmTagButton.setOnClickListener(this);
        tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed. A non-empty text becomes the selected tag and
                // the keyboard is hidden, while empty text only shows a hint toast.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String tag = tagInput.getText().toString();
                    if (!"".equals(tag)) {
                        selectedTagView.setText(tag);
                        ToastUtils.hideSoftInput(selectedTagView);
                    } else {
                        ToastUtils.showToast(getString(R.string.csrec_input_tag_tip));
                    }
                    return true;
                }
                return false;
            }
        });
        tagSuggestionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item);
        tagInput.setAdapter(tagSuggestionAdapter);
    }

    /**
     * Collects the "name" of each object in the response's "data" array. A fresh ArrayAdapter
     * built from these names is then set on tagInput, so the dropdown reflects the latest search.
     * A missing "data" array leaves the suggestions unchanged. Failures are ignored.
     */
    private ApiCallback<JSONObject> tagSearchCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject data) {
            JSONArray options = data.optJSONArray("data");
            if (options != null) {
                List<String> tips = new ArrayList<String>();
                for (int i = 0; i < options.length(); i++) {
                    JSONObject item = options.optJSONObject(i);
                    String name = item.optString("name");
                    tips.add(name);
                }
                tagSuggestionAdapter.addAll(tips);
                LogUtils.debug("SetUploadVideoInfoDlg", "request ur = " + tips);
                tagSuggestionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item, tips);
                tagInput.setAdapter(tagSuggestionAdapter);
                tagSuggestionAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(int code, String errorMsg) {

        }
    };

    /**
     * Appends each entry of "data" as a TagCategory, refreshes the grid, and hides the loading
     * indicator. Setting categoriesLoaded stops later drawer openings from requesting again. A
     * missing "data" array still counts as loaded.
     */
    private ApiCallback<JSONObject> categoryCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            JSONArray temps = json.optJSONArray("data");
            if (temps != null) {
                for (int i = 0; i < temps.length(); i++) {
                    JSONObject tempCategory = temps.optJSONObject(i);
                    categories.add(new TagCategory(tempCategory));
                }
            }
            tagAdapter.notifyDataSetChanged();
            rootView.findViewById(R.id.csrec_loading_tag).setVisibility(View.GONE);
            categoriesLoaded = true;
        }

        @Override
        public void onFailure(int code, String errorMsg) {
            // Clearing the in-flight flag lets the next drawer opening request the categories
            // again.
            categoriesLoading = false;
        }
    };

    /**
     * Dispatches by view id, because every clickable view registered in this fragment shares this
     * listener.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.csrec_back_btn) {
            this.dismissAllowingStateLoss();
        } else if (viewId == R.id.csrec_start_upload_video_btn) {
            // Submitting needs an UploadListener; without one, the upload button does nothing and
            // the dialog stays open.
            if (uploadListener != null) {
                String currentTitle = titleInput.getText().toString();
                String currentTag = selectedTagView.getText().toString();
                String currentCategory = categoryView.getText().toString();

                // The title, the selected tag and the category label must each be non-blank after
                // trimming. If any is blank, a toast is shown and nothing is submitted.
                if (currentTitle.trim().equals("") ||
                        currentTag.trim().equals("") ||
                        currentCategory.trim().equals("")) {
                    ToastUtils.showToast(getString(R.string.csrec_valid_info_for_video));
                    return;
                }
                // Values are passed untrimmed. The category id is sent as its decimal string, and
                // coverPath may be null if no cover was picked.
                uploadListener.onSubmit(currentTitle,
                        selectedTagView.getText().toString(),
                        descriptionInput.getText().toString(),
                        String.valueOf(selectedCategoryId),
                        coverPath);
                this.dismissAllowingStateLoss();
            }
        } else if (viewId == R.id.csrec_select_live_tag) {
            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.openDrawer(Gravity.RIGHT);
                ToastUtils.hideSoftInput(tagInput);
            }
        } else if (viewId == R.id.csrec_confirm_input_tag_btn) {
            // Confirming a typed tag requires network access. Unlike the Done action, it also
            // closes the drawer.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(getString(R.string.csrec_check_network_status));
                return;
            }
            String tag = tagInput.getText().toString();
            if (!"".equals(tag)) {
                selectedTagView.setText(tag);
                drawerLayout.closeDrawers();
                ToastUtils.hideSoftInput(selectedTagView);
            } else {
                ToastUtils.showToast(getString(R.string.csrec_input_tag_tip));
            }
        } else if (viewId == R.id.csrec_btn_topic) {
            Intent topicIntent = new Intent(getActivity(), TopicActivity.class);
            startActivityForResult(topicIntent, topicRequestCode);
        } else if (viewId == R.id.csrec_select_cover_ll) {
            // Opens the system image picker on external media; its result comes back to
            // onActivityResult with request code 1.
            Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(albumIntent, 1);

        } else if (viewId == R.id.csrec_select_type_tag) {
            // 获取类型列表并弹出选择框
            ApiClient.getInstance().getRoomTypes(null, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Each non-null entry of "data" becomes a radio item whose title is "name" and
                    // whose extra "id" is the numeric id. The chosen entry is marked from
                    // selectedCategoryId.
                    ArrayList<RoomRadioVo> datas = new ArrayList<RoomRadioVo>();
                    JSONArray types = json.optJSONArray("data");
                    if (types != null && types.length() > 0) {
                        for (int i = 0; i < types.length(); i++) {
                            JSONObject one = types.optJSONObject(i);
                            if (one == null) {
                                continue;
                            }
                            int id = one.optInt("id");
                            RoomRadioVo roomRadioVo = new RoomRadioVo();
                            roomRadioVo.setTitle(one.optString("name"));
                            roomRadioVo.putInt("id", id);
                            datas.add(roomRadioVo);
                            // With nothing chosen yet, the first entry becomes selectedCategoryId
                            // and is checked. categoryView stays empty until the user picks one in
                            // onItemClick, so upload still requires an explicit choice.
                            if (selectedCategoryId <= 0) {
                                selectedCategoryId = id;
                                roomRadioVo.setSelected(true);
                            } else if (selectedCategoryId == id) {
                                roomRadioVo.setSelected(true);
                            }
                        }

                        // The picker is shown only if at least one entry was built; an empty or
                        // missing list does nothing.
                        if (!datas.isEmpty()) {
                            RoomRadioDialog dialog = RoomRadioDialog.newInstance(0, true, datas, false, true);
                            dialog.setItemClickListener(new RoomRadioAdapter.OnRecyclerViewItemClickListener() {
                                @Override
                                public void onItemClick(int position, View rootView, RoomRadioVo vo) {
                                    categoryView.setText(vo.getTitle());
                                    // The id comes back from the extra stored under "id", so the
                                    // picked item's id replaces selectedCategoryId along with the
                                    // visible label.
                                    Object category = vo.getExtra("id");
                                    if (category != null) {
                                        selectedCategoryId = (Integer) category;
                                    }
                                }
                            });
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            dialog.show(fragmentManager, "roomRadioDialog");
                        }
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    ToastUtils.showToast(errorMsg);
                }
            });
        }

    }

    /**
     * Category id sent on submit; 0 means none chosen yet. It is set either by the first-entry
     * default in the room-type callback or by a pick in the radio dialog.
     */
    private int selectedCategoryId = 0;

    /**
     * Reports every dismissal, whether from back or after submit, to the optional DismissListener
     * after the superclass handles it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    private DismissListener dismissListener = null;

    public interface DismissListener {
        void onDismissed(SetUploadVideoInfoDlg sender);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public interface UploadListener {
        void onSubmit(String title, String tag, String description, String categoryId, String coverPath);
    }

    /**
     * Flattens the categories into one grid list. Each category contributes a full-width header,
     * followed by its tags padded to an even count so each category's tags fill complete rows of
     * two.
     */
    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The count is one header per category plus each tag count rounded up to even. For
         * categories with 3 and 2 tags, this is 2 + 4 + 2 = 8.
         */
        @Override
        public int getItemCount() {
            // 类型
            // 标签    一行两个
            int count = 0;
            if (categories != null) {
                count = categories.size();
                for (int i = 0; i < categories.size(); i++) {
                    int tagSize = categories.get(i).tags.size();
                    if (tagSize % 2 != 0) {
                        ++tagSize;
                    }
                    count += tagSize;
                }
            }
            return count;
        }

        /**
         * Returns 0 for a header and 1 for a tag cell. Headers sit at cumulative offsets where
         * each category spans its padded tag count plus one. With 3 and 2 tags, the headers are at
         * 0 and 5, and positions 1–4 and 6–7 are tag cells. The loop stops early once the running
         * offset passes the position.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 0;
            // 第一个类型标签   之后类型跟标签同级别
            if (position != 0) {
                type = 1;
                int nowSize = 0;
                for (int i = 0; i < categories.size(); i++) {
                    int size = categories.get(i).tags.size();
                    if (position == nowSize) {
                        type = 0;
                        break;
                    } else {
                        if (nowSize > position) {
                            break;
                        } else {
                            if (size % 2 != 0) { //不是2的倍数，添加一个无用的位置
                                ++size;
                            }
                            nowSize = nowSize + size + 1;
                        }
                    }
                }
                LogUtils.debug(TAG, " current type == " + type);
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            if (viewType == 0) {
                View categoryView = LayoutInflater.from(getActivity()).inflate(R.layout.csrec_game_category_tag_title, parent, false);
                holder = new CategoryViewHolder(categoryView);
            } else if (viewType == 1) {
                View tagView = LayoutInflater.from(getActivity()).inflate(R.layout.csrec_game_category_tag_item, parent, false);
                holder = new TagViewHolder(tagView);
            }

            return holder;
        }

        /**
         * Headers span both columns and tag cells take one column. A cell with no tag is the
         * padding slot and is hidden, but it still occupies its position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)
                    holder.itemView.getLayoutParams();

            if (holder instanceof CategoryViewHolder) {
                lp.setFullSpan(true);
                TagCategory category = getCategoryAt(index);
                CategoryViewHolder categoryVH = (CategoryViewHolder) holder;
                categoryVH.titleView.setText(category.name);
            } else if (holder instanceof TagViewHolder) {
                lp.setFullSpan(false);
                TagViewHolder tagVH = (TagViewHolder) holder;
                GameTag tag = getTagAt(index);
                if (tag != null) {
                    if (tagVH.tagView.getVisibility() == View.GONE) {
                        tagVH.tagView.setVisibility(View.VISIBLE);
                    }
                    tagVH.tagView.setText(tag.name);
                    tagVH.tagView.setTag(tag);
                } else {
                    tagVH.tagView.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Walks the same cumulative offsets as getItemViewType and returns the category whose
         * header offset equals index, or null if none matches. With 3 and 2 tags, index 5 gives
         * the second category.
         */
        private TagCategory getCategoryAt(int index) {
            TagCategory category = null;

            int nowSize = 0;
            for (int i = 0; i < categories.size(); i++) {
                int size = categories.get(i).tags.size();
                if (index == nowSize) {
                    category = categories.get(i);
                    break;
                } else {
                    if (size % 2 != 0) { //不是2的倍数，添加一个无用的位置
                        ++size;
                    }
                    nowSize = nowSize + size + 1;
                }
            }
            return category;
        }

        /**
         * Finds the category whose block (its header plus padded tags) contains index and maps the
         * offset inside that block to a tag. With 3 and 2 tags, index 2 gives tag 1 of the first
         * category, index 6 gives tag 0 of the second, and index 4 is the padding slot.
         */
        private GameTag getTagAt(int index) {

            GameTag tag = null;
            int nowSize = 0;
            for (int i = 0; i < categories.size(); i++) {
                int size = categories.get(i).tags.size();
                int originSize = size; //原grid size
                if (size % 2 != 0) { //不是2的倍数，添加一个无用的位置
                    ++size;
                }

                // An offset outside 0..padded size belongs to a later block, so the running offset
                // advances past this header and its padded tags.
                if (index - nowSize < 0 || index - nowSize > size) {
                    nowSize = nowSize + size + 1;
                    continue;
                }
                // Offsets 1..originSize map to tags 0..originSize-1. The extra padding offset
                // leaves tag null, which onBindViewHolder hides.
                if (index - nowSize <= originSize) {
                    tag = categories.get(i).tags.get(index - nowSize - 1);
                }
                break;
            }
            return tag;
        }


    }

    /**
     * Holds the title view for a category header row.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.csrec_category_title);
        }

    }

    /**
     * Holds the single text view of a tag cell. The GameTag stored on the view in onBindViewHolder
     * is read back on click.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.csrec_tag_tv);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tag closes the drawer and shows that tag's name as the selected
                    // tag.
                    GameTag tag = (GameTag) v.getTag();
                    drawerLayout.closeDrawers();
                    selectedTagView.setText(tag.name);
                }
            });
        }
    }

}
