/*
 * Shows a flat list of CategoryItem rows, maps each item's type string to a view type, and creates
 * and binds the matching holder. The adapter keeps a reference to the caller's list, so changes
 * the caller makes to that list show up on the next count or bind once the RecyclerView is told
 * about them. Both onCreateViewHolder and onBindViewHolder switch on the same numbers, and those
 * numbers are not the ones PanelAdapter uses for the same holders.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private List<CategoryItem> items;
	private OnItemClickListener<CategoryItem> clickListener;

	public RoomListAdapter(final String fromView, List<CategoryItem> items,
			OnItemClickListener<CategoryItem> clickListener) {
		// Keeps the given list itself, not a copy; a null list gives a count of zero.
		this.items = items;
		this.clickListener = clickListener;
	}

	/**
	 * Unknown types fall back to 1, the same as "1", so every row maps to a view type that has a
	 * holder. "WATCHHISTORY" gets the separate value 1000.
	 */
	@Override
	public int getItemViewType(int position) {
		CategoryItem item = items.get(position);
		if("5".equals(item.type)) {
			return 3;
		} else if("11".equals(item.type)) {
			return 2;
		} else if("3".equals(item.type)) {
			return 4;
		} else if("1".equals(item.type)) {
			return 1;
		} else if("6".equals(item.type)) {
			return 5;
		} else if ("10".equals(item.type)) {
			return 6;
		} else if ("7".equals(item.type)) {
			return 7;
		} else if ("WATCHHISTORY".equals(item.type)) {
            return 1000;
        }
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every value getItemViewType can return has a case below, so no row is left with a null
		// holder.
		RecyclerView.ViewHolder viewHolder = null;
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (viewType) {
			case 1: { // 看播
                View view = inflater.inflate(R.layout.item_listitem_double_room, parent, false);
				viewHolder = new ChannelCardHolder(view, clickListener);
				break;
			}
			case 2: { // 视频
                View view = inflater.inflate(R.layout.item_listitem_double_video, parent, false);
				viewHolder = new VideoCardHolder(view, clickListener);
				break;
			}
			case 3: { // 精选视频专用
                View view = inflater.inflate(R.layout.item_listitem_single_video, parent, false);
				viewHolder = new SingleVideoHolder(view, clickListener);
				break;
			}
			case 4: { // 达播
                View view = inflater.inflate(R.layout.item_listitem_anchor, parent, false);
				viewHolder = new UserHolder(view, clickListener);
				break;
			}
			case 5: { // 当前热播
                View view = inflater.inflate(R.layout.item_listitem_big_poster, parent, false);
				viewHolder = new LiveCardHolder(view, clickListener);
				break;
			}
			case 6: { // 普通活动
                View view = inflater.inflate(R.layout.item_listitem_small_poster, parent, false);
				viewHolder = new SmallPosterHolder(view, clickListener);
				break;
			}
			case 7: { // 游戏区
                View view = inflater.inflate(R.layout.item_listitem_game_zone, parent, false);
				viewHolder = new GameHolder(view, clickListener);
				break;
			}
            // Uses the same anchor layout as type 4, but binds it through UserCardHolder, which
            // shows room number, fans count and a live marker.
            case 1000: { // 用户列表
                View view = inflater.inflate(R.layout.item_listitem_anchor, parent, false);
                viewHolder = new UserCardHolder(view, clickListener);
                break;
            }
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CategoryItem item = items.get(position);
		switch (getItemViewType(position)) {
			case 1: {
				ChannelCardHolder cardHolder = (ChannelCardHolder) holder;
				cardHolder.bind(item);
				break;
			}
			case 2: {
				VideoCardHolder videoHolder = (VideoCardHolder) holder;
				videoHolder.bind(item);
				break;
			}
			case 3: {
				SingleVideoHolder svHolder = (SingleVideoHolder) holder;
				// The position is passed so the first row can drop its top margin.
				svHolder.bind(item, position);
				break;
			}
			case 4: {
				UserHolder uHolder = (UserHolder) holder;
				uHolder.bind(item);
				break;
			}
			case 5: {
				LiveCardHolder liveHolder = (LiveCardHolder) holder;
				liveHolder.bind(item);
				break;
			}
			case 6: {
				SmallPosterHolder spHolder = (SmallPosterHolder) holder;
				// Small posters here use plain bind with no padding, unlike in PanelAdapter.
				spHolder.bind(item);
				break;
			}
			case 7 : {
				GameHolder gameHolder = (GameHolder) holder;
				gameHolder.bind(item);
				break;
			}
            case 1000: {
                UserCardHolder uHolder = (UserCardHolder) holder;
                uHolder.bind(item);
                break;
            }
		}
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
}
