/*
 * Click listener for the error dialog shown by FilterResponseHandler; onClick does nothing, and
 * the handler it keeps is never read here.
 */
package com.gallarex.delifood.fragment;

import android.content.DialogInterface;

final class FilterDialogListener implements DialogInterface.OnClickListener {
    final FilterResponseHandler handler;

    FilterDialogListener(FilterResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
