/*
 * Loads the current user's orders from the server and shows them in a folding list. onViewCreated
 * builds a request keyed by the session's user id, adds a delivered flag when the fragment was
 * built for finished orders, and posts it. On success the callback attaches a new
 * OrderListAdapter, the empty view and an OrderItemClickListener. On failure it shows the server's
 * message in a dialog and goes back when the user presses its button.
 */
package com.gallarex.delifood.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.OrderListAdapter;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class OrdersFragment extends Fragment {

    /**
     * Null when built by the no-argument constructor, in which case the delivered filter is not
     * added.
     */
    private OrderType orderType;
    private ListView listView;
    private LinearLayout emptyView;

    /**
     * For the system's re-creation; OrdersCodesActivity then puts a typed fragment in its place.
     */
    public OrdersFragment() {
    }

    @SuppressLint("ValidFragment")
    public OrdersFragment(OrderType orderType) {
        this.orderType = orderType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.mainListView);
        emptyView = (LinearLayout) view.findViewById(R.id.fragment_orders_emptyview);

        JSONObject jsonObject = new JSONObject();
        try {
            // Requires a logged-in session in the shared parser; the id is sent as a string.
            jsonObject.put(getString(R.string.API_ORDERS_BY_USER_ID_USER_ID_PARAMETER), String.valueOf(ApiResponseParser.getInstance().session.id));
            if (orderType == OrderType.FINISHED_ORDER) {
                jsonObject.put(getString(R.string.API_ORDERS_BY_USER_ID_DELIVERED_PARAMETER), getActivity().getString(R.string.true_str));
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the request below is still sent with whatever was
            // added.
            e.printStackTrace();
        }

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // parseOrders sets the parser's success flag and errorMessage, which are read here
                // in place of a return value.
                ApiResponseParser.getInstance().parseOrders(response);
                if (ApiResponseParser.getInstance().success) {
                    OrderListAdapter adapter = new OrderListAdapter(getContext());
                    // When the adapter has no rows, the list shows emptyView in their place.
                    listView.setEmptyView(emptyView);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new OrderItemClickListener(OrdersFragment.this, adapter));
                } else {
                    Dialogs.showDialog(getActivity(), getString(R.string.info), ApiResponseParser.getInstance().errorMessage, getString(R.string.ok)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leaves the screen once the user presses the dialog's button.
                                    getActivity().onBackPressed();
                                }
                            });
                }
            }
        };

        ApiClient.postAsync(responseCallback, LoadingDialog.show(getActivity()), ApiClient.ordersUrl, jsonObject, getActivity());
    }
}
