/*
 * Draws a grey full ring and a green arc that starts at twelve o'clock and sweeps clockwise, both
 * sized to the view.
 */
package com.ixneto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled to its progress, from 0 to 100. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	/**
	 * volatile, so a value set on a worker thread is seen by onDraw on the main thread.
	 */
	private volatile int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 becomes 100 and -20 becomes 0. postInvalidate queues a redraw
		// from any thread.
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the width, at least 2 px; a width of 80 gives 8. The oval is
		// inset by that amount to keep the stroke inside the view.
		float ringWidth = Math.max(2, getWidth() / 10f);
		paint.setStrokeWidth(ringWidth);
		oval.set(ringWidth, ringWidth, getWidth() - ringWidth, getHeight() - ringWidth);
		paint.setColor(Color.rgb(200, 200, 200));
		canvas.drawOval(oval, paint);
		paint.setColor(Color.rgb(82, 182, 58));
		// The sweep is 360 * progress / 100, so 25 draws a 90-degree quarter arc.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
