/*
 * Drives the restaurant-finding screens end to end against the fake backend that TestApp starts.
 * These are the category tab with its pages, a page's sub-category filter, the location button,
 * the sub-category list activity and the search screen. Each test builds real activities and
 * clicks through them. It calls settle so that requests and their replies finish before it asserts
 * on the lists, on the RestaurantRepository singleton and on the latest dialog text. The backend
 * also counts requests, so tests can check that cached data is not fetched again. Stopping it
 * turns later requests into failures.
 */
package com.gallarex.delifood;

import static com.gallarex.delifood.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gallarex.delifood.activities.MainActivity;
import com.gallarex.delifood.activities.ParentTab;
import com.gallarex.delifood.activities.RestaurantCategoryActivity;
import com.gallarex.delifood.activities.SearchActivity;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.backend.Backend;
import com.gallarex.delifood.fragment.CategoryFragment;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.NumberFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FindingTest {

    private Backend backend;

    @Before
    public void setUp() {
        // The returned backend is kept so tests can count requests and stop it to simulate going
        // offline.
        backend = TestApp.start();
    }

    private static MainActivity categoryTab() {
        // Settling after setup lets the main screen's first fetches finish before the category tab
        // is opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        TestApp.click(main.findViewById(R.id.tab_category1));
        return main;
    }

    private static RecyclerView pageList(MainActivity main, int page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_cat);
        // The page's fragment comes from the pager's own adapter, so the list read is the one on
        // screen for that position.
        Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclecategory);
    }

    @Test
    public void categoryTabShowsMainCategoriesAndEachPagesRestaurants() {
        MainActivity main = categoryTab();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_cat);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("فست فود", pager.getAdapter().getPageTitle(0));
        assertEquals(2, pageList(main, 0).getAdapter().getItemCount());
        assertEquals(2, pageList(main, 1).getAdapter().getItemCount());
        // Opening a page selects its first sub-category by default.
        assertTrue(RestaurantRepository.getInstance().getCategory(1).categories.get(0).selected);
        // the location hint once
        assertTrue(NumberFormatter.hasFlag(main, main.getString(R.string.LOCATION_TARGET_KEY)));
        assertEquals(main.getString(R.string.location_target_content), TestApp.dialogText());

        RecyclerView list = pageList(main, 0);
        // The list is laid out first so its child rows exist and can be clicked.
        TestApp.laidOut(list);
        TestApp.click(list.getChildAt(1));
        // Half a second of looper time lets the row's click reach its handler before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(com.gallarex.delifood.activities.RestaurantActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());
        // The id of the second restaurant on the page is stored in preferences for the restaurant
        // screen to read.
        assertEquals(RestaurantRepository.getInstance().getCategoryRestaurants(1).get(1).restaurantId,
                NumberFormatter.getInt(main, main.getString(R.string.RESTAURANT_ID_KEY)));
    }

    @Test
    public void aPageOpenedAgainFetchesWhatItLacksAndALeftPageShowsNoError() {
        MainActivity main = categoryTab();
        // Wiping the first category's sub-categories makes the next visit to the tab fetch them
        // again.
        RestaurantRepository.getInstance().categories.get(0).categories.clear();
        TestApp.click(main.findViewById(R.id.tab_main1));
        TestApp.click(main.findViewById(R.id.tab_category1));
        assertEquals(2, RestaurantRepository.getInstance().categories.get(0).categories.size());
        assertEquals(2, pageList(main, 0).getAdapter().getItemCount());

        // the first page's restaurants are asked for again, and the reply fails after the user left
        RestaurantRepository.getInstance().getCategory(RestaurantRepository.getInstance().categories.get(0).responseId).loading = false;
        TestApp.click(main.findViewById(R.id.tab_main1));
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        // AsyncTasks are captured into the list instead of run, so the reply can be delivered only
        // after the user has left the tab.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        main.findViewById(R.id.tab_category1).performClick();
        for (int i = 0; i < 5; i++)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        main.findViewById(R.id.tab_main1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        backend.stop();
        // Exactly one request was held: the first page's restaurant fetch.
        assertEquals(1, held.size());
        // The held task now runs against the stopped backend, so its reply is a failure.
        held.get(0).run();
        settle();
        // The latest dialog is still the location hint, so the failure on a page the user has left
        // raised no error dialog.
        assertEquals(main.getString(R.string.location_target_content), TestApp.dialogText());
    }

    @Test
    public void subCategoryFilterFetchesOnceAndShowsOnlyItsRestaurants() {
        MainActivity main = categoryTab();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_cat);
        CategoryFragment page = (CategoryFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // Deselecting the second sub-category means choosing it must fetch its restaurants.
        RestaurantRepository.getInstance().getCategory(1).categories.get(1).selected = false;
        int requests = backend.requests();
        page.onOptionsItemSelected(new RoboMenuItem().setTitle("ساندویچ"));
        settle();
        // Choosing the sub-category by its menu title costs exactly one request and narrows the
        // page to its single restaurant.
        assertEquals(requests + 1, backend.requests());
        assertEquals(1, pageList(main, 0).getAdapter().getItemCount());
        assertEquals("ساندویچ برادران", RestaurantRepository.getInstance().getRestaurantsByCategoryId(12).get(0).name);

        page.onOptionsItemSelected(new RoboMenuItem().setTitle("پیتزا"));
        // Switching to another sub-category and back reuses what was fetched, so the request count
        // does not change.
        page.onOptionsItemSelected(new RoboMenuItem().setTitle("ساندویچ"));
        settle();
        assertEquals(requests + 1, backend.requests());
        assertEquals(1, pageList(main, 0).getAdapter().getItemCount());
    }

    private static MainActivity withLocation(boolean permission, boolean providers) {
        MainActivity main = categoryTab();
        if (permission)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        else
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS follows the flag and the network provider is always off, so the flag alone decides
        // whether a provider is on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, providers);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location vanak = new Location(LocationManager.GPS_PROVIDER);
        vanak.setLatitude(35.7577);
        vanak.setLongitude(51.4105);
        // The fixed location is stamped with the current time and set as GPS's last known
        // location, where the button's code can read it.
        vanak.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, vanak);
        // Tapping the location button reads the position set up above.
        TestApp.click(main.findViewById(R.id.page_category_fab_location));
        return main;
    }

    @Test
    public void locationButtonListsRestaurantsInsideTheBox() {
        MainActivity main = withLocation(true, true);
        Intent near = TestApp.nextStarted(main);
        // The started intent marks the location tab as its parent, which the list activity below
        // reads to pick what it shows.
        assertEquals(ParentTab.Location, near.getSerializableExtra(main.getString(R.string.PARENT_KEY)));
        RestaurantCategoryActivity list = Robolectric.buildActivity(RestaurantCategoryActivity.class, near).setup().get();
        settle();
        assertEquals(main.getString(R.string.near_restaurants), TestApp.text(list, R.id.tvtoolbarrescat));
        RecyclerView restaurants = (RecyclerView) list.findViewById(R.id.recycle_resturants);
        // The two restaurants inside the box around the given position are listed, and the
        // repository keeps them as featured restaurants in this order.
        assertEquals(2, restaurants.getAdapter().getItemCount());
        assertEquals("پیتزا نوبل", RestaurantRepository.getInstance().getFeaturedRestaurants().get(0).name);
        assertEquals("خورش خانه", RestaurantRepository.getInstance().getFeaturedRestaurants().get(1).name);

        // another place lists only its own restaurants
        near.putExtra(main.getString(R.string.LATITUDE_KEY), 35.8040).putExtra(main.getString(R.string.LONGITUDE_KEY), 51.4330);
        Robolectric.buildActivity(RestaurantCategoryActivity.class, near).setup();
        settle();
        // The featured list is replaced rather than added to, leaving only the one restaurant near
        // the new place.
        assertEquals(1, RestaurantRepository.getInstance().getFeaturedRestaurants().size());
        assertEquals("ساندویچ برادران", RestaurantRepository.getInstance().getFeaturedRestaurants().get(0).name);
    }

    @Test
    public void locationNeedsPermissionAndProviders() {
        MainActivity denied = withLocation(false, true);
        // Without the permission the button asks for it instead of opening the list.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestApp.nextStarted(denied).getAction());
        // The permission request was the only activity started.
        assertNull(TestApp.nextStarted(denied));

        // The singletons are cleared so the second main screen starts as on a fresh launch.
        Singletons.reset();
        MainActivity off = withLocation(true, false);
        assertNull(TestApp.nextStarted(off));
        // With the permission granted but every provider off, nothing starts and a dialog asks for
        // the location service to be turned on.
        assertEquals(off.getString(R.string.service_request_message), TestApp.dialogText());
    }

    @Test
    public void subCategoryActivityShowsItsTitleAndRestaurants() {
        MainActivity main = categoryTab();
        Intent intent = new Intent(main, RestaurantCategoryActivity.class)
                .putExtra(main.getString(R.string.PARENT_KEY), ParentTab.CategoryTab)
                .putExtra(main.getString(R.string.TYPE_POSITION_KEY), 1)
                .putExtra(main.getString(R.string.CATEGORY_POSITION_KEY), 0);
        // Type position 1 with category position 0 is the first sub-category of the second main
        // category; deselecting it forces the activity to fetch.
        RestaurantRepository.getInstance().categories.get(1).categories.get(0).selected = false;
        int requests = backend.requests();
        RestaurantCategoryActivity kebab = Robolectric.buildActivity(RestaurantCategoryActivity.class, intent).setup().get();
        settle();
        assertEquals("کباب", TestApp.text(kebab, R.id.tvtoolbarrescat));
        assertEquals(1, ((RecyclerView) kebab.findViewById(R.id.recycle_resturants)).getAdapter().getItemCount());
        // One request is made, after which the sub-category is marked selected so it is not
        // fetched again.
        assertEquals(requests + 1, backend.requests());
        assertTrue(RestaurantRepository.getInstance().categories.get(1).categories.get(0).selected);
    }

    private static SearchActivity search(SearchActivity activity, String name, boolean goKey) {
        EditText input = (EditText) activity.findViewById(R.id.activity_search_et);
        input.setText(name);
        // The search runs either from the keyboard's Go action or from the search icon, so both
        // paths are covered.
        if (goKey)
            input.onEditorAction(EditorInfo.IME_ACTION_GO);
        else
            activity.findViewById(R.id.activity_search_img_search).performClick();
        // Settling lets the search request and its reply finish before the caller reads results.
        settle();
        return activity;
    }

    @Test
    public void searchListsMatchesAndClearsEarlierResults() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "پیتزا", true);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.activity_search_recycleview);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("پیتزا نوبل", RestaurantRepository.getInstance().getSearchResults().get(0).name);

        search(activity, "کافه", false);
        results = (RecyclerView) activity.findViewById(R.id.activity_search_recycleview);
        // The second search replaces the first one's results instead of adding to them.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("کافه لمیز", RestaurantRepository.getInstance().getSearchResults().get(0).name);
    }

    @Test
    public void searchWithNoMatchShowsTheMessageAndOkLeaves() {
        SearchActivity activity = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "سوشی", false);
        // A search with no matches shows the not-found message.
        assertEquals("رستورانی پیدا نشد", TestApp.dialogText());
        TestApp.click(TestApp.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The dialog's OK button closes the search screen.
        assertTrue(activity.isFinishing());

        backend.stop();
        SearchActivity offline = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "کافه", true);
        // With the backend stopped, the offline message appears and the screen stays open.
        assertEquals(AppStrings.offlineMessage, TestApp.dialogText());
        assertFalse(offline.isFinishing());
    }
}
