/*
 * Shows payment methods as rows of a title and an icon. On a tap it opens PaymentActivity with a
 * payment_method extra of Delivery, Bank or Account, chosen by comparing the row's title with
 * string resources. The Account choice first compares the wallet balance with the basket total and
 * shows an error dialog instead when the balance is lower. Every tap dismisses the snackbar passed
 * to the constructor, whichever branch ran.
 */
package com.gallarex.delifood.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.activities.PaymentActivity;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.tools.Dialogs;

import java.util.List;

public final class PaymentMethodAdapter extends android.support.v7.widget.RecyclerView.Adapter {
    Activity context;
    /**
     * methodTitles sets the item count and methodIcons is read at the same position, so
     * methodIcons must be at least as long.
     */
    List<String> methodTitles;
    SnackbarHolder selectedMethod;
    Snackbar snackbar;
    private List<Integer> methodIcons;

    public PaymentMethodAdapter(Activity context, List<String> methodTitles, List<Integer> methodIcons, Snackbar snackbar) {
        this.context = context;
        this.methodTitles = methodTitles;
        this.methodIcons = methodIcons;
        this.snackbar = snackbar;
    }

    @Override
    public final int getItemCount() {
        return methodTitles.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View view = android.view.LayoutInflater.from(context).inflate(R.layout.custom_payment_main, parent, false);
        return new MethodViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Copied into a final local so the click listener uses the position it was bound with.
        final int pos = position;
        MethodViewHolder mHolder = (MethodViewHolder) holder;
        mHolder.titleView.setText(methodTitles.get(position));
        mHolder.iconView.setImageResource(methodIcons.get(position));
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                selectedMethod = new SnackbarHolder();
                // Titles are matched against string resources, so a title that equals none of them
                // opens nothing but still dismisses the snackbar.
                if (methodTitles.get(pos).equals(context.getString(R.string.DELIVERY_PAYMENT_TITLE))) {
                    Intent pIntent = new Intent(context, PaymentActivity.class);
                    pIntent.putExtra("payment_method", "Delivery");
                    context.startActivity(pIntent);
                    // Applies the fade animations to the transition into PaymentActivity.
                    context.overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
                } else if (methodTitles.get(pos).equals(context.getString(R.string.BANK_PAYMENT_TITLE))) {
                    Intent pIntent = new Intent(context, PaymentActivity.class);
                    pIntent.putExtra("payment_method", "Bank");
                    context.startActivity(pIntent);
                    context.overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
                } else if (methodTitles.get(pos).equals(context.getString(R.string.ACCOUNT_PAYMENT_TITLE))) {
                    // Both values are parsed from strings, so a non-numeric value throws
                    // NumberFormatException. For example, a wallet of 50000 against a total of
                    // 62000 shows the error dialog, while equal values go on to PaymentActivity.
                    if (Double.parseDouble(ApiResponseParser.getInstance().getFormattedWallet()) < Double.parseDouble(Basket.getInstance().getTotalPrice())) {
                        Dialogs.showDialog(context, context.getString(R.string.error), "\u0627\u0639\u062a\u0628\u0627\u0631 \u0634\u0645\u0627 \u06a9\u0627\u0641\u06cc \u0646\u06cc\u0633\u062a", context.getString(R.string.ok));
                    } else {
                        Intent pIntent = new Intent(context, PaymentActivity.class);
                        pIntent.putExtra("payment_method", "Account");
                        context.startActivity(pIntent);
                        context.overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
                    }
                }
                // Runs after every branch, including the insufficient-balance dialog.
                snackbar.dismiss();
            }
        });
    }

    /**
     * Holds the title and icon views of one method row for reuse across binds.
     */
    public final class MethodViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public MethodViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_payfrom);
            iconView = (ImageView) view.findViewById(R.id.img_payfrom);
        }
    }
}
