/*
 * Hosts the main screen: a bottom bar whose four tabs swap fragments into one container, a toolbar
 * menu and a search button. When online, onCreate starts up to three async calls. The first is a
 * sign-in with a stored token, whose reply may pick the opening tab from a deep link. The other
 * two fetch discounted restaurants and comment counts into the shared RestaurantRepository. When
 * offline, it shows an error and sets neither the tab listener nor any call. onResume keeps the
 * basket badge in sync and answers the dish screen's checkoutRequested flag by opening the basket
 * tab.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.detail.Banner;
import com.gallarex.delifood.api.detail.IntRange;
import com.gallarex.delifood.bottombar.BottomBar;
import com.gallarex.delifood.bottombar.OnTabSelectListener;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.fragment2.BasketFragment;
import com.gallarex.delifood.fragment2.CategoryFragment;
import com.gallarex.delifood.fragment2.HomeFragment;
import com.gallarex.delifood.fragment2.MainFragment;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;
import com.gallarex.delifood.tools.RateApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private BottomBar bottomBar;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private Activity activity;
    private Uri intentUri;
    /**
     * True for the 2000 ms after a first back press, and a second press within that window quits.
     */
    private boolean exitPending = false;

    @Override
    public void onBackPressed() {

        // Example: a press at 0 ms sets the flag and shows the hint, and a press at 1500 ms exits.
        // A press at 2500 ms starts over instead, since the handler cleared the flag at 2000 ms.
        if (exitPending) {
            super.onBackPressed();
            finish();
            // Ends the whole process after finishing, not only this activity.
            System.exit(0);
        } else {
            exitPending = true;
            Dialogs.showSnackbar(this, getString(R.string.press_back_again), R.id.rlmain, 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The link's two path segments choose which tab opens after sign-in. The link is cleared
        // to null once the sign-in reply has been read, and is not kept when no token is stored.
        intentUri = NumberFormatter.containsKey(this, "token") ? getIntent().getData() : null;
        activity = this;

        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts as offline when there is no active network or when that network is not connected.
        final boolean isConnected = networkInfo != null && networkInfo.isConnected();

        if (!isConnected) {
            Dialogs.showOfflineError(this);
        } else {
            currentFragment = new MainFragment();

            // set fragment according to selected tab
            bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelected(int tabId) {
                    // Each branch builds a new fragment on every selection, so no fragment is
                    // reused across tab changes. LAST_TAB records 0, 1 and 3 for the main,
                    // category and account tabs.
                    if (tabId == R.id.tab_main1) {
                        currentFragment = new MainFragment();
                        fragmentManager = getSupportFragmentManager();
                        // The main fragment is placed only when there is no link, or the link is
                        // or/sc. For any other link, the container stays as it is until the
                        // sign-in reply picks a tab.
                        if (intentUri == null) {

                            fragmentManager.beginTransaction().replace(R.id.place_main, currentFragment).commit();
                        } else if (intentUri.getPathSegments().size() == 2
                                && intentUri.getPathSegments().get(0).equals("or")
                                && intentUri.getPathSegments().get(1).equals("sc")) {

                            fragmentManager.beginTransaction().replace(R.id.place_main, currentFragment).commit();
                        }

                        NumberFormatter.putInt(activity, "LAST_TAB", 0);
                    } else if (tabId == R.id.tab_category1) {
                        currentFragment = new CategoryFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.place_main, currentFragment).commit();
                        NumberFormatter.putInt(activity, "LAST_TAB", 1);
                    } else if (tabId == R.id.tab_shop1) {
                        // The basket tab leaves LAST_TAB unchanged.
                        currentFragment = new BasketFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.place_main, currentFragment).commit();
                    } else if (tabId == R.id.tab_account1) {
                        currentFragment = new HomeFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.place_main, currentFragment).commit();
                        NumberFormatter.putInt(activity, "LAST_TAB", 3);
                    }
                }
            });

            // Sign-in runs only with a stored token, and its reply is what routes the deep link
            // held in intentUri.
            if (NumberFormatter.containsKey(this, "token")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token",
                            NumberFormatter.getString(this, "token"));

                    ApiClient.postAsync(new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            // parseUser fills the parser singleton, whose success, loggedIn and
                            // session fields are read next.
                            ApiResponseParser.getInstance().parseUser(response);
                            if (ApiResponseParser.getInstance().success) {

                                // A successful reply with loggedIn false deletes the stored token.
                                // Otherwise the token is replaced by the one from the new session.
                                if (!ApiResponseParser.getInstance().loggedIn) {
                                    NumberFormatter.remove(activity, "token");
                                } else {
                                    NumberFormatter.putString(activity, "token",
                                            ApiResponseParser.getInstance().session.token);
                                    if (intentUri != null) {
                                        List<String> segments =
                                                intentUri.getPathSegments();
                                        // Routing: ac/sc and ac/fa open tab 3, or/sc opens tab 0,
                                        // and or/fa opens tab 2, so /ac/fa opens the account tab.
                                        // Any other pair, or another number of segments, leaves
                                        // intentUri set for the fallback below.
                                        if (segments.size() == 2) {
                                            if (segments.get(0).equals("ac") && segments.get(1)
                                                    .equals("sc")) {
                                                bottomBar.selectTabAtPosition(3, false);
                                                intentUri = null;
                                            } else if (segments.get(0).equals("ac") && segments.get(1)
                                                    .equals("fa")) {
                                                bottomBar.selectTabAtPosition(3, false);
                                                intentUri = null;
                                            }
                                            if (segments.get(0).equals("or") && segments.get(1)
                                                    .equals("sc")) {
                                                intentUri = null;
                                                bottomBar.selectTabAtPosition(0, false);
                                            } else if (segments.get(0).equals("or") && segments.get(1)
                                                    .equals("fa")) {
                                                bottomBar.selectTabAtPosition(2, false);
                                                intentUri = null;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A failed reply shows the offline error, and the link fallback
                                // below still runs.
                                Dialogs.showOfflineError(activity);
                            }
                            // A link the reply did not act on is dropped, and the main tab placed.
                            if (intentUri != null) {
                                // This is cleared before the selection because the main-tab branch
                                // of the listener places its fragment only when intentUri is null
                                // or or/sc. For example, /xy/zz reaches this point and opens the
                                // main tab with its fragment.
                                intentUri = null;
                                bottomBar.selectTabAtPosition(0, false);
                            }
                        }
                    }, LoadingDialog.show(this), ApiClient.signinUrl, jsonObject, activity);
                } catch (JSONException e) {
                    // A JSON put failure skips the sign-in call, so no reply routes the link.
                    e.printStackTrace();
                }
            }

            // RestaurantRepository's success and errorMessage are shared with the comments-count
            // call below. Each callback resets success before its own parse and reads it right
            // after.
            ApiClient.fetchAsync(new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    RestaurantRepository repository = RestaurantRepository.getInstance();
                    List<Banner> discounts = new ArrayList<>();
                    repository.success = false;
                    try {
                        JSONObject responseObject = new JSONObject(response).getJSONObject("response");
                        // org.json's getString turns a JSON boolean true into "true", so both a
                        // string and a boolean pass this check.
                        if (responseObject.getString("success").equals("true")) {
                            JSONArray restaurants = responseObject.getJSONArray("off_restaurants");
                            // Each item gives a restaurant id plus menu and food discount strings.
                            // A missing key throws and lands in the catch, leaving success false.
                            for (int i = 0; i < restaurants.length(); i++) {
                                JSONObject item = restaurants.getJSONObject(i);
                                Banner discount = new Banner();
                                discount.restaurantId = item.getInt("id");
                                discount.menuDiscount = item.getString("menu_off");
                                discount.foodDiscount = item.getString("food_off");
                                discounts.add(discount);
                            }
                            // The list is replaced only after the whole array parses. A bad item
                            // leaves the previous details in place and success false.
                            repository.details = discounts;
                            repository.success = true;
                        } else {
                            // The server answered without success, so the message is stored in the
                            // repository and the offline error below is shown.
                            repository.errorMessage = "\u0645\u0634\u06a9\u0644 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637";
                        }
                    } catch (JSONException e) {
                        repository.errorMessage = AppStrings.parseError;
                        e.getMessage();
                    }
                    if (RestaurantRepository.getInstance().success) {
                        // applyDetails runs only after a full parse, and any failure shows the
                        // offline error instead.
                        RestaurantRepository.getInstance().applyDetails();
                    } else {
                        Dialogs.showOfflineError(activity);
                    }
                }
            }, LoadingDialog.show(activity), ApiClient.offeredRestaurantsUrl, activity);

            ApiClient.fetchAsync(new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    RestaurantRepository repository = RestaurantRepository.getInstance();
                    List<IntRange> counts = new ArrayList<>();
                    repository.success = false;
                    try {
                        JSONObject responseObject = new JSONObject(response).getJSONObject("response");
                        if (responseObject.getString("success").equals("true")) {
                            // Each entry pairs a restaurant_id with its comment count, cnt.
                            JSONArray comments = responseObject.getJSONArray("comments_count");
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject item = comments.getJSONObject(i);
                                IntRange commentCount = new IntRange();
                                commentCount.restaurantId = item.getInt("restaurant_id");
                                commentCount.count = item.getInt("cnt");
                                counts.add(commentCount);
                            }
                            // As with the discount list, restaurantExtras is replaced only after
                            // every entry parses.
                            repository.restaurantExtras = counts;
                            repository.success = true;
                        } else {
                            repository.errorMessage = "\u0645\u0634\u06a9\u0644 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637";
                        }
                    } catch (JSONException e) {
                        repository.errorMessage = AppStrings.parseError;
                        e.getMessage();
                    }
                    if (RestaurantRepository.getInstance().success) {
                        // applyExtras runs on success. Otherwise the offline error is shown, as
                        // with the discount fetch.
                        RestaurantRepository.getInstance().applyExtras();
                    } else {
                        Dialogs.showOfflineError(activity);
                    }
                }
            }, LoadingDialog.show(activity), ApiClient.commentsCountUrl, activity);

        }

        // The search button is wired whether or not the device is online.
        Dialogs.setOnClick(this, R.id.appbar_main_img_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LoadingDialog.show(this).dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns false for every item, including the four it handles.
        switch (menuItem.getItemId()) {
            case R.id.action_aboutus:
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
                overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
                break;
            case R.id.action_support:
                Intent intent =
                        new Intent("android.intent.action.DIAL", Uri.fromParts("tel", "05550123", null));
                startActivity(intent);
                break;
            case R.id.action_question:
                startActivity(new Intent(getApplicationContext(), QuestionsActivity.class));
                overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
                break;
            case R.id.action_rate:
                // The request gets the store page URL and is passed to configure before show is
                // called.
                RateApp.RateRequest rateRequest = new RateApp.RateRequest();
                rateRequest.url = "https://cafebazaar.ir/app/com.gallarex.delifood/?l=fa";
                RateApp.configure(rateRequest);
                RateApp.show(activity);

                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tab 2 is the basket. Its badge shows the size of the basket's item list and is refreshed
        // on each return to this screen.
        bottomBar.setBadgeBackgroundColor(getResources().getColor(R.color.colorPrimary));
        bottomBar.getTabAtPosition(2).setBadgeCount(Basket.getInstance().data.items.size());
        // Ends the unwind started by the dish screen's back arrow: the basket tab opens, and the
        // flag is cleared so later resumes do not repeat it.
        if (Basket.getInstance().checkoutRequested) {
            bottomBar.selectTabAtPosition(2, false);
            Basket.getInstance().checkoutRequested = false;
        }
    }
}
