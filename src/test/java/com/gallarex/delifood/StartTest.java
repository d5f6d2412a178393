/*
 * Drives the app's screens under Robolectric against a local HTTP server that TestApp starts
 * afresh before each test. Each test checks which fragment or activity an action leads to, and
 * what the server's replies fill in. Every start-up and click is followed by TestApp's settle
 * loop, so replies have been handled before a test looks at the screen. The next started Intent is
 * read from the activity's shadow. Sign-in carries over between steps only through the token saved
 * with NumberFormatter; Singletons.reset makes the app read that token again on its next start.
 */
package com.gallarex.delifood;

import static com.gallarex.delifood.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;

import com.gallarex.delifood.activities.AboutUsActivity;
import com.gallarex.delifood.activities.FoodActivity;
import com.gallarex.delifood.activities.MainActivity;
import com.gallarex.delifood.activities.NoConnectionActivity;
import com.gallarex.delifood.activities.QuestionsActivity;
import com.gallarex.delifood.activities.RestaurantActivity;
import com.gallarex.delifood.activities.SplashActivity;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.backend.Backend;
import com.gallarex.delifood.bottombar.BottomBar;
import com.gallarex.delifood.fragment2.BasketFragment;
import com.gallarex.delifood.fragment2.CategoryFragment;
import com.gallarex.delifood.fragment2.HomeFragment;
import com.gallarex.delifood.fragment2.MainFragment;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Kept so the offline test can count how many requests reached the server.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // Runs before every test, so each one sees a new server loaded from the seed, and new
        // singletons.
        backend = TestApp.start();
    }

    /**
     * Gives the class of the fragment in the main container. An empty container makes getClass
     * throw NullPointerException, which is why the offline test calls findFragmentById directly.
     */
    private static Class<?> placed(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.place_main).getClass();
    }

    @Test
    public void splashOpensMainAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper's clock only moves when a test moves it, so advancing it just past three
        // seconds is what lets the delayed start of the main screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent next = TestApp.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void webLinkOpensTheSplash() {
        // A VIEW intent carrying a web address is handed straight on to the splash screen, and the
        // handling activity finishes.
        com.gallarex.delifood.activities.WebOpen open = Robolectric.buildActivity(com.gallarex.delifood.activities.WebOpen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://backend.example/"))).setup().get();
        assertEquals(SplashActivity.class.getName(), TestApp.nextStarted(open).getComponent().getClassName());
        assertTrue(open.isFinishing());
    }

    @Test
    public void eachTabPlacesItsFragment() {
        // A null intent is a plain launch, which places MainFragment first.
        MainActivity main = TestApp.startMain(null);
        assertEquals(MainFragment.class, placed(main));
        BottomBar bar = (BottomBar) main.findViewById(R.id.bottomBar);
        // The extra settle after the category tab gives its fragment's own requests time to be
        // answered before the container is checked.
        TestApp.click(main.findViewById(R.id.tab_category1));
        settle();
        assertEquals(CategoryFragment.class, placed(main));
        // LAST_TAB holds the index of the last tab that placed its fragment: category is 1 and
        // account is 3.
        assertEquals(1, NumberFormatter.getInt(main, "LAST_TAB"));
        TestApp.click(main.findViewById(R.id.tab_account1));
        assertEquals(HomeFragment.class, placed(main));
        assertEquals(3, NumberFormatter.getInt(main, "LAST_TAB"));
        // The basket tab places BasketFragment but leaves LAST_TAB at 3, so the basket is not
        // stored as the tab to return to, while the bar still shows position 2 as selected.
        TestApp.click(main.findViewById(R.id.tab_shop1));
        assertEquals(BasketFragment.class, placed(main));
        assertEquals(3, NumberFormatter.getInt(main, "LAST_TAB"));
        assertTrue(bar.getTabAtPosition(2).isSelected());
        // each answered request lets its loading dialog go
        assertTrue(LoadingDialog.instances.isEmpty());
    }

    @Test
    public void storedTokenSignsInAndIsKeptOrRemoved() throws Exception {
        // signIn posts to the server, which issues a token. The reset then drops the in-memory
        // session, so only the token saved below can sign the next start back in.
        String token = TestApp.signIn();
        Singletons.reset();
        NumberFormatter.putString(RuntimeEnvironment.getApplication(), "token", token);
        MainActivity main = TestApp.startMain(null);
        assertTrue(ApiResponseParser.getInstance().loggedIn);
        assertEquals(ApiResponseParser.getInstance().session.token, NumberFormatter.getString(main, "token"));
        // The session's toString joins the seeded user's name and family with one space.
        assertEquals("علی رضایی", ApiResponseParser.getInstance().session.toString());

        Singletons.reset();
        // A token the server does not know makes the start-up sign-in fail. The app must then
        // remove the saved key altogether, not merely keep it unused.
        NumberFormatter.putString(main, "token", "stale");
        TestApp.startMain(null);
        assertFalse(ApiResponseParser.getInstance().loggedIn);
        assertFalse(NumberFormatter.containsKey(main, "token"));
    }

    @Test
    public void discountsAndReviewCountsLandOnCachedRestaurants() {
        TestApp.startMain(null);
        // the second start finds the top restaurants of the first one cached
        TestApp.startMain(null);
        // The numbers come from the seed: restaurant 1 has both menu and food discounts and two
        // comments. Restaurant 3 has one comment and no discount entry, and its missing discount
        // reads back as "0".
        assertEquals("10", RestaurantRepository.getInstance().getRestaurant(1).discountPercent);
        assertEquals("5", RestaurantRepository.getInstance().getRestaurant(1).foodDiscountPercent);
        assertEquals(2, RestaurantRepository.getInstance().getRestaurant(1).reviewCount);
        assertEquals(1, RestaurantRepository.getInstance().getRestaurant(3).reviewCount);
        assertEquals("0", RestaurantRepository.getInstance().getRestaurant(3).discountPercent);
    }

    @Test
    public void deepLinkChoosesItsTabAfterSignIn() throws Exception {
        // The token is saved before the reset, so MainActivity signs in on start and only then
        // acts on the link. This path leads to HomeFragment and tab 3 only when the user is signed
        // in.
        NumberFormatter.putString(RuntimeEnvironment.getApplication(), "token", TestApp.signIn());
        Singletons.reset();
        MainActivity main = TestApp.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("http://backend.example/ac/sc")));
        assertEquals(HomeFragment.class, placed(main));
        assertTrue(((BottomBar) main.findViewById(R.id.bottomBar)).getTabAtPosition(3).isSelected());
    }

    @Test
    public void aLinkTheSignInDoesNotUseLeavesTheMainScreen() throws Exception {
        // Without a saved token, the same link leaves MainFragment in place.
        MainActivity main = TestApp.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("http://backend.example/ac/sc")));
        assertEquals(MainFragment.class, placed(main));

        NumberFormatter.putString(main, "token", TestApp.signIn());
        Singletons.reset();
        // Signed in, a different path still keeps MainFragment, so the choice of tab depends on
        // the path as well as on being signed in.
        main = TestApp.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("http://backend.example/ac/xx")));
        assertTrue(ApiResponseParser.getInstance().loggedIn);
        assertEquals(MainFragment.class, placed(main));
    }

    @Test
    public void homeListsShowTheBackendsRestaurantsAndFavouritesAndOpenThem() {
        MainActivity main = TestApp.startMain(null);
        // The banner text is the seed's admin message, shown as it was sent.
        assertEquals("ارسال رایگان برای سفارش‌های بالای ۵۰ هزار تومان", TestApp.text(main, R.id.tvAdminMessage));
        RecyclerView restaurants = (RecyclerView) main.findViewById(R.id.recycle_main_res);
        RecyclerView favourites = (RecyclerView) main.findViewById(R.id.recycle_main_food);
        // Three seeded restaurants pass the server's top-restaurant filter of a rate of 4.2 or
        // more, and the favourites reply holds two foods.
        assertEquals(3, restaurants.getAdapter().getItemCount());
        assertEquals(2, favourites.getAdapter().getItemCount());

        // Rows exist as child views only after a measure and layout pass, so without laidOut
        // getChildAt would return null.
        TestApp.laidOut(restaurants);
        TestApp.click(restaurants.getChildAt(0));
        Intent restaurant = TestApp.nextStarted(main);
        assertEquals(RestaurantActivity.class.getName(), restaurant.getComponent().getClassName());
        // The clicked restaurant's id is handed on through stored preferences under
        // RESTAURANT_ID_KEY, while the food id below travels as an Intent extra.
        int id = NumberFormatter.getInt(main, main.getString(R.string.RESTAURANT_ID_KEY));
        assertEquals(RestaurantRepository.getInstance().getTopRestaurants().get(0).restaurantId, id);

        TestApp.laidOut(favourites);
        TestApp.click(favourites.getChildAt(1));
        Intent food = TestApp.nextStarted(main);
        assertEquals(FoodActivity.class.getName(), food.getComponent().getClassName());
        // 5001 is the seed id of the second favourite food, matching the row at index 1.
        assertEquals(5001, food.getIntExtra(main.getString(R.string.FOOD_ID_KEY), 0));

        // a later visit reuses the cache
        TestApp.click(main.findViewById(R.id.tab_category1));
        settle();
        TestApp.click(main.findViewById(R.id.tab_main1));
        // Going back to the main tab shows no loading dialog, so its lists were filled from the
        // repository without new requests.
        assertFalse(LoadingDialogs.anyShown());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycle_main_res)).getAdapter().getItemCount());
    }

    @Test
    public void optionsMenuOpensAboutSupportQuestionsAndRating() {
        MainActivity main = TestApp.startMain(null);
        // clickMenuItem calls the activity's menu handler directly, and each item's Intent is then
        // taken off the queue in order with nextStarted.
        shadowOf(main).clickMenuItem(R.id.action_aboutus);
        assertEquals(AboutUsActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_support);
        Intent dial = TestApp.nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The support item uses ACTION_DIAL, which only fills in the dialler and needs no call
        // permission.
        assertEquals("tel:05550123", dial.getData().toString());
        shadowOf(main).clickMenuItem(R.id.action_question);
        assertEquals(QuestionsActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());

        // The rating item first shows a dialog. Only its positive button opens the store page,
        // whose address carries the package name.
        shadowOf(main).clickMenuItem(R.id.action_rate);
        AlertDialog rate = TestApp.dialog();
        TestApp.click(rate.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent store = TestApp.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().contains("com.gallarex.delifood"));
    }

    @Test
    public void aboutUsCyclesTwoPages() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        settle();
        ViewPager pager = (ViewPager) about.findViewById(R.id.circleviewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1.0", TestApp.text(about, R.id.dialog_aboutus_tv_version_name));
    }

    @Test
    public void questionsShowTheirAnswerWhenExpanded() {
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
        settle();
        ExpandableListView list = (ExpandableListView) questions.findViewById(R.id.activity_questions_exlv);
        // The questions are the group rows. Groups count from zero, so expanding group 2 must show
        // the a3 string as its child 0.
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(2);
        assertEquals(questions.getString(R.string.a3), list.getExpandableListAdapter().getChild(2, 0));
        // getChildView with a null convertView inflates a fresh row, which checks that the adapter
        // writes the answer into exlv_answer and not only returns it from getChild.
        android.widget.TextView answer = (android.widget.TextView) list.getExpandableListAdapter()
                .getChildView(2, 0, true, null, list).findViewById(R.id.exlv_answer);
        assertEquals(questions.getString(R.string.a3), answer.getText().toString());
    }

    @Test
    public void offlineStartShowsTheErrorAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection before it sends any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = TestApp.startMain(null);
        // The offline message appears in a header dialog, no fragment is placed and the server
        // counted no requests, which shows the connectivity check comes before every call.
        assertEquals(AppStrings.offlineMessage, TestApp.dialogText());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.place_main));
        assertEquals(0, backend.requests());
    }

    @Test
    public void noConnectionRetryReopensTheParentOnlyWhenConnected() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoConnectionActivity.class).putExtra("parent", RestaurantActivity.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is saved first so it can be put back for the second click.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NoConnectionActivity offline = Robolectric.buildActivity(NoConnectionActivity.class, intent).setup().get();
        // A retry while offline starts nothing and keeps the screen open.
        TestApp.click(offline.findViewById(R.id.img_con_reload));
        assertNull(TestApp.nextStarted(offline));
        assertFalse(offline.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        TestApp.click(offline.findViewById(R.id.img_con_reload));
        // Once connected, a retry starts the class named in the parent extra and finishes this
        // screen.
        assertEquals(RestaurantActivity.class.getName(), TestApp.nextStarted(offline).getComponent().getClassName());
        assertTrue(offline.isFinishing());
    }
}
