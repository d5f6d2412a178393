/*
 * Handles the reply to a sub-category restaurant request that CategoryFragment starts from its
 * options menu. A successful parse into RestaurantRepository marks that sub-category selected,
 * applies details and extras, and asks the fragment to show the filtered list; failures show a
 * dialog only while the fragment is still added.
 */
package com.gallarex.delifood.fragment;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;

final class FilterResponseHandler implements ResponseCallback {
    final CategoryFragment categoryFragment;
    /**
     * Position in the sub-category list of the main category at categoryFragment.categoryIndex,
     * which is read when the reply arrives, not when the request was made.
     */
    final int itemIndex;

    FilterResponseHandler(CategoryFragment categoryFragment, int itemIndex) {
        this.categoryFragment = categoryFragment;
        this.itemIndex = itemIndex;
    }

    @Override
    public void onResponse(String response) {
        RestaurantRepository.getInstance().parseRestaurantList(response, false, false, false);
        if (RestaurantRepository.getInstance().success) {
            RestaurantRepository.getInstance().categories.get(categoryFragment.categoryIndex).categories.get(itemIndex).selected = true;
            RestaurantRepository.getInstance().applyDetails();
            RestaurantRepository.getInstance().applyExtras();
            categoryFragment.showFilteredItems(itemIndex);
        } else if (!categoryFragment.isAdded()) {
            // The user has left this page, so no error is shown.
        } else {
            // Offline failures get the shared offline error; others show the repository's message
            // with a listener that does nothing.
            if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                Dialogs.showOfflineError(categoryFragment.getActivity());
            } else {
                Dialogs.showDialog(categoryFragment.getActivity(),
                        categoryFragment.getString(R.string.info),
                        RestaurantRepository.getInstance().errorMessage,
                        categoryFragment.getString(R.string.ok), new FilterDialogListener(this));
            }
        }
    }
}
