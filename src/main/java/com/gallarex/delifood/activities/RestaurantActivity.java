/*
 * Shows one restaurant: header details, an open or active status line, and three tabs for menu,
 * info and comments. onCreate picks a layout by screen size, builds the tab adapter, reads the
 * stored restaurant id and takes the matching entry from RestaurantRepository. It then either
 * binds that entry at once or, when the entry's loaded flag is set, fetches the restaurant from
 * the server and binds it after parsing. bindRestaurant fills the views and attaches the adapter,
 * so the adapter must exist before it runs. onResume backs out when a checkout has been requested.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.TitledFragmentAdapter;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.fragment.RestaurantInfoFragment;
import com.gallarex.delifood.fragment.RestaurantMenuFragment;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

public class RestaurantActivity extends AppCompatActivity {
    private Activity activity;
    private Restaurant restaurant;
    /**
     * Read from NumberFormatter storage under RESTAURANT_ID_KEY rather than from the intent.
     */
    private int restaurantId;
    private TitledFragmentAdapter titledFragmentAdapter;

    private void bindRestaurant() {

        Dialogs.setText(this, R.id.activity_restaurant_tv_address, restaurant.address);
        Dialogs.setText(this, R.id.activity_restaurant_tv_restaurant_name, restaurant.name);
        // The rating arrives as a string and is parsed here; text that is not a number throws
        // NumberFormatException.
        float rating = Float.valueOf(restaurant.getRating());
        RatingBar ratingBar = (RatingBar) findViewById(R.id.activity_restaurant_rating_bar);
        ratingBar.setRating(rating);

        // Any value that parses to zero, such as "0" or "0.00", shows the free label and hides the
        // money unit; otherwise the cost string is shown as received, for example "5000".
        if (Double.parseDouble(restaurant.shippingCost) == 0) {
            Dialogs.setText(this, R.id.activity_restaurant_tv_cost, getString(R.string.free));
            Dialogs.setVisible(this, R.id.activity_restaurant_tv_cost_money_unit, false);
        } else {
            Dialogs.setText(this, R.id.activity_restaurant_tv_cost, restaurant.shippingCost);
        }

        // %d needs an integer reviewCount, so 12 reviews show as "(12)".
        Dialogs.setText(activity, R.id.activity_restaurant_tv_rating, String.format("(%d)", restaurant.reviewCount));
        Dialogs.loadImage(activity, R.id.activity_restaurant_img_logo, R.drawable.placeholder_restaurant, restaurant.getLogoUrl());
        Dialogs.setOnClick(activity, R.id.activity_restaurant_img_logo, null);
        // There are three cases: active and open fades the status image in and out; active but
        // closed shows the not-available image; inactive shows the not-active image with the fade
        // animations.
        if (restaurant.isActive) {
            if (restaurant.isOpenNow()) {
                Dialogs.setText(this, R.id.activity_restaurant_tv_status, "رستوران سفارش می‌پذیرد");
                Animation[] anims = new Animation[]{
                        AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fadeon),
                        AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fadeoff),
                };
                Dialogs.setAnimations(this, R.id.activity_restaurant_img_status, anims);
            } else {
                Dialogs.setText(this, R.id.activity_restaurant_tv_status, "رستوران سفارش نمی‌پذیرد");
                ImageView statusImg = (ImageView) findViewById(R.id.activity_restaurant_img_status);
                statusImg.setImageDrawable(this.getResources().getDrawable(R.drawable.restaurant_status_not_available));
            }
        } else {
            Dialogs.setText(this, R.id.activity_restaurant_tv_status, "رستوران در حال حاضر فعال نیست");
            Animation[] anims = new Animation[]{
                    AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fadeon),
                    AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fadeoff),
            };
            ImageView status = (ImageView) findViewById(R.id.activity_restaurant_img_status);
            status.setImageDrawable(this.getResources().getDrawable(R.drawable.restaurant_status_not_active));
            for (int i = 0; i <2 ; i++) {
                status.setAnimation(anims[i]);
            }
        }

        // The tabs read the restaurant, so they are made only once it is loaded.
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_restaurant_view_pager_option);
        viewPager.setAdapter(titledFragmentAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_restaurant_tab_options);
        tabLayout.setupWithViewPager(viewPager);
        Dialogs.applyFont(this, tabLayout, "fonts/per_main2.ttf");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        RestaurantRepository.getInstance().applyExtras();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // Only an exact 480 by 800 pixel display gets the small layout; any other size, including
        // 800 by 480 in landscape, uses the normal one.
        if (screenWidth == 480
                && screenHeight == 800) {
            setContentView(R.layout.activity_restaurant_small);
        } else {
            setContentView(R.layout.activity_restaurant);
        }

        titledFragmentAdapter = new TitledFragmentAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_restaurant_view_pager_option);

        // The tab order here is the order shown, and the titles come from string resources.
        titledFragmentAdapter.addFragment(new RestaurantMenuFragment(), getString(R.string.tab_name_menu));
        titledFragmentAdapter.addFragment(new RestaurantInfoFragment(), getString(R.string.tab_name_info));
        titledFragmentAdapter.addFragment(new CommentFragment(), getString(R.string.tab_name_comments));

        // With a limit of 3 and only three tabs, all tab fragments stay created while the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);
        restaurantId = NumberFormatter.getInt(getBaseContext(), getString(R.string.RESTAURANT_ID_KEY));

        restaurant = RestaurantRepository.getInstance().getRestaurant(restaurantId);
        // The callback re-reads the entry by its id after parseRestaurantInfo, so it binds the
        // parsed data rather than the earlier object. On failure nothing is bound, and an offline
        // or a general error is shown.
        if (restaurant.loaded) {
            ApiClient.fetchAsync(new ResponseCallback() {
                @Override
                public void onResponse(String json) {
                    RestaurantRepository.getInstance().parseRestaurantInfo(json);
                    if (RestaurantRepository.getInstance().success) {
                        restaurant = RestaurantRepository.getInstance().getRestaurant(restaurant.restaurantId);
                        bindRestaurant();
                    } else if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                        Dialogs.showOfflineError(activity);
                    } else {
                        Dialogs.showError(activity, RestaurantRepository.getInstance().errorMessage);
                    }
                }
            }, LoadingDialog.show(activity), ApiClient.restaurantUrl + restaurant.restaurantId, activity);
        } else {
            bindRestaurant();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is not cleared here, so while it stays set, this screen closes each time it
        // comes to the foreground, with the same fade as a normal back press.
        if (Basket.getInstance().checkoutRequested)
            this.onBackPressed();
    }
}
