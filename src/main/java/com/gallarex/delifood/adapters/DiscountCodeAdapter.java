/*
 * Lists food discount codes taken from the ApiResponseParser singleton, filtered to
 * DiscountType.FOOD on each count and bind call. Each row shows code, restaurant, food name and
 * percent. Tapping a row copies its code to the system clipboard and shows a confirmation
 * snackbar.
 */
package com.gallarex.delifood.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.model.discount.DiscountType;
import com.gallarex.delifood.api.model.discount.FoodDiscount;
import com.gallarex.delifood.tools.Dialogs;

public final class DiscountCodeAdapter extends RecyclerView.Adapter {
    Activity activity;

    public DiscountCodeAdapter(Activity parent) {
        this.activity = parent;
    }

    @Override
    public int getItemCount() {
        // The list is filtered again on each call; count and bind must use the same type so
        // positions line up.
        return ApiResponseParser.getInstance().getDiscountsOfType(DiscountType.FOOD).size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_discount_codes_event, parent, false);
        return new DiscountCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DiscountCodeViewHolder viewHolder = (DiscountCodeViewHolder) holder;
        // The cast relies on getDiscountsOfType(FOOD) returning FoodDiscount entries; any other
        // entry type there throws ClassCastException.
        FoodDiscount f = (FoodDiscount) ApiResponseParser.getInstance().getDiscountsOfType(DiscountType.FOOD).get(position);

        viewHolder.codeText.setText(f.code);
        viewHolder.restaurantNameText.setText(f.restaurantName);
        viewHolder.foodNameText.setText(f.foodName);
        // The percent is shown as a bare number, for example 15 becomes "15"; any percent sign
        // comes from the layout.
        viewHolder.percentText.setText(String.valueOf(f.percent));


        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clip text is read back from codeText, which onBindViewHolder filled with
                // f.code, so it is the code shown on the tapped row.
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                // The clip label comes from the CODE_COPIED_CLIPBOARD_KEY string resource.
                ClipData clip = ClipData.newPlainText(activity.getString(R.string.CODE_COPIED_CLIPBOARD_KEY), viewHolder.codeText.getText());
                clipboard.setPrimaryClip(clip);

                // The message is the discount_copied string, passed to Dialogs.showSnackbar
                // together with the view id rlcode and 2000.
                Dialogs.showSnackbar(activity, activity.getString(R.string.discount_copied), R.id.rlcode, 2000);
            }
        });
    }

    public class DiscountCodeViewHolder extends RecyclerView.ViewHolder {

        TextView percentText;
        TextView codeText;
        TextView restaurantNameText;
        TextView foodNameText;

        public DiscountCodeViewHolder(View view) {
            super(view);
            percentText = (TextView) view.findViewById(R.id.custom_discount_codes_event_tv_percent);
            codeText = (TextView) view.findViewById(R.id.custom_discount_codes_event_tv_code);
            restaurantNameText = (TextView) view.findViewById(R.id.custom_discount_codes_event_tv_restaurant_name);
            foodNameText = (TextView) view.findViewById(R.id.custom_discount_codes_event_tv_food_name);
        }
    }
}
