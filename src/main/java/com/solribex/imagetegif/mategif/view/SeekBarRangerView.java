/*
 * All values are in track units from 0 to maxValue. toX and toValue convert between those units
 * and view pixels, leaving THUMB_RADIUS free at each end. Setters and touches both go through
 * moveThumb, which clamps the moved thumb against the other and notifies the listener. The
 * listener therefore also hears programmatic changes. The playing marker is set and cleared from
 * outside and only affects drawing.
 */
package com.solribex.imagetegif.mategif.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A track from 0 to the max value with two thumbs that mark a range on it, kept at least the min
 * diff apart, and a marker at the playing position while one is set.
 */
public class SeekBarRangerView extends View {
    private static final int THUMB_RADIUS = 20;

    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    /**
     * Smallest allowed right minus left. Changing it does not move thumbs already placed.
     */
    private int progressMinDiff = 0;
    /**
     * While true, touches are not consumed and the thumbs move only through the setters.
     */
    private boolean sliceBlocked = false;
    /**
     * -1 while no playing position is shown.
     */
    private int playingProgress = -1;
    private boolean draggingLeft;
    private SeekBarChangeListener seekBarChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekBarRangerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int leftProgress) {
        moveThumb(true, leftProgress);
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int rightProgress) {
        moveThumb(false, rightProgress);
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        playingProgress = -1;
        invalidate();
    }

    /**
     * Keeps the thumb within 0..max and at least the min diff from the other one, then tells the
     * listener both values.
     */
    private void moveThumb(boolean left, int value) {
        if (left) {
            // With a min diff of 10 and right at 50, asking for 45 gives min(45, 40) = 40, and
            // asking for -5 gives 0.
            leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
        } else {
            // Right stays at least left + min diff and at most maxValue.
            rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
        }
        invalidate();
        if (seekBarChangeListener != null) {
            seekBarChangeListener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float toX(int value) {
        // With width 240 and max 100, the value 50 maps to 20 + 200 * 50 / 100 = 120. Math.max
        // keeps a max of 0 from dividing by zero.
        return THUMB_RADIUS + (getWidth() - 2f * THUMB_RADIUS) * value / Math.max(1, maxValue);
    }

    private int toValue(float x) {
        // Inverse of toX without clamping. A touch beyond either end yields a value below 0 or
        // above max, which moveThumb then clamps.
        return Math.round((x - THUMB_RADIUS) / (getWidth() - 2f * THUMB_RADIUS) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The thumb nearer the touch is the one that moves.
            draggingLeft = Math.abs(event.getX() - toX(leftProgress)) <= Math.abs(event.getX() - toX(rightProgress));
        }
        // Every event of the gesture, press and release included, moves the chosen thumb to the
        // touch.
        moveThumb(draggingLeft, toValue(event.getX()));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(0xFF9E9E9E);
        // Drawn in order: the grey full track, then the blue selected span with both thumbs over
        // it, then the red full-height marker on top.
        canvas.drawLine(toX(0), y, toX(maxValue), y, paint);
        paint.setColor(0xFF29B6F6);
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        canvas.drawCircle(toX(leftProgress), y, THUMB_RADIUS, paint);
        canvas.drawCircle(toX(rightProgress), y, THUMB_RADIUS, paint);
        if (playingProgress >= 0) {
            paint.setColor(0xFFD32F2F);
            canvas.drawLine(toX(playingProgress), 0, toX(playingProgress), getHeight(), paint);
        }
    }

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }
}
