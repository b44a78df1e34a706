package com.talnobex.allmodules.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CountDownView extends View {
    private Paint circlePaint;
    private Paint paint;
    private RectF rectF;
    private TextPaint textPaint;
    private String textMsg = "跳过";
    private CountDownTimer countDownTimer;
    private CountDownTimerListener listener;

    private final static int BORDER_COLOR = 0x6b000000;
    private final static int TEXT_COLOR = 0xF0EEEEEE;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        //初始化圆形画笔
        circlePaint = new Paint();
        //抗锯齿
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setColor(BORDER_COLOR);
        circlePaint.setStyle(Paint.Style.FILL);

        //初始化线画笔
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(BORDER_COLOR);
        paint.setStyle(Paint.Style.FILL);

        //初始化文字画笔
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(30);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rectF=new RectF(900,40,1010,110);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制文字
        canvas.save();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float baseline = ( rectF.bottom+ rectF.top - fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.drawText(textMsg, rectF.centerX(), baseline, textPaint);
        canvas.restore();
        //绘制矩形，四个圆角
        canvas.drawRoundRect(rectF,50,50,paint);
    }
    /**
     * 定义回调接口
     */
    public interface CountDownTimerListener{
        void onFinishCount();
    }

    /**
     * 开启计时器
     * @param millisInFuture 计时器时间长度
     */
    public void startCountDownTimer(long millisInFuture){
        countDownTimer=new CountDownTimer(millisInFuture,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (listener!=null){
                    listener.onFinishCount();
                }
            }
        }.start();
    }

    /**
     * 设置回调接口
     */
    public void setCountDownTimerListener(CountDownTimerListener listener){
        this.listener=listener;
    }

    /**
     * 页面销毁时取消计时器
     */
    public void onViewDestroy(){
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

}
