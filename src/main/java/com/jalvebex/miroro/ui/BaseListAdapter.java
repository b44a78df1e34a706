/*
 * Base for list adapters: the row count is whatever setItemCount last stored rather than the size
 * of a data list, and getItem and getItemId both echo the position; subclasses still supply
 * getView.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 数据适配器的基类
 */
public abstract class BaseListAdapter extends BaseAdapter
{
	
	protected boolean enabled = true;
	protected int itemCount = 0;
	protected Context context = null;
	protected LayoutInflater inflater;
	
	// 更新数据
	public void setData(ArrayList data)
	{
		
	}

	
	public BaseListAdapter(Context context)
	{
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	public int getCount()
	{
		return itemCount;
	}
	
	public void setItemCount(int itemCount)
	{
		this.itemCount = itemCount;
	}
	
	public Object getItem(int position)
	{
		// Returns the boxed position as an Integer, not a data object.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
}
