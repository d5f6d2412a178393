/*
 * Scale and offset setters only store values, and the transformer set in the constructor reads
 * them on every scroll; with max 1 and min 0.8, a page half a step off centre is scaled to 0.9.
 */
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Stand-in for the unpublished cycling pager: a ViewPager that keeps the page scales and offsets
 * it is given and scales side pages between them; its real item is the position modulo the page
 * count. Members are the ones the app calls.
 */
public class HorizontalInfiniteCycleViewPager extends ViewPager {

    private float maxPageScale = 1f;
    private float minPageScale = 1f;
    private float centerPageScaleOffset;
    private float minPageScaleOffset;

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // the centre page at the largest scale, pages one step away at the smallest
                float distance = Math.min(1f, Math.abs(position));
                float scale = maxPageScale - (maxPageScale - minPageScale) * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setTranslationY(centerPageScaleOffset * (1 - distance) + minPageScaleOffset * distance);
            }
        });
    }

    /** The stand-in scrolls at ViewPager's own pace and curve. */
    public void setScrollDuration(int scrollDuration) {
    }

    /**
     * The interpolator is ignored in this stub, unlike the library, which uses it for page
     * scrolling.
     */
    public void setInterpolator(Interpolator interpolator) {
    }

    /** The stand-in has no medium scale step. */
    public void setMediumScaled(boolean mediumScaled) {
    }

    public void setMaxPageScale(float maxPageScale) {
        this.maxPageScale = maxPageScale;
    }

    public void setMinPageScale(float minPageScale) {
        this.minPageScale = minPageScale;
    }

    public void setCenterPageScaleOffset(float centerPageScaleOffset) {
        this.centerPageScaleOffset = centerPageScaleOffset;
    }

    public void setMinPageScaleOffset(float minPageScaleOffset) {
        this.minPageScaleOffset = minPageScaleOffset;
    }

    public int getRealItem() {
        return getAdapter() == null || getAdapter().getCount() == 0 ? 0 : getCurrentItem() % getAdapter().getCount();
    }
}
