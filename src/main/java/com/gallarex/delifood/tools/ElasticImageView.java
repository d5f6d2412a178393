/*
 * Extends ImageView so that a tap shrinks the image briefly and calls the click listener only when
 * that pulse ends. Constructors given an AttributeSet read the scale and duration from layout
 * attributes. dispatchTouchEvent starts the pulse on finger-up, and setOnClickListener stores the
 * listener privately, so it runs only from the animation's end callback.
 */
package com.gallarex.delifood.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;

import com.gallarex.delifood.R;

public class ElasticImageView extends ImageView {

    private ImageView imageView;

    private float scaleFactor = 0.90f;
    private int animationDuration = 500;

    public ElasticImageView(final Context context) {
        super(context);
        initView();
    }

    public ElasticImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
        setTypeArray(getContext().obtainStyledAttributes(attrs, R.styleable.ElasticImageView));
    }

    public ElasticImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setTypeArray(getContext().obtainStyledAttributes(attrs, R.styleable.ElasticImageView, defStyleAttr, 0));
    }

    private void initView() {
        imageView = this;
        // ImageView is not clickable by default, and the overridden setOnClickListener never calls
        // super, which would set this; without it the view would not consume the down event and
        // would never receive the up event that starts the pulse.
        imageView.setClickable(true);
    }

    private void setTypeArray(final TypedArray typedArray) {
        // Index 0 is the scale and index 1 the duration, by position in
        // R.styleable.ElasticImageView.
        scaleFactor = typedArray.getFloat(0, scaleFactor);
        animationDuration = typedArray.getInt(1, animationDuration);
        typedArray.recycle();
    }

    private View.OnClickListener clickListener;

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // With the default 0.90f the view shrinks to 90% and returns to full size; the scaleX
        // check skips taps while a pulse runs.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null && imageView.getScaleX() == 1f) {
            ViewCompat.animate(imageView)
                    .setDuration(animationDuration)
                    .scaleX(scaleFactor)
                    .scaleY(scaleFactor)
                    .setInterpolator(new CycleInterpolator(0.5f))
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(View view) {
                            clickListener.onClick(ElasticImageView.this);
                        }

                        @Override
                        public void onAnimationStart(View view) {}

                        @Override
                        public void onAnimationCancel(View view) {}
                    })
                    .withLayer()
                    .start();
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setOnClickListener(final OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

}
