/*
 * Shows one dish, looked up by the id passed in the intent, and lets the user add it to or remove
 * it from the shared Basket singleton. A counter and a basket bar follow the basket's size as
 * items change. Featured dishes show a call button in place of the add and remove buttons. A
 * horizontal list of recommended dishes, with an empty view, fills the bottom. The back arrow sets
 * the basket's checkoutRequested flag, which onResume here and in MainActivity read, so the
 * screens above MainActivity close in turn and the basket tab is chosen.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.FavoriteFoodAdapter;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.FoodRepository;
import com.gallarex.delifood.api.detail.Dish;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.NumberFormatter;
import com.gallarex.delifood.tools.RecyclerViewEmptySupport;

public class FoodActivity extends AppCompatActivity {

    LinearLayout shopLayout;
    TextView countView;
    Activity activity;

    /**
     * Read from the intent under FOOD_ID_KEY, and 0 when that extra is missing.
     */
    private int foodId;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        shopLayout = (LinearLayout) findViewById(R.id.activity_food_ln_shop);
        countView = (TextView) findViewById(R.id.activity_food_tv_countfood);
        activity = this;
        foodId = getIntent().getIntExtra(getString(R.string.FOOD_ID_KEY), 0);
        // The counter shows the size of the basket's item list, and the bar stays hidden while
        // that list is empty.
        countView.setText(String.valueOf(Basket.getInstance().data.items.size()));
        if (Basket.getInstance().data.items.size() != 0) {
            shopLayout.setVisibility(View.VISIBLE);
        }

        // No null check follows, so findFoodById must return a dish for foodId before any field is
        // read.
        final Dish dish = FoodRepository.getInstance().findFoodById(foodId);
        Dialogs.setText(this, R.id.activity_food_tv_name, dish.description);
        Dialogs.setClickableText(this, R.id.activity_food_tv_restaurant_name, dish.restaurant.name,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent intent =
                                new Intent(activity, RestaurantActivity.class);
                        // The intent carries no extra. The restaurant id goes through
                        // NumberFormatter.putInt under RESTAURANT_ID_KEY before the activity
                        // starts.
                        NumberFormatter.putInt(activity,
                                activity.getString(R.string.RESTAURANT_ID_KEY),
                                dish.restaurant.restaurantId);
                        activity.startActivity(intent);
                    }
                });

        Dialogs.setText(this, R.id.activity_food_tv_description, dish.thumbnail);
        Dialogs.setText(this, R.id.activity_food_tv_price, dish.getFormattedPrice());
        Dialogs.loadImage(this, R.id.activity_food_img_food, R.drawable.placeholder_food,
                dish.getImageUrl());

        // A discount line appears when either the dish or its menu has a discount other than the
        // string "0", and the original price is then struck through. Both values are compared as
        // strings, so "0.0" counts as a discount, and both must be non-null.
        if (dish.discountPercent.equals("0") && dish.menu.offPercent.equals("0")) {
            Dialogs.setVisible(this, R.id.activity_food_tv_discount, false);
        } else {
            Dialogs.setText(this, R.id.activity_food_tv_discount, dish.getDiscountedPrice(false, false));
            TextView tv = (TextView) findViewById(R.id.activity_food_tv_price);
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        Dialogs.setOnClick(this, R.id.activity_food_img_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the flag before going back makes each FoodActivity's onResume call
                // onBackPressed in turn, unwinding the stack until MainActivity selects the basket
                // tab and clears the flag.
                Basket.getInstance().checkoutRequested = true;
                onBackPressed();

            }
        });

        Dialogs.setOnClick(this, R.id.activity_restaurant_img_remove, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on the whole basket being non-empty, not on this dish being in it.
                // After removal, the per-dish counter, the basket count and the bar's visibility
                // are all refreshed.
                if (Basket.getInstance().getItemCount() > 0) {
                    Basket.getInstance().removeFood(dish.dishId);
                    showBasketCount(dish);
                    countView.setText(String.valueOf(Basket.getInstance().data.items.size()));
                    if (Basket.getInstance().data.items.size() == 0) {
                        shopLayout.setVisibility(View.INVISIBLE);
                        countView.setText(String.valueOf(Basket.getInstance().data.items.size()));
                    }

                }
            }
        });

        Dialogs.setOnClick(this, R.id.activity_restaurant_img_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding always shows the bar, since the basket is then non-empty, and it
                // refreshes both counters.
                Basket.getInstance().addFood(activity, dish);
                shopLayout.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(Basket.getInstance().data.items.size()));
                showBasketCount(dish);
            }
        });

        // For featured dishes, the call frame replaces the add and remove buttons, which GONE also
        // takes out of the layout.
        if (dish.featured) {
            FrameLayout callView = (FrameLayout) findViewById(R.id.activity_food_call);
            callView.setVisibility(View.VISIBLE);
            FrameLayout addView = (FrameLayout) findViewById(R.id.activity_food_add_remove_buttons);
            addView.setVisibility(View.GONE);

            ImageView imgCallView = (ImageView) findViewById(R.id.activity_food_img_call);
            imgCallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the dialer with the number filled in. ACTION_DIAL does not place the
                    // call itself, so no call permission is needed.
                    Intent intent =
                            new Intent("android.intent.action.DIAL", Uri.fromParts("tel", "05550123", null));
                    startActivity(intent);
                }
            });
        }

        // Fills the per-dish counter when the screen opens, before any button is pressed.
        showBasketCount(dish);

        // The adapter is given foodId, and emptyView is registered as the list's empty view.
        FavoriteFoodAdapter adapter = new FavoriteFoodAdapter(activity, foodId);
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.activity_food_emptyview);
        RecyclerViewEmptySupport recyclerView =
                (RecyclerViewEmptySupport) findViewById(R.id.recycle_recommendedfood);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        Dialogs.setOnClick(this, R.id.activity_food_img_food, null);
    }

    /**
     * Writes the basket's count for this dish's id into the per-dish counter, and is called after
     * every add or remove.
     */
    private void showBasketCount(Dish dish) {
        Dialogs.setText(activity, R.id.activity_food_tv_basket_count,
                String.valueOf(Basket.getInstance().getFoodCount(dish.dishId)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen while checkoutRequested is set closes it at once, which
        // continues the unwind toward MainActivity.
        if (Basket.getInstance().checkoutRequested) {
            onBackPressed();
        }
    }
}
