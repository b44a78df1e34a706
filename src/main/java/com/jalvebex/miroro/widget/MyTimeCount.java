/*
 * Countdown timer that forwards each tick and its finish to an optional listener set through
 * setListener.
 */
package com.jalvebex.miroro.widget;

import android.os.CountDownTimer;

/**
 *
 * 倒计时
 */
public class MyTimeCount extends CountDownTimer
{
    @Override
    public void onFinish()
    {
       if (listener!=null)
           listener.onFinish2();
      }

    @Override
    public void onTick(long millisUntilFinished)
    {
        if (listener!=null)
            listener.onTick2(millisUntilFinished);
    }

    protected MyTimeCount()
    {
        super(0,0);
    }



    public interface onCallBack
    {
        void onFinish2();
        void onTick2(long millisUntilFinished);
    }

    /**
     * Null until setListener is called; while it is null, ticks and the finish are dropped.
     */
    private onCallBack listener;

    public void setListener(onCallBack listener)
    {
        this.listener = listener;
    }
}
