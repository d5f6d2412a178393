/*
 * Shows the discounts of one DiscountType tag in a RecyclerView, one row per discount with its
 * code, its amount and a type label. Every count and every bind asks the ApiResponseParser
 * singleton for the list again, so a position indexes whatever that list holds at that moment.
 * Tapping a row copies its code to the clipboard and shows a short snackbar.
 */
package com.gallarex.delifood.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.model.discount.AmountDiscount;
import com.gallarex.delifood.api.model.discount.DiscountType;
import com.gallarex.delifood.tools.Dialogs;

/**
 * Lists the discounts of one type. The list is fetched again from ApiResponseParser on every count
 * and bind, so it always matches the parser's current data.
 */
public final class AmountDiscountAdapter extends RecyclerView.Adapter {
  /**
   * Used for the clipboard service, the string resources and the activity view that anchors the
   * snackbar.
   */
  Activity activity;
  /**
   * Passed to getDiscountsOfType and compared with DiscountType.INTRODUCE when the row label is
   * chosen.
   */
  private int discountType;

  public AmountDiscountAdapter(Activity activity, int discountType) {
    this.activity = activity;
    this.discountType = discountType;
  }

  @Override
  public int getItemCount() {
    return ApiResponseParser.getInstance().getDiscountsOfType(discountType).size();
  }

  /**
   * Returning the position makes every row its own view type, so a holder built for one position
   * is only reused for that same position; onCreateViewHolder ignores the type and inflates the
   * same layout.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  @Override public DiscountViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {

    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.custom_discount_codes_value, parent, false);
    return new DiscountViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder recViewHolder, int position) {
    // The cast holds because onCreateViewHolder only ever builds DiscountViewHolder.
    final DiscountViewHolder discountViewHolder = (DiscountViewHolder) recViewHolder;
    // The cast expects every discount of this type to be an AmountDiscount; any other class throws
    // ClassCastException.
    AmountDiscount discount = (AmountDiscount) ApiResponseParser.getInstance().getDiscountsOfType(discountType)
        .get(position);

    discountViewHolder.code.setText(discount.code);
    // The amount is shown through String.valueOf, with no grouping or currency text.
    discountViewHolder.value.setText(String.valueOf(discount.amount));
    // There are three labels. REFERRAL codes starting with 'I' get the first, other REFERRAL codes
    // get the second, and every other type gets the third. An empty code throws
    // StringIndexOutOfBoundsException at charAt(0).
    discountViewHolder.type.setText(discountType == DiscountType.INTRODUCE
        ? discount.code.charAt(0) == 'I'
        ? "\u062a\u062e\u0641\u06cc\u0641 \u0634\u062e\u0635 \u0645\u0639\u0631\u0641\u06cc\u200c\u06a9\u0646\u0646\u062f\u0647"
        : "\u062a\u062e\u0641\u06cc\u0641 \u0634\u062e\u0635 \u0645\u0639\u0631\u0641\u06cc \u0634\u062f\u0647"
        : "\u062a\u062e\u0641\u06cc\u0641 \u0633\u0642\u0641 \u062e\u0631\u06cc\u062f");

    discountViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Copies the text shown in this row's code view at click time. The clip label comes from
        // CODE_COPIED_CLIPBOARD_KEY, and Dialogs.showSnackbar then shows the discount_copied message.
        ClipboardManager clipboard =
            (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(
            activity.getString(R.string.CODE_COPIED_CLIPBOARD_KEY),
            discountViewHolder.code.getText());
        clipboard.setPrimaryClip(clip);
        // The snackbar is anchored on the view R.id.rlcode in the activity and stays for 2000 ms.
        Dialogs.showSnackbar(activity, activity.getString(R.string.discount_copied),
            R.id.rlcode, 2000);
      }
    });
  }

  /**
   * Looks up the three text views once, so binding a recycled row does no view search.
   */
  public final class DiscountViewHolder extends RecyclerView.ViewHolder {

    TextView code;
    TextView type;
    TextView value;

    public DiscountViewHolder(View itemView) {
      super(itemView);
      code = (TextView) itemView.findViewById(R.id.custom_discount_codes_value_tv_code);
      value = (TextView) itemView.findViewById(R.id.custom_discount_codes_value_tv_value);
      type = (TextView) itemView.findViewById(R.id.custom_discount_codes_value_tv_type);
    }
  }
}
