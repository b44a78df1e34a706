/*
 * Shows a three-column grid of game categories from the "listData" argument, which the user can
 * pick from or reorder by drag. onCreate takes the entry with id "-999" out of the list so it is
 * not shown; it is put back at index 0 whenever the order is saved and returned. refreshLoginState
 * copies the list into categoryModel.dataList, which backs the adapter, and chooses the empty or
 * list state. A long press or the right title text toggles edit mode, and leaving edit mode sets
 * orderChanged. After that, a pick or exitPage saves the category names through LoginHelper and
 * returns the full list as a RESULT_OK extra. Drags run through an ItemTouchHelper that the
 * adapter starts via startDrag.
 */
package com.jalvebex.miroro.view.fragment.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GameCategory;
import com.jalvebex.miroro.data.model.CategoryModel;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.adapter.drag.DragCallback;
import com.jalvebex.miroro.view.adapter.drag.ItemAdapter;
import com.jalvebex.miroro.view.adapter.drag.ListCallback;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.fresco.FrescoConstants;

public class GameAllCategoryFragment extends BaseFragment implements
        View.OnClickListener, ListCallback {
    private LinearLayout titleBar;
    private RelativeLayout titleLayout;
    private ImageView backIcon;
    private TextView titleName;
    private TextView rightText;

    private EmptyLoadingView emptyView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ItemAdapter<GameCategory> gameAdapter;
	private ItemTouchHelper dragHelper;
    private CategoryModel categoryModel;
	private GameCategory allItem;
	private View editBar;

    /**
     * Set to true each time edit mode is turned off, whether or not any item moved.
     */
    private boolean orderChanged = false;
    private boolean loading = false;
	/**
	 * The loading view in setViewState(1) shows only before the first list has appeared;
	 * setViewState(2) clears this flag.
	 */
	private boolean firstLoad = true;
	/**
	 * 0 is normal mode, where taps pick a category; 1 is edit mode, where taps are ignored.
	 */
	private int editMode;
	private ArrayList<GameCategory> listData;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The arguments must hold "listData" as an ArrayList of GameCategory. Only the first
		// "-999" entry is removed, and the break ends the loop right after the removal so the
		// iterator never advances over the changed list.
		listData = (ArrayList<GameCategory>)(getArguments().getSerializable("listData"));
		if (!StringUtils.isEmptyList(listData))
		{
			for (GameCategory item : listData)
			{
				if ("-999".equals(item.id))
				{
					allItem = item;
					listData.remove(allItem);
					break;
				}
			}
		}

		categoryModel = new CategoryModel("11");
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_game_category, container, false);
		titleBar = (LinearLayout)v.findViewById(R.id.rl_title);
		titleLayout = (RelativeLayout)v.findViewById(R.id.rltitle);
		backIcon = (ImageView)v.findViewById(R.id.back_icon);
		titleName = (TextView)v.findViewById(R.id.tittle_name);
		rightText = (TextView)v.findViewById(R.id.right_text);

		recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
		emptyView = (EmptyLoadingView)v.findViewById(R.id.empty_view);

		titleName.setText(getString(R.string.all_dynamic_zone));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rightText.getLayoutParams();
		// Puts a 10 dp right margin on the edit/save text, right-aligned and vertically centred.
		lp.setMargins(0,0, NetworkUtils.dpToPx(getActivity(),10.0F),0);
		rightText.setLayoutParams(lp);
		rightText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rightText.setText(getString(R.string.edit));
		rightText.setTextColor(getResources().getColor(R.color.black));
		rightText.setBackgroundDrawable(null);
		rightText.setVisibility(View.VISIBLE);

        rightText.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        int padding = NetworkUtils.dpToPx(context, 7.0F);
        recyclerView.setPadding(padding, 0, padding, 0);
        // Three columns, with every item taking one span.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        gameAdapter = new GameCategoryAdapter(this, categoryModel.dataList, R.layout.list_item_game_category, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is checked against dataList bounds. The name is read before allItem is
                // inserted at 0, because position counts the list without it. Without
                // orderChanged, only "name" is returned.
                if (editMode == 0 && position >= 0 && position < categoryModel.dataList.size()) {
                    Intent data = new Intent();
                    data.putExtra("name", categoryModel.dataList.get(position).name);
                    // a saved reordering is kept and handed back with the pick, as on leaving
                    if (orderChanged) {
                        if (allItem != null) {
                            categoryModel.dataList.add(0, allItem);
                        }
                        saveCategories();
                        data.putExtra("listData", categoryModel.dataList);
                    }
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        }, new OnItemLongClickListener() {
            @Override public boolean onItemLongClick(View view, int position) {
                // A long press in normal mode enters edit mode; returning false does not consume
                // the event.
                if (editMode == 0) {
                    toggleEditMode();
                }
                return false;
            }
        });
        recyclerView.setAdapter(gameAdapter);
        DragCallback dragCallback = new DragCallback(gameAdapter);
        dragHelper = new ItemTouchHelper(dragCallback);
        dragHelper.attachToRecyclerView(recyclerView);

		return v;
	}

	@Override
    protected void refreshLoginState()
    {
    	// Each call discards dataList and reloads it from listData, which no longer holds the
    	// "-999" entry. It is paired with detachView in onDestroyView.
    	categoryModel.attachView(this);
        //加载本地的频道数据
        categoryModel.dataList.clear();
		if (!StringUtils.isEmptyList(listData))
		{
			categoryModel.dataList.addAll(listData);
		}
        if(StringUtils.isEmptyList(categoryModel.dataList))
        {
            setViewState(6);
        }
        else
        {
            setViewState(2);
            gameAdapter.notifyDataSetChanged();
        }
    }

	@Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        categoryModel.detachView();

        super.onDestroyView();
    }

    /**
     * 设置视图的显示状态
     */
    @Override
    public void setViewState(int state)
    {
        // State 1 shows loading only while firstLoad is set and loading is not. State 2 shows the
        // grid and ends firstLoad. States 3 to 6 hide the grid and pass the state to emptyView.
        // Any other value is ignored.
        switch (state)
        {
            case 1:
                if (!loading && firstLoad)
                {
					recyclerView.setVisibility(View.GONE);
					emptyView.showView(1);
                }
                break;
            case 2:
				firstLoad = false;
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.showView(state);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_icon:
                exitPage();
                break;
            case R.id.right_text:{
                toggleEditMode();
                break;
            }
            default:
                break;
        }
    }

    private void toggleEditMode()
    {
        // An empty list cannot enter edit mode, so the title text does nothing.
        if(StringUtils.isEmptyList(categoryModel.dataList))
        {
            return;
        }
        if(editMode==1)
        {
            editMode = 0;
            rightText.setText(getString(R.string.edit));
            rightText.setTextColor(getResources().getColor(R.color.black));
            // Leaving edit mode is what marks the order to be saved and returned on a pick or on
            // exit.
            orderChanged = true;
        }
        else
        {
            editMode = 1;
            rightText.setText(getString(R.string.csrec_save));
            rightText.setTextColor(getResources().getColor(R.color.kas_yellow));
        }
        // The whole list is rebound so that every cell redraws its edit background and mark.
        gameAdapter.setEditMode(editMode);
        gameAdapter.notifyDataSetChanged();
    }

    public class GameCategoryAdapter extends ItemAdapter<GameCategory> {

        public GameCategoryAdapter(ListCallback callback, List<GameCategory> list, @LayoutRes int itemResId, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener) {
            super(callback, list, itemResId, itemClickListener, itemLongClickListener);
        }

        @Override
        public void bindItem(ItemHolder holder, GameCategory item, ListCallback callback) {
            // In edit mode (itemEditMode 1), each cell gets the edit background and shows iv_mark.
            // Otherwise the background is cleared and the mark is hidden.
            if(itemEditMode==1)
            {
                holder.setBackground(R.id.rl_item,R.drawable.bg_item_game_category);
                holder.setVisible(true,R.id.iv_mark);
            }
            else
            {
                holder.setBackground(R.id.rl_item, 0);
                holder.setVisible(false, R.id.iv_mark);
            }

            // Thumbnails load at a third of the screen width on each side, matching the
            // three-column grid.
            holder.loadImage(R.id.iv_thumb, item.icon, R.drawable.game_default_header_icon,FrescoConstants.screenWidth/3,FrescoConstants.screenWidth/3);
            holder.setText(R.id.tv_name, item.name);
        }
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        dragHelper.startDrag(viewHolder);
    }

    public void exitPage()
    {
        // While editBar is showing, back only hides it and clears the preference flag for each
        // hint icon that is visible, instead of leaving the page.
        if(editBar != null && editBar.getVisibility() == View.VISIBLE)
		{
			if (editBar.findViewById(R.id.iv_edit_game_categroy).getVisibility() == View.VISIBLE)
			{
				PrefsManager.getInstance().setGameCategoryEdit(false);
			}
			if (editBar.findViewById(R.id.iv_drag_game_categroy).getVisibility() == View.VISIBLE)
			{
				PrefsManager.getInstance().setGameCategoryDrag(false);
			}
			editBar.setVisibility(View.GONE);
        }
        else
        {
			// With a changed order, allItem goes back to the front, the names are saved, and the
			// full list is returned. Without a change, the page finishes with no result set.
			if (orderChanged)
			{
				if (allItem != null)
				{
					categoryModel.dataList.add(0, allItem);
				}
				saveCategories();

				Intent data = new Intent();
				data.putExtra("listData", categoryModel.dataList);
				getActivity().setResult(Activity.RESULT_OK, data);
			}
			getActivity().finish();
        }
    }

    private void saveCategories() {
        // Only names are saved, in dataList order, with null entries skipped. allItem's name comes
        // first when it was re-inserted.
        List<String> list = new ArrayList<>();
        for(GameCategory category : categoryModel.dataList) {
            if (category != null)
                list.add(category.name);
        }
        LoginHelper.saveGameCategorySort(list);
    }
}
