/*
 * A TextView whose three constructors each end by loading the fonts/persian_title.ttf asset as its
 * typeface, which replaces any typeface set through XML attributes or style. It differs from the
 * content views only in the font file it loads.
 */
package com.gallarex.delifood.tools.mydialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * a tool to handle TextView with Persian fonts more comfortable!
 */
public class TitleTextView extends TextView {
    public TitleTextView(Context context) {
        super(context);
        applyFont();
    }

    public TitleTextView(Context context, AttributeSet attrs){
        super(context, attrs);

        applyFont();
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        applyFont();
    }

    private void applyFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/persian_title.ttf");
        setTypeface(customFont);
    }
}
