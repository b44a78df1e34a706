/*
 * Runs one animated gift banner. show binds a gift record, slides the container in and then the
 * gift icon, and afterwards runs a combo counter that climbs from shownCount to targetCount. Each
 * counter step is message 1 on the main-looper handler: advanceCount draws the number and starts a
 * scale animation, and that animation's end listener picks the next step size and queues the next
 * message. When the count is reached, a TYPE_REPEAT event goes out on BusProvider. hide fades the
 * banner upward, resets it and posts TYPE_COMBO.
 */
package com.jalvebex.miroro.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.GiftAnimationEvent;
import com.jalvebex.miroro.constants.GiftRepeatedInfo;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.GiftAnimationUtil;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.WeakHandler;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.record.ui.publicroom.CsRecGiftShowManager;

/**
 * 送礼物单元
 *
 */
public class GiftFrameLayout extends FrameLayout
{
	private String tag = "GiftFrameLayout";
	/**
	 * 送主播初始动画时长
	 */
	public static double inDuration = 500;
	/**
	 * 送主播初始icon动画时长
	 */
	public static double iconDuration = 200;
	/**
	 * 退出动画时长
	 */
	public static double outDuration = 1000;
	/**
	 * 上次更新时间
	 */
	public long lastUpdateTime = 0;
	/**
	 * 连击总数
	 */
	private int targetCount = 0;
	/**
	 * 连击显示到的数目
	 */
	private int shownCount = 0;
	/**
	 * 本层是否显示中
	 */
	private boolean showing = false;
	/**
	 * 连击展示是否到达总数，是的话需要按最后一个动画处理
	 */
	private boolean atTarget = false;
	/**
	 * 背景
	 */
	public int backgroundRes = R.drawable.bg_gift_animation_v;
	/**
	 * 礼物区域容器
	 */
	private FrameLayout giftContainer;
	/**
	 * 背景图
	 */
	private FrescoThumbnailView backgroundView;
	/**
	 * 用户头像
	 */
	private FrescoThumbnailView userAvatar;
	/**
	 * 礼物
	 */
	private FrescoThumbnailView giftIcon;
	/**
	 * 用户名
	 */
	private TextView userNameView;
	/**
	 * 礼物信息
	 */
	private TextView descView;

	/**
	 * 连击效果
	 */
	private ComboNumView comboNumView;

	private Context context;
	private GiftRepeatedInfo giftInfo;
	private LayoutInflater inflater;
	/**
	 * Carries message 1, which is one combo step. Callers check hasMessages first, so at most one
	 * step is pending. It is nulled on detach, which stops further steps.
	 */
	private WeakHandler handler;
	/**
	 * Used for intermediate combo frames. advanceCount resets its duration on every step, while
	 * endAnimation, used for the final frame, keeps its loaded duration.
	 */
	private Animation switchAnimation;
	private Animation endAnimation;
	private Animation.AnimationListener animationListener;

	public GiftFrameLayout(Context context)
	{
		this(context, null);
	}

	public GiftFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initViews();
	}

	public void setBackgroundRes(int backgroundRes)
	{
		this.backgroundRes = backgroundRes;
	}

	/**
	 * 初始化view
	 */
	private void initViews()
	{
		// Inflated with attachToRoot false and then added, so it becomes the single child that
		// holds all banner views.
		View childView = inflater.inflate(R.layout.layout_gift_item, this,
				false);
		giftContainer = (FrameLayout) childView
				.findViewById(R.id.fl_gift);
		backgroundView = (FrescoThumbnailView) childView.findViewById(R.id.iv_gift_bg);
		giftIcon = (FrescoThumbnailView) childView.findViewById(R.id.iv_gift_icon);
		giftIcon.setTapToRetry(true);
		userAvatar = (FrescoThumbnailView) childView.findViewById(R.id.iv_gift_user);
		userNameView = (TextView) childView.findViewById(R.id.tv_gift_user);
		descView = (TextView) childView.findViewById(R.id.tv_gift_desc);
		addView(childView);
		handler = new WeakHandler(context.getMainLooper(), new Handler.Callback()
		{
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
					{
						advanceCount();
					}
					break;
					default:
						break;
				}
				return false;
			}
		});
		// Looked up on this layout after addView, which is why the combo view inside the inflated
		// layout can be found.
		comboNumView = (ComboNumView) findViewById(R.id.ll_numb);
		switchAnimation = AnimationUtils.loadAnimation(context, R.anim.scalein_switch);
		endAnimation = AnimationUtils.loadAnimation(context, R.anim.scalein_end);
		animationListener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The step size shrinks as the gap closes: a gap over 150 jumps a tenth of the
				// gap, then steps of 5, 4, 3 and 2, and finally 1. Example: target 1000 and shown
				// 2 give a gap of 998, so shownCount jumps to 101.
				int restCount = targetCount - shownCount;
				boolean needContinue;
				if (restCount > 150)
				{
					shownCount += restCount / 10;
					needContinue = true;
				}
				else if (restCount > 50)
				{
					shownCount += 5;
					needContinue = true;
				}
				else if (restCount > 40)
				{
					shownCount += 4;
					needContinue = true;
				}
				else if (restCount > 30)
				{
					shownCount += 3;
					needContinue = true;
				}
				else if (restCount > 20)
				{
					shownCount += 2;
					needContinue = true;
				}
				else
				{
					// Reaching here with a zero gap means the final frame has just played.
					// Integer.MAX_VALUE marks a finished run, so the next setTargetCount jumps
					// straight to its target.
					if (shownCount == targetCount)
					{
						shownCount = Integer.MAX_VALUE;
						needContinue = false;
					}
					else
					{
						shownCount++;
						needContinue = true;
					}
				}
				// 继续补帧
				if (null != handler)
				{
					if (needContinue)
					{
						// Skipping when a step is already queued keeps a single step in flight,
						// even if setTargetCount also queued one.
						if (!handler.hasMessages(1))
						{
							handler.sendEmptyMessage(1);
						}
					}
					else
					{
						// Tells listeners that the banner has caught up with its count.
						BusProvider.postAsync(new GiftAnimationEvent(giftInfo, GiftAnimationEvent.TYPE_REPEAT));
						handler.removeMessages(1);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		};
		// Both animations share this listener, so the final frame also passes through the
		// end-of-step logic.
		switchAnimation.setAnimationListener(animationListener);
		endAnimation.setAnimationListener(animationListener);
	}

	/**
	 * 是否显示中
	 *
	 * @return
	 */
	public boolean isShowing()
	{
		return showing;
	}

	/**
	 * 设置addGift的信息，并开始显示
	 *
	 * @param giftInfo
	 *            展示礼物信息
	 */
	public void show(GiftRepeatedInfo giftInfo)
	{
		lastUpdateTime = System.currentTimeMillis();
		// Must be set before the slide-in ends, because setTargetCount ignores calls while showing
		// is false.
		showing = true;
		bindData(giftInfo);
		// The container slides in from one width off the left edge, and then the icon slides in
		// from 160dp to the left. Both durations scale with CsRecGiftShowManager.speedScale.
		ObjectAnimator translateX = GiftAnimationUtil.translateXFadeIn(giftContainer,
				-getWidth(), 0, new Double(inDuration *CsRecGiftShowManager.speedScale).longValue());
		translateX.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);
				// Undoes the INVISIBLE state and the fade left by hide, so a reused banner appears
				// again.
				setVisibility(VISIBLE);
				setAlpha(1);
			}

			@Override
			public void onAnimationEnd(Animator view)
			{
				// The combo starts at 2 once the slide-in ends. If that queued no step, a count of
				// exactly 2 leaves nothing to animate, so the caught-up event is posted directly.
				setTargetCount(2);
				if (null != GiftFrameLayout.this.giftInfo)
				{
					if (GiftFrameLayout.this.giftInfo.count == 2 && (handler == null || !handler.hasMessages(1)))
					{
						BusProvider.postAsync(new GiftAnimationEvent(GiftFrameLayout.this.giftInfo, GiftAnimationEvent.TYPE_REPEAT));
					}
					else
					{
						// Example: with a count of 5, the counter shows 2, 3, 4 and 5, uses
						// endAnimation for 5 and then posts TYPE_REPEAT.
						setTargetCount(GiftFrameLayout.this.giftInfo.count);
					}
				}
			}
		});
		ObjectAnimator translateX2 = GiftAnimationUtil.translateX(giftIcon, -AppUtils.dipToPx(context,160), 0,
				new Double(iconDuration *CsRecGiftShowManager.speedScale).longValue());
		translateX2.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);
				// hide leaves the icon invisible, so it is revealed only when its own slide
				// starts.
				if(giftIcon!=null){
					giftIcon.setVisibility(VISIBLE);
				}
			}
		});
		// The icon slides only after the container slide has finished.
		GiftAnimationUtil.playInSequence(translateX, translateX2);
	}

	/**
	 * 隐藏本层
	 */
	public void hide()
	{

		// context is null after detach, so hide does nothing then.
		if (context != null)
		{
			// Moves the banner 55dp up while fading it over outDuration scaled by speedScale, then
			// hides the banner and its icon.
			ObjectAnimator translateX3 = GiftAnimationUtil.translateYFadeOutWithDelay(this, 0,
					-AppUtils.dipToPx(context,55), new Double(outDuration *CsRecGiftShowManager.speedScale).longValue(), 0);
			translateX3.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					setVisibility(INVISIBLE);
					if(giftIcon!=null){
						giftIcon.setVisibility(INVISIBLE);
					}
				}
			});

			// Snaps the hidden banner back down within 20 ms, so the next show starts from its
			// normal place.
			ObjectAnimator translateX4 = GiftAnimationUtil.translateY(this, -AppUtils.dipToPx(context,55), 0, 20);

			GiftAnimationUtil.playInSequence(translateX3, translateX4).addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					// Runs after both steps have finished: it frees the slot, clears the gift,
					// shows 2 on the combo view and posts TYPE_COMBO with no gift.
					showing = false;
					GiftFrameLayout.this.giftInfo = null;
					resetCombo();
					BusProvider.postAsync(new GiftAnimationEvent(null, GiftAnimationEvent.TYPE_COMBO));
				}
			});
		}
	}

	/**
	 * 自动切换下一个combo数字
	 */
	private void advanceCount()
	{
		// A shownCount above the target, such as the Integer.MAX_VALUE marker, is clamped and the
		// caught-up event is posted instead of drawing a frame.
		if (shownCount > targetCount)
		{
			shownCount = targetCount;
			if (handler != null)
			{
				BusProvider.postAsync(new GiftAnimationEvent(giftInfo, GiftAnimationEvent.TYPE_REPEAT));
				handler.removeMessages(1);
			}
		}
		else
		{
			// The frame that shows the target itself uses endAnimation.
			atTarget = shownCount == targetCount;
			comboNumView.setNumber(shownCount);
			int left = targetCount - shownCount;
			int duration;
			// Frames get faster as the remaining gap grows: over 20 takes 50 ms, 11 to 20 takes
			// 100 ms, 6 to 10 takes 200 ms, and up to 5 takes 300 ms. Example: target 30 and shown
			// 5 leave 25, so the frame takes 50 ms.
			if (left > 20)
			{
				duration = 50;
			}
			else if (left > 10)
			{
				duration = 100;
			}
			else if (left > 5)
			{
				duration = 200;
			}
			else
			{
				duration = 300;
			}
			switchAnimation.setDuration(duration);
			comboNumView.startAnimation(atTarget ? endAnimation : switchAnimation);
		}
	}

	/**
	 * 重置combo
	 */
	private void resetCombo()
	{
		if (null != comboNumView)
		{
			// Only the displayed digits change; targetCount and shownCount keep their values.
			comboNumView.setNumber(2);
		}
	}

	/**
	 * 更新combo
	 *
	 * @param newCount
	 *            新的数量
	 */
	public void updateCount(int newCount)
	{
		// giftInfo may be null here, and the event carries it as is.
		lastUpdateTime = System.currentTimeMillis();
		//通知上一个礼物已经送完
		BusProvider.postAsync(new GiftAnimationEvent(giftInfo, GiftAnimationEvent.TYPE_NORMAL));
		if (null != giftInfo)
		{
			// If the stored target differs from the gift's count, this first call anchors
			// shownCount at that count when the counter was fresh or finished. The second call
			// then climbs from there to newCount instead of jumping. If the two are equal, this
			// call returns early.
			setTargetCount(giftInfo.count);
		}
		setTargetCount(newCount);
		if (null != giftInfo)
		{
			// Stored after both calls, so the next update anchors on this value.
			giftInfo.count = newCount;
		}
	}

	/**
	 * 设置总数，并判断是否需要补帧
	 *
	 * @param targetCount
	 */
	private void setTargetCount(int targetCount)
	{
		// Checks run in order: the call is ignored while hidden, then ignored if the target is
		// unchanged; otherwise shownCount is adjusted and a step is queued.
		if (!showing)
		{
			return;
		}
		// 数目没有变化，直接返回
		if (targetCount == this.targetCount)
		{
			return;
		}
		this.targetCount = targetCount;
		// 连击第一次增加，或者上次已经到达了总数
		if (shownCount == 0 || shownCount == Integer.MAX_VALUE)
		{
			shownCount = this.targetCount;
		}
		else if (shownCount > this.targetCount)
		{
			// Lowering the target below the shown number pulls the display down to the new target.
			shownCount = this.targetCount;
		}
		// Example: with shown 2 and a new target of 5, shownCount stays 2 and a step is queued if
		// none is pending.
		if (handler != null && !handler.hasMessages(1))
		{
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 获取礼物信息
	 *
	 * @return
	 */
	public GiftRepeatedInfo getGiftInfo()
	{
		return giftInfo;
	}

	/**
	 * 绑定礼物信息
	 *
	 * @param giftInfo
	 *            礼物信息
	 */
	private void bindData(GiftRepeatedInfo giftInfo)
	{
		// Needs the views bound in initViews, which are null after onDetachedFromWindow.
		// backgroundRes is read here, so setBackgroundRes takes effect from the next show.
		this.giftInfo = giftInfo;
		userAvatar.loadImage(giftInfo.avatarUrl,
				KasUtil.getThumbnailUrl(giftInfo.avatarUrl), R.drawable.default_user_icon);
		giftIcon.loadImage(giftInfo.iconUrl,
				KasUtil.getThumbnailUrl(giftInfo.iconUrl), R.drawable.btn_gift_float_n);
		userNameView.setText(giftInfo.userName);
		descView.setText(giftInfo.description);
		backgroundView.loadImage(giftInfo.backgroundUrl,
				KasUtil.getThumbnailUrl(giftInfo.backgroundUrl), backgroundRes);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Drops view references and cancels pending steps. Afterwards hide does nothing, and no
		// queued step can reach the cleared combo view.
		super.onDetachedFromWindow();
		// 释放资源
		inflater = null;
		context = null;
		giftContainer = null;
		backgroundView = null;
		userAvatar = null;
		giftIcon = null;
		userNameView = null;
		descView = null;
		if (null != comboNumView)
		{
			// Clears the digit cache that all ComboNumView instances share.
			comboNumView.clearCache();
			comboNumView = null;
		}
		giftInfo = null;
		if(null!=handler){
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		switchAnimation=null;
		endAnimation=null;
		animationListener = null;
	}

}
