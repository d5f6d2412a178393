/*
 * Shows two info fragments in a horizontally cycling pager and fades out when the user goes back.
 * All setup happens once, in onCreate.
 */
package com.gallarex.delifood.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnimationUtils;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.TabFragmentAdapter;
import com.gallarex.delifood.fragment.CompanyInfoFragment;
import com.gallarex.delifood.fragment.AppInfoFragment;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade pair is applied after super.onBackPressed, so it replaces the default
        // transition of the finishing activity.
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Typeface.createFromAsset(getAssets(), "fonts/per_main2.ttf");

        // Pages appear in the order they are added: company info first, then app info.
        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        tabFragmentAdapter.addFragment(new CompanyInfoFragment());
        tabFragmentAdapter.addFragment(new AppInfoFragment());

        HorizontalInfiniteCycleViewPager horizontalInfiniteCycleViewPager =
                (HorizontalInfiniteCycleViewPager) findViewById(R.id.circleviewpager);
        horizontalInfiniteCycleViewPager.setAdapter(tabFragmentAdapter);
        // Page changes take 400 ms and use the platform overshoot interpolator, so the scroll
        // passes its target slightly before it settles.
        horizontalInfiniteCycleViewPager.setScrollDuration(400);
        horizontalInfiniteCycleViewPager.setInterpolator(
                AnimationUtils.loadInterpolator(getApplicationContext(),
                        android.R.anim.overshoot_interpolator));
        horizontalInfiniteCycleViewPager.setMediumScaled(false);
        // These scale and offset values set how large the center and side pages are drawn and how
        // far apart they sit. Medium scaling is turned off above.
        horizontalInfiniteCycleViewPager.setMaxPageScale(0.8F);
        horizontalInfiniteCycleViewPager.setMinPageScale(0.5F);
        horizontalInfiniteCycleViewPager.setCenterPageScaleOffset(30.0F);
        horizontalInfiniteCycleViewPager.setMinPageScaleOffset(5.0F);
        // Advances one page from the current real item as the pager opens.
        horizontalInfiniteCycleViewPager
                .setCurrentItem(horizontalInfiniteCycleViewPager.getRealItem() + 1);
    }
}
