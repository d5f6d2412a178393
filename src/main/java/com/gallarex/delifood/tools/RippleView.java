/*
 * A RelativeLayout that draws a translucent circle over its children after each click, growing
 * over FRAMES steps of FRAME_MILLIS. frame is the only animation state: -1 means idle, and 0 to
 * FRAMES - 1 is the step being drawn. The nextFrame runnable advances frame by posting itself on
 * the view's queue. onTouchEvent stores the touch point, which draw uses as the circle's center.
 */
package com.gallarex.delifood.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout that answers a click with a circle spreading from the touch point; the listener is
 * called once the circle has covered the view.
 */
public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onRippleComplete();
    }

    private static final int FRAMES = 10;
    private static final int FRAME_MILLIS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener listener;
    /**
     * -1 means no touch has been seen yet, and draw then centers the circle on the view.
     */
    private float centerX = -1, centerY = -1;
    private int frame = -1;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // With 10 frames of 20 ms, a ripple lasts about 200 ms before the listener runs.
            if (++frame < FRAMES) {
                invalidate();
                postDelayed(this, FRAME_MILLIS);
            } else {
                // Reset before invalidate, so the last redraw erases the circle; the listener is
                // called after that.
                frame = -1;
                invalidate();
                if (listener != null)
                    listener.onRippleComplete();
            }
        }
    };

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x33000000);
        // Clears the will-not-draw flag that layouts carry, so draw runs and the circle appears.
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        centerX = event.getX();
        centerY = event.getY();
        // Every touch event moves the center, so the circle starts from the last touch point
        // before the click.
        return super.onTouchEvent(event);
    }

    /**
     * A click while a ripple runs is ignored.
     */
    @Override
    public boolean performClick() {
        if (frame < 0) {
            frame = 0;
            post(nextFrame);
        }
        return super.performClick();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (frame >= 0) {
            float x = centerX < 0 ? getWidth() / 2f : centerX;
            float y = centerY < 0 ? getHeight() / 2f : centerY;
            // The radius is the longer side times (frame + 1) / FRAMES; for a 300 by 100 view,
            // frame 4 gives 150 and frame 9 gives 300, which covers the view.
            canvas.drawCircle(x, y, Math.max(getWidth(), getHeight()) * (frame + 1) / (float) FRAMES, paint);
        }
    }
}
