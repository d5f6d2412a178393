/*
 * Moves a floating action button down out of view as an AppBarLayout scrolls up, scaled by the
 * action bar height read from the theme.
 */
package com.gallarex.delifood.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingFABBehavior extends CoordinatorLayout.Behavior {

    private int toolbarHeight;

    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        // getDimension returns pixels, matching the pixel values of getY and getHeight used below.
        toolbarHeight = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The behavior must sit on a FloatingActionButton or this cast throws. Example: height
        // 168, bottom margin 48, toolbarHeight 168; an app bar at y -84 gives -(216) * -0.5 = 108
        // px down, and at -168 the full 216.
        FloatingActionButton fab = (FloatingActionButton) child;
        // Slides the button out of view in step with the app bar's scroll.
        if (dependency instanceof AppBarLayout)
            fab.setTranslationY(-(fab.getHeight() + ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin)
                    * (dependency.getY() / toolbarHeight));

        // Returning true tells CoordinatorLayout that the child moved.
        return true;
    }
}
