/*
 * Keeps the comment dialog's rating from staying at zero by resetting it to 0.5.
 */
package com.gallarex.delifood.activities;

import android.widget.RatingBar;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final CommentFragment fragment;
    RatingChangeListener(CommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        // a rating of zero is not allowed
        if(ratingBar.getRating()==0){
            // The reset triggers this listener again with 0.5, which fails the check, so it does
            // not loop.
            ratingBar.setRating((float) 0.5);
        }
    }
}
