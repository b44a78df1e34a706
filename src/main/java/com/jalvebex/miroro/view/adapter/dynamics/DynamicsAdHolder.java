/*
 * Binds one timeline row whose entry has no usable creator: an optional timestamp, rich content
 * text and an attachment bar. Taps anywhere on the row go to the list listener together with the
 * bound TimeLine. The live-video calls are handed on to the attachment bar.
 */
package com.jalvebex.miroro.view.adapter.dynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.widget.timeline.TimeLineBottomBar;
import com.jalvebex.miroro.widget.timeline.VideoBar;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;

public class DynamicsAdHolder extends RecyclerView.ViewHolder implements View.OnClickListener,VideoBarPlay
{
    private TextView timeView;
    private TextView contentView;
    private TimeLineBottomBar bottomBar;
    /**
     * Pixel size of 11sp, computed once per holder and passed to KasUtil.buildTimeLineContent on
     * every bind.
     */
    private int dimenPx = 0;
    private TimeLine timeLine;
    private ListItemClickListener<TimeLine> clickListener;
    private String fromView;
    /**
     * When false, the timestamp is hidden and the content gets a 20dp top margin instead;
     * DynamicsListAdapter passes false and DynamicsMyAdapter passes true.
     */
    private boolean showTime;

    DynamicsAdHolder(View view, ListItemClickListener<TimeLine> clickListener, String fromView,boolean showTime)
    {
        super(view);
        this.clickListener = clickListener;
        this.fromView = fromView;
        this.showTime = showTime;
        timeView = (TextView) view.findViewById(R.id.tv_time);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        bottomBar = (TimeLineBottomBar) view.findViewById(R.id.rl_attachment);
        view.setOnClickListener(this);
        dimenPx = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP,11,view.getContext());
    }

    public void bind(TimeLine timeLine){
        this.timeLine = timeLine;
        Context context = contentView.getContext();
        // The cast expects the content view to sit in a LinearLayout; the same params are edited
        // and re-applied on each bind because holders are reused for other entries.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        if (showTime) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(FormatUtils.formatTime(timeLine.mCreatTime));
            layoutParams.topMargin = 0;
        } else {
            timeView.setVisibility(View.GONE);
            layoutParams.topMargin = AppUtils.dp2px(context,20);
        }
        contentView.setLayoutParams(layoutParams);
        // A text limit of 0 is passed here, while DynamicsMyHolder passes a measured four-line
        // character limit.
        contentView.setText(KasUtil.buildTimeLineContent(context, timeLine, 0, dimenPx));
        contentView.setMovementMethod(MyLinkMovementMethod.getInstance());
        // Must come after setMovementMethod, because setting a movement method makes a TextView
        // focusable; resetting it keeps the text from taking focus.
        contentView.setFocusable(false);
        // fromView fills two parameters of bindView.
        bottomBar.bindView(timeLine.mAttachments,fromView,timeLine,fromView);
    }

    @Override
    public void onClick(View v)
    {
        // Taps before the first bind, or with no listener, are dropped.
        if(timeLine != null && clickListener != null){
            clickListener.onItemClick(v,timeLine);
        }
    }

    @Override
    public boolean playLive(boolean clearBufferWhenPause) {
        // Returns false when there is no attachment bar; otherwise it returns what the bar
        // reports.
        return bottomBar != null && bottomBar.playLive(clearBufferWhenPause);
    }

    @Override
    public void stopPlayLive() {
        if(bottomBar != null){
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
