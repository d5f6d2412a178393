/*
 * Lists the repository's top restaurants as RecyclerView rows showing a name, a rating and a logo
 * loaded by Picasso. The count and each bind query
 * RestaurantRepository.getInstance().getTopRestaurants() again. A tap saves the restaurant id
 * through NumberFormatter.putInt and then starts RestaurantActivity.
 */
package com.gallarex.delifood.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.gallarex.delifood.R;
import com.gallarex.delifood.activities.RestaurantActivity;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.tools.NumberFormatter;
import com.mikhaellopez.circularimageview.CircularImageView;

public final class TopRestaurantAdapter extends RecyclerView.Adapter  {
  Activity activity;

  public TopRestaurantAdapter(Activity activity) {
    this.activity = activity;
  }

  @Override
  public int getItemCount()
  {
    return RestaurantRepository.getInstance().getTopRestaurants().size();
  }

  @Override
  public int getItemViewType(int position) {
    // One view type per position, so a holder is only reused for the same position;
    // onCreateViewHolder ignores the type.
    return position;
  }

  @Override public RestaurantViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {

    LayoutInflater inflater = LayoutInflater.from(activity);
    // Passing parent with false lets the layout params come from the RecyclerView while leaving
    // attachment to it.
    View view = inflater.inflate(R.layout.custom_top_restaurant, parent, false);
    return new RestaurantViewHolder(view);
  }



  @Override public void onBindViewHolder(RecyclerView.ViewHolder recViewholder,
      int position) {
    RestaurantViewHolder restaurantViewHolder = (RestaurantViewHolder) recViewholder;
    final Restaurant restaurant = (Restaurant) RestaurantRepository.getInstance().getTopRestaurants().get(position);
    restaurantViewHolder.name.setText(restaurant.name);
    // The getRating() text is parsed as a float, so "4.5" sets a rating of 4.5; non-numeric text
    // throws NumberFormatException.
    restaurantViewHolder.ratingBar.setRating(Float.parseFloat(restaurant.getRating()));
    // The placeholder shows until the logo loads; Picasso cancels any earlier request on the same
    // ImageView, so a recycled row does not end up with the previous restaurant's logo.
    Picasso.with(activity)
        .load(restaurant.getLogoUrl())
        .placeholder(R.drawable.placeholder_restaurant)
        .into(restaurantViewHolder.logo, null);

    // A new listener is set on every bind, replacing the one for the row's previous restaurant.
    restaurantViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The restaurant id is stored through NumberFormatter.putInt under RESTAURANT_ID_KEY,
        // and the Intent carries no extras. restaurant is final, so the click uses the restaurant
        // bound in this call.
        Intent setActivity = new Intent(activity, RestaurantActivity.class);
        NumberFormatter.putInt(activity, activity.getString(R.string.RESTAURANT_ID_KEY),
            restaurant.restaurantId);
        activity.startActivity(setActivity);
      }
    });
  }

  public final class RestaurantViewHolder extends RecyclerView.ViewHolder {

    TextView name;
    RatingBar ratingBar;
    CircularImageView logo;


    public RestaurantViewHolder(final View itemView) {
      super(itemView);
      name = (TextView) itemView.findViewById(R.id.tv_premier_res);
      ratingBar = (RatingBar) itemView.findViewById(R.id.rating_premier_res);
      logo = (CircularImageView) itemView.findViewById(R.id.imglogo_premier_res);
    }
  }
}
