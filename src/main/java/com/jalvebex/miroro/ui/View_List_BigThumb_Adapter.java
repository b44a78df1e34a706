/*
 * Adapter for a list whose rows each hold three cells (left, center, right), each with a
 * thumbnail, a name and live/video counts. Cell items are read by index from the DBManager_List
 * singleton. Cell and thumbnail sizes are computed once in the constructor from the screen width.
 * They are applied when a row view is inflated, and bindRow fills the cells on every getView call.
 * Row n reads items n × columnCount, +1 and +2, and a missing item hides its cell. The first row
 * can carry an "all zones" title when the inherited enabled flag is set.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ViewHolder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

public final class View_List_BigThumb_Adapter extends View_Base_Adapter {
	/**
	 * Set only by the second constructor and attached to every bound cell. The cell's tag carries
	 * its ListItem.
	 */
	private View.OnClickListener clickableListener;

	private int columnCount = 0; // 显示列数
	private int thumbWidth = 0; // 缩略图 宽度
	private int thumbHeight = 0; // 缩略图 高度
	private int itemWidth = 0; // 单项width
	private int itemSpacing; // 单项间距
	
	public View_List_BigThumb_Adapter(Context context, String from_view)
	{
		super(context);
		text1 = from_view;
		initSizes();
	}
	
    public View_List_BigThumb_Adapter(Context context, String from_view, View.OnClickListener onClickListener)
    {
        super(context);
        text1 = from_view;
        clickableListener = onClickListener;
        initSizes();
    }
	
	private void initSizes() {
		itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.c_page_spac_v_10);
		// Three cells plus four gaps fill the screen width. For example, width 1080 and spacing 30
		// give (1080 − 120) / 3 = 320; the thumbnail is then 320 × 146 / 210 = 222 in integer
		// math.
		itemWidth = (AppUtils.getScreenSize(context).x - itemSpacing * 4) / 3;
		thumbWidth = itemWidth * 146 / 210;
		// Square thumbnail.
		thumbHeight = thumbWidth;
		// Read from a resource and used as the item-index stride per row in bindRow.
		columnCount = context.getResources().getInteger(R.integer.gridview_rows_v);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View ret_view = convertView;
		// Sizes are applied only to newly inflated rows; recycled rows keep them, and only the
		// binding is redone.
		if(ret_view == null)
		{
			ret_view = inflater.inflate(R.layout.view_list_three_item, null);
			//left
			View lLayout = ViewHolder.get(ret_view, R.id.rl_left);
			if(lLayout != null)
			{
			    FrescoThumbnailView lThumb = (FrescoThumbnailView)lLayout.findViewById(R.id.iv_thumb);
				TextView lText = (TextView) lLayout.findViewById(R.id.tv_name);
				layoutCell(lLayout, lThumb, lText);
			}
			//center
			View cLayout = ViewHolder.get(ret_view, R.id.rl_center);
			if(cLayout != null)
			{
				FrescoThumbnailView cThumb = (FrescoThumbnailView)cLayout.findViewById(R.id.iv_thumb);
				TextView cText = (TextView) cLayout.findViewById(R.id.tv_name);
				layoutCell(cLayout, cThumb, cText);
			}
			 //right
			View rLayout = ViewHolder.get(ret_view, R.id.rl_right);
			if(rLayout != null)
			{
			    FrescoThumbnailView rThumb = (FrescoThumbnailView)rLayout.findViewById(R.id.iv_thumb);
			    TextView rText = (TextView) rLayout.findViewById(R.id.tv_name);
				layoutCell(rLayout, rThumb, rText);
			}
		}
		bindRow(position, ret_view);
		return ret_view;
	}
	
	private void bindItem(ListItem item, View cellView, View blockView, final FrescoThumbnailView thumb, TextView name, TextView count)
	{
		// A null item hides the whole cell with GONE. Binding a real item sets it back to VISIBLE,
		// so recycled rows recover.
		if(item != null)
		{
			cellView.setVisibility(View.VISIBLE);
            blockView.setVisibility(View.VISIBLE);
			// cover
			String url = item.thumbUrl;
			String defaultUrl = KasUtil.getThumbnailUrl(url);
			thumb.loadImage(url, defaultUrl, R.drawable.game_default_header_icon);
			
			name.setText(item.name);
			Spanny spanny = new Spanny();
			spanny.append("");
			// Each count is shown only when present and not "0". The video count is preceded by a
			// space.
			if (!TextUtils.isEmpty(item.liveCount) && !item.liveCount.equals("0")) {
				spanny.append(Html.fromHtml(context.getString(R.string.live_count,
						KasUtil.formatCount(item.liveCount))));
			}
			if (!TextUtils.isEmpty(item.videoCount) && !item.videoCount.equals("0")) {
				spanny.append(" ");
				spanny.append(Html.fromHtml(context.getString(R.string.video_count,
						KasUtil.formatCount(item.videoCount))));
			}
			count.setText(spanny);
			if(clickableListener != null)
			{
				cellView.setOnClickListener(clickableListener);
			}
			// The tag gives click handlers the bound item.
			cellView.setTag(item);
		}
		else
		{
			cellView.setVisibility(View.GONE);
		}
	}
	
	private void layoutCell(View cellView, FrescoThumbnailView thumb, TextView name) {
		if (thumb != null) {
			ViewGroup.LayoutParams lp = thumb.getLayoutParams();
			lp.width = thumbWidth;
			lp.height = thumbHeight;
			thumb.setLayoutParams(lp);
		}

		if (cellView != null) {
			// Assumes the cell's parent is a LinearLayout. Each cell gets itemSpacing only on its
			// left, so with 1080 and 30 the row uses 3 × 320 + 3 × 30 = 1050, leaving the fourth
			// gap at the right.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellView.getLayoutParams();
			lp.width = itemWidth;
			lp.setMargins(itemSpacing, 0, 0, 0);
			cellView.setLayoutParams(lp);
		}

		if (name != null)
		{
			name.setGravity(Gravity.CENTER);
		}
	}
	
    protected void bindRow(int position, View convertView)
    {
	    TextView title = (TextView)ViewHolder.get(convertView, R.id.tvTitle);
		title.setVisibility(View.GONE);
        // Checked first, so with a single row (count 1) row 0 takes this branch and the title
        // stays hidden even when enabled.
        if (position == count - 1) { // 最后一行
            convertView.setPadding(0, itemSpacing, 0, itemSpacing);
        } else if (position == 0 && enabled) { // 第0行 显示“全部分区”
			title.setVisibility(View.VISIBLE);
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.game_category_all);
			// setCompoundDrawables uses the drawable's existing bounds, so they must be set before
			// the call or the icon does not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            title.setCompoundDrawables(drawable, null, null, null);
			title.setText(context.getString(R.string.str_all_zone));
			convertView.setPadding(0, 0, 0, 0);
		} else { // 其他行
			title.setVisibility(View.GONE);
			convertView.setPadding(0, itemSpacing, 0, 0);
		}

		// left
		ListItem lItem = ((DBManager_List) DBManager_List.getInstance())
				.getNode(position * columnCount);
		View lLayout = ViewHolder.get(convertView, R.id.rl_left);
		if (lLayout != null) {
			bindItem(lItem, lLayout, lLayout.findViewById(R.id.rl_text), (FrescoThumbnailView)lLayout.findViewById(R.id.iv_thumb),
					(TextView) lLayout.findViewById(R.id.tv_name), (TextView) lLayout.findViewById(R.id.tv_left));
		}

		// center
		ListItem cItem = ((DBManager_List) DBManager_List.getInstance())
				.getNode(position * columnCount + 1);
		View cLayout = ViewHolder.get(convertView, R.id.rl_center);
		if (cLayout != null) {
			bindItem(cItem, cLayout, cLayout.findViewById(R.id.rl_text), (FrescoThumbnailView)cLayout.findViewById(R.id.iv_thumb),
					(TextView) cLayout.findViewById(R.id.tv_name), (TextView) cLayout.findViewById(R.id.tv_left));
		}

		// right
		ListItem rItem = ((DBManager_List) DBManager_List.getInstance())
				.getNode(position * columnCount + 2);
		View rLayout = ViewHolder.get(convertView, R.id.rl_right);
		if (rLayout != null) {
			bindItem(rItem, rLayout, rLayout.findViewById(R.id.rl_text), (FrescoThumbnailView)rLayout.findViewById(R.id.iv_thumb),
					(TextView) rLayout.findViewById(R.id.tv_name), (TextView) rLayout.findViewById(R.id.tv_left));
		}

	}
}
