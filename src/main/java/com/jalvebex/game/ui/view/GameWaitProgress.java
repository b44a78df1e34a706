/*
 * Draws three dots in a row whose opacities cycle every 200 ms as a loading animation. start
 * subscribes to an RxJava interval observed on the main thread, and each tick rotates the three
 * alpha values and invalidates. onDraw then paints the dots with the current alphas. stop disposes
 * the subscription, which the interval never ends on its own.
 */
package com.jalvebex.game.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import tv.miroro.zues.utils.AppUtils;

public class GameWaitProgress extends View {

    /**
     * Opacity of the left, middle and right dot; the values only rotate among these fields, so the
     * set stays 0.4, 0.25 and 0.15.
     */
    private float dotAlpha1 = 0.4f;
    private float dotAlpha2 = 0.25f;
    private float dotAlpha3 = 0.15f;
    private Paint paint = new Paint();

    private Context context;

    public GameWaitProgress(Context context) {
        this(context, null);
    }

    public GameWaitProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameWaitProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Alphas are scaled to 0 to 255 and truncated, so 0.4, 0.25 and 0.15 become 102, 63 and
        // 38; the outer dots are inset by one radius so they touch the view's edges.
        float radius = AppUtils.dp2px(context, 4.0f);
        paint.setAlpha((int) (dotAlpha1 * 0xff));
        canvas.drawCircle(radius, height * 0.5f, radius, paint);
        paint.setAlpha((int) (dotAlpha2 * 0xff));
        canvas.drawCircle(width * 0.5f, height * 0.5f, radius, paint);
        paint.setAlpha((int) (dotAlpha3 * 0xff));
        canvas.drawCircle(width - radius, height * 0.5f, radius, paint);
    }

    /**
     * Each field takes its left neighbour's value and the left dot takes the right one's, so 0.4,
     * 0.25, 0.15 becomes 0.15, 0.4, 0.25 and the brightest dot moves one place right, wrapping at
     * the end.
     */
    private void rotateAlphas() {
        float temp = dotAlpha3;
        dotAlpha3 = dotAlpha2;
        dotAlpha2 = dotAlpha1;
        dotAlpha1 = temp;
        invalidate();
    }

    public void start() {
        Observable.interval(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        onTick(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void onTick(Long time) {
                        rotateAlphas();
                    }
                });
    }

    /**
     * Set in onSubscribe so stop can cancel the ticks; null before start and after stop.
     */
    private Disposable subscription;

    public void stop() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
