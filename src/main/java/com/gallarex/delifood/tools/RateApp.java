/*
 * Holds one static RateRequest set by configure and shows a confirm dialog whose yes button opens
 * that request's url in an ACTION_VIEW intent.
 */
package com.gallarex.delifood.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.gallarex.delifood.R;

/**
 * Asks the user to rate the app; the positive answer opens the store page of the configured
 * request.
 */
public final class RateApp {

    public static final class RateRequest {
        public String url;
    }

    /**
     * Static, so the request stays for the life of the process and is shared by every activity.
     */
    private static RateRequest request;

    public static void configure(RateRequest rateRequest) {
        request = rateRequest;
    }

    public static void show(final Activity activity) {
        // configure must have run before show, since request is read here; the url is taken when
        // the dialog opens, so a later configure only affects later dialogs.
        final String url = request.url;
        Dialogs.showConfirmDialog(activity, activity.getString(R.string.rate_title), activity.getString(R.string.rate_message),
                activity.getString(R.string.rate_now), activity.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
    }
}
