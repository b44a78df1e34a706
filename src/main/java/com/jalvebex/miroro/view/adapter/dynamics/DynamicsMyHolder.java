/*
 * Binds one row of the user's own timeline. The row has a timestamp line with optional pinned and
 * private icons, content text trimmed to about four lines, share, comment and like controls, the
 * attachment bar and a play counter. The text width, the four-line character limit and the 11sp
 * pixel size are static, so they are computed once and shared by every later holder. Every
 * clickable part reports to the same listener with the clicked view and the bound TimeLine. The
 * live-video calls are handed on to the attachment bar.
 */
package com.jalvebex.miroro.view.adapter.dynamics;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.widget.thumbup.ThumbUpView;
import com.jalvebex.miroro.widget.timeline.TimeLineBottomBar;
import com.jalvebex.miroro.widget.timeline.VideoBar;

import org.json.JSONObject;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 我的动态列表 item
 */
class DynamicsMyHolder extends RecyclerView.ViewHolder implements View.OnClickListener,VideoBarPlay
{
	private TextView timeView;
	private TextView contentView;
	private TimeLineBottomBar bottomBar;
	private TextView shareView;
	private TextView commentView;
	private ThumbUpView likeView;
	private TextView playCountView;
	private ListItemClickListener<TimeLine> clickListener;
	private TimeLine timeLine;
	private Context context;
	/**
	 * Screen width less 10dp on each side; for example, a 1080px screen at density 3 gives 1080 -
	 * 30*2 = 1020px.
	 */
	private static int  maxTextWidth;// 最大文字宽度
	/**
	 * Filled lazily on the first bind that has content, using that TextView's paint, and reused by
	 * all holders afterwards.
	 */
	private static int textLimit = 0;//文字经过计算，适用文字4行的长度
	private static int dimenPx = 0;
	private String sourceTag;
	private boolean showDate;
	DynamicsMyHolder(View view, ListItemClickListener<TimeLine> clickListener, String tag, boolean showDate,Context context)
	{
		super(view);
		this.context = context;
		this.clickListener = clickListener;
		sourceTag = tag;
		this.showDate = showDate;
		timeView = (TextView) view.findViewById(R.id.tv_time);
		contentView = (TextView) view.findViewById(R.id.tv_content);
		bottomBar = (TimeLineBottomBar) view.findViewById(R.id.rl_attachment);
		shareView = (TextView) view.findViewById(R.id.tv_share);
		commentView = (TextView) view.findViewById(R.id.tv_comment);
		likeView = (ThumbUpView) view.findViewById(R.id.tv_like);
		playCountView = (TextView) view.findViewById(R.id.tv_video_play_count);
		// Five views share this listener, so the receiver tells them apart by the view it is
		// given.
		shareView.setOnClickListener(this);
		likeView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		contentView.setOnClickListener(this);
		view.setOnClickListener(this);
		// Zero means not yet measured, so only the first holder built reads the screen size.
		if(maxTextWidth == 0){
			Point point = AppUtils.getScreenSize(view.getContext());
			Context c = view.getContext();
			maxTextWidth = point.x - AppUtils.dp2px(c, 10)*2;
		}
		if(dimenPx == 0){
			dimenPx = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP,11,view.getContext());
		}
	}

	@Override
	public void onClick(View v)
	{
		if(clickListener != null && timeLine != null){
			clickListener.onItemClick(v,timeLine);
		}
	}

	public void bind(TimeLine timeLine){
		this.timeLine = timeLine;
		Context context = itemView.getContext();
		Spanny spPrompt = new  Spanny();
		// mOrder "1" adds the sticky icon and mStatus "1" adds the privacy icon, each followed by
		// two spaces before the formatted time.
		if (timeLine.mOrder.equals("1")) {
			spPrompt.appendDrawable(this.context, R.drawable.ic_sticky, R.dimen.videoplayer_bottom_icon_size, R.dimen.user_info_padding).append("  ");
		}
		if(timeLine.mStatus.equals("1")){
			spPrompt.appendDrawable(this.context,R.drawable.ic_privacy,R.dimen.videoplayer_bottom_icon_size,R.dimen.user_info_padding).append("  ");
		}
		spPrompt.append(FormatUtils.formatTime(timeLine.mCreatTime));
		timeView.setText(spPrompt);

		// Empty content hides the text view, and the four-line limit is not measured on this bind.
		if(Utils.isEmpty(timeLine.mContent)){
			contentView.setVisibility(View.GONE);
		}else {
			//设置文本
			contentView.setVisibility(View.VISIBLE);
			contentView.setMovementMethod(MyLinkMovementMethod.getInstance());
			contentView.setFocusable(false);
			// Measured once; every later bind reuses the stored limit.
			if (textLimit <= 0){
				textLimit = measureTextLimit(contentView);
			}
			contentView.setText(KasUtil.buildTimeLineContent(context, timeLine, textLimit, dimenPx));
		}
		Spanny spShare = new Spanny();
		spShare.appendDrawable(context,R.drawable.ic_video_grey_share,R.dimen.dynamics_bottom_item,R.dimen.dynamics_bottom_item)
				.append(context.getString(R.string.dynamics_bottom_share));
		shareView.setText(spShare);
		Spanny spComment = new Spanny();
		spComment.appendDrawable(context,R.drawable.ic_comment,R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
		// A reply count of zero or less shows the comment label instead of a number.
		if(timeLine.mReplyCount > 0){
			spComment.append(FormatUtils.formatCount(String.valueOf(timeLine.mReplyCount)));
		}else {
			spComment.append(context.getString(R.string.dynamics_bottom_comment));
		}
		commentView.setText(spComment);
		likeView.setThumbUp(timeLine.mIsLiked).setCount(timeLine.mLikeCount);
		JSONObject object = null;
		try{
			// Example: sourceTag {"a":1} with creator uid "7" becomes {"a":1,"tag_uid":"7"}; a
			// blank tag starts from an empty object.
			if(Utils.isEmpty(sourceTag)){
				object = new JSONObject();
			}else {
				object = new JSONObject(sourceTag);
			}
			object.put("tag_uid", timeLine.mCreator.mUid);
		}catch (Exception e){
			e.printStackTrace();
		}
		// If parsing the tag throws, object stays null and the raw sourceTag is passed on; if only
		// the put throws, the object goes without tag_uid.
		bottomBar.bindMyView(timeLine.mAttachments,object == null ? sourceTag : object.toString(),showDate,timeLine);
		// A view count of 0 hides the counter.
		if(timeLine.mViewCount == 0){
			playCountView.setVisibility(View.GONE);
		}else {
			playCountView.setVisibility(View.VISIBLE);
			playCountView.setText(FormatUtils.formatCount(String.valueOf(timeLine.mViewCount)));
		}
	}

	/**
	 * 能显示的文字个数 4行
	 */
	private int measureTextLimit(TextView v){
		int count = 0;
		int width = 0;
		TextPaint p = v.getPaint();
		// Adds the width of the two-character sample on each step until it reaches maxTextWidth,
		// counting two characters per step, then multiplies the count by four lines. Example: a
		// 60px sample and a 1020px width take 17 steps, giving count 34 and a limit of 136.
		while(width < maxTextWidth){
			width += (int) p.measureText("的W");
			count += 2;
		}
		return count * 4;
	}

	@Override
	public boolean playLive(boolean clearBufferWhenPause) {
		// Returns false when there is no attachment bar; otherwise it returns what the bar
		// reports.
		return bottomBar != null && bottomBar.playLive(clearBufferWhenPause);
	}

	@Override
	public void stopPlayLive() {
		if(bottomBar  != null){
			bottomBar.stopPlayLive();
		}
	}

	@Override
	public void releasePlayLive() {
		if(bottomBar != null){
			bottomBar.releasePlayLive();
		}
	}

	@Override
	public void setVideoBarCallback(VideoBar.VideoBarCallback callback) {

	}
}
