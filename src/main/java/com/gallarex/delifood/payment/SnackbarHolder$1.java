package com.gallarex.delifood.payment;

import android.view.View;

public final class SnackbarHolder$1 implements View.OnClickListener {
    final SnackbarHolder val$holder;

    public SnackbarHolder$1(SnackbarHolder holder) {
        val$holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // The holder is read at click time, so its snackbar must be set before any click.
        val$holder.snackbar.dismiss();
    }
}
