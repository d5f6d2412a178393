/*
 * Lists restaurants from the RestaurantRepository singleton, with the source picked by the
 * constructor: featured restaurants, search results, restaurants of a category id, or restaurants
 * of a secondary category. getItemCount and onBindViewHolder repeat the same branching so
 * positions index the same list. Each bind fills name, review count, address, logo, rating,
 * category name, several labels and an open or active status. Finishing the ripple on a row stores
 * the restaurant id with NumberFormatter and then starts RestaurantActivity.
 */
package com.gallarex.delifood.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.gallarex.delifood.R;
import com.gallarex.delifood.activities.ParentTab;
import com.gallarex.delifood.activities.RestaurantActivity;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.detail.Category;
import com.gallarex.delifood.api.detail.CategoryResponse;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.tools.NumberFormatter;
import com.gallarex.delifood.tools.RippleView;

import java.util.Iterator;

public final class RestaurantAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * listType with isSecondaryCategory selects the source; categoryId is used only for
     * CategoryTab without the secondary flag, restaurantCategoryId only with it.
     */
    private ParentTab listType;
    private int categoryId;
    private int restaurantCategoryId;
    private boolean isSecondaryCategory;

    public RestaurantAdapter(Activity activity) {
        this.activity = activity;
        listType = ParentTab.Location;
    }

    /**
     * The byte parameter only tells this overload apart from the int one; an int argument selects
     * the category constructor, so callers must pass a byte to get Search.
     */
    public RestaurantAdapter(Activity activity, byte dummyParam) {
        this.activity = activity;
        listType = ParentTab.Search;
    }

    public RestaurantAdapter(Activity activity, int categoryId) {
        this.activity = activity;
        this.categoryId = categoryId;
        listType = ParentTab.CategoryTab;
    }

    /**
     * Shares CategoryTab with the int constructor; isSecondaryCategory makes count and bind use
     * getCategoryRestaurants.
     */
    public RestaurantAdapter(Activity activity, int restaurantCategoryId, byte dummyParam) {
        this.activity = activity;
        this.restaurantCategoryId = restaurantCategoryId;
        listType = ParentTab.CategoryTab;
        isSecondaryCategory = true;
    }

    @Override
    public int getItemCount() {
        // Branch order decides the source: CategoryTab, then Search, and every other listType
        // falls through to featured restaurants.
        if (listType == ParentTab.CategoryTab) {
            if (!isSecondaryCategory) {
                return RestaurantRepository.getInstance().getRestaurantsByCategoryId(categoryId).size();
            } else
                return RestaurantRepository.getInstance().getCategoryRestaurants(restaurantCategoryId).size();
        } else if (listType == ParentTab.Search) {
            return RestaurantRepository.getInstance().getSearchResults().size();
        } else
            return RestaurantRepository.getInstance().getFeaturedRestaurants().size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused at the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_resturant, parent, false);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int tempHeight = metrics.heightPixels;
        int tempWidth = metrics.widthPixels;
        // Only a display of exactly 480 by 800 pixels gets the small layout, discarding the first
        // inflated view; 480 by 854 still uses custom_resturant.
        if (tempWidth == 480 && tempHeight == 800) {
            view = LayoutInflater.from(activity).inflate(R.layout.custom_restaurant_small, parent, false);
        }
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RestaurantViewHolder restaurantViewHolder = (RestaurantViewHolder) holder;
        Restaurant restaurant;
        if (listType == ParentTab.CategoryTab) {
            if (!isSecondaryCategory) {
                // The casts assume the repository lists hold Restaurant objects.
                restaurant = (Restaurant) RestaurantRepository.getInstance().getRestaurantsByCategoryId(categoryId).get(position);
            } else
                restaurant = (Restaurant) RestaurantRepository.getInstance().getCategoryRestaurants(restaurantCategoryId).get(position);
        } else if (listType == ParentTab.Search) {
            restaurant = (Restaurant) RestaurantRepository.getInstance().getSearchResults().get(position);
        } else
            restaurant = (Restaurant) RestaurantRepository.getInstance().getFeaturedRestaurants().get(position);

        final int restaurantId = restaurant.restaurantId;
        restaurantViewHolder.nameText.setText(restaurant.name);
        // %d needs an integral reviewCount; for 12 the text becomes "(12)".
        restaurantViewHolder.rateText.setText(String.format("(%d)", restaurant.reviewCount));
        restaurantViewHolder.addressText.setText(restaurant.address);
        Picasso.with(activity)
                .load(restaurant.getLogoUrl())
                .placeholder(R.drawable.placeholder_restaurant)
                .into((restaurantViewHolder.logoImage), null);
        // getRating goes through Float.valueOf because RatingBar needs a float.
        restaurantViewHolder.ratingBar.setRating(Float.valueOf(restaurant.getRating()));
        restaurantViewHolder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete() {
                Intent intent = new Intent(new Intent(activity, RestaurantActivity.class));
                // The id is handed over through NumberFormatter.putInt, not as an intent extra,
                // and it is stored before startActivity runs.
                NumberFormatter.putInt(activity, activity.getString(R.string.RESTAURANT_ID_KEY), restaurantId);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });

        // Find the name of the category the restaurant belongs to
        String categoryName = "";
        // Walks every CategoryResponse group and its categories; break leaves only the inner loop,
        // and the non-empty name check stops the outer one.
        Iterator<CategoryResponse> iterator = RestaurantRepository.getInstance().categories.iterator();
        while (iterator.hasNext()) {
            for (Category category : iterator.next().categories) {
                if (category.categoryId == restaurant.categoryId) {
                    categoryName = category.name;
                    break;
                }
            }
            // A match whose name is empty does not stop the search, and no match at all leaves the
            // label empty.
            if (!categoryName.equals("")) {
                break;
            }
        }
        restaurantViewHolder.categoryLabel.setText(categoryName);
        if (!restaurant.shippingCost.equals("0")) {
            // This code only hides the label, shown only when shippingCost is exactly "0"; nothing
            // here makes it visible again.
            restaurantViewHolder.peykLabel.setVisibility(View.GONE);
        }
        if (restaurant.optionalLabel.equals("")) {
            // The label is hidden when optionalLabel is empty; its text is not set here.
            restaurantViewHolder.optionalLabel.setVisibility(View.GONE);
        }

        // The label is hidden only when both values are "0". A nonzero discountPercent wins over
        // foodDiscountPercent, so "10" shows as "10" followed by the percent_discount string.
        if (restaurant.discountPercent.equals("0") && restaurant.foodDiscountPercent.equals("0")) {
            restaurantViewHolder.discountLabel.setVisibility(View.GONE);
        } else if (!restaurant.discountPercent.equals("0")) {
            restaurantViewHolder.discountLabel.setText(String.format("%s%s", restaurant.discountPercent, activity.getString(R.string.percent_discount)));
        } else {
            // Reached when discountPercent is "0"; foodDiscountPercent "25" then shows as "25"
            // followed by the percent_discount string.
            restaurantViewHolder.discountLabel.setText(String.format("%s%s", restaurant.foodDiscountPercent, activity.getString(R.string.percent_discount)));
        }

        // isActive gates the open check. Only the active-but-closed case leaves reservableLabel
        // untouched.
        if (restaurant.isActive) {
            if (restaurant.isOpenNow()) {
                // The status text is a fixed string literal; only the drawable and reservableLabel
                // vary with it.
                restaurantViewHolder.statusText.setText("\u0631\u0633\u062a\u0648\u0631\u0627\u0646 \u0633\u0641\u0627\u0631\u0634 \u0645\u06cc\u200c\u067e\u0630\u06cc\u0631\u062f");
                restaurantViewHolder.statusImage.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadeon));
                // setAnimation replaces the animation set just before, so fadeoff is what stays
                // attached to statusImage.
                restaurantViewHolder.statusImage.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadeoff));
                restaurantViewHolder.statusImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.restaurant_status_available));
                restaurantViewHolder.reservableLabel.setVisibility(View.GONE);
            } else {
                // No animation is set and reservableLabel keeps its current visibility.
                restaurantViewHolder.statusText.setText("\u0631\u0633\u062a\u0648\u0631\u0627\u0646 \u0633\u0641\u0627\u0631\u0634 \u0646\u0645\u06cc\u200c\u067e\u0630\u06cc\u0631\u062f");
                restaurantViewHolder.statusImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.restaurant_status_not_available));
            }
        } else {
            restaurantViewHolder.statusText.setText("\u0631\u0633\u062a\u0648\u0631\u0627\u0646 \u062f\u0631\u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0641\u0639\u0627\u0644 \u0646\u06cc\u0633\u062a");
            // An inactive restaurant gets the not_active drawable whatever isOpenNow would return,
            // since that call is never reached here.
            restaurantViewHolder.statusImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.restaurant_status_not_active));
            restaurantViewHolder.statusImage.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadeon));
            restaurantViewHolder.statusImage.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadeoff));
            restaurantViewHolder.reservableLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the row's views once per inflated view, from either restaurant layout, so both must
     * define these ids.
     */
    public class RestaurantViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView addressText;
        TextView rateText;
        ImageView logoImage;
        RatingBar ratingBar;
        RippleView rippleView;
        ImageView statusImage;
        TextView statusText;

        TextView peykLabel;
        TextView categoryLabel;
        TextView optionalLabel;
        TextView discountLabel;
        TextView reservableLabel;

        public RestaurantViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.custom_restaurant_tv_name);
            addressText = (TextView) view.findViewById(R.id.custom_restaurant_tv_address);
            rateText = (TextView) view.findViewById(R.id.custom_restaurant_tv_rate);
            logoImage = (ImageView) view.findViewById(R.id.custom_restaurant_img_restaurant);
            ratingBar = (RatingBar) view.findViewById(R.id.custom_restaurant_rb_rate);
            rippleView = (RippleView) view.findViewById(R.id.custom_restaurant_rp);

            peykLabel = (TextView) view.findViewById(R.id.custom_restaurant_label_peyk);
            categoryLabel = (TextView) view.findViewById(R.id.custom_restaurant_label_category);
            optionalLabel = (TextView) view.findViewById(R.id.custom_restaurant_label_optional);
            discountLabel = (TextView) view.findViewById(R.id.custom_restaurant_label_discount);
            reservableLabel = (TextView) view.findViewById(R.id.custom_restaurant_label_reservable);
            statusImage = (ImageView) view.findViewById(R.id.custom_restaurant_img_status);
            statusText = (TextView) view.findViewById(R.id.custom_restaurant_tv_status);
        }
    }
}
