/*
 * Overlay view that, while touch is flagged, draws a blue circle outline of radius 50 at the
 * supplied rectangle's top-left corner, and draws nothing otherwise. setHaveTouch only stores
 * state, so callers must invalidate the view to redraw it.
 */
package com.solribex.imagetegif.mategif.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View {
    private boolean haveTouch = false;
    private Rect touchArea;
    private Paint paint;

    public DrawingView(Context context, AttributeSet attr) {
        super(context, attr);
        this.paint = new Paint();
        // onDraw sets blue before drawing, so only the style and stroke width here take effect.
        this.paint.setColor(0xeed7d7d7);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(3);
        this.haveTouch = false;
    }

    public void setHaveTouch(boolean val, Rect rect) {
        this.haveTouch = val;
        this.touchArea = rect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (haveTouch) {
            paint.setColor(Color.parseColor("#29B6F6"));
            canvas.drawCircle(touchArea.left, touchArea.top, 50, paint);
        }

    }
}
