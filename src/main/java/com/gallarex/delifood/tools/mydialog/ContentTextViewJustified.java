/*
 * A TextView that loads the fonts/per_main2.ttf asset as its typeface in each constructor, as
 * ContentTextView does, but leaves text alignment to the layout or style. HeaderDialogBuilder uses
 * it for the justified form of its dialog content.
 */
package com.gallarex.delifood.tools.mydialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * a tool to handle TextView with Persian fonts more comfortable!
 */
public final class ContentTextViewJustified extends TextView {
    public ContentTextViewJustified(Context context) {
        super(context);
        applyFont();
    }

    public ContentTextViewJustified(Context context, AttributeSet attrs){
        super(context, attrs);

        applyFont();
    }

    public ContentTextViewJustified(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        applyFont();
    }

    private void applyFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/per_main2.ttf");
        setTypeface(customFont);
    }
}
