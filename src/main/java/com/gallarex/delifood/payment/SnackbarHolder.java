/*
 * Holds an activity and a snackbar in two public fields.
 */
package com.gallarex.delifood.payment;

import android.app.Activity;
import android.support.design.widget.Snackbar;

public final class SnackbarHolder {
    public Activity activity;
    public Snackbar snackbar;
}
