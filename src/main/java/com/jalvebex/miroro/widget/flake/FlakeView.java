package com.jalvebex.miroro.widget.flake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvebex.miroro.R;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

/**
 *  泡泡向上飘动的view
 */
public class FlakeView extends View
{
	int flakeCount = 0;
	ArrayList<Flake> flakes = new ArrayList<>();
	/**
	 * The animated value is unused. The animator only drives per-frame updates and repeats until
	 * stop().
	 */
	public ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
	long lastUpdateTime;
	int frameCount = 0;
	float fps = 0;
	long fpsStartTime;
	Paint paint;
	Bitmap flakeBitmap;
	Matrix matrix = new Matrix();
	String tag = "";
	String debugInfo = "";

	public FlakeView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Records the number of flakes to be drawn and updates the debug information displayed.
	 *
	 * @param newNumFlakes The new number of flakes
	 */
	private void setFlakeCount(int newNumFlakes)
	{
		flakeCount = newNumFlakes;
		debugInfo = "numFlakes: " + flakeCount ;
	}

	private void init()
	{
		flakeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paopao);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{

			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				long currentTime = System.currentTimeMillis();
				// dt is in tenths of a second: a 16 ms frame gives 0.16, so a speed of 50 moves 8
				// px up.
				float dt = ((float)(currentTime - lastUpdateTime)/100);
				lastUpdateTime = currentTime;

				// flakeCount must equal flakes.size(), since both loops index by it.
				for (int i = 0; i < flakeCount; ++i)
				{
					Flake flake = flakes.get(i);
					flake.y -= (flake.speed * dt);
					// A flake that reaches the top edge restarts at the bottom with a new random
					// x.
					if (flake.y <= 0)
					{
						flake.y = getHeight() - flake.height;
						flake.x = (float) Math.random() * (getWidth() - flake.width);
					}
					flake.rotation += (flake.rotationSpeed * dt);
				}
				invalidate();
			}
		});
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(3000);
	}

	/**
	 * Adds the given number of flakes to those currently drawn in the view.
	 */
	public void addFlakes(int count)
	{
		for (int i = 0; i < count; ++i)
		{
			// Uses the current width. Before layout the width is 0, so x comes out negative.
			flakes.add(Flake.create(getWidth(), flakeBitmap, getContext()));
		}
		setFlakeCount(flakeCount + count);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Resets the flakes (with random positions, speeds and rotations) for the new size
		// and restarts the animation.
		flakes.clear();
		flakeCount = 0;
		// Always 16 flakes after a resize. lastUpdateTime is reset before start so the first dt is
		// not measured from the old run.
		addFlakes(16);
		animator.cancel();
		lastUpdateTime = fpsStartTime = System.currentTimeMillis();
		frameCount = 0;
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Draws all the flakes in their new locations, based on parameters set in
		// the animator's update listener, which calls invalidate() to force a redraw.
		for (int i = 0; i < flakeCount; ++i)
		{
			Flake flake = flakes.get(i);
			// Rotates each flake about its own center, then moves it to x, y.
			matrix.setTranslate(-flake.width / 2, -flake.height / 2);
			matrix.postRotate(flake.rotation);
			matrix.postTranslate(flake.width / 2 + flake.x, flake.height / 2 + flake.y);
			canvas.drawBitmap(flake.bitmap, matrix, null);
		}
		
		frameCount++;
		long nowTime = System.currentTimeMillis();
		long deltaTime = nowTime - fpsStartTime;
		if (deltaTime > 1000)
		{
			float secs = (float) deltaTime / 1000f;
			fps = (float) frameCount / secs;
			fpsStartTime = nowTime;
			frameCount = 0;
		}
	}
	public FlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	public void stop()
	{
		animator.cancel();
	}
}
