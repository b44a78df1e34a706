/*
 * Base list adapter whose row count is set from outside through setCount, not derived from any
 * data; items and ids are just the row positions, and subclasses get an inflater built from the
 * constructor's context.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * @Description: adapter 基类
 */
public abstract class View_Base_Adapter extends BaseAdapter
{
	/**
	 * Flag for subclasses to read; setEnabled only stores it.
	 */
	protected boolean enabled = true;
	//count
	protected int count = 0;
	protected String text1;
	protected String text2;
	protected String text3;
	protected LayoutInflater inflater;// 为了获得View
	protected Context context = null;// 上下文对象

	/**
	 * @Description: 构造函数
	 * @param context
	 *            上下文对象
	 */
	public View_Base_Adapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList items)
	{

	}
	
	/**
	 * @param enabled
	 *            Setter for the availability of the items
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	@Override
	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count=count;
	}
	
	/**
	 * Returns the position itself, boxed as an Integer, e.g. 4 for row 4.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;

	}
}
