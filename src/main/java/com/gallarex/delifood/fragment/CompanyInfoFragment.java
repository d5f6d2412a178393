/*
 * Shows the about page: it loads a font from the app's assets for the website button, plays a
 * bounce-in animation on the logo, fills in the installed version name, and opens a hidden dialog
 * after repeated logo taps. clickCount is the only state kept between taps and is reset to 0 each
 * time the view is created.
 */
package com.gallarex.delifood.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;

import java.io.UnsupportedEncodingException;

public final class CompanyInfoFragment extends Fragment {

    private int clickCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hoonam_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Loaded from assets on each onViewCreated and applied only to the website button.
        final Typeface iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/per_main2.ttf");

        final ImageView logo = (ImageView) view.findViewById(R.id.dialog_about_us_img_logo);
        clickCount = 0;
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post-increment compares the old value, so the 11th tap sees 10 and opens the
                // dialog; clickCount is then reset to 0, so the next dialog needs 11 more taps.
                if (clickCount++ == 10) {
                    clickCount = 0;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    try {
                        // Each dialog text is Base64-decoded and read as UTF-8; if that throws
                        // UnsupportedEncodingException the stack trace is printed and that part of
                        // the dialog is left unset.
                        builder.setTitle(new String(Base64.decode("2KjYsdmG2KfZhdmH4oCM2YbZiNuM2LPYp9mG", Base64.DEFAULT), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        builder.setMessage(new String(Base64.decode("CQkJCdmF2K3ZhdivINix2LbYp9uM24wKCQkJCQnbsNu527Pbt9u527HbuNu427Lbsdu5CgkJCQkJCQnZiAoJCQkJCQkJCgkJCQnYudmE24wg2YXZiNmE2KfbjNuMCgkJCQkJ27Dbuduy27Hbttux27fbtduw27TbsQoJCQkJCQoJCQkJCQkJCQkJCQkJCQoJCQkJCQkJCQkJ2KfYs9mB2YbYryDbsduz27nbtQo=", Base64.DEFAULT), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The positive button has no action beyond closing the dialog.
                        builder.setPositiveButton(new String(Base64.decode("2KjYp9i02Yc=", Base64.DEFAULT), "UTF-8"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        builder.setNeutralButton(new String(Base64.decode("TW9sYWVpLm9yZw==", Base64.DEFAULT), "UTF-8"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = null;
                                try {
                                    // The neutral button opens a decoded address with ACTION_VIEW
                                    // through the context.
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Base64.decode("aHR0cHM6Ly9tb2xhZWkub3Jn", Base64.DEFAULT), "UTF-8")));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                getContext().startActivity(intent);
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    builder.show();
                }
            }
        });

        // Plays each time the view is created.
        YoYo.with(Techniques.BounceIn).playOn(logo);

        final Button btnsite = (Button) view.findViewById(R.id.btnsite);
        btnsite.setTypeface(iransans);


        btnsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The website address is read from a string resource.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website)));
                startActivity(browserIntent);
            }
        });

        PackageInfo pInfo;
        String version = "";
        try {
            // versionName is read from the package manager for this app's own package; on
            // NameNotFoundException the stack trace is printed and the text view keeps its layout
            // text.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            TextView tv = (TextView) view.findViewById(R.id.dialog_aboutus_tv_version_name);
            tv.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
