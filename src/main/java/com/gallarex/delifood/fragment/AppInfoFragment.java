/*
 * Shows the app-info page and wires three social icons so that each tap opens a fixed Telegram,
 * Instagram or Twitter profile address with an ACTION_VIEW intent. The icons are looked up through
 * the activity's view hierarchy rather than the inflated view passed in, so they must be reachable
 * from the activity when onViewCreated runs.
 */
package com.gallarex.delifood.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallarex.delifood.R;

public final class AppInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delifood_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView telegram = (ImageView) getActivity().findViewById(R.id.fragment_delifood_info_img_telegram);
        ImageView insta = (ImageView) getActivity().findViewById(R.id.fragment_delifood_info_img_insta);
        ImageView twitter = (ImageView) getActivity().findViewById(R.id.fragment_delifood_info_img_twitter);
        // ACTION_VIEW with an https address lets the system pick a browser or the service's own
        // app; the three listeners differ only in the address they parse.
        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/example_shop"));
                startActivity(browserIntent);
            }
        });
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://instagram.com/example_shop"));
                startActivity(browserIntent);
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://twitter.com/example_shop"));
                startActivity(browserIntent);
            }
        });
    }
}
