package com.jalvebex.miroro.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时,计时器的最小单位是秒,虽然接口传进来的是毫秒值
 *
 */
public class MyCountDownTimer {
	/**
	 * totalTime and remainingTime belong to each instance, so timers do not affect one another.
	 */
	private static final String TAG="MyCountDownTimer";
	/**总时间*/
	private long totalTime;
	/**剩余时间*/
	private long remainingTime = 0;
	private CountDownListener listener;	
	private int state;
	private Timer timer;
	private MyTimerTask timerTask;
	/** 构造函数
	 * @param totalTime 总时间（毫秒）
	 * @param listener 计时结束时的回调
	 * */
	public MyCountDownTimer(long totalTime,CountDownListener listener){
		this.totalTime = totalTime;
		this.state = 0;
		this.remainingTime = totalTime;
		this.listener = listener;
	}
	
    /** 开启计时器 */
	public void start(){
		schedule();
		state = 1;
	}
	
	/** 暂停计时器 */
	public void pause(){
		if(state != 3 && timer != null)
		{
			timer.cancel();
			state = 2;
		}
	}

	/** 停止计时器 */
	public void stop(){
		if(timer != null)
		{
			timer.cancel();
			reset();//重置剩余时间
			state = 3;		
		}
	}
	public boolean isFinished(){
		return state == 3?true:false;
	}
	
	/** 计时时间用完时候的回调接口 */
	public interface CountDownListener{
		void onFinish();
	}
	
	/** 重置剩余时间 */
	private void reset(){
		remainingTime = totalTime;
		state = 0;//重置之后计时器的状态为0
	}

	/** 调度计时时间 */
	private void schedule(){
		// A cancelled Timer cannot be rescheduled, so each start builds a new one and continues
		// from remainingTime.
		timer = new Timer();
		timerTask = new MyTimerTask();
		// The first tick runs at once and each tick subtracts 1000 ms, so 3000 ms finishes after
		// about 2 s. Anything up to 1000 ms finishes at the start. onFinish runs on the Timer
		// thread.
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}
	
	/** 计时任务 */
	private class MyTimerTask extends TimerTask{	
		@Override
		public void run(){
			remainingTime = remainingTime - 1000;
			if(remainingTime <= 0){
				cancel();
				timer.cancel();
				reset();/** 重置剩余时间 */
				state = 3;/** 倒计时器状态（已经完成） */
				
				KasLog.debug(TAG, "Time out, call finish!");
				if(listener != null){
					listener.onFinish();
				}
			}
		}
	}
}
