/*
 * Lets the user type a restaurant search and shows the matches in a list. Pressing the keyboard's
 * Go action or tapping the search icon clears the shared RestaurantRepository's search results,
 * sends the encoded text through ApiClient, parses the reply into the repository and, on success,
 * attaches a fresh RestaurantAdapter built from it. A failure shows either the offline dialog or
 * the server message, whose OK button closes the screen. onResume clears the results again and
 * leaves when a basket checkout has been requested.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.adapters.RestaurantAdapter;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;

public class SearchActivity extends AppCompatActivity {
    /**
     * Context for dialogs and the loading indicator raised inside the anonymous listeners.
     */
    private Activity activity;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every exit, including the error dialog's OK button, goes through this override and so
        // uses the fade pair.
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activity = this;

        // Loaded from the app's assets on each onCreate; a missing file makes createFromAsset
        // throw, so the screen fails to open.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/per_main2.ttf");

        ((TextInputLayout) findViewById(R.id.activity_search_textInputLayout)).setTypeface(typeface);
        // Final so both listeners can capture it; they read its text when they fire, not when they
        // are created.
        final EditText searchInput = (EditText) findViewById(R.id.activity_search_et);
        searchInput.setTypeface(typeface);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action starts a search and returns true to consume it; other actions
                // return false so the system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // Called before each request, here and in the icon handler alike, before any
                    // reply arrives.
                    RestaurantRepository.getInstance().clearSearchResults();
                    // The query goes through Uri.encode, so typing pizza hut appends pizza%20hut
                    // to searchRestaurantUrl; empty input is not checked and appends nothing.
                    ApiClient.fetchAsync(new ResponseCallback() {
                                           @Override
                                           public void onResponse(String response) {
                                               // Search sets the third flag to true; category mode
                                               // passes false there.
                                               RestaurantRepository.getInstance().parseRestaurantList(response, false, false, true);
                                               if (RestaurantRepository.getInstance().success) {
                                                   RecyclerView rv = (RecyclerView) findViewById(R.id.activity_search_recycleview);
                                                   // The byte argument picks the adapter constructor
                                                   // used for search results; its value of 0 is not
                                                   // read in this file.
                                                   RestaurantAdapter adapter = new RestaurantAdapter(SearchActivity.this, (byte) 0);
                                                   // A new layout manager and adapter are attached on
                                                   // every successful search, replacing whatever the
                                                   // list showed before.
                                                   rv.setLayoutManager(new LinearLayoutManager(SearchActivity.this.getApplicationContext()));
                                                   rv.setAdapter(adapter);
                                               } else {
                                                   // Comparing with AppStrings.offlineMessage separates
                                                   // a lost connection, which keeps the user here, from
                                                   // server messages, whose OK button closes the
                                                   // screen.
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
                                       },
                            LoadingDialog.show(activity),
                            ApiClient.searchRestaurantUrl +
                                    Uri.encode(searchInput.getText().toString()), SearchActivity.this);
                    return true;
                }
                return false;
            }
        });
        // Sends the same request as the Go action; the two blocks are copies, so a change to one
        // needs the same change in the other.
        Dialogs.setOnClick(this, R.id.activity_search_img_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RestaurantRepository.getInstance().clearSearchResults();
                ApiClient.fetchAsync(new ResponseCallback() {
                                       @Override
                                       public void onResponse(String response) {
                                           RestaurantRepository.getInstance().parseRestaurantList(response, false, false, true);
                                           if (RestaurantRepository.getInstance().success) {
                                               RecyclerView rv = (RecyclerView) findViewById(R.id.activity_search_recycleview);
                                               RestaurantAdapter adapter = new RestaurantAdapter(SearchActivity.this, (byte) 0);
                                               rv.setLayoutManager(new LinearLayoutManager(SearchActivity.this.getApplicationContext()));
                                               rv.setAdapter(adapter);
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
                                   },
                        LoadingDialog.show(activity),
                        ApiClient.searchRestaurantUrl +
                                Uri.encode(searchInput.getText().toString()), SearchActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, before the checkout check.
        RestaurantRepository.getInstance().clearSearchResults();
        // A pending checkout closes this screen on resume; nothing follows the call, so no early
        // return is needed.
        if (Basket.getInstance().checkoutRequested)
            this.onBackPressed();
    }
}
