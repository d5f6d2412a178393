/*
 * Shows restaurant categories as tabbed pages, one page per category held in the
 * RestaurantRepository singleton. When the repository has no categories, onViewCreated fetches
 * them under a loading dialog and builds the pager in the callback; otherwise it builds the pager
 * at once. onCreateOptionsMenu keeps the menu and inflater so setupViewPager can pass them to
 * every page. onCreateView caches the activity that the pager and the location button use, and the
 * location button opens a restaurant list for the device position when one is available.
 */
package com.gallarex.delifood.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.TitledFragmentAdapter;
import com.gallarex.delifood.activities.ParentTab;
import com.gallarex.delifood.activities.RestaurantCategoryActivity;
import com.gallarex.delifood.api.LocationFinder;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

public final class CategoryFragment extends Fragment {
    private Menu menu;
    private MenuInflater menuInflater;
    /**
     * Set in onCreateView, which runs before onViewCreated, and used afterwards by the pager
     * setup, the fetch callback and the location click.
     */
    private Activity activity;

    /**
     * Looks up views through the activity, so the page views must already exist. menu and
     * menuInflater stay null until onCreateOptionsMenu has run, and every page receives them as
     * they are now.
     */
    private void setupViewPager() {
        final ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager_cat);
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabs);
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getChildFragmentManager());
        // Each page gets its category index and that category's title, so three categories give
        // pages 0, 1 and 2 with matching tab labels.
        for (int i = 0; i < RestaurantRepository.getInstance().categories.size(); i++) {
            adapter.addFragment(new com.gallarex.delifood.fragment.CategoryFragment(i, menu, menuInflater), RestaurantRepository.getInstance().categories.get(i).title);
        }
        // A limit equal to the category count keeps every page alive once created; with four
        // categories, none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(RestaurantRepository.getInstance().categories.size());
        viewPager.setAdapter(adapter);
        // The tabs take their labels from the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);
        // The font is applied after setupWithViewPager, because that call creates the tab views.
        Dialogs.applyFont(activity, tabLayout, "fonts/per_main2.ttf");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.page_category, container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and menu stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        this.menuInflater = inflater;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // The repository is refilled only when it is empty; the request appends "0" to the
        // category URL.
        if (RestaurantRepository.getInstance().categories.size() == 0) {
            // Reloading it over internet connection
            ApiClient.fetchAsync(new ResponseCallback() {
                @Override
                public final void onResponse(String response) {
                    // Parsing sets success and errorMessage on the repository, which the branches
                    // below read.
                    RestaurantRepository.getInstance().parseCategories(response);
                    if (RestaurantRepository.getInstance().success) {
                        // Setup ViewPager for new data
                        setupViewPager();
                        // The location hint appears only after a fetch succeeds and while its flag
                        // is unset, and the flag is set right after it is shown.
                        if (!NumberFormatter.hasFlag(getContext(), getString(R.string.LOCATION_TARGET_KEY))) {
                            Dialogs.showHint(activity, R.id.page_category_fab_location, getString(R.string.location_target_title), getString(R.string.location_target_content));
                            NumberFormatter.setFlag(getContext(), getString(R.string.LOCATION_TARGET_KEY));
                        }
                    } else {
                        // Show error message
                        if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                            // An error equal to the offline message gets the offline dialog, and
                            // any other error is shown in a snackbar.
                            Dialogs.showOfflineError(activity);
                        } else Dialogs.showSnackbar(activity,
                                RestaurantRepository.getInstance().errorMessage, R.id.categoryTabRelativeLayout, 4000);
                    }
                }
            }, LoadingDialog.show(activity), ApiClient.categoryUrl + "0", getActivity());
        } else {
            // Fill ViewPager
            setupViewPager();
        }
        Dialogs.setOnClick(activity, R.id.page_category_fab_location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new LocationFinder is made on each click; when hasLocation is false the click
                // does nothing.
                LocationFinder location = new LocationFinder(activity);
                if (location.hasLocation) {
                    Intent i = new Intent(activity, RestaurantCategoryActivity.class);
                    // The parent tab marker and both coordinates travel as extras under keys from
                    // string resources.
                    i.putExtra(getString(R.string.PARENT_KEY), ParentTab.Location);
                    i.putExtra(getString(R.string.LONGITUDE_KEY), location.longitude);
                    i.putExtra(getString(R.string.LATITUDE_KEY), location.latitude);
                    startActivity(i);
                }

            }
        });

    }


}
