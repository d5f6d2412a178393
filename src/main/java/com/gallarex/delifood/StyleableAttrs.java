package com.gallarex.delifood;

/**
 * The styleable arrays of the app's custom views. aapt numbers each attribute in its declaration
 * order in res/values/attrs.xml, so the indices their code reads follow that order.
 */
public final class StyleableAttrs {
    public static final class Styleables {
        public static final int[] ElasticButton = R.styleable.ElasticButton;
        public static final int[] ElasticImageView = R.styleable.ElasticImageView;
    }
}
