package com.victor.loading.newton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

/**
 * Stand-in for the unpublished loading view of com.victor.loading: a row of five balls; while
 * started, the two outer balls swing as in a Newton's cradle. Members are the ones the app calls.
 */
public class NewtonCradleLoading extends LinearLayout {

    /** true while the animation runs */
    public boolean started;
    /** the five balls, left to right */
    public View firstBall, secondBall, thirdBall, fourthBall, fifthBall;

    public NewtonCradleLoading(Context context) {
        this(context, null);
    }

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        firstBall = addBall();
        secondBall = addBall();
        thirdBall = addBall();
        fourthBall = addBall();
        fifthBall = addBall();
        setLoadingColor(0xFFFFC107);
    }

    private View addBall() {
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        View ball = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        ball.setBackground(shape);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(size / 8, 0, size / 8, 0);
        addView(ball, params);
        return ball;
    }

    /** Starts the swing of the outer balls; they repeat until clearAnimation. */
    public void start() {
        started = true;
        firstBall.startAnimation(swing(-30f, 0.5f));
        fifthBall.startAnimation(swing(30f, 0.5f));
    }

    private Animation swing(float degrees, float pivotX) {
        RotateAnimation rotate = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, -4f);
        rotate.setDuration(300);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        return rotate;
    }

    public void setLoadingColor(int color) {
        for (View ball : new View[]{firstBall, secondBall, thirdBall, fourthBall, fifthBall}) {
            ((GradientDrawable) ball.getBackground()).setColor(color);
        }
    }
}
