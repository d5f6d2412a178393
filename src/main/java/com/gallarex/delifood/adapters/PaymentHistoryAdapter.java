/*
 * Lists the session's payments, read live from the ApiResponseParser singleton, as RecyclerView
 * rows in reverse list order. Each bind maps position p to payment index count - p - 1 and shows
 * createdAt, authority, orderId and the formatted amount. It also tints the row root green when
 * the status is "ok" and red otherwise, at low alpha.
 */
package com.gallarex.delifood.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.tools.NumberFormatter;

import java.text.DecimalFormat;

public final class PaymentHistoryAdapter extends RecyclerView.Adapter{
  private Activity activity;

  public PaymentHistoryAdapter(Activity activity) {
    this.activity = activity;
  }

  @Override public int getItemCount() {
    return ApiResponseParser.getInstance().session.payments.size();
  }

  @Override public int getItemViewType(int position) {
    // Each position is its own view type, so holders are reused only for the same position.
    return position;
  }

  @Override public PaymentViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(activity);
    View view = inflater.inflate(R.layout.custom_payment_history, parent, false);
    return new PaymentViewHolder(view);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder payholder,
      int position) {
    PaymentViewHolder paymentViewHolder = (PaymentViewHolder) payholder;
    // With 4 payments, position 0 binds payment 3 and position 3 binds payment 0.
    int count = ApiResponseParser.getInstance().session.payments.size();
    paymentViewHolder.date.setText(
        ApiResponseParser.getInstance().session.payments.get((count - position) - 1).createdAt);
    paymentViewHolder.prosecutionNumber.setText(
        ApiResponseParser.getInstance().session.payments.get((count - position) - 1).authority);
    paymentViewHolder.paymentNumber.setText(
        ApiResponseParser.getInstance().session.payments.get((count - position) - 1).orderId);
    // DecimalFormat("#.##") keeps at most two fraction digits, drops trailing zeros and rounds
    // half-even, using the default locale's separators: 12.0 gives "12", 12.5 gives "12.5" and
    // 3.456 gives "3.46". That string then passes through NumberFormatter.format.
    paymentViewHolder.price.setText(
        NumberFormatter.format(new DecimalFormat("#.##").format(Double.valueOf(
            ApiResponseParser.getInstance().session.payments.get((count - position) - 1).amount))));

    // The match is exact and case-sensitive, so any status other than "ok" gets the red
    // background.
    if (ApiResponseParser.getInstance().session.payments.get((count - position) - 1).status.equals("ok")) {
      paymentViewHolder.itemsRoot.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.background_green));
    } else {
      paymentViewHolder.itemsRoot.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.background_red));
    }
    // Alpha runs from 0 to 255, so 30 leaves the background at about 12 percent opacity behind the
    // text.
    paymentViewHolder.itemsRoot.getBackground().setAlpha(30);

  }

  public final class PaymentViewHolder extends RecyclerView.ViewHolder {
    TextView date;
    TextView paymentNumber;
    TextView price;
    TextView prosecutionNumber;
    RelativeLayout itemsRoot;

    public PaymentViewHolder(View itemView) {
      super(itemView);
      date = (TextView) itemView.findViewById(R.id.custom_payment_history_tv_date);
      prosecutionNumber = (TextView) itemView.findViewById(
          R.id.custom_payment_history_tv_prosecution_number);
      paymentNumber = (TextView) itemView.findViewById(
          R.id.custom_payment_history_tv_payment_number);
      price = (TextView) itemView.findViewById(R.id.custom_payment_history_tv_price);
      itemsRoot = (RelativeLayout) itemView.findViewById(
          R.id.custom_payment_history_relative_layout_items_root);
    }
  }
}
