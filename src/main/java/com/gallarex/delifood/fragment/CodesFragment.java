/*
 * Shows one list of discounts, chosen by the OrderType given at construction, in a recycler with
 * an empty view. onViewCreated sends one request for that type: a GET of event discounts, or a
 * POST of the user's id to the per-user discount address, with an introducer flag added for the
 * introduce type. Each reply is parsed by the shared ApiResponseParser with the type's
 * DiscountType value; on success an adapter is bound, and on failure a dialog shows the parser's
 * error and its OK button leaves the page through onBackPressed.
 */
package com.gallarex.delifood.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.DiscountCodeAdapter;
import com.gallarex.delifood.adapters.AmountDiscountAdapter;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.model.discount.DiscountType;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.RecyclerViewEmptySupport;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class CodesFragment extends Fragment {
    private RecyclerViewEmptySupport recyclerView;
    private LinearLayout emptyView;

    /**
     * Picks which request onViewCreated sends; it is null after the no-argument constructor, so
     * then no branch matches and nothing is loaded.
     */
    private OrderType discountType;

    /**
     * Stays 0 for any type without a case in the constructor's switch.
     */
    private int typeValue;

    /**
     * For the system's re-creation; OrdersCodesActivity then puts a typed fragment in its place.
     */
    public CodesFragment() {
    }

    @SuppressLint("ValidFragment")
    public CodesFragment(OrderType type) {
        // type must not be null, because switching on a null enum throws NullPointerException.
        discountType = type;
        // Each handled type maps to a DiscountType constant, which is passed to parseDiscounts and
        // to AmountDiscountAdapter.
        switch (type) {
            case DISCOUNT_EVENT:
                typeValue = DiscountType.EVENT;
                break;
            case DISCOUNT_OVERBOUGHT:
                typeValue = DiscountType.OVERBOUGHT;
                break;
            case DISCOUNT_INTRODUCE:
                typeValue = DiscountType.INTRODUCE;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_codes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.recycle_codes);
        emptyView = (LinearLayout) view.findViewById(R.id.fragment_codes_emptyview);
        // Event discounts need no user data, so a plain fetch is made and DiscountCodeAdapter is
        // built without typeValue.
        if (discountType == OrderType.DISCOUNT_EVENT) {
            ApiClient.fetchAsync(new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // success and errorMessage are read from the parser singleton right after
                    // parsing, so they describe this reply.
                    ApiResponseParser.getInstance().parseDiscounts(response, typeValue);
                    if (ApiResponseParser.getInstance().success) {
                        DiscountCodeAdapter adapter = new DiscountCodeAdapter(getActivity());
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setEmptyView(emptyView);
                        recyclerView.setAdapter(adapter);
                    } else {
                        Dialogs.showDialog(getActivity(), getString(R.string.info),
                                ApiResponseParser.getInstance().errorMessage,
                                getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Leaving the page on OK means a failed load never stays
                                        // on screen as an empty list.
                                        getActivity().onBackPressed();
                                    }
                                });
                    }
                }
            }, LoadingDialog.show(getActivity()), ApiClient.eventDiscountsUrl, getActivity());
        } else if (discountType == OrderType.DISCOUNT_INTRODUCE) {
            // The body's keys come from string resources; session.id is read from
            // ApiResponseParser, so a session must exist before this page opens. On JSONException
            // the stack trace is printed and the request still goes out with whatever was put.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(getString(R.string.api_get_value_discounts_user_id_parameter),
                        String.valueOf(ApiResponseParser.getInstance().session.id));
                // The introducer flag is the only difference from the overbought request, which
                // sends the user id alone to the same address.
                jsonObject.put(getString(R.string.api_get_value_discounts_introducer_parameter),
                        getString(R.string.true_str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.postAsync(new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    ApiResponseParser.getInstance().parseDiscounts(response, typeValue);
                    if (ApiResponseParser.getInstance().success) {
                        // AmountDiscountAdapter takes typeValue, so the two per-user types share
                        // one adapter.
                        AmountDiscountAdapter adapter = new AmountDiscountAdapter(getActivity(), typeValue);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setEmptyView(emptyView);
                        recyclerView.setAdapter(adapter);
                    } else {
                        Dialogs.showDialog(getActivity(), getString(R.string.info),
                                ApiResponseParser.getInstance().errorMessage,
                                getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                });
                    }
                }
            }, LoadingDialog.show(getActivity()), ApiClient.discountCodesByUserUrl, jsonObject, getActivity());
        } else if (discountType == OrderType.DISCOUNT_OVERBOUGHT) {
            // Same body as the introduce branch but without the introducer flag.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(getString(R.string.api_get_value_discounts_user_id_parameter),
                        String.valueOf(ApiResponseParser.getInstance().session.id));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.postAsync(new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    ApiResponseParser.getInstance().parseDiscounts(response, typeValue);
                    if (ApiResponseParser.getInstance().success) {
                        AmountDiscountAdapter adapter = new AmountDiscountAdapter(getActivity(), typeValue);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setEmptyView(emptyView);
                        recyclerView.setAdapter(adapter);
                    } else {
                        Dialogs.showDialog(getActivity(), getString(R.string.info),
                                ApiResponseParser.getInstance().errorMessage,
                                getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                });
                    }
                }
            }, LoadingDialog.show(getActivity()), ApiClient.discountCodesByUserUrl, jsonObject, getActivity());
        }
    }
}
