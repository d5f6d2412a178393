/*
 * Shows each entry of the shared Basket singleton as a row and lets the user change quantities
 * from that row. Names, prices and counts are read from Basket.getInstance() at bind time, so the
 * adapter keeps no copy of the basket. After an add or a remove it rebinds the whole list and
 * rewrites the three summary TextViews and the percent button it was given by the hosting screen.
 * Removing when Basket.getItemCount is one or less zeroes the bottom bar badge and jumps to tab 0
 * instead. The remove handler looks up R.id.bottomBar in the passed Activity, so that view must
 * exist there.
 */
package com.gallarex.delifood.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.bottombar.BottomBar;
import com.rey.material.widget.FloatingActionButton;

public final class BasketAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * Points back at the adapter so the anonymous click listeners can call notifyDataSetChanged;
     * inside a listener, plain this would be the listener.
     */
    BasketAdapter self;
    /**
     * The summary views get, in this order, getTotalPrice, getTotalText and getDiscountText after
     * each basket change in the click handlers.
     */
    TextView subtotalText;
    TextView deliveryText;
    TextView totalText;
    FloatingActionButton percentButton;

    public BasketAdapter(Activity activity, TextView subtotalText, TextView deliveryText, TextView totalText, FloatingActionButton percentButton) {
        this.activity = activity;
        this.subtotalText = subtotalText;
        this.deliveryText = deliveryText;
        this.totalText = totalText;
        this.percentButton = percentButton;
        self = this;
    }

    @Override
    public int getItemCount() {
        return Basket.getInstance().data.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position and each row inflates its own view.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_basket_items, parent, false);
        return new BasketItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BasketItemViewHolder basketItemViewHolder = (BasketItemViewHolder) holder;
        basketItemViewHolder.nameText.setText(
                Basket.getInstance().data.items.get(position).description);
        basketItemViewHolder.priceText.setText(
                Basket.getInstance().getFoodPrice(Basket.getInstance().data.items.get(position).dishId, false));
        basketItemViewHolder.additionalPriceText.setText(
                Basket.getInstance().getFoodPrice(Basket.getInstance().data.items.get(position).dishId, true));
        basketItemViewHolder.countText.setText(
                String.valueOf(Basket.getInstance().data.items.get(position).quantity));

        // The listeners capture the bound position; it stays matched to the right item only
        // because every change is followed by notifyDataSetChanged and a full rebind.
        basketItemViewHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The item object at this position is handed to addFood, which is why data.items
                // must not be reordered between bind and click.
                Basket.getInstance().addFood(activity, Basket.getInstance().data.items.get(position));
                self.notifyDataSetChanged();
                subtotalText.setText(Basket.getInstance().getTotalPrice());
                deliveryText.setText(Basket.getInstance().getTotalText());
                totalText.setText(Basket.getInstance().getDiscountText());
            }
        });


        basketItemViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                BottomBar mBottomBar = (BottomBar) activity.findViewById(R.id.bottomBar);
                // This uses Basket.getItemCount, not data.items.size. The icon reset runs only
                // when removeFood returns true and hasDiscount is false.
                if (Basket.getInstance().getItemCount() > 1) {
                    if (Basket.getInstance().removeFood(Basket.getInstance().data.items.get(position).dishId)
                            && !Basket.getInstance().hasDiscount) {
                        percentButton.setIcon(activity.getResources().getDrawable(R.drawable.ic_parcent), true);
                    }

                    subtotalText.setText(Basket.getInstance().getTotalPrice());
                    deliveryText.setText(Basket.getInstance().getTotalText());
                    totalText.setText(Basket.getInstance().getDiscountText());
                    // The badge shows data.items.size, the number of rows, not the sum of
                    // quantities; two of one dish plus one of another gives 2.
                    mBottomBar.getCurrentTab().setBadgeCount(Basket.getInstance().data.items.size());
                    self.notifyDataSetChanged();

                } else {
                    // No summary or list refresh happens here; switching to tab 0 moves the user
                    // off this screen.
                    Basket.getInstance().removeFood(Basket.getInstance().data.items.get(position).dishId);
                    mBottomBar.getCurrentTab().setBadgeCount(0);
                    mBottomBar.selectTabAtPosition(0, false);
                }
            }
        });

        // Strike through the base price when the final price differs from it
        if (!basketItemViewHolder.priceText.getText().toString().equals(basketItemViewHolder.additionalPriceText.getText().toString())) {
            basketItemViewHolder.priceText.setPaintFlags(basketItemViewHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            basketItemViewHolder.additionalPriceText.setVisibility(View.VISIBLE);
        } else {
            // Copying nameText's flags, which never get the strike bit here, clears a
            // strike-through left by an earlier bind of this holder.
            basketItemViewHolder.priceText.setPaintFlags(basketItemViewHolder.nameText.getPaintFlags());
            basketItemViewHolder.additionalPriceText.setVisibility(View.GONE);

        }
    }


    /**
     * Resolves the row's views from custom_basket_items once per inflated view so binding does no
     * lookups.
     */
    public class BasketItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView priceText;
        TextView countText;
        ImageView addButton;
        ImageView removeButton;
        TextView additionalPriceText;
        TextView tomanText;


        public BasketItemViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.custom_basket_items_tv_foodname);
            priceText = (TextView) view.findViewById(R.id.custom_basket_items_tv_price);
            countText = (TextView) view.findViewById(R.id.custom_basket_items_tv_count);
            addButton = (ImageView) view.findViewById(R.id.custom_basket_items_img_add);
            removeButton = (ImageView) view.findViewById(R.id.custom_basket_items_img_remove);
            additionalPriceText = (TextView) view.findViewById(R.id.custom_basket_items_tv_price_additional);
            tomanText = (TextView) view.findViewById(R.id.custom_basket_items_tv_price_toman);
        }
    }
}
