/*
 * Lists banks, each with a name and an icon, and posts the prepared requestParams to a payment
 * endpoint when a row is tapped. paymentMode picks the endpoint and where messages appear. Mode 0
 * posts to accountChargeUrl and reports on the account scroll view, while any other mode posts to
 * payUrl and reports on the bank payment root. On a success response the returned url is opened
 * with a VIEW intent, and the payUrl path also stores the basket tab type and resets the Basket
 * singleton.
 */
package com.gallarex.delifood.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BankPaymentAdapter extends android.support.v7.widget.RecyclerView.Adapter {
    Activity activity;
    /**
     * bankNames sets the item count and bankIcons is read at the same position, so bankIcons must
     * be at least as long as bankNames.
     */
    List<String> bankNames;
    /**
     * 0 selects the account charge request; any other value selects the bank payment request.
     */
    int paymentMode;
    /**
     * Dismissed first in every response callback; it is separate from the LoadingDialog passed to
     * ApiClient.postAsync.
     */
    Dialog progressDialog;
    JSONObject requestParams;
    List<Integer> bankIcons;

    public BankPaymentAdapter(Activity activity, List<String> bankNames, List<Integer> bankIcons, int paymentMode, JSONObject requestParams, Dialog progressDialog) {
        this.activity = activity;
        this.bankNames = bankNames;
        this.bankIcons = bankIcons;
        this.requestParams = requestParams;
        this.paymentMode = paymentMode;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankViewHolder mHolder = (BankViewHolder) holder;
        mHolder.titleView.setText(bankNames.get(position));
        mHolder.logoView.setImageResource(bankIcons.get(position));
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Mode 0 builds its own callback and returns early, so the code after this block
                // runs only for other modes.
                if (paymentMode == 0) {
                    ResponseCallback callback = new ResponseCallback() {
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                // Expects a response object holding success, url and msg; a
                                // malformed body or a missing key throws JSONException and ends in
                                // the catch below.
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("response");
                                // success is read with getString and compared with "true", so both
                                // a JSON boolean true and the string "true" pass.
                                if (jsonObject.getString("success").equals("true")) {
                                    Intent i = new Intent("android.intent.action.VIEW");
                                    i.setData(Uri.parse(jsonObject.getString("url")));
                                    if (paymentMode == 1) {
                                        activity.finish();
                                    }
                                    activity.startActivity(i);
                                } else if (paymentMode == 0) {
                                    // On a refusal the first entry of the msg array is shown in a
                                    // snackbar on the account screen's scroll view.
                                    Dialogs.showSnackbar(activity, jsonObject.getJSONArray("msg").getString(0), R.id.fragment_account_scrol, 2000);
                                } else {
                                    Dialogs.showSnackbar(activity, jsonObject.getJSONArray("msg").getString(0), R.id.fragment_payment_bank_ll_root, 2000);
                                }
                            } catch (JSONException se) {
                                // Any JSON problem, not only a lost connection, is reported with
                                // the offline message.
                                if (paymentMode == 0) {
                                    Dialogs.showSnackbar(activity, AppStrings.offlineMessage, R.id.fragment_account_scrol, 2000);
                                } else {
                                    Dialogs.showSnackbar(activity, AppStrings.offlineMessage, R.id.fragment_payment_bank_ll_root, 2000);
                                }
                                se.getMessage();
                            }
                        }
                    };
                    ApiClient.postAsync(callback, LoadingDialog.show(activity), ApiClient.accountChargeUrl, requestParams, activity);
                    return;
                }
                ResponseCallback callback2 = new ResponseCallback() {
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("response");
                            if (jsonObject.getString("success").equals("true")) {
                                Intent i = new Intent("android.intent.action.VIEW");
                                i.setData(Uri.parse(jsonObject.getString("url")));
                                if (paymentMode == 1) {
                                    activity.finish();
                                }
                                activity.startActivity(i);
                                // After a successful payment the basket tab type is set to the
                                // success value and the basket is cleared; startActivity does not
                                // block, so this runs straight after launching the url.
                                NumberFormatter.putString(activity, activity.getString(R.string.BASKET_TAB_TYPE_KEY), activity.getString(R.string.SUCCESS_PAYMENT_BASKET_TYPE));
                                Basket.getInstance().reset();
                            } else if (paymentMode == 0) {
                                Dialogs.showSnackbar(activity, jsonObject.getJSONArray("msg").getString(0), R.id.fragment_account_scrol, 2000);
                            } else {
                                // In this branch msg is read with getString instead of as an
                                // array.
                                Dialogs.showSnackbar(activity, jsonObject.getString("msg"), R.id.fragment_payment_bank_ll_root, 2000);
                            }
                        } catch (JSONException se) {
                            if (paymentMode == 0) {
                                Dialogs.showSnackbar(activity, AppStrings.offlineMessage, R.id.fragment_account_scrol, 2000);
                            } else {
                                Dialogs.showSnackbar(activity, AppStrings.offlineMessage, R.id.fragment_payment_bank_ll_root, 2000);
                            }
                            se.getMessage();
                        }
                    }
                };
                // postAsync gets a fresh LoadingDialog.show(activity), while the callback
                // dismisses the progressDialog passed to the constructor.
                ApiClient.postAsync(callback2, LoadingDialog.show(activity), ApiClient.payUrl, requestParams, activity);
            }
        });
    }

    @Override
    public final int getItemCount() {
        return bankNames.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup itemView, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_payment_bank, itemView, false);
        return new BankViewHolder(view);
    }

    /**
     * Holds the name and logo views of one row, so binding does not search the row layout again.
     */
    public final class BankViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView logoView;

        public BankViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_bank_name);
            logoView = (ImageView) view.findViewById(R.id.img_logo_bank);
        }
    }
}
