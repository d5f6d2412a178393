/*
 * Shows one menu's dishes in a list and offers a floating basket button, for the id that
 * RestaurantMenuFragment passes in as restaurantId. When the view is created, the page uses dishes
 * already cached in FoodRepository if their menu is no longer marked active. Otherwise it fetches
 * the foods, parses them into the repository and then builds the list. The basket button hides
 * while the list scrolls and shows again when scrolling stops. With a non-empty basket it sets
 * checkoutRequested and goes back. onResume refreshes the adapter so that basket changes made
 * elsewhere show up.
 */
package com.gallarex.delifood.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.FoodItemsAdapter;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.FoodRepository;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.RecyclerViewEmptySupport;


@SuppressLint("ValidFragment")
public final class RestaurantItemsFragment extends android.support.v4.app.Fragment {
    private int restaurantId;
    private RecyclerViewEmptySupport recyclerView;
    private LinearLayout emptyView;
    FloatingActionButton fabBasket;
    LinearLayout container;
    TextView titleView;
    private Activity activity;
    private FoodItemsAdapter adapter;

    /**
     * This no-argument constructor leaves restaurantId at 0 and container and titleView null; only
     * the three-argument constructor sets them.
     */
    public RestaurantItemsFragment(){}

    @SuppressLint("ValidFragment")
    public RestaurantItemsFragment(int restaurantId, LinearLayout container, TextView titleView){
        this.restaurantId = restaurantId;
        this.container = container;
        this.titleView = titleView;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Kept in a field so that the fetch callbacks can show dialogs and build the adapter with
        // it.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_restaurant_items, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.rv_resturantmenu);
        emptyView = (LinearLayout)view.findViewById(R.id.fragment_category_emptyview);
        fabBasket = (FloatingActionButton) view.findViewById(R.id.fab_basketgo);
        fabBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With items in the basket, it leaves the checkout flag in the shared Basket and
                // navigates back; an empty basket shows a short toast instead.
                if(Basket.getInstance().getItemCount() > 0) {
                    Basket.getInstance().checkoutRequested = true;
                    getActivity().onBackPressed();
                }
                else
                    Toast.makeText(getContext(),"\u0633\u0628\u062f \u0634\u0645\u0627 \u062e\u0627\u0644\u06cc \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
            }
        });

        // The condition reduces to: dishes are cached and the first one's menu is not active. For
        // example, three cached dishes whose first menu has active false use the cache; no cached
        // dishes, or active true, start a fetch. Dishes cached from a favorites parse have active
        // true, so they trigger a fetch.
        if(FoodRepository.getInstance().getFoodsByRestaurant(restaurantId).size() != 0 && (FoodRepository.getInstance().getFoodsByRestaurant(restaurantId).size() == 0 || !FoodRepository.getInstance().getFoodsByRestaurant(restaurantId).get(0).menu.active))
            setupRecyclerView();
        else
        {
            ApiClient.fetchAsync(new ResponseCallback() {
                @Override
                public void onResponse(String body) {
                    FoodRepository.getInstance().parseResponse(activity, body, false);
                    // After a good parse, clear active on the first dish's menu so later views use
                    // the cache; a menu with no dishes has none to mark. Offline leaves the list
                    // unset; any other failure still shows whatever is cached.
                    if(FoodRepository.getInstance().loaded) {
                        if(FoodRepository.getInstance().getFoodsByRestaurant(restaurantId).size() != 0)
                            FoodRepository.getInstance().getFoodsByRestaurant(restaurantId).get(0).menu.active = false;
                    }
                    else if(FoodRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                        Dialogs.showOfflineError(activity);
                        return;
                    }

                    // Reached after a successful parse and after a non-offline failure.
                    setupRecyclerView();
                }
            }, LoadingDialog.show(activity), ApiClient.foodsUrl + restaurantId, getActivity());
        }
    }

    /**
     * Builds a new adapter on each call; onResume() refreshes only the latest one.
     */
    private void setupRecyclerView() {
        adapter = new FoodItemsAdapter(activity, restaurantId, fabBasket);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                // By Java precedence this means dy > 0 || (dy < 0 && shown). Any downward scroll
                // hides the button, and an upward scroll hides it only while it is shown.
                boolean isSignificantDelta = dy > 0 || dy < 0 && fabBasket.isShown();
                if (isSignificantDelta)
                    fabBasket.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state, so the button reappears once scrolling
                // stops.
                if (newState == 0) {
                    fabBasket.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        // register the scroll listener on the list
        // Each call to setupRecyclerView appends another listener.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public final void onResume(){
        // The adapter is null until a list has been built. After that, each resume redraws it so
        // that quantities changed on other screens appear.
        super.onResume();
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}
