/*
 * Shows an animated no-connection screen. The reload button restarts the screen named by the
 * "parent" intent extra once a network is connected, or else shows a short custom snackbar. The
 * caller must pass that extra as a Class.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;
import com.gallarex.delifood.tools.Dialogs;

public class NoConnectionActivity extends AppCompatActivity {

    private Activity activity;
    private Class parentClass;

    /**
     * True only when an active network exists and reports itself connected. Any context works, and
     * the reload handler passes the application context.
     */
    public static boolean isConnected2(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        final boolean isConnected = networkInfo != null && networkInfo.isConnected();
        return isConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        activity = this;
        // getExtras() is null when the starting intent has no extras, so every caller must supply
        // parent.
        parentClass = (Class) getIntent().getExtras().get("parent");

        ImageView imgCon = (ImageView) findViewById(R.id.img_con);
        TextView tvCon = (TextView) findViewById(R.id.tv_con_title);

        // Flash on the icon and BounceIn on the title each play once as the screen opens.
        YoYo.with(Techniques.Flash).playOn(imgCon);
        YoYo.with(Techniques.BounceIn).playOn(tvCon);

        Dialogs.setOnClick(activity, R.id.img_con_reload, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConnected2(getApplicationContext())) {
                    // Finishing before starting the parent takes this screen off the back stack,
                    // so back from the restarted screen does not return here.
                    finish();
                    startActivity(new Intent(getApplicationContext(),parentClass));
                    overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
                } else {
                    // short snackbar with a custom notification view
                    Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.activity_no_connection), "", -1);
                    Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                    snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                    ((TextView) snackbarLayout.findViewById(R.id.snackbar_text)).setVisibility(View.INVISIBLE);
                    View notificationView = activity.getLayoutInflater().inflate(R.layout.snackbar_notification, null);
                    ((TextView) notificationView.findViewById(R.id.txtinfosnack))
                            .setText("\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0647\u0646\u0648\u0632 \u0647\u0645 \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u06cc\u0633\u062a");
                    snackbarLayout.addView(notificationView, 0);
                    snackbar.show();
                }
            }
        });

    }
}
