/*
 * Builds the app's main page: an admin message, a horizontal list of top restaurants and a
 * horizontal list of favourite foods. onCreateView only inflates the layout and keeps the
 * activity. onViewCreated stores rootView and then, for each of the three sections, either uses
 * data already held by the RestaurantRepository or FoodRepository singletons or requests it with
 * ApiClient.fetchAsync and fills the section in the response callback. The list setup methods read
 * rootView, so they can only run after onViewCreated has set it. An offline failure shows a
 * dedicated offline error, and other failures show a snackbar on the main scroll view.
 */
package com.gallarex.delifood.fragment2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.FavoriteFoodAdapter;
import com.gallarex.delifood.adapters.TopRestaurantAdapter;
import com.gallarex.delifood.api.FoodRepository;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.RecyclerViewEmptySupport;

import java.util.ArrayList;

public final class MainFragment extends Fragment {
    /**
     * Set in onCreateView, which runs before onViewCreated, and used by the list setup methods and
     * every response callback.
     */
    private Activity activity;
    /**
     * The inflated page_main view, assigned in onViewCreated; both list lookups go through it.
     */
    private android.view.View rootView;

    /**
     * Needs rootView set, which happens first in onViewCreated. Runs either right away from
     * cache or inside the favourites response callback.
     */
    private void setupFoodList() {
        // The empty view is looked up on the activity rather than on rootView, and is handed to
        // the list through setEmptyView.
        android.widget.LinearLayout favEmptyView  = (android.widget.LinearLayout) activity.findViewById(R.id.page_main_food_fav_emptyview);
        FavoriteFoodAdapter favoriteFoodAdapter = new FavoriteFoodAdapter(activity);

        // HORIZONTAL with reverseLayout false places items side by side, starting from the start
        // edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recycle_main_food);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(favEmptyView);
        recyclerView.setAdapter(favoriteFoodAdapter);
    }

    /**
     * Like setupFoodList, this needs rootView and runs either at once from cache or from the top
     * restaurants callback.
     */
    private void setupRestaurantList() {
        TopRestaurantAdapter topRestaurantAdapter = new TopRestaurantAdapter(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        android.support.v7.widget.RecyclerView recyclerView = (android.support.v7.widget.RecyclerView) rootView.findViewById(R.id.recycle_main_res);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(topRestaurantAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Inflated with a null parent, so the root gets no layout params from the container; the
        // returned view is the one onViewCreated receives.
        android.view.View view = inflater.inflate(R.layout.page_main, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each id must exist in the menu the activity inflated, because findItem returns null
        // otherwise and setVisible would throw.
        android.view.MenuItem question = menu.findItem(R.id.action_question);
        question.setVisible(true);
        android.view.MenuItem aboutus = menu.findItem(R.id.action_aboutus);
        aboutus.setVisible(true);
        android.view.MenuItem support = menu.findItem(R.id.action_support);
        support.setVisible(true);
        android.view.MenuItem rate = menu.findItem(R.id.action_rate);
        rate.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        rootView = view;
        final String description = getString(R.string.accessibility_overflow);
        final ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        // Replaces the icon of the toolbar's overflow menu button
        Runnable findOverflowMenuView = new Runnable() {
            public final void run() {
                ArrayList<View> views = new ArrayList<>();
                // Matches views whose content description equals the accessibility_overflow
                // string; the first match must be an AppCompatImageView, otherwise the cast
                // throws.
                decorView.findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (!views.isEmpty()) {
                    ((AppCompatImageView) views.get(0)).setImageResource(R.mipmap.ic_launcher);
                }
            }
        };
        // Posting defers the search to a later message on the UI thread instead of running it
        // inside onViewCreated.
        decorView.postDelayed(findOverflowMenuView, 0);

        Dialogs.setVisible(activity, R.id.page_main_img_message, false);
        Dialogs.setVisible(activity, R.id.page_main_img_food, false);
        Dialogs.setVisible(activity, R.id.page_main_img_resturant, false);

        // A null adminMessage means it has not been fetched yet; a cached message is shown
        // directly without a request.
        if (RestaurantRepository.getInstance().adminMessage == null) {
            ResponseCallback callback = new ResponseCallback() {
                public void onResponse(String response) {
                    // The branches below read success, adminMessage and errorMessage from the
                    // repository after this parse.
                    RestaurantRepository.getInstance().parseAdminMessage(response);
                    if (RestaurantRepository.getInstance().success) {
                        Dialogs.setText(activity, R.id.tvAdminMessage, RestaurantRepository.getInstance().adminMessage);
                    } else {
                        // Comparing with AppStrings.offlineMessage separates a network failure
                        // from a server error; errorMessage must be non-null whenever success is
                        // false.
                        if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                            Dialogs.showOfflineError(activity);
                        } else {
                            Dialogs.showSnackbar(activity, RestaurantRepository.getInstance().errorMessage, R.id.mainScrollView, 4000);
                        }

                    }
                }
            };
            // Each request opens its own LoadingDialog.show(activity), so up to three requests can
            // be in flight from this method.
            ApiClient.fetchAsync(callback, LoadingDialog.show(activity), ApiClient.adminMessageUrl, getActivity());
        } else {
            Dialogs.setText(activity, R.id.tvAdminMessage, RestaurantRepository.getInstance().adminMessage);
        }

        // An empty top restaurant list counts as not loaded, so if the server returns no
        // restaurants the list is requested again on each view creation.
        if (RestaurantRepository.getInstance().getTopRestaurants().size() == 0) {
            ResponseCallback callback2 = new ResponseCallback() {
                public void onResponse(String response) {
                    RestaurantRepository.getInstance().parseRestaurantList(response, true, false, false);
                    if (RestaurantRepository.getInstance().success) {
                        setupRestaurantList();
                    } else {
                        if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                            Dialogs.showOfflineError(activity);
                        } else {
                            Dialogs.showSnackbar(activity, RestaurantRepository.getInstance().errorMessage, R.id.mainScrollView, 4000);
                        }
                    }
                }
            };
            ApiClient.fetchAsync(callback2, LoadingDialog.show(activity), ApiClient.topRestaurantsUrl, getActivity());
        } else {
            setupRestaurantList();
        }

        // Both conditions must hold, so favourites that were loaded but came back empty do not
        // trigger another request.
        if (FoodRepository.getInstance().getFavorites().size() == 0 && !(FoodRepository.getInstance().favoritesLoaded)) {
            ResponseCallback callback3 = new ResponseCallback() {
                public void onResponse(String response) {
                    FoodRepository.getInstance().parseResponse(activity, response, true);
                    // The list is still set up after a failure that is not offline, showing
                    // whatever the repository holds, possibly the empty view; only an offline
                    // failure shows the error instead.
                    if (FoodRepository.getInstance().loaded || !FoodRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                        setupFoodList();
                    } else {
                        Dialogs.showOfflineError(activity);
                    }
                }
            };
            ApiClient.fetchAsync(callback3, LoadingDialog.show(activity), ApiClient.favoriteFoodsUrl, getActivity());
        } else {
            setupFoodList();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog that LoadingDialog.show returns for this activity before the
        // fragment is torn down.
        LoadingDialog.show(getActivity()).dismiss();
        super.onDestroy();
    }
}
