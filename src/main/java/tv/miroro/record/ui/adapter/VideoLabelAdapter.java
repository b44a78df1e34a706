/*
 * A single-choice list of RoomRadioVo entries, shown as checkboxes in a RecyclerView. Binding
 * copies each item's title and selected flag to its checkbox and stores the row position in the
 * checkbox tag. The adapter is the one listener for every checkbox, so onCheckedChanged reads that
 * tag back, moves selectedPosition, rewrites the selected flag of every item and redraws all rows.
 */
package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.RoomRadioVo;

public class VideoLabelAdapter extends RecyclerView.Adapter<VideoLabelAdapter.VDViewHolder> implements CompoundButton.OnCheckedChangeListener
{
	private List<RoomRadioVo> items;
	/**
	 * Starts at 0 and is not derived from the items' selected flags, so before any tap
	 * getSelectedItem returns the first item.
	 */
	private int			  selectedPosition = 0;
	
	class VDViewHolder extends RecyclerView.ViewHolder
	{
		CheckBox checkBox;
		
		VDViewHolder(View view)
		{
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.csrec_video_dynamic_category_item_tx);
		}
	}
	
	/**
	 * selectedPosition is kept across lists, so with a shorter list it can point past the end, and
	 * getSelectedItem then returns null.
	 */
	public void setItems(List<RoomRadioVo> items)
	{
		this.items = items;
	}
	
	public VDViewHolder inflateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_video_dynamic_category_item, parent, false);
		return new VDViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(VDViewHolder holder, int position)
	{
		bindItem(holder, position);
	}
	
	public void bindItem(VDViewHolder holder, int position)
	{
		RoomRadioVo item = items.get(position);
		holder.checkBox.setText(item.getTitle());
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(item.isSelected());
		// the selected item cannot be unchecked by tapping it again
		holder.checkBox.setClickable(!item.isSelected());
		// Set after setChecked, but a recycled holder still carries this listener from its earlier
		// bind when setChecked runs.
		holder.checkBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	public VDViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return inflateViewHolder(parent, viewType);
	}
	
	@Override
	public int getItemCount()
	{
		return items != null ? items.size() : 0;
	}
	
	public RoomRadioVo getSelectedItem()
	{
		// Returns null for a null or empty list, or when the list has shrunk below
		// selectedPosition.
		return selectedPosition >= 0 && selectedPosition < getItemCount() ? items.get(selectedPosition) : null;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int position = (int) buttonView.getTag();
		// Unchecks and re-checks of the current row do nothing. Example: tapping row 2 while row 0
		// is selected sets the flags false, false, true, … and redraws rows 0 to count-1.
		if (isChecked && position != selectedPosition)
		{
			selectedPosition = position;
			final int count = getItemCount();
			for (int i = 0; i < count; i++)
			{
				items.get(i).setSelected(position == i);
			}
			notifyItemRangeChanged(0, count);
		}
	}
}
