/*
 * Runs RestaurantActivity, FoodActivity and WebViewActivity under Robolectric against the Backend
 * that TestApp.start returns, asserting what the screens show and what they change. A restaurant
 * screen is opened without extras: the id is written under RESTAURANT_ID_KEY through
 * NumberFormatter first, the activity is built, and settle runs the pending work so the replies
 * have arrived before any view is read. The restaurant screen holds a pager of three tabs (menus,
 * info, comments), and the menus tab holds a nested pager with one dish list per menu, which the
 * helpers walk down to. The basket and the checkoutRequested flag are shared across screens, so
 * several tests check that adding on one screen or leaving another changes what the next screen
 * does. From the assertions, restaurant 1 is open, 2 has free shipping, 3 is not taking orders and
 * 4 is inactive.
 */
package com.gallarex.delifood;

import static com.gallarex.delifood.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallarex.delifood.activities.FoodActivity;
import com.gallarex.delifood.activities.MainActivity;
import com.gallarex.delifood.activities.RestaurantActivity;
import com.gallarex.delifood.activities.WebViewActivity;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.backend.Backend;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.tools.NumberFormatter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestaurantScreenTest {

    /**
     * The fake server; tests edit its state() JSON before opening a screen, or read it after
     * submitting.
     */
    private Backend backend;
    /**
     * Also serves as the Context for resource strings and for the stored ids.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        backend = TestApp.start();
        main = TestApp.startMain(null);
    }

    /**
     * Opens a restaurant screen when only the activity is needed.
     */
    private RestaurantActivity open(int restaurantId) {
        return opened(restaurantId).get();
    }

    /**
     * Keeps the controller so a test can drive the lifecycle later, as the pause and resume on the
     * food screen test do.
     */
    private ActivityController<RestaurantActivity> opened(int restaurantId) {
        // The id must be stored before setup, because the screen reads it on creation.
        NumberFormatter.putInt(main, main.getString(R.string.RESTAURANT_ID_KEY), restaurantId);
        ActivityController<RestaurantActivity> activity = Robolectric.buildActivity(RestaurantActivity.class).setup();
        settle();
        return activity;
    }

    /**
     * Takes a tab's or menu's fragment from the pager's adapter so that its view can be searched.
     */
    private static Fragment page(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The dish list of the menu tab's page. */
    private static RecyclerView dishes(RestaurantActivity activity, int menuPage) {
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.activity_restaurant_view_pager_option);
        ViewPager menus = (ViewPager) page(tabs, 0).getView().findViewById(R.id.activity_restaurant_view_pager);
        RecyclerView list = (RecyclerView) page(menus, menuPage).getView().findViewById(R.id.rv_resturantmenu);
        // Lays the list out so getChildAt returns rows; without it the adapter has items but no
        // child views.
        TestApp.laidOut(list);
        return list;
    }

    @Test
    public void headerShowsTheRestaurantAndItsStatus() {
        RestaurantActivity open = open(1);
        assertEquals("پیتزا نوبل", TestApp.text(open, R.id.activity_restaurant_tv_restaurant_name));
        assertEquals("تهران، ونک", TestApp.text(open, R.id.activity_restaurant_tv_address));
        assertEquals("5000", TestApp.text(open, R.id.activity_restaurant_tv_cost));
        // The review count is shown in parentheses, while the rating bar carries the average.
        assertEquals("(2)", TestApp.text(open, R.id.activity_restaurant_tv_rating));
        assertEquals(4.6f, ((RatingBar) open.findViewById(R.id.activity_restaurant_rating_bar)).getRating(), 0.01f);
        assertEquals("رستوران سفارش می‌پذیرد", TestApp.text(open, R.id.activity_restaurant_tv_status));

        RestaurantActivity closed = open(3);
        assertEquals("رستوران سفارش نمی‌پذیرد", TestApp.text(closed, R.id.activity_restaurant_tv_status));

        RestaurantActivity inactive = open(4);
        assertEquals("رستوران در حال حاضر فعال نیست", TestApp.text(inactive, R.id.activity_restaurant_tv_status));

        RestaurantActivity free = open(2);
        // Free shipping replaces the number with the free text and hides the money unit.
        assertEquals(main.getString(R.string.free), TestApp.text(free, R.id.activity_restaurant_tv_cost));
        assertEquals(View.GONE, free.findViewById(R.id.activity_restaurant_tv_cost_money_unit).getVisibility());

        // before the start-up reply has brought the review counts
        Singletons.reset();
        // The same restaurant now shows zero reviews, because the counts come only from the
        // start-up reply.
        assertEquals("(0)", TestApp.text(open(1), R.id.activity_restaurant_tv_rating));
    }

    @Test
    public void menuTabsListEachMenusDishes() throws Exception {
        RestaurantActivity activity = open(1);
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.activity_restaurant_view_pager_option);
        // The three tabs are menus, info and comments.
        assertEquals(3, tabs.getAdapter().getCount());
        ViewPager menus = (ViewPager) page(tabs, 0).getView().findViewById(R.id.activity_restaurant_view_pager);
        assertEquals(2, menus.getAdapter().getCount());
        assertEquals("پیتزا", menus.getAdapter().getPageTitle(0));
        RecyclerView pizzas = dishes(activity, 0);
        assertEquals(3, pizzas.getAdapter().getItemCount());
        View vegetarian = pizzas.getChildAt(1);
        TextView price = (TextView) vegetarian.findViewById(R.id.custom_food_item_tv_price);
        assertEquals("30000", price.getText().toString());
        // The full price is struck through when a discount applies.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // 20 % off the dish, then 10 % off the menu
        assertEquals("21600", ((TextView) vegetarian.findViewById(R.id.custom_food_item_tv_discount)).getText().toString());
        assertEquals(1, dishes(activity, 1).getAdapter().getItemCount());

        TestApp.click(vegetarian);
        Intent food = TestApp.nextStarted(activity);
        assertEquals(FoodActivity.class.getName(), food.getComponent().getClassName());
        // The dish id reaches FoodActivity as an intent extra, not as a stored value.
        assertEquals(1002, food.getIntExtra(main.getString(R.string.FOOD_ID_KEY), 0));

        // a menu with no dishes shows its empty view
        org.json.JSONArray foods = backend.state().getJSONArray("foods");
        // Walks backwards so each remove does not shift the indices that have not been checked
        // yet. The edit comes before open(3), so the new reply is built without these dishes.
        for (int i = foods.length() - 1; i >= 0; i--)
            if (foods.getJSONObject(i).getInt("menu_id") == 301)
                foods.remove(i);
        // Menu 301 is the first menu page of restaurant 3, so its list is now empty.
        RecyclerView none = dishes(open(3), 0);
        assertEquals(0, none.getAdapter().getItemCount());
        // The empty view is a sibling of the list, so it is looked up through the list's parent.
        assertEquals(View.VISIBLE, ((View) none.getParent()).findViewById(R.id.fragment_category_emptyview).getVisibility());
    }

    @Test
    public void addAndRemoveButtonsChangeTheBasketAndTheRowCount() {
        RestaurantActivity activity = open(1);
        View special = dishes(activity, 0).getChildAt(0);
        TestApp.click(special.findViewById(R.id.custom_food_item_img_add));
        TestApp.click(special.findViewById(R.id.custom_food_item_img_add));
        assertEquals("2", ((TextView) special.findViewById(R.id.custom_food_item_tv_count)).getText().toString());
        View cola = dishes(activity, 1).getChildAt(0);
        TestApp.click(cola.findViewById(R.id.custom_food_item_img_add));
        // The count adds up quantities across menus: two specials and one cola make 3.
        assertEquals(3, Basket.getInstance().getItemCount());
        TestApp.click(special.findViewById(R.id.custom_food_item_img_remove));
        assertEquals("1", ((TextView) special.findViewById(R.id.custom_food_item_tv_count)).getText().toString());
        assertEquals(2, Basket.getInstance().getItemCount());

        // a dish of another restaurant is refused
        RestaurantActivity other = open(2);
        // Restaurant 2's first dish is added while the basket holds restaurant 1's dishes.
        TestApp.click(dishes(other, 0).getChildAt(0).findViewById(R.id.custom_food_item_img_add));
        assertEquals(2, Basket.getInstance().getItemCount());
        // The refusal leaves the basket unchanged and shows the one-restaurant message in a
        // dialog.
        assertEquals(main.getString(R.string.you_can_only_buy_from_one_restaurant), TestApp.dialogText());
    }

    @Test
    public void basketButtonAsksForCheckoutOrToastsAnEmptyBasket() {
        RestaurantActivity activity = open(1);
        // The basket button sits on the first menu page, inside the menus tab.
        View fab = page((ViewPager) page((ViewPager) activity.findViewById(R.id.activity_restaurant_view_pager_option), 0)
                .getView().findViewById(R.id.activity_restaurant_view_pager), 0).getView().findViewById(R.id.fab_basketgo);
        TestApp.click(fab);
        // An empty basket only shows a toast, and the screen stays open.
        assertEquals("سبد شما خالی است", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        TestApp.click(dishes(activity, 0).getChildAt(0).findViewById(R.id.custom_food_item_img_add));
        TestApp.click(fab);
        assertTrue(Basket.getInstance().checkoutRequested);
        // With items in the basket, the button raises the checkout flag and closes the restaurant
        // screen.
        assertTrue(activity.isFinishing());
        // back on the main screen the basket tab opens
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertTrue(again.get().getSupportFragmentManager().findFragmentById(R.id.place_main)
                instanceof com.gallarex.delifood.fragment2.BasketFragment);
        // Opening the basket tab consumes the flag, so it fires only once.
        assertFalse(Basket.getInstance().checkoutRequested);
    }

    @Test
    public void infoTabShowsOpenDaysHoursAndDescription() {
        RestaurantActivity activity = open(2);
        View info = page((ViewPager) activity.findViewById(R.id.activity_restaurant_view_pager_option), 1).getView();
        // An open day is drawn in the week_day_open colour and a closed day is not, so Saturday is
        // open and Friday is closed for restaurant 2.
        int open = main.getResources().getColor(R.color.week_day_open);
        assertEquals(open, ((TextView) info.findViewById(R.id.activity_restaurant_tv_sat)).getCurrentTextColor());
        assertNotEquals(open, ((TextView) info.findViewById(R.id.activity_restaurant_tv_fri)).getCurrentTextColor());
        assertEquals("10:00", ((TextView) info.findViewById(R.id.activity_restaurant_tv_open_time)).getText().toString());
        // Restaurant 2 has a second opening range, whose closing time shows here.
        assertEquals("23:00", ((TextView) info.findViewById(R.id.activity_restaurant_tv_close_time2)).getText().toString());
        assertEquals("ساندویچ سرد و گرم", ((TextView) info.findViewById(R.id.activity_restaurant_tv_desc)).getText().toString());

        View oneRange = page((ViewPager) open(1).findViewById(R.id.activity_restaurant_view_pager_option), 1).getView();
        // Restaurant 1 has one range, so the second range's time and its "to" label are hidden.
        assertEquals(View.GONE, oneRange.findViewById(R.id.activity_restaurant_tv_open_time2).getVisibility());
        assertEquals(View.GONE, oneRange.findViewById(R.id.activity_restaurant_tv_to2).getVisibility());
    }

    /**
     * Opens the comment dialog from the comments tab's button and fills it in, without submitting.
     */
    private static Dialog writeComment(RestaurantActivity activity, String text) {
        View comments = page((ViewPager) activity.findViewById(R.id.activity_restaurant_view_pager_option), 2).getView();
        TestApp.click(comments.findViewById(R.id.fab_addcomment));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar rating = (RatingBar) dialog.findViewById(R.id.activity_comments_ratingbar);
        rating.setRating(0);
        // A rating of 0 is raised to 0.5, so the bar cannot be left empty.
        assertEquals(0.5f, rating.getRating(), 0.01f);
        rating.setRating(4);
        ((EditText) dialog.findViewById(R.id.activity_comments_et_comment)).setText(text);
        return dialog;
    }

    /**
     * Presses the submit button with a touch down followed by a touch up at (1,1), at the current
     * uptime.
     */
    private static void submit(Dialog dialog) {
        View submit = dialog.findViewById(R.id.activity_comments_btn_submit);
        long now = android.os.SystemClock.uptimeMillis();
        submit.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        submit.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs main-looper tasks posted up to 600 ms ahead before settling, so work delayed after
        // the press also completes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        settle();
    }

    @Test
    public void commentsAreListedAndSubmittedByASignedInUser() throws Exception {
        RestaurantActivity activity = open(1);
        View comments = page((ViewPager) activity.findViewById(R.id.activity_restaurant_view_pager_option), 2).getView();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.activity_comments_tv_recycle_comments);
        // Restaurant 1 lists two comments at the start.
        assertEquals(2, list.getAdapter().getItemCount());
        TestApp.laidOut(list);
        assertEquals("1400-1-1", ((TextView) list.getChildAt(0).findViewById(R.id.custom_comment_tv_date)).getText().toString());
        assertEquals("علی رضایی", ((TextView) list.getChildAt(0).findViewById(R.id.custom_comment_tv_fullname)).getText().toString());

        submit(writeComment(activity, "خوب بود"));
        // The stored total stays 3 while signed out, so the first submit added nothing.
        assertEquals(3, backend.state().getJSONArray("comments").length());

        TestApp.signIn();
        submit(writeComment(activity, ""));
        // Even when signed in, empty text is not stored.
        assertEquals(3, backend.state().getJSONArray("comments").length());

        submit(writeComment(activity, "خوب بود"));
        JSONArray stored = backend.state().getJSONArray("comments");
        assertEquals(4, stored.length());
        assertEquals("خوب بود", stored.getJSONObject(3).getString("text"));
        // The rating is stored as the string "4", taken from the bar set in writeComment.
        assertEquals("4", stored.getJSONObject(3).getString("rate"));
        assertEquals("نظر شما ثبت شد", TestApp.dialogText());
    }

    @Test
    public void foodScreenShowsTheDishAndAddsItToTheBasket() {
        ActivityController<RestaurantActivity> restaurant = opened(1);
        // Loads the menu lists first so dish 1001 has been fetched before FoodActivity looks it up
        // by id.
        dishes(restaurant.get(), 0);
        Intent intent = new Intent(main, FoodActivity.class).putExtra(main.getString(R.string.FOOD_ID_KEY), 1001);
        FoodActivity food = Robolectric.buildActivity(FoodActivity.class, intent).setup().get();
        settle();
        assertEquals("پیتزا مخصوص", TestApp.text(food, R.id.activity_food_tv_name));
        assertEquals("پیتزا نوبل", TestApp.text(food, R.id.activity_food_tv_restaurant_name));
        assertEquals("40000", TestApp.text(food, R.id.activity_food_tv_price));
        // Worked example: 40000 less 10% gives 36000.
        assertEquals("36000", TestApp.text(food, R.id.activity_food_tv_discount));
        RecyclerView options = (RecyclerView) food.findViewById(R.id.recycle_recommendedfood);
        // This dish has options, so the recommended list is shown and its first row is the cola.
        assertEquals(View.VISIBLE, options.getVisibility());
        TestApp.laidOut(options);
        assertEquals("نوشابه", ((TextView) options.getChildAt(0).findViewById(R.id.tv_perfood_foodname)).getText().toString());

        TestApp.click(food.findViewById(R.id.activity_restaurant_img_add));
        TestApp.click(food.findViewById(R.id.activity_restaurant_img_add));
        // After two adds the basket count reads 2, while the other counter reads 1.
        assertEquals("2", TestApp.text(food, R.id.activity_food_tv_basket_count));
        assertEquals("1", TestApp.text(food, R.id.activity_food_tv_countfood));
        TestApp.click(food.findViewById(R.id.activity_restaurant_img_remove));
        assertEquals("1", TestApp.text(food, R.id.activity_food_tv_basket_count));

        TestApp.click(food.findViewById(R.id.activity_food_tv_restaurant_name));
        assertEquals(RestaurantActivity.class.getName(), TestApp.nextStarted(food).getComponent().getClassName());
        // Tapping the restaurant name stores id 1 under RESTAURANT_ID_KEY and then starts
        // RestaurantActivity.
        assertEquals(1, NumberFormatter.getInt(food, food.getString(R.string.RESTAURANT_ID_KEY)));

        TestApp.click(food.findViewById(R.id.activity_food_img_back));
        // Back from the food screen raises the checkout flag as well as finishing.
        assertTrue(Basket.getInstance().checkoutRequested);
        assertTrue(food.isFinishing());
        // the restaurant screen under it closes too, on the way to the basket tab
        restaurant.pause().resume();
        // The restaurant screen notices the flag only when it resumes, which is why the controller
        // is paused and resumed.
        assertTrue(restaurant.get().isFinishing());

        // a contact-to-order dish has the call button instead, and no options
        FoodActivity party = Robolectric.buildActivity(FoodActivity.class,
                new Intent(main, FoodActivity.class).putExtra(main.getString(R.string.FOOD_ID_KEY), 1003)).setup().get();
        // Dish 1003 is contact-to-order: the add and remove buttons are hidden, and the screen is
        // built without first loading the restaurant.
        assertEquals(View.GONE, party.findViewById(R.id.activity_food_add_remove_buttons).getVisibility());
        TestApp.click(party.findViewById(R.id.activity_food_img_call));
        // The call button dials the restaurant rather than adding to the basket.
        assertEquals(Intent.ACTION_DIAL, TestApp.nextStarted(party).getAction());
        // With no options, the empty view is shown in place of the recommended list.
        assertEquals(View.VISIBLE, party.findViewById(R.id.activity_food_emptyview).getVisibility());
    }

    @Test
    public void paymentPageResetsTheBasketOnVerifyAndClosesOutsideThePayment() {
        RestaurantActivity restaurant = open(1);
        // Puts one dish in the basket so that clearing it on verify can be seen.
        TestApp.click(dishes(restaurant, 0).getChildAt(0).findViewById(R.id.custom_food_item_img_add));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(main, WebViewActivity.class).putExtra("url", ApiClient.baseUrl + "/gateway?au=A1")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.activity_web_view_place_holder);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The page's WebView refuses mixed HTTP content.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A verify-pay address under the API path records the success tab type and empties the
        // basket.
        client.shouldOverrideUrlLoading(web, ApiClient.baseUrl + ApiClient.apiPath + "/verify-pay?au=A1");
        assertEquals(main.getString(R.string.SUCCESS_PAYMENT_BASKET_TYPE), NumberFormatter.getString(page, main.getString(R.string.BASKET_TAB_TYPE_KEY)));
        assertEquals(0, Basket.getInstance().getItemCount());
        // The verify address keeps the page open.
        assertFalse(page.isFinishing());
        // An address outside the base closes the payment page.
        client.shouldOverrideUrlLoading(web, "http://example.org/");
        assertTrue(page.isFinishing());
    }
}
