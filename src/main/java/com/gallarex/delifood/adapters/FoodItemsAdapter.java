/*
 * Lists the dishes that FoodRepository holds for one menu id, reading the list again on every
 * count and bind. Each row shows the price, with the price struck through and a discounted price
 * added when the dish or its menu has a discount. It also shows the count held in the Basket
 * singleton and an image loaded with Picasso. The add and remove buttons change the Basket and
 * rewrite only that row's count, and tapping the row opens FoodActivity with the dish id.
 */
package com.gallarex.delifood.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.activities.FoodActivity;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.FoodRepository;
import com.gallarex.delifood.api.detail.Dish;
import com.squareup.picasso.Picasso;

/**
 * Lists the cached dishes of one menu, each with add and remove buttons that change the Basket.
 * Adding shows the basket button again if scrolling had hidden it.
 */
public final class FoodItemsAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    /**
     * Passed to getFoodsByRestaurant in both getItemCount and onBindViewHolder, so the count and
     * the positions come from the same list.
     */
    private final int menuId;
    /**
     * Shown after every add; nothing in the adapter hides it.
     */
    private final FloatingActionButton basketButton;

    public FoodItemsAdapter(Activity activity, int menuId, FloatingActionButton basketButton) {
        this.activity = activity;
        this.menuId = menuId;
        this.basketButton = basketButton;
    }

    @Override
    public int getItemCount() {
        return FoodRepository.getInstance().getFoodsByRestaurant(menuId).size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity rather than the parent's context, with attachToRoot false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_food_item, parent, false);
        return new FoodItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FoodItemViewHolder foodHolder = (FoodItemViewHolder) holder;
        // The dish is final so the listeners below capture this row's dish; since holders are
        // recycled, each bind replaces all three listeners.
        final Dish dish = FoodRepository.getInstance().getFoodsByRestaurant(menuId).get(position);
        foodHolder.nameText.setText(dish.description);
        foodHolder.descriptionText.setText(dish.thumbnail);
        foodHolder.priceText.setText(dish.getFormattedPrice());
        // As in the other dish lists, only the exact text "0" counts as no discount.
        if (!dish.discountPercent.equals("0") || !dish.menu.offPercent.equals("0")) {
            // The OR keeps the other paint flags and adds only the strike-through.
            foodHolder.priceText.setPaintFlags(foodHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            foodHolder.discountText.setText(dish.getDiscountedPrice(false, false));
            foodHolder.discountText.setVisibility(View.VISIBLE);
        } else {
            // Holders are recycled, so the strike-through must be cleared here; otherwise a row
            // reused from a discounted dish would keep the line.
            foodHolder.priceText.setPaintFlags(foodHolder.priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // INVISIBLE keeps the discount text's space, so the row layout does not shift between
            // discounted and plain dishes.
            foodHolder.discountText.setVisibility(View.INVISIBLE);
        }
        // Read by dish id from Basket, so a change made on another screen appears whenever the row
        // is bound again.
        foodHolder.countText.setText(String.valueOf(Basket.getInstance().getFoodCount(dish.dishId)));
        // The placeholder shows until the image arrives; the null callback means no notice on
        // success or failure.
        Picasso.with(activity)
                .load(dish.getImageUrl())
                .placeholder(R.drawable.placeholder_food)
                .into(foodHolder.foodImage, null);

        foodHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Basket.getInstance().addFood(activity, dish);
                // Read back from Basket after the add, so the text shows the stored count rather
                // than a local increment.
                foodHolder.countText.setText(String.valueOf(Basket.getInstance().getFoodCount(dish.dishId)));
                basketButton.show();
            }
        });
        foodHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the count is rewritten here; the basket button is left as it is.
                Basket.getInstance().removeFood(dish.dishId);
                foodHolder.countText.setText(String.valueOf(Basket.getInstance().getFoodCount(dish.dishId)));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dish id travels under the FOOD_ID_KEY string, which FoodActivity must read
                // with the same key.
                Intent intent = new Intent(activity, FoodActivity.class);
                intent.putExtra(activity.getString(R.string.FOOD_ID_KEY), dish.dishId);
                activity.startActivity(intent);
                // Called right after startActivity so that the two fade animations replace the
                // default transition.
                activity.overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });
    }

    /**
     * Finds the eight row views once when the holder is made, so binding does no view search.
     */
    public class FoodItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView descriptionText;
        TextView priceText;
        TextView discountText;
        TextView countText;
        ImageView foodImage;
        ImageView addButton;
        ImageView removeButton;

        public FoodItemViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.custom_food_item_tv_name);
            descriptionText = (TextView) view.findViewById(R.id.custom_food_item_tv_description);
            priceText = (TextView) view.findViewById(R.id.custom_food_item_tv_price);
            discountText = (TextView) view.findViewById(R.id.custom_food_item_tv_discount);
            countText = (TextView) view.findViewById(R.id.custom_food_item_tv_count);
            foodImage = (ImageView) view.findViewById(R.id.custom_food_item_img_food);
            addButton = (ImageView) view.findViewById(R.id.custom_food_item_img_add);
            removeButton = (ImageView) view.findViewById(R.id.custom_food_item_img_remove);
        }
    }
}
