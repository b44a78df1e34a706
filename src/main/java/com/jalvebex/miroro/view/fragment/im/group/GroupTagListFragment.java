/*
 * Shows a name and a row of read-only tag chips taken from the fragment arguments, and reports a
 * tap on a chip to a listener. loadData builds one chip per tag and stores the tag string as the
 * chip's view tag. onClick reads that string back and passes it to OnTagClickListener.onTagClick
 * when a listener has been set through setListener.
 */
package com.jalvebex.miroro.view.fragment.im.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.ArrayList;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;

public class GroupTagListFragment extends BaseFragment implements View.OnClickListener
{
	private String name;
	private ArrayList<String> tags;

	private TextView nameView;
	private FlowLayout tagLayout;
	private OnTagClickListener listener;

	public static GroupTagListFragment newInstance(String name, ArrayList<String> tags)
	{
		GroupTagListFragment fragment=new GroupTagListFragment();
		Bundle args=new Bundle();
		args.putString("name", name);
		args.putStringArrayList("tags", tags);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundles=getArguments();
		name=bundles.getString("name");
		tags=bundles.getStringArrayList("tags");
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view=inflater.inflate(R.layout.im_fragment_tag, container, false);
		nameView=(TextView)view.findViewById(R.id.tv_name);
		tagLayout=(FlowLayout)view.findViewById(R.id.flowlayout);
		return view;
	}

	@Override
	protected void loadData()
	{
		nameView.setText(name);
		if(!StringUtils.isEmpty(tags))
		{
			// Cleared first so a second loadData call rebuilds the chips instead of appending a
			// second copy.
			tagLayout.removeAllViews();
			for(int i=0; i<tags.size(); i++)
			{
				String tag=tags.get(i);
				View v=LayoutInflater.from(mActivity).inflate(R.layout.layout_user_game_tag, tagLayout, false);
				TextView tagContent=(TextView)v.findViewById(R.id.tv_game_tag_content);
				View remove=v.findViewById(R.id.iv_game_tag_remove);
				// The shared chip layout carries a remove icon; hiding it leaves the chips
				// tappable but not removable.
				remove.setVisibility(View.GONE);
				tagContent.setText(tag);
				v.setTag(tag);
				v.setOnClickListener(this);
				tagLayout.addView(v);
			}
		}
	}

	@Override
	protected void releaseResources()
	{
		nameView=null;
		tagLayout=null;
		name=null;
		if(tags!=null)
		{
			tags.clear();
			tags=null;
		}
		listener=null;
	}

	@Override
	public void onClick(View v)
	{
		String tag=(String)v.getTag();
		// Taps are dropped when no listener has been set or the chip's tag string is empty.
		if(!StringUtils.isEmpty(tag)&&listener!=null)
		{
			listener.onTagClick(tag);
		}
	}

	public void setListener(OnTagClickListener listener)
	{
		this.listener=listener;
	}

	public interface OnTagClickListener
	{
		public void onTagClick(String tag);
	}
}
