/*
 * Robolectric tests of the basket tab and the payment screens. Dishes are fetched from the backend
 * over HTTP and added to the Basket singleton as a menu would add them. The tests then check line
 * and total text, discount codes, the pay checks and the payment chooser, and orders as the
 * backend records them. setUp starts the backend and the main activity; tests sign in through
 * TestApp.signIn before anything needs a session, and read snackbars through AccountTest.snackbar.
 */
package com.gallarex.delifood;

import static com.gallarex.delifood.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarex.delifood.activities.MainActivity;
import com.gallarex.delifood.activities.PaymentActivity;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.FoodRepository;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.backend.Backend;
import com.gallarex.delifood.bottombar.BottomBar;
import com.gallarex.delifood.calendar.CalendarConverter;
import com.gallarex.delifood.calendar.GregorianDate;
import com.gallarex.delifood.calendar.PersianDate;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.fragment2.MainFragment;
import com.gallarex.delifood.tools.NumberFormatter;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BasketScreenTest {

    /**
     * Its state holds the orders and users that tests inspect after a payment.
     */
    private Backend backend;
    private MainActivity main;

    @Before
    public void setUp() {
        backend = TestApp.start();
        main = TestApp.startMain(null);
    }

    /** Puts dishes of a restaurant into the basket the way its menu does: fetched, then added. */
    private void add(int restaurantId, int menuId, int... dishIds) throws Exception {
        // Order matters: the restaurant is parsed first so getRestaurant can return it for
        // parseMenus, and the menu's foods are parsed before findFoodById looks ids up. A repeated
        // id adds the dish again.
        RestaurantRepository.getInstance().parseRestaurantInfo(get("/restaurant?res_id=" + restaurantId));
        RestaurantRepository.getInstance().getRestaurant(restaurantId).parseMenus(get("/menus?res_id=" + restaurantId));
        FoodRepository.getInstance().parseResponse(main, get("/foods?men_id=" + menuId), false);
        for (int id : dishIds)
            Basket.getInstance().addFood(main, FoodRepository.getInstance().findFoodById(id));
        settle();
    }

    /**
     * Reads the response body as UTF-8 straight from the backend at ApiClient.baseUrl under
     * /api/v1, without going through the app's own request code.
     */
    private static String get(String path) throws Exception {
        return new String(new java.net.URL(ApiClient.baseUrl + "/api/v1" + path).openStream().readAllBytes(), "UTF-8");
    }

    private void basketTab() {
        TestApp.click(main.findViewById(R.id.tab_shop1));
    }

    private String text(int id) {
        return TestApp.text(main, id);
    }

    @Test
    public void basketShowsItsLinesAndTotals() throws Exception {
        // Dish 1001 twice and 1002 once give two lines, the first with count 2.
        add(1, 101, 1001, 1001, 1002);
        basketTab();
        RecyclerView lines = (RecyclerView) main.findViewById(R.id.recycle_shop);
        assertEquals(2, lines.getAdapter().getItemCount());
        TestApp.laidOut(lines);
        View special = lines.getChildAt(0);
        assertEquals("پیتزا مخصوص", ((TextView) special.findViewById(R.id.custom_basket_items_tv_foodname)).getText().toString());
        assertEquals("2", ((TextView) special.findViewById(R.id.custom_basket_items_tv_count)).getText().toString());
        assertEquals("36000", ((TextView) special.findViewById(R.id.custom_basket_items_tv_price)).getText().toString());
        // 36000 x 2 + 21600, and 5000 shipping
        assertEquals("93600", text(R.id.page_basket_tv_total_price));
        // The final price is the total plus shipping; with no code, the discount reads -0.
        assertEquals("98600", text(R.id.page_basket_tv_final_price));
        assertEquals("5000", text(R.id.page_basket_tv_shipping_cost));
        assertEquals("-0", text(R.id.page_basket_tv_discount_amount));
        assertEquals("بازگشت به پیتزا نوبل", text(R.id.page_basket_tv_restaurant_name));
    }

    @Test
    public void addAndRemoveUntilEmptyReturnsHome() throws Exception {
        add(1, 101, 1001);
        basketTab();
        RecyclerView lines = (RecyclerView) main.findViewById(R.id.recycle_shop);
        TestApp.laidOut(lines);
        // One more of the single dish doubles its count, so the final price becomes 2 × 36000 +
        // 5000 = 77000.
        TestApp.click(lines.getChildAt(0).findViewById(R.id.custom_basket_items_img_add));
        assertEquals(2, Basket.getInstance().getItemCount());
        assertEquals("77000", text(R.id.page_basket_tv_final_price));
        // Rows are laid out again after each change, so getChildAt(0) is the rebound row.
        lines.layout(0, 0, 1000, 1000);
        TestApp.click(lines.getChildAt(0).findViewById(R.id.custom_basket_items_img_remove));
        assertEquals(1, Basket.getInstance().getItemCount());
        lines.layout(0, 0, 1000, 1000);
        // Removing the last item empties the basket. That must select tab 0 and put MainFragment
        // in place_main.
        TestApp.click(lines.getChildAt(0).findViewById(R.id.custom_basket_items_img_remove));
        assertEquals(0, Basket.getInstance().getItemCount());
        BottomBar bar = (BottomBar) main.findViewById(R.id.bottomBar);
        assertTrue(bar.getTabAtPosition(0).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.place_main) instanceof MainFragment);
    }

    @Test
    public void anEmptyBasketSaysSoAndReturnsToTheLastTab() {
        // The empty basket is opened from tab 1, and after its dialog is confirmed, tab 1 must be
        // selected again.
        TestApp.click(main.findViewById(R.id.tab_category1));
        basketTab();
        assertEquals(main.getString(R.string.there_is_nothing_in_basket), TestApp.dialogText());
        TestApp.click(TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(((BottomBar) main.findViewById(R.id.bottomBar)).getTabAtPosition(1).isSelected());
    }

    /**
     * Opens the discount dialog from the floating button, types the code and confirms it on the
     * latest dialog shown.
     */
    private void enterCode(String code) {
        TestApp.click(main.findViewById(R.id.page_basket_float_action_button_discount));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.layout_dialog_discount_et_input)).setText(code);
        TestApp.click(dialog.findViewById(R.id.layout_dialog_discount_btn_confirm));
    }

    @Test
    public void discountCodesForADishForAnotherDishAndByAmountAndTheirCancel() throws Exception {
        add(1, 101, 1001, 1002);
        basketTab();
        // While logged out, the button shows a login-required dialog instead of the code entry.
        TestApp.click(main.findViewById(R.id.page_basket_float_action_button_discount));
        assertEquals(main.getString(R.string.login_required), TestApp.dialogText());

        TestApp.signIn();
        enterCode("");
        assertEquals(main.getString(R.string.no_discount_code_entered), AccountTest.snackbar(main));
        enterCode("WRONG");
        assertEquals("کد تخفیف معتبر نیست", AccountTest.snackbar(main));

        // 20 % off the special pizza: 36000 - 7200, plus 21600 and 5000 shipping
        enterCode("PIZZA20");
        assertTrue(Basket.getInstance().hasDiscount);
        assertEquals("55400", text(R.id.page_basket_tv_final_price));
        assertEquals("-7200", text(R.id.page_basket_tv_discount_amount));
        assertEquals("PIZZA20", Basket.getInstance().data.discountCode);

        // With a code applied, the same button offers to cancel it. Confirming drops the discount,
        // and the price returns to 36000 + 21600 + 5000 = 62600.
        TestApp.click(main.findViewById(R.id.page_basket_float_action_button_discount));
        TestApp.click(TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(Basket.getInstance().hasDiscount);
        assertEquals("62600", text(R.id.page_basket_tv_final_price));

        // An amount code takes a flat 5000 off: 62600 - 5000 = 57600.
        enterCode("INVITE5");
        assertEquals("57600", text(R.id.page_basket_tv_final_price));
        assertEquals("-5000", text(R.id.page_basket_tv_discount_amount));

        // a cancelled code is not sent
        TestApp.click(main.findViewById(R.id.page_basket_float_action_button_discount));
        TestApp.click(TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The backend records the amount as text of a double, hence "0.0" rather than "0".
        assertEquals("0.0", orderedOnDelivery().getString("discount_amount"));
    }

    @Test
    public void anAmountCodeStaysWhenAnotherLineGoes() throws Exception {
        add(1, 101, 1001, 1002);
        TestApp.signIn();
        basketTab();
        enterCode("INVITE5");
        RecyclerView lines = TestApp.laidOut((RecyclerView) main.findViewById(R.id.recycle_shop));
        TestApp.click(lines.getChildAt(1).findViewById(R.id.custom_basket_items_img_remove));
        assertEquals(1, Basket.getInstance().getItemCount());
        assertEquals("5000.0", orderedOnDelivery().getString("discount_amount"));
    }

    @Test
    public void aCodeForADishNotInTheBasketNamesIt() throws Exception {
        add(1, 101, 1002);
        TestApp.signIn();
        basketTab();
        enterCode("PIZZA20");
        // The refusal must name both the dish the code is for and that dish's restaurant.
        assertEquals("این تخفیف مخصوص غذای \"پیتزا مخصوص\" از رستوران \"پیتزا نوبل\" است", AccountTest.snackbar(main));
        assertFalse(Basket.getInstance().hasDiscount);
        // nor is it sent once the dish is added
        Basket.getInstance().addFood(main, FoodRepository.getInstance().findFoodById(1001));
        assertEquals("0.0", orderedOnDelivery().getString("discount_amount"));
    }

    /**
     * Pay opens a chooser. After 500 ms its list is found in main's decor view and laid out, so
     * row indexes the methods as shown.
     */
    private View choosePayment(int row) {
        TestApp.click(main.findViewById(R.id.page_basket_btn_pay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView methods = (RecyclerView) main.getWindow().getDecorView().findViewById(R.id.recycle_payfrom);
        TestApp.laidOut(methods);
        return methods.getChildAt(row);
    }

    @Test
    public void payRefusesLoggedOutInactiveAndBelowMinimum() throws Exception {
        // Dish 1011 from menu 102 comes to less than the restaurant's 20000 minimum, which
        // produces the second message.
        add(1, 102, 1011);
        basketTab();
        TestApp.click(main.findViewById(R.id.page_basket_btn_pay));
        assertEquals(main.getString(R.string.login_required), TestApp.dialogText());

        TestApp.signIn();
        TestApp.click(main.findViewById(R.id.page_basket_btn_pay));
        assertEquals("شما باید از این رستوران حداقل 20000 تومان خرید کنید", AccountTest.snackbar(main));

        // The basket is reset before restaurant 4's dish is added. The tabs are then switched away
        // and back before pay is tried again.
        Basket.getInstance().reset();
        add(4, 401, 4001);
        TestApp.click(main.findViewById(R.id.tab_main1));
        basketTab();
        TestApp.click(main.findViewById(R.id.page_basket_btn_pay));
        assertEquals("این رستوران در حال حاضر فعال نیست", AccountTest.snackbar(main));
    }

    @Test
    public void chooserOpensEachPaymentFormAndRefusesAShortWallet() throws Exception {
        add(1, 101, 1001);
        TestApp.signIn();
        basketTab();
        // Chooser rows 0 to 2 must map to these payment_method extras, in this order.
        String[] methods = {"Delivery", "Bank", "Account"};
        for (int i = 0; i < 3; i++) {
            TestApp.click(choosePayment(i));
            Intent form = TestApp.nextStarted(main);
            assertEquals(PaymentActivity.class.getName(), form.getComponent().getClassName());
            assertEquals(methods[i], form.getStringExtra("payment_method"));
        }
        // Three more of dish 1003 must push the basket past the wallet's credit. The account row
        // then shows a dialog and starts nothing.
        for (int i = 0; i < 3; i++)
            Basket.getInstance().addFood(main, FoodRepository.getInstance().findFoodById(1003));
        TestApp.click(choosePayment(2));
        assertEquals("اعتبار شما کافی نیست", TestApp.dialogText());
        assertEquals(null, TestApp.nextStarted(main));
    }

    /**
     * Builds PaymentActivity directly with the payment_method extra the chooser would send, then
     * settles.
     */
    private PaymentActivity form(String method) {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(main, PaymentActivity.class).putExtra("payment_method", method)).setup().get();
        settle();
        return activity;
    }

    /** Orders the basket on delivery to the saved address; the order as the backend recorded it. */
    private JSONObject orderedOnDelivery() throws Exception {
        // Continues with the default address and confirms the dialog. The last entry in the
        // backend's orders is the one just placed.
        TestApp.click(form("Delivery").findViewById(R.id.fragment_payment_delivery_btn_continue));
        TestApp.click(TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        org.json.JSONArray orders = backend.state().getJSONArray("orders");
        return orders.getJSONObject(orders.length() - 1);
    }

    @Test
    public void anOrderOnDeliveryAndOneFromTheWallet() throws Exception {
        add(1, 101, 1001, 1001);
        TestApp.signIn();
        // Stores the session token under "token" before any payment screen is built.
        NumberFormatter.putString(main, "token", ApiResponseParser.getInstance().session.token);
        int orders = backend.state().getJSONArray("orders").length();
        PaymentActivity delivery = form("Delivery");
        ((CheckBox) delivery.findViewById(R.id.fragment_payment_delivery_cb_default_address)).setChecked(false);
        // With the default address unticked and no address typed, continue is refused. The address
        // typed next is sent as the order's address.
        TestApp.click(delivery.findViewById(R.id.fragment_payment_delivery_btn_continue));
        assertEquals("شما آدرسی وارد نکرده\u200cاید", AccountTest.snackbar(delivery));
        ((EditText) delivery.findViewById(R.id.fragment_payment_delivery_et_address)).setText("تهران، میدان ونک");
        TestApp.click(delivery.findViewById(R.id.fragment_payment_delivery_btn_continue));
        assertTrue(TestApp.dialogText().startsWith("سفارش شما ثبت شد"));
        JSONObject order = backend.state().getJSONArray("orders").getJSONObject(orders);
        assertEquals("تهران، میدان ونک", order.getString("address"));
        assertEquals(2, order.getJSONArray("foods").getJSONObject(0).getInt("count"));
        // Confirming the success dialog must empty the basket, finish the form and store the
        // success type under the basket tab key.
        TestApp.click(TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, Basket.getInstance().getItemCount());
        assertTrue(delivery.isFinishing());
        assertEquals(main.getString(R.string.SUCCESS_PAYMENT_BASKET_TYPE), NumberFormatter.getString(main, main.getString(R.string.BASKET_TAB_TYPE_KEY)));
        // the basket tab then goes home once
        basketTab();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.place_main) instanceof MainFragment);

        add(1, 101, 1001, 1001);
        PaymentActivity wallet = form("Account");
        assertEquals("علی رضایی", TestApp.text(wallet, R.id.fragment_payment_account_tv_fullname));
        TestApp.click(wallet.findViewById(R.id.fragment_payment_account_btn_continue));
        TestApp.click(TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // 100000 less 72000 and 5000 shipping
        assertEquals(23000.0, Double.parseDouble(backend.state().getJSONArray("users").getJSONObject(0).getString("wallet")), 0.01);
        // Besides the backend's stored wallet, the app's own formatted wallet must read 23000.
        assertEquals("23000", ApiResponseParser.getInstance().getFormattedWallet());
        assertEquals(0, Basket.getInstance().getItemCount());
    }

    @Test
    public void aBankOrderOpensTheGateway() throws Exception {
        add(1, 101, 1001);
        TestApp.signIn();
        PaymentActivity bank = form("Bank");
        TestApp.click(bank.findViewById(R.id.fragment_payment_bank_btn_continue));
        TestApp.payAtFirstBank(bank);
        assertEquals(0, Basket.getInstance().getItemCount());
        assertTrue(bank.isFinishing());
    }

    /** Picks a time, then a Persian date, in the form's two pickers. */
    private static void schedule(PaymentActivity activity, int checkBoxId, Calendar when) {
        ((CheckBox) activity.findViewById(checkBoxId)).setChecked(true);
        // Ticking the box opens the time picker. idle lets its fragment be added so it can be
        // found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment time = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        android.app.TimePickerDialog timeDialog = (android.app.TimePickerDialog) time.getDialog();
        // Setting the time and confirming it brings up the Persian date picker.
        timeDialog.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        TestApp.click(timeDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The Gregorian day is converted to set the date picker's wheels. The month wheel is
        // 0-based, hence month - 1.
        PersianDate day = CalendarConverter.toPersian(new GregorianDate(when));
        date.pickers[0].setValue(day.year);
        date.pickers[1].setValue(day.month - 1);
        date.pickers[2].setValue(day.day);
        TestApp.click(((android.app.AlertDialog) date.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aScheduledTimeIsAcceptedAndAPastOneRefused() throws Exception {
        add(1, 101, 1001);
        TestApp.signIn();
        PaymentActivity delivery = form("Delivery");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 12);
        tomorrow.set(Calendar.MINUTE, 30);
        schedule(delivery, R.id.fragment_payment_delivery_cb_time, tomorrow);
        PersianDate day = CalendarConverter.toPersian(new GregorianDate(tomorrow));
        // Expected as year/month/day with two-digit month and day, two spaces, then the picked
        // time.
        assertEquals(String.format("%d/%02d/%02d  12:30", day.year, day.month, day.day), TestApp.text(delivery, R.id.fragment_payment_delivery_tv_timetext));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        PaymentActivity bank = form("Bank");
        // Yesterday at the current time lies in the past, so the bank form must clear its text,
        // untick the box and explain why.
        schedule(bank, R.id.fragment_payment_bank_cb_time, yesterday);
        assertEquals("", TestApp.text(bank, R.id.fragment_payment_bank_tv_timetext));
        assertFalse(((CheckBox) bank.findViewById(R.id.fragment_payment_bank_cb_time)).isChecked());
        assertEquals("شما نمی\u200cتوانید در تاریخی قبل\u200cتر از اکنون غذا رزرو کنید", AccountTest.snackbar(bank));
    }
}
