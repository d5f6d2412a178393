/*
 * Builds a tabbed pager with one RestaurantItemsFragment page per menu of the current restaurant.
 * The restaurant id is read through NumberFormatter and looked up in RestaurantRepository. A
 * restaurant marked loaded has its info fetched again before the menus are handled. loadMenu
 * fetches the menus only when none are cached and then builds the pager. An offline error shows
 * the offline dialog and stops; other errors show a message and leave the pager unbuilt.
 */
package com.gallarex.delifood.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.TitledFragmentAdapter;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

public final class RestaurantMenuFragment extends android.support.v4.app.Fragment {
    private int restaurantId;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Restaurant restaurant;
    private LinearLayout container;
    private Activity activity;
    private TextView titleView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that the fetch callbacks can show dialogs against it.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_retaurant_menu, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = (ViewPager) view.findViewById(R.id.activity_restaurant_view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.activity_restaurant_tab_view_tabs);
        // The id is not taken from fragment arguments; it comes from NumberFormatter.getInt under
        // the RESTAURANT_ID_KEY string.
        restaurantId = NumberFormatter.getInt(getContext(), getString(R.string.RESTAURANT_ID_KEY));
        restaurant = RestaurantRepository.getInstance().getRestaurant(restaurantId);
        if(restaurant.loaded)
        {
            ApiClient.fetchAsync(new ResponseCallback() {
                @Override
                public void onResponse(String body) {
                    RestaurantRepository.getInstance().parseRestaurantInfo(body);
                    if(RestaurantRepository.getInstance().success){
                        // Re-reads the restaurant after the parse, so that loadMenu works on the
                        // object the repository now holds.
                        restaurant = RestaurantRepository.getInstance().getRestaurant(restaurant.restaurantId);
                        loadMenu();
                    }
                    else {
                        if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                            Dialogs.showOfflineError(activity);
                            return;
                        }

                        Dialogs.showError(activity, RestaurantRepository.getInstance().errorMessage);
                    }
                }
            }, LoadingDialog.show(activity), ApiClient.restaurantUrl + restaurant.restaurantId, activity);
        }
        else
            loadMenu();
    }

    /**
     * A null menus list means the menus were never fetched. The callback reads the restaurant
     * through the repository by id rather than through the field.
     */
    private void loadMenu(){
        if(restaurant.menus == null )
            ApiClient.fetchAsync(new ResponseCallback() {
                @Override
                public void onResponse(String body) {
                    RestaurantRepository.getInstance().getRestaurant(restaurantId).parseMenus(body);
                    if(RestaurantRepository.getInstance().getRestaurant(restaurantId).loadSuccess)
                        setupPager();
                    else if(RestaurantRepository.getInstance().getRestaurant(restaurantId).errorMessage.equals(AppStrings.offlineMessage)){
                        Dialogs.showOfflineError(activity);
                        return;
                    }
                    else
                        Dialogs.showDialog(activity, activity.getString(R.string.error),
                                RestaurantRepository.getInstance().getRestaurant(restaurantId).errorMessage,
                                activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                }
            }, LoadingDialog.show(getActivity()), ApiClient.menusUrl + restaurant.restaurantId, getActivity());
        else
            setupPager();
    }

    /**
     * Each menu becomes one tab titled with its name. The menu's id is passed as the page's
     * restaurantId.
     */
    private void setupPager(){
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getChildFragmentManager());
        for(int i=0; i< restaurant.menus.size(); i++)
            adapter.addFragment(new RestaurantItemsFragment(restaurant.menus.get(i).menuId, container, titleView), restaurant.menus.get(i).name);
        // A limit equal to the menu count keeps every page created, so each page's list setup runs
        // when the pager is built.
        viewPager.setOffscreenPageLimit(restaurant.menus.size());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager so that the tabs it creates exist when the font is
        // applied.
        Dialogs.applyFont(getActivity(), tabLayout, "fonts/per_main2.ttf");
    }
}
