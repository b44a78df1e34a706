/*
 * Collects the settings for a new public room: a title prefilled from the user's nickname, a
 * category picked in a right-hand drawer, a member capacity chosen in a dialog, and a licence
 * checkbox. When an RTC session is already active, the activity instead sends RtcService its
 * back-to-room action and finishes without building any views. The drawer loads tag categories
 * from the server the first time it opens and lists them in a two-column grid. The user's own tags
 * are placed as the first category, and typing in the tag box fetches suggestions. The create
 * button checks the title, the category and the licence in that order and stops at the first one
 * that is missing.
 */
package tv.miroro.record.ui.publicroom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.ApiConfig;
import tv.miroro.record.datastruct.GameTag;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.datastruct.TagCategory;
import tv.miroro.record.ui.WebViewActivity;
import tv.miroro.record.ui.adapter.RoomRadioAdapter;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class PublicRoomSettingActvity extends BaseAppCompatActivity implements RoomRadioAdapter.OnRecyclerViewItemClickListener {

    /**
     * Capacity picked in the members dialog; it starts at 5 from onCreate and is replaced in
     * onItemClick.
     */
    private int selectedCapacity;

    private AutoCompleteTextView tagInput = null;
    private ImageView tagConfirmButton = null;
    private List<TagCategory> categories = null;
    private TagAdapter categoryAdapter = null;
    private ArrayAdapter<String> tagSuggestAdapter = null;
    /**
     * True once a category request has been sent; it goes back to false on a failure or an empty
     * result, so the next drawer opening asks again.
     */
    private boolean categoriesLoaded = false;

    private TextView titleInput = null;
    private TextView membersText;
    private DrawerLayout drawerLayout = null;
    private TextView categoryText;

    private LayoutInflater inflater = null;
    private RadioGroup radioGroup = null;
    private CheckBox licenceCheckBox = null;

    private final int defaultRadioType = 1;

    /**
     * The capacity options shown by RoomRadioDialog; onCreate fills it with nine entries, 2 to 10.
     */
    private ArrayList<RoomRadioVo> memberOptions = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With an active RTC session the service is started with its back-to-room action and this
        // screen finishes, so none of the views below are set up and the fields stay null.
        if (RtcService.RTCSTATUS.active) {
            Intent intent = new Intent(this, RtcService.class);
            intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_ROOM");
            startService(intent);
            finish();
        } else {
            setContentView(R.layout.csrec_public_room_setting_layout);
            categories = new ArrayList<>();
            inflater = LayoutInflater.from(this);
            bindViews();
            bindTagViews();
            FrescoThumbnailView bgView = (FrescoThumbnailView) findViewById(R.id.csrec_iv_blur_bg);
            bgView.setBlur(true);
            String imagePath = UserManager.getInstance().getAvatarUrl();
            if (!TextUtils.isEmpty(imagePath)) {
                bgView.loadImage(imagePath, 0);
            }

            // Builds options 2 through 10; each title is the number followed by the member string,
            // and the number is also stored under "capacity" so onItemClick can read it back. Only
            // 5 starts selected.
            for (int i = 2; i <= 10; i++) {
                RoomRadioVo roomRadioVo = new RoomRadioVo();
                roomRadioVo.setTitle(i + getString(R.string.csrec_public_room_member));
                roomRadioVo.putInt("capacity", i);
                if (i == 5) {
                    roomRadioVo.setSelected(true);
                    selectedCapacity = i;
                }
                memberOptions.add(roomRadioVo);
            }

            String nickname = UserManager.getInstance().getNickname();
            // The title field starts with a name formatted from the user's nickname.
            titleInput.setText(getString(R.string.csrec_public_room_default_name, nickname));
        }
    }

    /**
     * Receives tag suggestions for the text typed into the tag box; each response builds a new
     * suggestion list.
     */
    private ApiCallback<JSONObject> tagSuggestCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            List<String> tipTags = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    tipTags.add(object.optString("name"));
                }
            }
            List<String> myTags = UserManager.getInstance().getMyTags();
            // The user's own tags are appended after the server's names, and a new adapter
            // replaces the previous one on every response.
            tipTags.addAll(myTags);
            tagSuggestAdapter = new ArrayAdapter<>(PublicRoomSettingActvity.this, R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item, tipTags);
            tagInput.setAdapter(tagSuggestAdapter);
            tagSuggestAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int i, String s) {

        }
    };


    /**
     * Receives the tag categories requested when the drawer opens while categoriesLoaded is false.
     */
    private ApiCallback<JSONObject> categoryCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Cleared before parsing, so a response replaces the categories instead of adding to
            // them.
            categories.clear();
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject categoryJsonObject = jsonArray.optJSONObject(i);
                    TagCategory category = new TagCategory(categoryJsonObject);
                    categories.add(category);
                }
            }
            // An empty result clears the flag so that the next drawer opening requests again.
            if (categories.isEmpty()) {
                categoriesLoaded = false;
            }
            // Runs before the notify so that the user's tag category is already at index 0 when
            // the grid redraws.
            refreshMyTags();
            categoryAdapter.notifyDataSetChanged();
            findViewById(R.id.csrec_loading_tag).setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int i, String s) {
            // Clearing the flag lets the next drawer opening retry the request.
            categoriesLoaded = false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.csrec_back_btn) {
                finish();
            } else if (id == R.id.csrec_confirm_input_tag_btn) {
                submitTagInput();
            } else if (id == R.id.csrec_room_category) {
                // The keyboard is hidden before the category drawer slides in from the right.
                ToastUtils.hideKeyboard(titleInput);
                drawerLayout.openDrawer(Gravity.RIGHT);
            } else if (id == R.id.csrec_room_members) {
                // Type 1 marks the capacity choice; onItemClick acts only on that type.
                RoomRadioDialog roomRadioDialog = RoomRadioDialog.newInstance(defaultRadioType, memberOptions);
                roomRadioDialog.setItemClickListener(PublicRoomSettingActvity.this);
                FragmentManager fragmentManager = getSupportFragmentManager();
                roomRadioDialog.show(fragmentManager, "capacity");
            } else if (id == R.id.csrec_public_room_create_room_btn) {
                // Checks run in the order title, category, licence; each failure shows a toast and
                // returns, a missing title takes focus and a missing category opens the drawer.
                if (TextUtils.isEmpty(titleInput.getText())) {
                    ToastUtils.showToast(getString(R.string.csrec_public_room_no_name));
                    titleInput.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(categoryText.getText())) {
                    ToastUtils.showToast(getString(R.string.csrec_public_room_no_type));
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    return;
                }

                if (!licenceCheckBox.isChecked()) {
                    ToastUtils.showToast(getString(R.string.csrec_agree_licence));
                    return;
                }

            } else if (id == R.id.csrec_service_licence) {
                Intent intent = new Intent(PublicRoomSettingActvity.this, WebViewActivity.class);
                // Opens the user agreement page under the API base URL inside WebViewActivity.
                intent.setData(Uri.parse(ApiConfig.BASE_URL + "m/agreement/user.htm"));
                startActivity(intent);
            }
        }
    };

    /**
     * Looks up the form views and sends their clicks to clickListener; it relies on setContentView
     * having run in onCreate.
     */
    private void bindViews() {
        View backButton = findViewById(R.id.csrec_back_btn);
        backButton.setOnClickListener(clickListener);
        membersText = (TextView) findViewById(R.id.csrec_room_members);
        licenceCheckBox = (CheckBox) findViewById(R.id.csrec_read_licence_checkbox);
        View licenceText = findViewById(R.id.csrec_service_licence);
        licenceText.setOnClickListener(clickListener);
        titleInput = (EditText) findViewById(R.id.csrec_public_room_title_tv);
        membersText.setOnClickListener(clickListener);
        View btnCreatePublicRoom = findViewById(R.id.csrec_public_room_create_room_btn);
        btnCreatePublicRoom.setOnClickListener(clickListener);
        categoryText = (TextView) findViewById(R.id.csrec_room_category);
        radioGroup = (RadioGroup) findViewById(R.id.csrec_public_room_radio_btn);
        categoryText.setOnClickListener(clickListener);
    }

    /**
     * Sets up the tag drawer: the two-column category grid, the free-text tag box with its
     * suggestions and confirm button, and the drawer listener that loads categories.
     */
    private void bindTagViews() {
        tagInput = (AutoCompleteTextView) findViewById(R.id.csrec_tag_input_edit);

        final RecyclerView rvGames = (RecyclerView) findViewById(R.id.csrec_tag_list);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvGames.setLayoutManager(layoutManager);
        categoryAdapter = new TagAdapter();
        rvGames.setAdapter(categoryAdapter);
        tagConfirmButton = (ImageView) findViewById(R.id.csrec_confirm_input_tag_btn);

        tagInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, spaces included, shows the confirm button and sends a search
                // for the current text on every change.
                String text = tagInput.getText().toString();
                if (!"".equals(text)) {
                    if (tagConfirmButton.getVisibility() == View.GONE) {
                        tagConfirmButton.setVisibility(View.VISIBLE);
                    }
                    ApiClient.getInstance().searchTags(text, tagSuggestCallback);
                } else {
                    // Empty text hides the confirm button again.
                    if ("".equals(text) && tagConfirmButton.getVisibility() == View.VISIBLE) {
                        tagConfirmButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tagConfirmButton.setOnClickListener(clickListener);
        tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action submits the tag; other actions return false and keep the
                // default handling.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    submitTagInput();
                    handled = true;
                }
                return handled;
            }
        });
        // Starts with an empty suggestion adapter; tagSuggestCallback swaps in a filled one.
        tagSuggestAdapter = new ArrayAdapter<>(this, R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item);
        tagInput.setAdapter(tagSuggestAdapter);
        drawerLayout = (DrawerLayout) findViewById(R.id.csrec_drawerlayout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float v) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The flag is set before the request so that reopening the drawer while the
                // request is pending doesn't send it again; the callbacks clear it on a failure or
                // an empty list.
                if (!categoriesLoaded) {
                    categoriesLoaded = true;
                    ApiClient.getInstance().getTagCategories(categoryCallback);
                }
                // While the flag is set, each opening syncs the user's tag category with the
                // latest list from UserManager.
                if (categoriesLoaded) {
                    refreshMyTags();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer hides the keyboard that the tag box may have opened.
                ToastUtils.hideKeyboard(tagInput);
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });

    }

    @Override
    public void onItemClick(int type, View view, RoomRadioVo vo) {
        // The value stored under "capacity" is read back as an object and parsed from its string
        // form; the option's title then becomes the members label.
        if (type == 1) {
            Object capacity = vo.getExtra("capacity");
            if (capacity != null) {
                selectedCapacity = Integer.parseInt(capacity.toString());
            }
            membersText.setText(vo.getTitle());
        }
    }


    /**
     * Makes sure the first category holds the user's own tags, creating that category at index 0
     * when it is missing.
     */
    private void refreshMyTags() {
        List<String> myTagStrs = UserManager.getInstance().getMyTags();
        // With no own tags, no category is added or changed.
        if (myTagStrs == null || myTagStrs.size() == 0) {
            return;
        }
        if (categories == null) {
            return;
        }
        // The user's own tags are kept in a leading category marked by the id -32768
        TagCategory myTagCategory = null;
        if (categories.size() > 0) {
            TagCategory category = categories.get(0);
            if (category.id == -32768L) {
                myTagCategory = category;
            }
        }
        if (myTagCategory == null) {
            myTagCategory = new TagCategory();
            myTagCategory.id = -32768L;
            myTagCategory.name = getString(R.string.csrec_online_live_mytag);
            myTagCategory.tags = new ArrayList<>();
            categories.add(0, myTagCategory);
        }
        // Tags are rebuilt only when the count differs from the stored list; a list of the same
        // length is left as it is.
        if (myTagCategory.tags.size() != myTagStrs.size()) {
            myTagCategory.tags.clear();
            for (String tagStr : myTagStrs) {
                GameTag tag = new GameTag();
                tag.name = tagStr;
                myTagCategory.tags.add(tag);
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a category title row, bound from findCategoryAt.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.csrec_category_title);
        }
    }

    /**
     * Holds one tag cell; a click takes the GameTag stored on the view, puts its name in the
     * category field and closes the drawer.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.csrec_tag_tv);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is attached in onBindViewHolder, and padding cells are set to GONE,
                    // so clicks come only from cells that carry a tag.
                    GameTag tag = (GameTag) view.getTag();
                    drawerLayout.closeDrawers();
                    categoryText.setText(tag.name);
                }
            });
        }
    }

    /**
     * Uses the typed text as the category; text that is empty after trimming shows a hint instead.
     * The untrimmed text is what gets set.
     */
    private void submitTagInput() {
        String tagStr = tagInput.getText().toString();
        if (!TextUtils.isEmpty(tagStr.trim())) {
            categoryText.setText(tagStr);
            drawerLayout.closeDrawers();
            ToastUtils.hideKeyboard(tagInput);
        } else {
            ToastUtils.showToast(getString(R.string.csrec_input_tag_tip));
        }
    }

    // Each category is one title row followed by its tags, padded to an even count for the two-column grid
    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One title row per category, plus each category's tags rounded up to an even number;
            // categories of 3 and 2 tags give 2 + 4 + 2 = 8 rows.
            int count = categories.size();

            for (int i = 0; i < categories.size(); i++) {

                TagCategory category = categories.get(i);

                int categoryCount = category.tags.size();

                if (categoryCount % 2 != 0) {
                    categoryCount++;
                }

                count += categoryCount;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return 0;
            }

            // count holds each category's title position in turn: an exact match is a title (type
            // 0), and having passed the position means it fell in the previous category's tag
            // slots (type 1). With 3 and 2 tags the titles sit at 0 and 5, so 3 gives 1 and 5
            // gives 0.
            int count = 0;

            for (int i = 0; i < categories.size(); i++) {

                TagCategory category = categories.get(i);

                int categoryCount = category.tags.size();

                if (position == count) {
                    return 0;
                }

                if (count > position) {
                    return 1;
                }

                if (categoryCount % 2 != 0) {
                    categoryCount++;
                }

                count += categoryCount;

                count++;

            }

            // Positions after the last title are tag slots of the last category.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            // Type 0 inflates a title row and type 1 a tag cell; any other type leaves the holder
            // null.
            if (viewType == 0) {
                holder = new TitleViewHolder(inflater.inflate(R.layout.csrec_game_category_tag_title, parent,
                        false));
            } else if (viewType == 1) {
                holder = new TagViewHolder(inflater.inflate(R.layout.csrec_game_category_tag_item, parent,
                        false));
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager
                    .LayoutParams) holder.itemView.getLayoutParams();

            if (holder instanceof TitleViewHolder) {
                // Titles span both grid columns, while tags take one column each.
                layoutParams.setFullSpan(true);
                TagCategory category = findCategoryAt(position);
                ((TitleViewHolder) holder).titleView.setText(category.name);
            } else if (holder instanceof TagViewHolder) {
                layoutParams.setFullSpan(false);
                TagViewHolder tagHolder = (TagViewHolder) holder;
                // A null tag is the padding slot of an odd-sized category, so its cell is hidden;
                // recycled cells are made visible again before they are bound.
                GameTag gameTag = findTagAt(position);
                if (gameTag != null) {
                    if (tagHolder.tagView.getVisibility() == View.GONE) {
                        tagHolder.tagView.setVisibility(View.VISIBLE);
                    }
                    tagHolder.tagView.setText(gameTag.name);
                    tagHolder.tagView.setTag(gameTag);
                } else {
                    tagHolder.tagView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns the category whose title row is at the given position, or null when the position is
     * not a title; it uses the same walk as getItemViewType.
     */
    private TagCategory findCategoryAt(int position) {
        TagCategory giftCategory = null;

        int count = 0;

        for (int i = 0; i < categories.size(); i++) {
            TagCategory category = categories.get(i);
            int categoryCount = category.tags.size();
            if (position == count) {
                giftCategory = category;
                break;
            }

            if (categoryCount % 2 != 0) {
                categoryCount++;
            }

            count += categoryCount;

            count++;

        }
        return giftCategory;
    }

    /**
     * Finds the tag for a tag row by its offset from the current category's title, with offset 1
     * being the first tag. With 3 and 2 tags, position 2 gives the first category's second tag and
     * position 6 the second category's first tag. The padding slot at 4 fits no category and
     * returns null.
     */
    private GameTag findTagAt(int position) {
        GameTag gameTag = null;

        int count = 0;
        for (int i = 0; i < categories.size(); i++) {
            TagCategory category = categories.get(i);

            int categoryCount = category.tags.size();

            int curPosition = position - count;

            if (categoryCount % 2 != 0) {
                categoryCount++;
            }

            if (curPosition >= 0 && curPosition <= category.tags.size()) {
                if (curPosition > category.tags.size()) {
                    continue;
                }
                gameTag = category.tags.get(curPosition - 1);
                break;
            } else {
                count += categoryCount;
                count++;
            }
        }

        return gameTag;
    }
}
