/*
 * RecyclerView adapter base whose item count comes only from setCount, default 0; subclasses
 * supply view holders and binding and share the inflater made from the constructor's context.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * @Description: RecyclerView adapter 基类
 */
public class View_Base_Recycler_Adapter<VH extends RecyclerView.ViewHolder>  extends RecyclerView.Adapter<VH>
{
	protected String text1;
	protected String text2;
	protected String text3;
	protected int count = 0;
	protected LayoutInflater inflater;// 为了获得View
	protected Context context = null;

	public View_Base_Recycler_Adapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {}

	/**
	 * Stores the count only; callers must call a notify method themselves for the list to redraw.
	 */
	public void setCount(int count)
	{
		this.count = count;
	}

	@Override
	public int getItemCount() {
		return count;
	}
}
