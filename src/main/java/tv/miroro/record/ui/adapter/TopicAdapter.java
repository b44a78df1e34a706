package tv.miroro.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of topic names under the publish editors. A tap reports the row's position to the
 * listener, which reads the name from its own list.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder>
{
	public interface OnTopicClickListener
	{
		void onTopicSelected(int position);
	}

	private final OnTopicClickListener listener;
	private final List<String> topics = new ArrayList<>();

	public TopicAdapter(OnTopicClickListener listener)
	{
		this.listener = listener;
	}

	public void setTopics(List<String> names)
	{
		topics.clear();
		if (names != null)
		{
			topics.addAll(names);
		}
		notifyDataSetChanged();
	}

	@Override
	public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		TextView view = new TextView(parent.getContext());
		int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setSingleLine(true);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new TopicViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final TopicViewHolder holder, int position)
	{
		holder.nameView.setText(topics.get(position));
		holder.nameView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int position = holder.getAdapterPosition();
				if (listener != null && position != RecyclerView.NO_POSITION)
				{
					listener.onTopicSelected(position);
				}
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return topics.size();
	}

	static class TopicViewHolder extends RecyclerView.ViewHolder
	{
		final TextView nameView;

		TopicViewHolder(TextView view)
		{
			super(view);
			nameView = view;
		}
	}
}
