/*
 * Lists dishes from FoodRepository in one of two modes fixed by the constructor: all favorites, or
 * the options of the entry that findFoodById returns for restaurantId. Each row shows the price,
 * struck through with a discounted price beside it when a dish or menu discount applies, plus
 * restaurant name, dish name and an image loaded by Picasso. Tapping a row opens FoodActivity with
 * the dish id.
 */
package com.gallarex.delifood.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.gallarex.delifood.R;
import com.gallarex.delifood.activities.FoodActivity;
import com.gallarex.delifood.api.FoodRepository;
import com.gallarex.delifood.api.detail.Dish;
import com.mikhaellopez.circularimageview.CircularImageView;

public final class FavoriteFoodAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * Chooses the row source; set only by the constructors, so count and bind always read the same
     * list.
     */
    private boolean restaurantScoped;
    private int restaurantId;

    public FavoriteFoodAdapter(Activity activity) {
        this.activity = activity;
        restaurantScoped = false;
    }

    public FavoriteFoodAdapter(Activity activity, int restaurantId) {
        this.activity = activity;
        this.restaurantId = restaurantId;
        restaurantScoped = true;
    }

    @Override
    public int getItemCount() {
        if (restaurantScoped) {
            // In scoped mode the id goes to findFoodById and that result's options list supplies
            // the rows.
            return FoodRepository.getInstance().findFoodById(restaurantId).options.size();
        } else {
            return FoodRepository.getInstance().getFavorites().size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_favorite_food, parent, false);
        return new FavoriteFoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FavoriteFoodViewHolder favoriteFoodViewHolder = (FavoriteFoodViewHolder) holder;
        final Dish f;
        if (restaurantScoped) {
            f = FoodRepository.getInstance().findFoodById(restaurantId).options.get(position);
        } else {
            // getFavorites entries are cast to Dish; any other type there throws
            // ClassCastException.
            f = (Dish) FoodRepository.getInstance().getFavorites().get(position);
        }
        favoriteFoodViewHolder.priceText.setText(f.getFormattedPrice());

        // Only the exact string "0" means no discount: discountPercent "0" with menu offPercent
        // "15" still strikes the price and shows getDiscountedPrice(false, false).
        if (!f.discountPercent.equals("0") || !f.menu.offPercent.equals("0")) {
            favoriteFoodViewHolder.priceText.setPaintFlags(favoriteFoodViewHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            favoriteFoodViewHolder.discountText.setText(f.getDiscountedPrice(false, false));
            favoriteFoodViewHolder.discountText.setVisibility(View.VISIBLE);
        } else {
            // Clearing just the strike bit with & ~ keeps the other paint flags of priceText
            // intact.
            favoriteFoodViewHolder.priceText.setPaintFlags(favoriteFoodViewHolder.priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // INVISIBLE rather than GONE keeps the discount slot's space, so the row layout does
            // not shift.
            favoriteFoodViewHolder.discountText.setVisibility(View.INVISIBLE);
        }
        favoriteFoodViewHolder.restaurantNameText.setText(f.restaurant.name);
        favoriteFoodViewHolder.foodNameText.setText(f.description);

        // The placeholder shows until the image loads; no callback is attached.
        Picasso.with(activity)
                .load(f.getImageUrl())
                .placeholder(R.drawable.placeholder_food)
                .into((favoriteFoodViewHolder.logoImage), null);

        // The final dish f is captured, so the click always opens the dish bound to this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, FoodActivity.class);
                // The extra key comes from the FOOD_ID_KEY string resource; FoodActivity has to
                // read the same key.
                intent.putExtra(activity.getString(R.string.FOOD_ID_KEY), f.dishId);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });
    }

    public class FavoriteFoodViewHolder extends RecyclerView.ViewHolder {

        TextView restaurantNameText;
        TextView foodNameText;
        CircularImageView logoImage;
        TextView priceText;
        TextView discountText;

        public FavoriteFoodViewHolder(View view) {
            super(view);
            restaurantNameText = (TextView) view.findViewById(R.id.tv_perfood_resname);
            foodNameText = (TextView) view.findViewById(R.id.tv_perfood_foodname);
            logoImage = (CircularImageView) view.findViewById(R.id.imglogo_perfood);
            priceText = (TextView) view.findViewById(R.id.tv_perfood_price);
            discountText = (TextView) view.findViewById(R.id.tv_perfood_discount);
        }
    }
}
