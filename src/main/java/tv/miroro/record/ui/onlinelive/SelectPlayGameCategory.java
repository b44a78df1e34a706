/*
 * Shows a dialog-sized activity that lists game categories in a grid and returns the tapped one.
 * The list starts with a local placeholder entry. Categories fetched from the API are merged in,
 * and the grid is attached only after the request succeeds or fails, with a loading dialog in
 * between. The int extra "orientation" fixes the screen orientation, the column count (3 portrait,
 * 4 landscape), and the item width and height limits. A tap puts the category's fields into a
 * RESULT_OK intent and finishes.
 */
package tv.miroro.record.ui.onlinelive;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.datastruct.GameCategory;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 选择手机直播类别.
 */

public class SelectPlayGameCategory extends BaseAppCompatActivity implements CategoryClickListener {

    /**
     * Adds the same bottom gap, from a dimension resource, under every grid item and nothing on
     * the other sides.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        int bottomMargin;

        public SpacingDecoration() {
            super();

            bottomMargin = (int)getResources().getDimension(R.dimen.select_play_game_category_item_margin_bottom);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = bottomMargin;
            outRect.right = 0;
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CategoryClickListener clickListener;
        FrescoThumbnailView iconView;
        TextView titleView;

        public CategoryViewHolder(View itemView, CategoryClickListener listener) {
            super(itemView);

            clickListener = listener;

            titleView = (TextView) itemView.findViewById(R.id.tv_game_category);
            iconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_game_category);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's adapter position, which indexes straight into categories.
            clickListener.onItemClick(v, getPosition());
        }
    }

    class CategoryAdapter extends RecyclerView.Adapter {
        private CategoryClickListener itemClickListener;

        public void setItemClickListener(CategoryClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategoryViewHolder((CategoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryViewHolder(parent, viewType);
        }

        public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(SelectPlayGameCategory.this).inflate(R.layout.select_play_game_category_item, null);
            return new CategoryViewHolder(v, itemClickListener);
        }

        public void bindCategoryViewHolder(CategoryViewHolder holder, int position) {
            holder.titleView.setText(categories.get(position).name);
            // The local icon is used only for the placeholder itself: id -100, category type 0 and
            // no icon URL. A fetched default entry that has a URL loads that URL, with the generic
            // game icon as fallback.
            if (categories.get(position).id == defaultCategoryId && categories.get(position).categoryType == defaultCategoryType && categories.get(position).iconUrl == null) {
                holder.iconView.loadImage(null, defaultCategoryIcon);
            } else {
                holder.iconView.loadImage(categories.get(position).iconUrl, R.drawable.game_default_header_icon);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    private CategoryAdapter adapter;
    private RecyclerView recyclerView;
    private int orientation;
    private int spanCount;
    private List<GameCategory> categories;
    private int itemWidth;
    private int itemMaxHeight;
    private GameCategory selectedCategory;
    private List<GameCategory> fetchedCategories;

    /**
     * The placeholder is recognised by id and categoryType together; the name alone is never
     * compared.
     */
    private final int defaultCategoryId = -100;
    private final int defaultCategoryType = 0;
    private final String defaultCategoryName = "连麦";
    private final int defaultCategoryIcon = R.drawable.csrec_default_lian_mai_icon;
    private final int portraitSpanCount = 3;
    private final int landscapeSpanCount = 4;

    private boolean isDefaultCategoryFound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // Intent extras must be present. A missing key reads as 0, which is not
        // ORIENTATION_PORTRAIT, so the activity falls back to landscape.
        orientation = intent.getExtras().getInt("orientation");
        intent.getExtras();


        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_select_play_game_category);

        initRecyclerView();
        initLayoutData();

        // The loading dialog stays up until one of the two callbacks hides it.
        DialogUtil.showLoading(getSupportFragmentManager(), getResources().getString(R.string.load_playing_game_list));
        ApiClient.getInstance().fetchGameCategories(categoryCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        // The window width is set to itemWidth, which initLayoutData has already filled in during
        // onCreate.
        window.setLayout(itemWidth, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Touching outside the window closes it like a dialog, with no result set.
        setFinishOnTouchOutside(true);
    }

    @Override
    public void onItemClick(View v, int position) {
        // The result is set before finish so the caller receives it in onActivityResult.
        selectedCategory = categories.get(position);
        returnResult(selectedCategory);
        finish();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.gv_game_category);
        recyclerView.addItemDecoration(new SpacingDecoration());
    }

    private void initLayoutData() {
        categories = new ArrayList<>();
        fetchedCategories = new ArrayList<>();
        // The placeholder goes first, so the grid always has one selectable entry, even when the
        // fetch fails.
        categories.add(createDefaultCategory());

        adapter = new CategoryAdapter();
        adapter.setItemClickListener(this);
        // Any value other than portrait takes the landscape column count and sizes.
        if(orientation != Configuration.ORIENTATION_PORTRAIT) {
            spanCount = landscapeSpanCount;
            itemWidth = (int) getResources().getDimension(R.dimen.select_play_game_category_item_land_width);
            itemMaxHeight = (int) getResources().getDimension(R.dimen.select_play_game_category_item_land_max_height);
        } else {
            spanCount = portraitSpanCount;
            itemWidth = (int) getResources().getDimension(R.dimen.select_play_game_category_item_portrait_width);
            itemMaxHeight = (int) getResources().getDimension(R.dimen.select_play_game_category_item_portrait_max_height);
        }

    }

    private ApiCallback<JSONObject> categoryCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            JSONArray jsonCategories = jsonObject.optJSONArray("data");
            if(jsonCategories != null) {
                // Each array element becomes a GameCategory, keeping the server's order.
                for(int i=0; i < jsonCategories.length(); i++) {
                    fetchedCategories.add(new GameCategory(jsonCategories.optJSONObject(i)));
                }
                // isDefaultCategory sets isDefaultCategoryFound as a side effect. The loop stops
                // at the first match, so the flag ends true only if a fetched entry is the
                // default; an empty list leaves it false.
                for(int i=0; i < fetchedCategories.size(); i++) {
                    if(isDefaultCategory(fetchedCategories.get(i))) {
                        break;
                    }
                }
                // If the server sends the default entry, the placeholder is dropped: [A, default,
                // B] gives [A, default, B], while [A, B] gives [placeholder, A, B].
                if(isDefaultCategoryFound) {
                    categories.clear();
                    categories.addAll(fetchedCategories);
                } else {
                    categories.addAll(fetchedCategories);
                }
            }
            // The adapter and layout manager are attached only here, so the grid stays empty until
            // the response arrives.
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(SelectPlayGameCategory.this, spanCount, itemMaxHeight));
            DialogUtil.hideLoading(getSupportFragmentManager());
        }

        @Override
        public void onFailure(int i, String s) {
            // On failure, the grid shows only the placeholder.
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(SelectPlayGameCategory.this, spanCount, itemMaxHeight));
            DialogUtil.hideLoading(getSupportFragmentManager());
        }
    };

    private GameCategory createDefaultCategory() {
        GameCategory category = new GameCategory();
        category.id = defaultCategoryId;
        category.categoryType = defaultCategoryType;
        // iconUrl is left unset, so binding uses the local default icon.
        category.name = defaultCategoryName;
        return category;
    }

    private boolean isDefaultCategory(GameCategory category) {
        if(category.categoryType == defaultCategoryType && category.id == defaultCategoryId) {
            isDefaultCategoryFound = true;
        } else {
            isDefaultCategoryFound = false;
        }

        return isDefaultCategoryFound;
    }

    private void returnResult(GameCategory category) {
        Bundle bundle = new Bundle();

        // The result bundle carries id, type, categoryType, name and modelLink; id is cast to int
        // before storing.
        bundle.putInt("id", (int) category.id);
        bundle.putInt("type", category.type);
        bundle.putInt("categoryType", category.categoryType);
        bundle.putString("name", category.name);
        bundle.putString("modelLink", category.modelLink);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

}
