/*
 * Auto-rotating banner of posts built on AdvGallery and PostAdapter, with one dot per post and an
 * optional title line. setPosts copies the posts into items, drops the old layout and calls
 * bindGallery. bindGallery inflates a new content view, starts the gallery near the middle of the
 * adapter's huge range and adds the dots. Rotation is a loop: message 1 makes autoScroll step the
 * gallery right, the new selection reaches updateIndicator, and that queues message 1 again six
 * seconds later. Window focus and visibility gate the loop, and release ends it by dropping the
 * handler.
 */
package com.jalvebex.miroro.widget.post;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.Logger;

/**
 * 轮播帖子视图
 */
public class PostView extends RelativeLayout{
	private static class ViewHolder{
    	LinearLayout indicatorContainer;
    	AdvGallery gallery;
	}

    /**可视性*/
	protected boolean visible = false;
    /**窗口焦点*/
	protected boolean windowFocused = true;
	/**当前的adapter*/
	protected PostAdapter adapter = null;
    /**
     * Posts held as Objects and shared by reference with the PostAdapter; null after release,
     * which makes setPosts do nothing.
     */
    protected ArrayList<Object> items;
    private View contentView = null;
    private View.OnTouchListener touchListener=null;
    private OnPostClickListener itemListener=null;
    private AlphaAnimation fadeAnimation;
    /**当前导航图标位置*/
    private int currentPosition=-1;
    private boolean showTitle = false;
    /** 轮播*/
    private MessageHandler handler = new MessageHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					// Steps only while the window has focus and is visible. A skipped tick is not
					// requeued here; rotation resumes on the next focus change or selection.
					if (windowFocused && visible && items != null){
						autoScroll();                                   
					}
					break;
				default:
					break;
			}
			return false;
		}
	});
    private TextView titleView;
    /**当前context*/
    protected Context context;  
    
    public PostView(Context context) {
        this(context, null);
    }

    public PostView(Context c, AttributeSet attrs) {
        super(c, attrs);
		this.context = c;	    
	    // Each newly inflated gallery gets this fade from 10% to full opacity over one second.
	    fadeAnimation = new AlphaAnimation(0.1F, 1.0F);
	    fadeAnimation.setDuration(1000L);
	    items = new ArrayList<>();
    }
    
    /**
     * 释放数据
     */
    public void release(){
		// Removing the pending tick and nulling the handler stops the loop, because
		// updateIndicator and onWindowFocusChanged post only while the handler is non-null.
		if(handler!=null){
			handler.removeMessages(1);
			handler = null;
		}
		if(contentView!=null){
			ViewHolder vh=(ViewHolder)contentView.getTag();
	    	if(vh!=null){
	    		vh.gallery.setAdapter(null);
		    	vh.indicatorContainer.removeAllViews();
	    	}
	    	contentView = null;
		}
		if(items!=null){
			items.clear();
			items = null;
		}
		if(adapter!=null){
			adapter.clear();
			adapter = null;
		}
		fadeAnimation = null;
		context = null;
    }
    
    /**
     * 设置广告列表
     * 
     * @param posts
     */
    public void setPosts(List<CategoryItem> posts,View.OnTouchListener listener, OnPostClickListener onPostClickListener) {
    	// Ignores empty input and any call after release, leaving the current banner as it is.
    	if(posts==null || posts.size()==0 || items==null)
    		return;
    	touchListener=listener;
    	itemListener=onPostClickListener;
    	items.clear();
    	items.addAll(posts);
    	// Discarding the old view and adapter forces bindGallery to inflate fresh views, so no
    	// dots from the previous list remain.
    	removeAllViews();
    	contentView = null;
    	adapter=null;
    	currentPosition=-1;
        bindGallery();
    }

    /**
     * 绑定广告页面
     */
    private void bindGallery() {
        if(context==null)
            return;
    	if (contentView == null) {
    		// Inflated with this view as parent for layout params but not attached; addView below
    		// attaches it once the gallery is wired.
    		contentView = LayoutInflater.from(context).inflate(R.layout.post_contentshow, this, false);
    		ViewHolder holder = new ViewHolder();
        	holder.gallery = (AdvGallery) contentView.findViewById(R.id.ad_gallery);
        	holder.gallery.setAnimation(fadeAnimation);
   	    	if(touchListener!=null){
   	    		holder.gallery.setOnTouchListener(touchListener);
    	    }
        	holder.indicatorContainer = (LinearLayout) contentView.findViewById(R.id.ad_radio);
        	contentView.setTag(holder);
        	titleView = (TextView)contentView.findViewById(R.id.tv_ad_title);
    	}
    	if(contentView!=null){
    		titleView = (TextView)contentView.findViewById(R.id.tv_ad_title);
    		// Only turns the title on; nothing here hides it.
    		if(showTitle){
    			titleView.setVisibility(View.VISIBLE);
    		}
    		ViewHolder holder=(ViewHolder)contentView.getTag();
    		//设置图片滚动
    		if(holder.gallery!=null){
    			if(adapter==null)
    				adapter = new PostAdapter(context,items,holder.gallery);
    			holder.gallery.setAdapter(adapter);
    			//设置初始位置，取接近Integer.MAX_VALUE一半的整数倍
				int pos = Integer.MAX_VALUE / 2;
				// Integer.MAX_VALUE / 2 is 1073741823. With 4 items this selects 1073741820, a
				// multiple of 4, so the carousel starts on item 0 with room to scroll both ways.
				holder.gallery.setSelection(pos - pos % items.size());
    			holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(adapter!=null && itemListener!=null){
							// Folds the raw gallery position to a list index before the lookup and
							// the callback, so listeners see 0 to size-1.
							position=position%items.size();
							Object o=adapter.getItem(position);
							itemListener.onPostClick(parent,position,o);
						}
					}
    			});
    			//切换导航位置
    			holder.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    				@Override
    				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    					// Each selection, from a swipe or from autoScroll, refreshes the title and
    					// dots and rearms the rotation timer.
    					updateIndicator(adapter.getItem(position),position);
    				}
    				@Override
    				public void onNothingSelected(AdapterView<?> arg0) {
    				}
    			});

				addView(contentView);
    			contentView.setVisibility(View.VISIBLE);
    		}
    		//设置图片标识
    		if(holder.indicatorContainer!=null){
	    		// Adds one unmarked dot per item with 2dp side margins; updateIndicator marks the
	    		// selected one.
	    		for (int i = 0; i < items.size(); i++) {
	    			View v = new ImageView(this.context);
	    			v.setBackgroundResource(R.drawable.ad_radio_unmark);
	    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	    					LayoutParams.WRAP_CONTENT,  
	    					LayoutParams.WRAP_CONTENT);  
	    			params.setMargins((int)DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context),  
	    					0, (int)DeviceUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context),  
	    					0);  			    			
	    			v.setClickable(false);  
	    			holder.indicatorContainer.addView(v, i, params);    			    
	    		}
    		}
    			
    	}
    }
    
    /**
     * 切换导航图片
     */
	private void autoScroll() {
		if(contentView==null)
			return;
		ViewHolder holder=(ViewHolder)contentView.getTag();
		// Sends a right arrow key, moving one item forward just as a leftward swipe does in
		// AdvGallery.
		holder.gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}
	
	/**
	 * 更新切换标识
	 * @param item
	 * @param position
	 */
    public void updateIndicator(Object item,int position) {
    	if(item==null || contentView==null)
    		return;
    	int index=position%items.size();
    	//设置切换文字
    	if(items.get(index)!=null){
			CategoryItem csItem=(CategoryItem)items.get(index);
    		if(csItem!=null){
    			if(TextUtils.isEmpty(csItem.title)){
					titleView.setText("");
				}else {
					titleView.setText(csItem.title);
				}
    		}else{
				titleView.setText("");
			}
    	}
    	
    	//设置标识状态
		ViewHolder holder=(ViewHolder)contentView.getTag();
		if(holder!=null && holder.indicatorContainer!=null){
	    	// currentPosition holds the raw gallery position, and -1 means no dot is marked yet.
	    	// With 4 items, moving from 1073741820 to 1073741821 unmarks dot 0 and marks dot 1.
	    	if(currentPosition==-1){
	        	View v=holder.indicatorContainer.getChildAt(position%items.size());
				v.setBackgroundResource(R.drawable.ad_radio_mark);
	    	}else if(currentPosition!=position){
	        	View v=holder.indicatorContainer.getChildAt(currentPosition%items.size());
				v.setBackgroundResource(R.drawable.ad_radio_unmark);
				v=holder.indicatorContainer.getChildAt(position%items.size());
				v.setBackgroundResource(R.drawable.ad_radio_mark);
	    	}
			currentPosition=position;
		}

		// Every selection restarts the six-second wait, so a manual swipe delays the next
		// automatic step.
		if(handler!=null){
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000 * 6);
		}
    }

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		windowFocused = hasWindowFocus;
		
		if(handler!=null){
	        // Gaining focus while visible starts a fresh six-second wait; losing focus cancels any
	        // pending step.
	        if (windowFocused && visible) {
				Logger.debug("PostView","onWindowFocusChanged send REFRESH_MSG focus="+windowFocused+" visible="+visible);
				handler.removeMessages(1);
		        handler.sendEmptyMessageDelayed(1, 6000);
	        } else {
				Logger.debug("PostView","onWindowFocusChanged remove REFRESH_MSG focus="+windowFocused+" visible="+visible);
				handler.removeMessages(1);
	        }
		}
    }

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
        // Only records the state here; nothing is posted until the next focus change or selection.
        visible = (visibility == View.VISIBLE);
	}

    /**
     * Takes effect at the next bindGallery, that is, the next setPosts.
     */
    public void setShowTitle(boolean b){
    	this.showTitle = b;
    }
    
    public interface OnPostClickListener{
    	public void onPostClick(View view, int position, Object item);
    }
}
