/*
 * A TextView that loads the fonts/per_main2.ttf asset as its typeface and centers its text in each
 * of its three constructors. This runs after the super constructor, so it replaces any typeface or
 * alignment set by XML attributes or style.
 */
package com.gallarex.delifood.tools.mydialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * a tool to handle TextView with Persian fonts more comfortable!
 */
public class ContentTextView extends TextView {
    public ContentTextView(Context context) {
        super(context);
        applyFontAndAlignment();
    }

    public ContentTextView(Context context, AttributeSet attrs){
        super(context, attrs);

        applyFontAndAlignment();
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        applyFontAndAlignment();
    }

    /**
     * Each call builds a new Typeface from the assets, so every instance loads the file again.
     */
    private void applyFontAndAlignment() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/per_main2.ttf");
        setTypeface(customFont);

        this.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }
}
