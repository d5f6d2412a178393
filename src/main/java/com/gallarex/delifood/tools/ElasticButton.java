/*
 * Extends Button so that a tap plays a scale pulse first and only then reaches the click listener.
 * Every constructor installs a rounded background drawable, and the constructors given an
 * AttributeSet then read layout attributes into the fields and apply them to that drawable and the
 * text. dispatchTouchEvent starts the pulse on finger-up and its end callback calls the listener,
 * which setOnClickListener keeps in a private field instead of handing to the base view.
 */
package com.gallarex.delifood.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.Button;

import com.gallarex.delifood.R;

public class ElasticButton extends Button {

    private Button button;

    private int cornerRadius = 20;
    private float scaleFactor = 1.20f;
    /**
     * This is a resource id until a layout is read; setTypeArray turns it into a colour
     */
    private int backgroundColor = R.color.colorPrimary;
    private int animationDuration = 500;
    private String text = "";
    private int textColor = Color.WHITE;
    private int textSize = 10;
    /**
     * 0 corresponds to {@link Typeface#NORMAL}
     * 1 corresponds to {@link Typeface#BOLD}
     * 2 corresponds to {@link Typeface#ITALIC}
     */
    private int textStyle = 0;

    public ElasticButton(final Context context) {
        super(context);
        initView();
    }

    public ElasticButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
        setTypeArray(getContext().obtainStyledAttributes(attrs, R.styleable.ElasticButton));
    }

    public ElasticButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setTypeArray(getContext().obtainStyledAttributes(attrs, R.styleable.ElasticButton, defStyleAttr, 0));
    }

    private void initView() {
        button = this;
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.rectangle_button);
    }

    private void setTypeArray(final TypedArray typedArray) {
        // The cast assumes R.drawable.rectangle_button inflates to a GradientDrawable; any other
        // drawable type throws ClassCastException here.
        final GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground();

        // Indices 0 to 7 are positions in the R.styleable.ElasticButton array, so they must follow
        // its attribute order.
        cornerRadius = typedArray.getInt(0, cornerRadius);
        gradientDrawable.setCornerRadius(cornerRadius);

        // Without the attribute, the resource id held in backgroundColor is resolved to a colour
        // first; from then on the field holds the colour itself.
        backgroundColor = typedArray.getColor(2, ContextCompat.getColor(getContext(), backgroundColor));
        gradientDrawable.setColor(backgroundColor);

        scaleFactor = typedArray.getFloat(1, scaleFactor);

        animationDuration = typedArray.getInt(3, animationDuration);

        // getString has no default and gives null when the attribute is absent; the layout's own
        // text then stays.
        text = typedArray.getString(4);
        if (text != null)
            button.setText(text);

        textColor = typedArray.getInt(5, textColor);
        button.setTextColor(textColor);

        textSize = typedArray.getInt(6, textSize);
        button.setTextSize(textSize);

        textStyle = typedArray.getInt(7, textStyle);
        // Values other than 0, 1 or 2 leave the typeface as the layout set it.
        if (textStyle == 0) {
            button.setTypeface(null, Typeface.NORMAL);
        }
        else if (textStyle == 1) {
            button.setTypeface(null, Typeface.BOLD);
        }
        else if (textStyle == 2) {
            button.setTypeface(null, Typeface.ITALIC);
        }
        // Recycling returns the array to the system, so every read must come before this call.
        typedArray.recycle();
    }

    private View.OnClickListener clickListener;

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // getScaleX() is 1 only while no pulse runs, so taps during a pulse start nothing and fire
        // no click; CycleInterpolator(0.5f) takes the scale from 1 up to scaleFactor and back,
        // e.g. 1 to 1.2 and back over 500 ms by default.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null && button.getScaleX() == 1f) {
            ViewCompat.animate(button)
                    .setDuration(animationDuration)
                    .scaleX(scaleFactor)
                    .scaleY(scaleFactor)
                    .setInterpolator(new CycleInterpolator(0.5f))
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(View view) {
                            clickListener.onClick(ElasticButton.this);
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
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setOnClickListener(final OnClickListener onClickListener) {
        // Not passed to super, so the base view never performs this click; the listener runs only
        // from onAnimationEnd above.
        this.clickListener = onClickListener;
    }
}
