// Small working replacement for the GaugeView library: a plain 0 to 100 dial whose needle points
// at the target value.
package org.codeandmagic.android.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GaugeView extends View {
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;
	private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float targetValue;

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dialPaint.setStyle(Paint.Style.STROKE);
		dialPaint.setColor(Color.DKGRAY);
		needlePaint.setColor(Color.RED);
	}

	/**
	 * The needle jumps straight to the new value on the next draw in this stub, unlike the
	 * library, which animates it there gradually.
	 */
	public void setTargetValue(float value) {
		targetValue = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) * 0.9f;
		dialPaint.setStrokeWidth(radius / 10);
		canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius,
				START_ANGLE, SWEEP_ANGLE, false, dialPaint);
		double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * targetValue / 100);
		needlePaint.setStrokeWidth(radius / 20);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius * 0.8f,
				cy + (float) Math.sin(angle) * radius * 0.8f, needlePaint);
		canvas.drawCircle(cx, cy, radius / 12, needlePaint);
	}
}
