/*
 * Lists the comments of one restaurant, taken by id from the RestaurantRepository singleton on
 * each count and bind call, so rows reflect whatever the repository holds at that moment. Each row
 * shows rating, text, author and creation time. The repository must already hold the restaurant
 * for restaurantId, since getItemCount reads its comments without a check.
 */
package com.gallarex.delifood.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.detail.Restaurant;

public final class CommentAdapter extends RecyclerView.Adapter {

	private Activity activity;
	/**
	 * Fixed for the adapter's life; passed to getRestaurant on every count and bind.
	 */
	private int restaurantId;

	public CommentAdapter(Activity activity, int restaurantId) {
		this.activity = activity;
		this.restaurantId = restaurantId;
	}

	@Override
	public int getItemCount() {
		return RestaurantRepository.getInstance().getRestaurant(restaurantId).comments.size();
	}

	@Override
	public int getItemViewType(int position) {
		// One view type per position, so holders are only reused at the same position.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.custom_comment, parent, false);
		return new CommentViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
		// Looked up once per bind, then each field of the comment at this position is read from
		// it.
		Restaurant restaurant = RestaurantRepository.getInstance().getRestaurant(restaurantId);

		// RatingBar needs a float, so rate goes through Float.valueOf first.
		commentViewHolder.ratingBar.setRating(Float.valueOf(restaurant.comments.get(position).rate));
		commentViewHolder.commentText.setText(restaurant.comments.get(position).text);
		commentViewHolder.fullNameText.setText(restaurant.comments.get(position).author);
		commentViewHolder.dateText.setText(restaurant.comments.get(position).createdAt);
	}

	public class CommentViewHolder extends RecyclerView.ViewHolder {

		TextView fullNameText;
		TextView commentText;
		RatingBar ratingBar;
		TextView dateText;


		public CommentViewHolder(View view) {
			super(view);
			fullNameText = (TextView) view.findViewById(R.id.custom_comment_tv_fullname);
			commentText = (TextView) view.findViewById(R.id.custom_comment_tv_comment);
			ratingBar = (RatingBar) view.findViewById(R.id.custom_comment_rating);
			dateText = (TextView) view.findViewById(R.id.custom_comment_tv_date);
		}
	}
}
