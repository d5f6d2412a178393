/*
 * Shows the dishes of one order as RecyclerView rows, each inflated from custom_order_details and
 * filled with a Dish's description, formatted price and quantity. The adapter keeps the list
 * reference it is given and reads it again on every count and bind, so changes to that list show
 * up after the caller notifies.
 */
package com.gallarex.delifood.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.detail.Dish;

import java.util.List;

public final class OrderDetailsAdapter extends RecyclerView.Adapter {
  private List<Dish> items;
  private Context                context;

    public OrderDetailsAdapter(Context context, List<Dish> items) {
      this.items = items;
      this.context = context;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Each position is its own view type, so a recycled holder only comes back for the same
      // position; onCreateViewHolder ignores the type and inflates one layout for all.
      return position;
    }

  @Override public FoodItemViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(context);
      View view = inflater.inflate(R.layout.custom_order_details, parent, false);
        return new FoodItemViewHolder(view);
    }


  @Override public void onBindViewHolder(RecyclerView.ViewHolder recViewholder,
      int position) {
      // The cast holds because onCreateViewHolder only ever creates FoodItemViewHolder.
      FoodItemViewHolder foodItemViewHolder = (FoodItemViewHolder) recViewholder;
      foodItemViewHolder.foodName.setText(items.get(position).description);
      foodItemViewHolder.price.setText(items.get(position).getFormattedPrice());
      // String.valueOf turns the quantity into text, so setText shows the number instead of
      // treating an int as a string resource id.
      foodItemViewHolder.quantity.setText(String.valueOf(items.get(position).quantity));
  }

  public final class FoodItemViewHolder extends RecyclerView.ViewHolder {
        TextView foodName;
        TextView price;
        TextView quantity;

    public FoodItemViewHolder(final View itemView) {
          super(itemView);
          foodName = (TextView) itemView.findViewById(R.id.tv_foodname);
          price = (TextView) itemView.findViewById(R.id.tv_price);
          quantity = (TextView) itemView.findViewById(R.id.tv_tedad);
        }
    }
}
