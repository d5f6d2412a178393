package com.ramotion.foldingcell.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public final class a extends RelativeLayout {
    private View b;
    private View a;

    public a(View animatedContentView, View baseContentView, Context context) {
        super(context);
        b=animatedContentView;
        a=baseContentView;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rp;
        // Clipping is turned off because the children may be animated beyond this layout's bounds.
        this.setClipToPadding(false);
        this.setClipChildren(false);

        // The base view is added first, so the animated view draws on top of it.
        if (a != null) {
            this.addView(a);
            // addView has already given the view RelativeLayout params, so the cast holds.
            rp = (RelativeLayout.LayoutParams) a.getLayoutParams();
            rp.addRule(ALIGN_PARENT_BOTTOM);
            a.setLayoutParams(rp);
            // The wrapper takes the base view's height; without a base view it stays WRAP_CONTENT.
            params.height = rp.height;
        }

        if (b != null) {
            this.addView(b);
            rp = (RelativeLayout.LayoutParams) b.getLayoutParams();
            rp.addRule(ALIGN_PARENT_BOTTOM);
            b.setLayoutParams(rp);
        }
        this.setLayoutParams(params);
    }

    public final void a(Animation animation){
        if (b != null) {
            b.startAnimation(animation);
        }
    }

    public final View getBackView() {
        return a;
    }

    public final View getFrontView() {
        return b;
    }
}
