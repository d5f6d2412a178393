/*
 * Shows a list of restaurants, either for one category chosen elsewhere or for the area around a
 * point, depending on the ParentTab value in the launching intent. onCreate reads that value and
 * sets up the toolbar. onResume reads the rest of the intent, sets the toolbar title and sends a
 * request through ApiClient whose reply is parsed into the shared RestaurantRepository singleton.
 * loadRestaurants then binds a RestaurantAdapter to the list, so it runs only after a successful
 * parse or a cached one. Failures and unknown modes end in onBackPressed, which adds a fade
 * transition.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.RestaurantAdapter;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;

public class RestaurantCategoryActivity extends AppCompatActivity {
    /**
     * Indices into the repository's nested category lists: typePosition picks the outer entry and
     * categoryPosition the category inside it. Both are assigned in onResume before any request or
     * loadRestaurants call reads them.
     */
    private int categoryPosition, typePosition;
    /**
     * Held so the anonymous response callbacks and dialog listeners can pass this activity as
     * their context.
     */
    private Activity activity;
    /**
     * Selected mode; any value other than CategoryTab or Location, including a missing extra,
     * makes onResume leave the screen.
     */
    private ParentTab listType;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Error dialogs and the fallback branch call this override, so every exit from this screen
        // uses the same fade pair.
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resturant_category);
        activity = this;
        // Read once here; the cast throws ClassCastException if the extra holds some other
        // Serializable type.
        listType = (ParentTab) getIntent().getSerializableExtra(this.getString(R.string.PARENT_KEY));
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_order_codes_toolbar);
        this.setSupportActionBar(toolbar);
    }

    /**
     * Reads whatever the repository currently holds. In category mode the adapter gets the
     * category id; in location mode the other constructor is used.
     */
    private void loadRestaurants() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycle_resturants);
        RestaurantAdapter adapter = null;
        if (listType == ParentTab.CategoryTab)
            adapter = new RestaurantAdapter(this, RestaurantRepository.getInstance().categories.get(typePosition).categories.get(categoryPosition).categoryId);
        else
            adapter = new RestaurantAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        rv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaving for the basket loads nothing more.
        if (Basket.getInstance().checkoutRequested) {
            this.onBackPressed();
            return;
        }
        // Positions are read on every resume rather than in onCreate; a missing extra defaults to
        // 0 and picks the first entry.
        if (listType == ParentTab.CategoryTab) {
            this.categoryPosition = getIntent().getIntExtra(getString(R.string.CATEGORY_POSITION_KEY), 0);
            typePosition = getIntent().getIntExtra(getString(R.string.TYPE_POSITION_KEY), 0);
            Dialogs.setText(this, R.id.tvtoolbarrescat, RestaurantRepository.getInstance().categories.get(typePosition).categories.get(categoryPosition).name);
            // The selected flag works as a fetched marker: when it is already true, the network is
            // skipped and the list is rebound from the repository straight away.
            if (RestaurantRepository.getInstance().categories.get(typePosition).categories.get(categoryPosition).selected == false)
                ApiClient.fetchAsync(new ResponseCallback() {
                                       @Override
                                       public void onResponse(String response) {
                                           // Category mode passes all three flags as false; the
                                           // location path sets the second flag and search sets
                                           // the third.
                                           RestaurantRepository.getInstance().parseRestaurantList(response, false, false, false);
                                           if (RestaurantRepository.getInstance().success) {
                                               loadRestaurants();
                                               // Set only after a successful parse and bind, so a
                                               // failed or offline fetch is retried on the next
                                               // resume.
                                               RestaurantRepository.getInstance().categories.get(typePosition).categories.get(categoryPosition).selected = true;
                                           } else {
                                               // An offline error gets the dedicated dialog and
                                               // leaves the user here; any other message is shown
                                               // with an OK button that closes the screen.
                                               if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                                                   Dialogs.showOfflineError(activity);
                                               } else {
                                                   Dialogs.showDialog(activity, getString(R.string.info), RestaurantRepository.getInstance().errorMessage, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                       @Override
                                                       public void onClick(DialogInterface dialog, int which) {
                                                           onBackPressed();
                                                       }
                                                   });
                                               }
                                           }
                                       }
                                   }, LoadingDialog.show(this), ApiClient.restaurantsByCategoryUrl + RestaurantRepository.getInstance().categories.get(typePosition).categories.get(categoryPosition).categoryId, activity);
            else
                loadRestaurants();
        } else if (listType == ParentTab.Location) {
            // Missing extras default to 0, which centers the query on latitude 0, longitude 0.
            double longitude = getIntent().getDoubleExtra(getString(R.string.LONGITUDE_KEY), 0);
            double latitude = getIntent().getDoubleExtra(getString(R.string.LATITUDE_KEY), 0);
            // Example: longitude 51.40 and latitude 35.70 give MaxLon 51.412, MaxLat 35.712,
            // MinLon 51.388 and MinLat 35.688; string concatenation of doubles may show extra
            // digits from floating-point rounding.
            Dialogs.setText(this, R.id.tvtoolbarrescat, getString(R.string.near_restaurants));
            // query a box of 0.012 degrees around the given point
            ApiClient.fetchAsync(new ResponseCallback() {
                                   @Override
                                   public void onResponse(String response) {
                                       // Called before every parse on this path; the category path
                                       // never calls it.
                                       RestaurantRepository.getInstance().clearFeaturedRestaurants();
                                       RestaurantRepository.getInstance().parseRestaurantList(response, false, true, false);
                                       if (RestaurantRepository.getInstance().success) {
                                           // There is no marker to set in this mode, so each
                                           // resume repeats the request.
                                           loadRestaurants();
                                       } else {
                                           if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                                               Dialogs.showOfflineError(activity);
                                           } else {
                                               Dialogs.showDialog(activity, getString(R.string.info), RestaurantRepository.getInstance().errorMessage, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       onBackPressed();
                                                   }
                                               });
                                           }
                                       }
                                   }
                               }, LoadingDialog.show(this),
                    ApiClient.restaurantsByPointUrl +
                            "?" + "MaxLon=" + (longitude + .012) + "&MaxLat=" + (latitude + .012) +
                            "&MinLon=" + (longitude + -.012) + "&MinLat=" + (latitude + -.012), activity);
        } else
            onBackPressed();


    }

}
