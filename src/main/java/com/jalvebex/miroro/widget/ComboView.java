/*
 * Shows a combo banner that slides in with text, icon and colours from a ComboInfo, then counts a
 * number up to a target by swapping two number views. show binds and reveals the banner. setOutset
 * stores the target and posts a message to a main-looper handler, whose callback tryAdvance paces
 * steps and calls advanceAnimation, which shows one number and reposts until the target is
 * reached. The listener passed to show gets onAnimationEnd(null) when counting stops, and hide
 * resets the counters and cancels queued steps.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ComboInfo;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.WeakHandler;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Combo显示控制类
 */
public class ComboView extends RelativeLayout
{
	/**
	 * Tracks show and hide calls, not the real visibility; isShown returns it and setOutset
	 * ignores targets while it is false.
	 */
	private boolean 						shown = false;
	private ComboInfo 						info;
	private Context 						context;
	private TextView						comboText;
	private FrescoThumbnailView 			icon;
	private ComboNumView					numView1,numView2;
	private Animation scaleInAnim,hideAnim,showAnim;
    private int outset = 0; //数字显示到多少,到达后改变combo id 然后reset
    /**
     * Both 0 (after hide) and Integer.MAX_VALUE (after a finished count) mean idle, so the next
     * setOutset jumps straight to its target instead of counting up.
     */
    private int curAnim = 0; //当前当到多少
    private Animation.AnimationListener listener;
    private final static int COMBO_ANIM_NUMB = 1;
    private WeakHandler handler;
    /**
     * Time of the last step, used by tryAdvance to space steps at least 180 ms apart; 0 means no
     * step has run yet.
     */
    private long lastTime = 0;

    public ComboView(Context context)
	{
		super(context);
		initView(context);
    }
    public ComboView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        initView(context);
    }

    public ComboView(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
        initView(context);
    }

	/**
	 * Counting reads these views, so call this only once the banner is no longer counting.
	 */
	public void release()
	{
		if (numView1 != null)
		{
			numView1.clearCache();
			numView1 = null;
		}
		if (numView2 != null)
		{
			numView2.clearCache();
			numView2 = null;
		}
	}

	/**
	 * Reports the shown flag rather than View's own visibility check.
	 */
	public boolean isShown()
	{
		return shown;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch so taps on the banner never reach views beneath it.
		return true;
	}

	public void show(ComboInfo info, Animation.AnimationListener l)
	{
		if (info != null)
		{
			// Rebinding only for a new or unequal info avoids reloading the icon and colours for
			// the same combo; a null info keeps the previous binding.
			if (this.info == null || (!info.equals(this.info)))
			{
				this.info = info;
				bindInfo(this.info);
			}
		}
		listener = l;
		setVisibility(VISIBLE);
		shown = true;
    	Animation animationLeft = AnimationUtils.loadAnimation(context, R.anim.slide_in_right_anim);
    	startAnimation(animationLeft);
	}

	public void setOutset(int iout)
	{
		if (shown)//只有是show的状态才处理切换，否则不处理
		{
			outset = iout;
			// From idle the first step shows outset itself; otherwise counting continues from
			// curAnim, pulled down if the new target is lower.
			if (curAnim == 0 || curAnim == Integer.MAX_VALUE)
			{
				curAnim = outset;
			}
			else
			{
				if (curAnim > outset)
				{
					curAnim = outset;
				}
			}
			KasLog.debug("ComboView", "outset=" + iout + "  curanim=" + curAnim);
			// A queued step reads the new outset anyway, so post only when none is pending.
			if (handler != null && (!handler.hasMessages(COMBO_ANIM_NUMB)))
			{
				handler.sendEmptyMessage(COMBO_ANIM_NUMB);
			}
		}
	}

	/**
	 * One step shows curAnim, then moves it toward outset by 5 while the gap exceeds 50 and by 1
	 * after that. For example curAnim 10 and outset 70 show 10, 15, 20, then 21 through 70, after
	 * which curAnim becomes Integer.MAX_VALUE and the listener gets onAnimationEnd with a null
	 * animation.
	 */
	private void advanceAnimation()
	{
		if(curAnim > outset)//出错，当前反而大于设置,在这里也应该作下支持
    	{
    		KasLog.error("ComboView", "cur bigger than seted, break!");
			curAnim = outset;
    		if(handler != null)
    		{
    			handler.removeMessages(COMBO_ANIM_NUMB);
    		}
			if(listener != null)
			{
				listener.onAnimationEnd(null);
			}
    	}
    	else
    	{
			boolean bContinue = true;
			// Animates from whichever number view is visible to the other, so the two alternate on
			// each step.
			if(numView1.isShown())
			{
				animateSwap(numView1, numView2, curAnim);//1 to 2
			}
			else
			{
				animateSwap(numView2, numView1, curAnim);//2 to 1
			}
    		if(outset - curAnim > 50)//差距50以上,则每次增加5
    		{
    			curAnim += 5;
    		}
    		else if(curAnim == outset)//已经在边界上了
    		{
    			bContinue = false;
				curAnim = Integer.MAX_VALUE;
    		}
    		else
    		{
    			curAnim++;
    		}
    		KasLog.debug("ComboView", "mCurAnimNum=" + curAnim+ " bContinue=" + bContinue);
    		if(handler != null)
    		{
    			if(bContinue)
    			{
    				if(!handler.hasMessages(COMBO_ANIM_NUMB))
					{
						handler.sendEmptyMessage(COMBO_ANIM_NUMB);
					}
    			}
				else
				{
					handler.removeMessages(COMBO_ANIM_NUMB);
					if(listener != null)
					{
						listener.onAnimationEnd(null);
					}
				}
    		}
    	}
	}

	/**
	 * hide never resets lastTime, so after a pause longer than 180 ms the next message steps at
	 * once, while a message arriving sooner is reposted 50 ms later until the gap has passed.
	 */
	private void tryAdvance()
	{
		long current = System.currentTimeMillis();
		if (lastTime == 0)
		{
			lastTime = current;
			advanceAnimation();
		}
		else
		{
			if ((current - lastTime) <= 180)//180毫秒之内，减速，每50毫秒
			{
				if (handler != null)
				{
					handler.sendEmptyMessageDelayed(COMBO_ANIM_NUMB, 50);
				}
			}
			else
			{
				lastTime = current;
				advanceAnimation();
			}
		}
	}
	/**
	 * 绑定parser与view
	 * @param info
	 */
	private void bindInfo(ComboInfo info)
	{
		if(info != null)
		{
			// Any exception stops binding at that point and is only logged, so the remaining
			// fields keep their earlier values.
			try
			{
				comboText.setText(info.text);
				Integer textColor = parseColorOrNull(info.textColor);
				if (textColor != null)
				{
					comboText.setTextColor(textColor);
				}
				String sign = KasUtil.getThumbnailUrl(info.iconUrl);
				icon.loadImage(info.iconUrl, sign, R.drawable.icon_defdoublehit);
				Integer bgColor = parseColorOrNull(info.bgColor);
				if (bgColor != null)
				{
					findViewById(R.id.rl_content).setBackgroundColor(bgColor);
				}
				Integer borderColor = parseColorOrNull(info.borderColor);
				if (borderColor != null)
				{
					findViewById(R.id.iv_top).setBackgroundColor(borderColor);
					findViewById(R.id.iv_bottom).setBackgroundColor(borderColor);
					findViewById(R.id.iv_left).setBackgroundColor(borderColor);
					findViewById(R.id.iv_right).setBackgroundColor(borderColor);
				}
			}
			catch(Exception e)
			{
				KasLog.error("ComboView", "bindInfo failed: " + e);
			}
		}
	}

	/**
	 * Returns null for any string Color.parseColor rejects, so bindInfo skips just that colour.
	 */
	private Integer parseColorOrNull(String color)
	{
		try
		{
			return Color.parseColor(color);
		}
		catch(Exception e)
		{
			KasLog.error("ComboView", "bad color: " + color);
			return null;
		}
	}

	private void initView(Context ctx)
	{
		context = ctx;
		View combo = View.inflate(context, R.layout.view_combo, null);
		addView(combo);
		comboText = (TextView)combo.findViewById(R.id.tv_left);
		icon = (FrescoThumbnailView)combo.findViewById(R.id.iv_icon);
		icon.setAnimated(true);
		numView1 =(ComboNumView)combo.findViewById(R.id.ll_numb);
		numView2 =(ComboNumView)combo.findViewById(R.id.ll_numb2);
		// Only numView1 starts visible, so the first step swaps from it to numView2.
		numView2.setVisibility(View.GONE);

		showAnim = AnimationUtils.loadAnimation(context, R.anim.scaleout_show_anim);
		showAnim.setDuration(200);
		hideAnim = AnimationUtils.loadAnimation(context, R.anim.scaleout_hide_anim);
		hideAnim.setDuration(200);
		scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.scalein_anim);
		scaleInAnim.setDuration(200);
		// combo was added without layout params, so these are the defaults addView generated;
		// widening them to MATCH_PARENT stretches the banner across this layout.
		RelativeLayout.LayoutParams rp = (LayoutParams) combo.getLayoutParams();
		rp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		combo.setLayoutParams(rp);
		handler = new WeakHandler(context.getMainLooper(), new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case COMBO_ANIM_NUMB:
						tryAdvance();
						break;
					default:
						break;
				}
				return false;
			}
		});
	}
    //view1隐藏，view2显示新数字后再缩放
    private void animateSwap(final ComboNumView view1, final ComboNumView view2, final int num)
    {
		// hideAnim and showAnim are shared, so each call replaces their listeners; both end
		// handlers leave view1 hidden and already holding num, and view2 gets the scale-in 50 ms
		// after showAnim ends.
		KasLog.debug("ComboView", "updateView numb=" + num);
    	view2.setNumber(num);//设置新数字
    	hideAnim.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}		
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}	
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				view1.setNumber(num);//数字1消失
				view1.setVisibility(View.GONE);
			}
		});
    	view1.startAnimation(hideAnim);
		view2.setVisibility(View.VISIBLE);
		showAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				view1.setNumber(num);//数字1已不可见
				view1.setVisibility(View.GONE);
				postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						view2.startAnimation(scaleInAnim);//第三步，显示，数字2
					}
				}, 50);
			}
		});
		view2.startAnimation(showAnim);//第二部,数字1隐藏,数字2显示
    }

	public void hide(boolean bAnim)
	{
		// Zeroing both counters marks the counter idle, so after the next show the first setOutset
		// starts at its target.
		shown = false;
		curAnim = 0;
		outset = 0;
		if (handler != null)
		{
			handler.removeMessages(COMBO_ANIM_NUMB);
		}
		if (bAnim)
		{
			Animation animationLeft = AnimationUtils.loadAnimation(context, R.anim.slide_out_left_anim);
			animationLeft.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}
				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (!shown)//slideout过程中又被show，则不隐藏
					{
						setVisibility(View.GONE);
					}
				}
			});
			startAnimation(animationLeft);
		}
		else
		{
			setVisibility(View.GONE);
		}
	}
}
