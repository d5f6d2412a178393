/*
 * Shows the restaurants of one main category and lets the user narrow them to a sub-category from
 * the options menu, all through the shared RestaurantRepository singleton. onViewCreated first
 * fetches the sub-category list when it is empty, then loadCategory fetches or reuses the main
 * category's restaurants and showCategory binds them to the recycler. A menu tap on a sub-category
 * either reuses its restaurants, when its selected flag is set, or fetches them through
 * FilterResponseHandler, which calls back into showFilteredItems. Both show methods need rootView
 * and emptyView, so they only work after onViewCreated has run.
 */
package com.gallarex.delifood.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.RestaurantAdapter;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.detail.Category;
import com.gallarex.delifood.api.detail.CategoryResponse;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.RecyclerViewEmptySupport;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public final class CategoryFragment extends Fragment {
    /**
     * Set in onViewCreated; showCategory and showFilteredItems look the recycler up through it, so
     * they must not run before that.
     */
    private View rootView;
    /**
     * Position in RestaurantRepository's categories list. Every lookup in this class goes
     * through it, so it must stay within that list's bounds. It is package-private so
     * FilterResponseHandler can read it.
     */
    int categoryIndex;
    /**
     * These are the menu objects passed at construction. They are used only in the first-load
     * callback, to add sub-category items once they have been fetched. They are null when the
     * page was made before the menu, or re-created by the system; onCreateOptionsMenu then adds
     * the items when the menu is next built.
     */
    private Menu menu;
    private MenuInflater menuInflater;
    /**
     * Shown by the recycler in place of the list when the adapter has no rows; it is assigned
     * after the onResume call in onViewCreated.
     */
    private LinearLayout emptyView;

    /**
     * Used when the system re-creates the page; categoryIndex then keeps its default of 0, so the
     * first main category is shown, and menu and menuInflater stay null.
     */
    public CategoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public CategoryFragment(int categoryIndex, Menu menu, MenuInflater menuInflater) {
        this.categoryIndex = categoryIndex;
        this.menu = menu;
        this.menuInflater = menuInflater;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_category, container,
                false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this page.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the four general items, then adds one plain item per sub-category titled with its
        // name; onOptionsItemSelected later matches taps by that title. If the sub-category list
        // is still empty no items are added here, and for index 0 with a menu passed in, the
        // first-load callback adds them instead.
        menu.findItem(R.id.action_question).setVisible(false);
        menu.findItem(R.id.action_aboutus).setVisible(false);
        menu.findItem(R.id.action_support).setVisible(false);
        menu.findItem(R.id.action_rate).setVisible(false);
        for (Category category : RestaurantRepository.getInstance().categories.get(categoryIndex).categories) {
            menu.add(category.name);
        }
        inflater.inflate(R.menu.filter_sort_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapped items are matched by title, and the loop does not stop at a match, so every
        // sub-category whose name equals the title is handled; items with other titles fall
        // through to the superclass.
        for (Category category : RestaurantRepository.getInstance().categories.get(categoryIndex).categories) {
            if (item.getTitle().equals(category.name)) {
                final int categoryId = category.categoryId;
                int index = -1;
                int i = 0;
                // Finds the position of the first sub-category with the tapped one's categoryId.
                // Example: with sub-categories [A id 5, B id 7], tapping B gives categoryId 7 and
                // index 1.
                for (Category category2 : RestaurantRepository.getInstance().categories.get(categoryIndex).categories) {
                    if (category2.categoryId == categoryId) {
                        index = i;
                        break;
                    } else {
                        i++;
                    }
                }
                // selected means this sub-category's restaurants are already in the repository,
                // from the full category load or an earlier filter fetch, so they are shown
                // without a request; otherwise FilterResponseHandler fetches them and sets the
                // flag.
                if (!RestaurantRepository.getInstance().categories.get(categoryIndex).categories.get(index).selected) {
                    ApiClient.fetchAsync(new FilterResponseHandler(CategoryFragment.this, index),
                            LoadingDialog.show(getActivity()),
                            ApiClient.restaurantsByCategoryUrl + RestaurantRepository.getInstance().categories.get(categoryIndex).categories.get(index).categoryId, getActivity());
                } else {
                    showFilteredItems(index);
                }
            }
        }

        // The result is always the superclass's, even when the tap was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        // Posts the overflow-icon swap now as well; the framework also calls onResume, so the swap
        // can run twice, setting the same image.
        onResume();
        emptyView = (LinearLayout) view.findViewById(R.id.fragment_category_emptyview);
        // An empty sub-category list means this main category has not been loaded yet, so its
        // sub-categories are fetched first and loadCategory runs from the callback; otherwise the
        // cached list is reused.
        if (RestaurantRepository.getInstance().categories.get(categoryIndex).categories.size() == 0) {
            ApiClient.fetchAsync(new ResponseCallback() {

                @Override
                public void onResponse(String response) {
                    // Parsing happens before the isAdded check, so the repository is filled even
                    // when the reply is discarded.
                    RestaurantRepository.getInstance().categories.get(categoryIndex).parseCategories(response);
                    // A reply for a page the user has left is not shown.
                    if (!isAdded())
                        return;
                    if (RestaurantRepository.getInstance().categories.get(categoryIndex).success) {
                        loadCategory(RestaurantRepository.getInstance().categories.get(categoryIndex).responseId);
                        for (Category category : RestaurantRepository.getInstance().categories.get(categoryIndex).categories) {
                            // Items are added here only for the first main category and only when
                            // a menu was passed at construction; the filter and sort items follow
                            // them.
                            if (categoryIndex == 0 && menu != null) {
                                menu.add(category.name);
                            }
                        }
                        if (menu != null)
                            menuInflater.inflate(R.menu.filter_sort_menu, menu);
                    } else if (RestaurantRepository.getInstance().categories.get(categoryIndex).errorMessage.equals(AppStrings.offlineMessage)) {//no network connection
                        // Offline failures end here with a snackbar shown for 4000 ms in the
                        // page's root layout; no restaurants are loaded.
                        Dialogs.showSnackbar(getActivity(), AppStrings.offlineMessage, R.id.fragment_category_rl_root, 4000);
                    } else {
                        // On any other failure the restaurant list is still loaded, using the
                        // stored responseId.
                        loadCategory(RestaurantRepository.getInstance().categories.get(categoryIndex).responseId);
                    }
                }
            }, LoadingDialog.show(getActivity()), ApiClient.categoryUrl + RestaurantRepository.getInstance().categories.get(categoryIndex).responseId, getActivity());
        } else {
            loadCategory(RestaurantRepository.getInstance().categories.get(categoryIndex).responseId);
        }
    }

    /**
     * Reuses cached restaurants only when the repository already holds some for this responseId
     * and the category's loading flag is set; otherwise it fetches them and, on success, marks
     * every sub-category selected before showing the list.
     */
    private void loadCategory(final int responseId) {
        int restaurantCount = RestaurantRepository.getInstance().getCategoryRestaurants(responseId).size();
        if (restaurantCount != 0 && RestaurantRepository.getInstance().getCategory(responseId).loading) {
            showCategory();
        } else {
            ApiClient.fetchAsync(new ResponseCallback() {

                @Override
                public void onResponse(String response) {
                    // The flag is set before parsing, so it is set even when the request fails.
                    RestaurantRepository.getInstance().getCategory(responseId).loading = true;
                    RestaurantRepository.getInstance().parseRestaurantList(response, false, false, false);
                    if (RestaurantRepository.getInstance().success) {
                        // Every main category with this responseId has all of its sub-categories
                        // marked selected, so filter taps for them go straight to
                        // showFilteredItems without a request.
                        for (CategoryResponse mainCategory : RestaurantRepository.getInstance().categories) {
                            if (mainCategory.responseId == responseId) {
                                for (Category category : mainCategory.categories) {
                                    category.selected = true;
                                }
                            }
                        }
                        // applyDetails and applyExtras run after each successful parse, here and
                        // in FilterResponseHandler, before the list is shown.
                        RestaurantRepository.getInstance().applyDetails();
                        RestaurantRepository.getInstance().applyExtras();
                        showCategory();
                    } else if (!isAdded()) {
                        // The user has left this page, so no error is shown.
                    } else if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                        Dialogs.showOfflineError(getActivity());
                    } else {
                        // Other errors show the repository's message; its OK button only closes
                        // the dialog.
                        Dialogs.showDialog(getActivity(), getString(R.string.info),
                                RestaurantRepository.getInstance().errorMessage,
                                getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }
                }
            }, LoadingDialog.show(getActivity()), ApiClient.restaurantsByPcatUrl + responseId, getActivity());
        }
    }

    private void showCategory() {
        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclecategory);
        // A new adapter and layout manager are built on each call, keyed by the main category's
        // responseId.
        RestaurantAdapter adapter = new RestaurantAdapter(getActivity(), RestaurantRepository.getInstance().categories.get(categoryIndex).responseId, (byte) 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Package-private so FilterResponseHandler can call it; index is a position in this main
     * category's sub-category list, and the adapter is keyed by that sub-category's categoryId.
     */
    void showFilteredItems(int index) {
        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclecategory);
        RestaurantAdapter adapter = new RestaurantAdapter(getActivity(), RestaurantRepository.getInstance().categories.get(categoryIndex).categories.get(index).categoryId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swap the toolbar's overflow icon for the filter icon once it has been laid out
        final String overflowText = getString(R.string.accessibility_overflow);
        final ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        // After 500 ms the decor view is searched for views whose content description matches the
        // overflow accessibility string; the first one found is cast to AppCompatImageView and
        // given the filter icon, and if none is found nothing changes.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ArrayList<View> result = new ArrayList<>();
                decorView.findViewsWithText(result, overflowText, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (!result.isEmpty()) {
                    ((AppCompatImageView) result.get(0)).setImageResource(R.drawable.filter);
                }
            }
        }, 500);
    }

}
