/*
 * A click listener that dismisses whichever snackbar the shared SnackbarHolder holds at the moment
 * of the click.
 */
package com.gallarex.delifood.payment;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    /**
     * Kept by reference, so a snackbar put on the holder after this listener is made is still
     * found.
     */
    final SnackbarHolder holder;

    public CloseClickListener(SnackbarHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // The holder is read at click time, so its snackbar must be set before any click.
        holder.snackbar.dismiss();
    }
}
