/*
 * Ignores layout attributes and draws no percentage text, unlike the library's donut; the maximum
 * is fixed at 100.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circle progress library's donut: a ring filled to the percentage set.
 */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ring.set(6, 6, getWidth() - 6, getHeight() - 6);
        paint.setColor(0xFF616161);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(0xFF29B6F6);
        canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
    }
}
