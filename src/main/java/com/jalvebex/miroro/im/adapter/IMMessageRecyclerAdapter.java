/*
 * Adapts a list of KasImMessage to a RecyclerView. getItemViewType turns each message's type and
 * direction into a view type, and createRow builds the matching BaseMessageRow subclass.
 * bindMessage then hands the message, its position and this adapter to that row.
 */
package com.jalvebex.miroro.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.im.bean.KasImMessage;
import com.jalvebex.miroro.im.widget.message.BaseMessageRow;
import com.jalvebex.miroro.im.widget.message.ImageMessageRow;
import com.jalvebex.miroro.im.widget.message.ShareMessageRow;
import com.jalvebex.miroro.im.widget.message.SystemMessageRow;
import com.jalvebex.miroro.im.widget.message.TextMessageRow;
import com.jalvebex.miroro.im.widget.message.VoiceMessageRow;

import java.util.List;

public class IMMessageRecyclerAdapter extends RecyclerView.Adapter
{
	private Context context;
	private List<KasImMessage> messages;

	public IMMessageRecyclerAdapter(Context ctx)
	{
		context = ctx;
	}

	/**
	 * Keeps the caller's list itself and notifies nothing, so the caller must trigger a refresh
	 * after setting or changing it.
	 */
	public void setMessages(List<KasImMessage> beans)
	{
		messages = beans;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Types 1 to 4 map to 2*type-1 when direct is 1, otherwise to 2*type; type 3 with direct 0
		// gives 6. Types 5 and 6 give 9 and 10. Any other type gives -1, for which createRow
		// returns null and the holder gets an empty view.
		int type = messages.get(position).type;
		int direct = messages.get(position).direction;
		int viewType = -1;
		// 方向为1时取每组的第一个视图类型，否则取第二个
		switch (type)
		{
		case 1:
			viewType = direct == 1 ? 1 : 2;
			break;
		case 2:
			viewType = direct == 1 ? 3 : 4;
			break;
		case 3:
			viewType = direct == 1 ? 5 : 6;
			break;
		case 4:
			viewType = direct == 1 ? 7 : 8;
			break;
		case 5:
			viewType = 9;
			break;
		case 6:
			viewType = 10;
			break;
		}
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		return createMessageViewHolder(viewGroup, viewType);
	}

	/**
	 * The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		bindMessage((ViewHolder) holder, position);
	}

	/**
	 * View types pair up per row class. For example, a type 3 message with direction 1 has view
	 * type 5 and gets a VoiceMessageRow. View type 10 also uses TextMessageRow, and any value
	 * outside 1 to 10 gives null.
	 */
	private BaseMessageRow createRow(int type)
	{
		BaseMessageRow row = null;
		switch (type)
		{
		case 1:
		case 2:
			row = new TextMessageRow(context, type);
			break;
		case 3:
		case 4:
			row = new ImageMessageRow(context, type);
			break;
		case 5:
		case 6:
			row = new VoiceMessageRow(context, type);
			break;
		case 7:
		case 8:
			row = new ShareMessageRow(context, type);
			break;
		case 9:
			row = new SystemMessageRow(context, type);
			break;
		case 10:
			row = new TextMessageRow(context, type);
			break;
		default:
			break;
		}
		return row;
	}

	/**
	 * A null row is replaced by a plain empty View, so RecyclerView always receives a holder.
	 */
	public ViewHolder createMessageViewHolder(ViewGroup viewGroup, int viewType)
	{
		BaseMessageRow row = createRow(viewType);
		if (row == null)
		{
			return new ViewHolder(new View(viewGroup.getContext()));
		}
		return new ViewHolder(row);
	}

	public void bindMessage(ViewHolder holder, final int position)
	{
		KasImMessage message = messages.get(position);
		// createMessageViewHolder wraps the row itself, or an empty view that is left unbound.
		if (!(holder.itemView instanceof BaseMessageRow))
		{
			return;
		}
		BaseMessageRow row = (BaseMessageRow) holder.itemView;
		row.bind(message, position, this);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{

		public ViewHolder(View itemView)
		{
			super(itemView);

		}

	}

	/**
	 * A list that was never set counts as empty.
	 */
	@Override
	public int getItemCount()
	{
		return messages == null ? 0 : messages.size();
	}

	/**
	 * A missing list or an out-of-range position gives null instead of throwing.
	 */
	public KasImMessage getMessage(int position)
	{
		if ((messages == null) || (position < 0) || (position >= messages.size()))
		{
			return null;
		}
		return messages.get(position);
	}
}
