/*
 * Robolectric tests of the account tab of MainActivity and the screens it opens: login,
 * registration with SMS activation, password reset, order and code lists, wallet charge, payment
 * history, invite and logout. setUp starts the backend through TestApp.start and a fresh main
 * activity, then opens the account tab. Tests act on views by id and assert on shown text, on the
 * shared ApiResponseParser singleton, on values stored through NumberFormatter, and on the
 * backend's request count and state. The tap and snackbar helpers pump the main looper so
 * animations finish before any assertion; BasketScreenTest reuses snackbar.
 */
package com.gallarex.delifood;

import static com.gallarex.delifood.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarex.delifood.activities.MainActivity;
import com.gallarex.delifood.activities.OrdersCodesActivity;
import com.gallarex.delifood.activities.RegisterActivity;
import com.gallarex.delifood.activities.SmsWaitingActivity;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.backend.Backend;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.fragment.AccountFragment;
import com.gallarex.delifood.fragment.LoginFragment;
import com.gallarex.delifood.fragment.OrderType;
import com.gallarex.delifood.tools.NumberFormatter;
import com.ramotion.foldingcell.FoldingCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Kept from setUp so tests can read its request count, its stored state and the SMS codes it
     * issued per phone.
     */
    private Backend backend;
    /**
     * Every test acts on this activity; its fragment managers reveal which screen the account tab
     * is showing.
     */
    private MainActivity main;

    /**
     * Because setUp clicks tab_account1, every test begins on the account tab, which shows
     * LoginFragment until a sign-in succeeds.
     */
    @Before
    public void setUp() {
        backend = TestApp.start();
        main = TestApp.startMain(null);
        TestApp.click(main.findViewById(R.id.tab_account1));
    }

    /** ElasticButton answers a touch once its animation has run, and only at its normal size. */
    static void tap(View view) {
        // 1200 ms of looper time passes before the touch, so a button still running its entry
        // animation does not drop the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // Down and up share one timestamp and land at (1, 1), inside the view, so together they
        // form a single short press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Ten 100 ms steps, one second in all, let the press animation and whatever the click
        // posts run out before settle.
        for (int i = 0; i < 10; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    /** The text of the newest snackbar, once an older one has had time to leave. */
    static String snackbar(android.app.Activity activity) {
        // Views are collected in tree order and the last one is taken, so the newest snackbar must
        // already be attached. If none is found, get(-1) throws IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        java.util.ArrayList<View> texts = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return ((TextView) texts.get(texts.size() - 1)).getText().toString();
    }

    /**
     * Depth-first walk from the decor view that collects every view with id snackbar_text, each
     * parent before its children and children in index order.
     */
    private static void collect(View view, java.util.List<View> texts) {
        if (view.getId() == R.id.snackbar_text)
            texts.add(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * Sets the text directly: text watchers on the field still run, but no key events are sent.
     */
    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Fills both login fields and taps through tap, which waits out the button animation. The
     * phone is passed as given, so callers can test Persian digits and malformed numbers.
     */
    private void logIn(String phone, String password) {
        type(R.id.fragment_login_et_phone, phone);
        type(R.id.fragment_login_et_password, password);
        tap(main.findViewById(R.id.fragment_login_btn_login));
    }

    /**
     * Follows your_placeholder down through the child fragment managers. A fragment with nothing
     * in that placeholder is itself the answer, so the recursion ends at the deepest fragment
     * shown.
     */
    private static Fragment shown(Fragment parent) {
        Fragment child = parent.getChildFragmentManager().findFragmentById(R.id.your_placeholder);
        return child == null ? parent : shown(child);
    }

    /**
     * Starts from the fragment in place_main, so the result is whatever the account tab currently
     * shows inside its nested placeholders.
     */
    private Fragment accountTab() {
        return shown(main.getSupportFragmentManager().findFragmentById(R.id.place_main));
    }

    /**
     * Uses the known user 09120000001 with secret1 and fails at once if the account screen does
     * not appear, so later steps never run logged out.
     */
    private void signedIn() {
        logIn("09120000001", "secret1");
        assertTrue(accountTab() instanceof AccountFragment);
    }

    @Test
    public void loginWithPersianDigitsSignsInAndShowsTheAccount() {
        assertTrue(accountTab() instanceof LoginFragment);
        // The phone is typed in Persian digits and must still sign in. The token stored under
        // "token" must then equal the session's token.
        logIn("۰۹۱۲۰۰۰۰۰۰۱", "secret1");
        assertTrue(ApiResponseParser.getInstance().loggedIn);
        assertEquals(ApiResponseParser.getInstance().session.token, NumberFormatter.getString(main, "token"));
        assertTrue(accountTab() instanceof AccountFragment);
        // Name, credit and address must show this user's details as the backend returns them.
        assertEquals("علی رضایی", TestApp.text(main, R.id.fragment_account_tv_name_plus_family));
        assertEquals("100000", TestApp.text(main, R.id.fragment_account_tv_credit_value));
        assertEquals("تهران، خیابان ولیعصر، پلاک ۱۰", TestApp.text(main, R.id.fragment_account_tv_address));
    }

    @Test
    public void rejectedLoginAndBadPhonesShowTheirMessages() {
        // A wrong password shows the backend's message, clears the password field and leaves
        // loggedIn false.
        logIn("09120000001", "wrong");
        assertEquals("شماره یا رمز اشتباه است", snackbar(main));
        assertEquals("", ((EditText) main.findViewById(R.id.fragment_login_et_password)).getText().toString());
        assertFalse(ApiResponseParser.getInstance().loggedIn);

        // The request count taken here must be unchanged after both malformed phones, which proves
        // they are refused on the device without a call.
        int requests = backend.requests();
        logIn("0912abc0001", "secret1");
        assertEquals("شماره تلفن باید عدد باشد", snackbar(main));
        logIn("0912", "secret1");
        assertEquals("شماره تلفن باید ۱۱ رقم باشد", snackbar(main));
        assertEquals(requests, backend.requests());

        // Typing alone, with no tap, toggles the attention line: Persian digits in the password
        // show it and ASCII digits hide it again.
        type(R.id.fragment_login_et_password, "۱۲۳");
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_login_tv_attention).getVisibility());
        type(R.id.fragment_login_et_password, "123");
        assertEquals(View.GONE, main.findViewById(R.id.fragment_login_tv_attention).getVisibility());
    }

    /**
     * Opens RegisterActivity from the intent the signup button started, fills all six fields with
     * a fixed family name and address, and clicks register. Each call builds a new activity, so
     * every check starts from fresh fields.
     */
    private RegisterActivity register(String name, String phone, String password, String repeat) {
        tap(main.findViewById(R.id.fragment_login_btn_signup));
        Intent intent = TestApp.nextStarted(main);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.activity_register_et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.activity_register_et_family)).setText("احمدی");
        ((EditText) activity.findViewById(R.id.activity_register_et_address)).setText("تهران");
        ((EditText) activity.findViewById(R.id.activity_register_et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.activity_register_et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.activity_register_et_password_repeat)).setText(repeat);
        TestApp.click(activity.findViewById(R.id.activity_register_btn_register));
        return activity;
    }

    /**
     * Reads the register screen's attention line, where its field errors appear.
     */
    private static String attention(android.app.Activity activity) {
        return TestApp.text(activity, R.id.activity_register_tv_attention);
    }

    @Test
    public void registerChecksItsFieldsThenActivatesBySmsAndSignsIn() {
        // An empty name must show the attention line. Its text is kept so the mismatched-password
        // case can be shown to give a different message.
        RegisterActivity empty = register("", "09121112233", "secret2", "secret2");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.activity_register_tv_attention).getVisibility());
        String emptyMessage = attention(empty);
        assertFalse(attention(register("سارا", "09121112233", "secret2", "secret3")).equals(emptyMessage));
        // A three-letter password only has to produce some message, not a fixed one.
        assertTrue(attention(register("سارا", "09121112233", "abc", "abc")).length() > 0);
        assertEquals("خطا: شماره تلفن باید عدد باشد", attention(register("سارا", "0912111223x", "secret2", "secret2")));
        assertEquals("خطا: شماره تلفن باید ۱۱ رقم باشد", attention(register("سارا", "0912111", "secret2", "secret2")));

        // A valid form with a Persian-digit phone must finish the register screen.
        RegisterActivity ok = register("سارا", "۰۹۱۲۱۱۱۲۲۳۳", "secret2", "secret2");
        assertTrue(ok.isFinishing());
        // the password waits for the sign-in in the intent, not in storage
        assertFalse(ok.getSharedPreferences("delifood", Context.MODE_PRIVATE).getAll().containsValue("secret2"));
        // The SMS screen's intent must carry the register SMS type, and the screen built from it
        // is the one that checks the code.
        Intent wait = TestApp.nextStarted(ok);
        assertEquals(main.getString(R.string.REGISTER_SMS_TYPE), wait.getStringExtra(main.getString(R.string.SMS_TYPE_KEY)));
        SmsWaitingActivity sms = Robolectric.buildActivity(SmsWaitingActivity.class, wait).setup().get();
        EditText code = (EditText) sms.findViewById(R.id.activity_sms_waiting_et_code);
        // A code containing a letter is refused on the device with the numeric-only message.
        code.setText("12a");
        TestApp.click(sms.findViewById(R.id.activity_sms_waiting_btn_check));
        assertEquals(main.getString(R.string.attention_code_is_just_numeric), TestApp.text(sms, R.id.activity_sms_waiting_tv_attention));

        // The code the backend issued for this phone, converted to Persian digits, must activate
        // the account.
        code.setText(toPersian(backend.sms("09121112233")));
        TestApp.click(sms.findViewById(R.id.activity_sms_waiting_btn_check));
        assertEquals(main.getString(R.string.your_account_is_activated), TestApp.dialogText());
        // Confirming the activation dialog signs in as the new user, stores the token, clears the
        // waiting-for-SMS key and finishes the screen.
        TestApp.click(TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(ApiResponseParser.getInstance().loggedIn);
        assertEquals("سارا احمدی", ApiResponseParser.getInstance().session.toString());
        assertEquals(ApiResponseParser.getInstance().session.token, NumberFormatter.getString(sms, "token"));
        assertFalse(NumberFormatter.containsKey(sms, main.getString(R.string.WAITING_FOR_SMS_KEY)));
        assertTrue(sms.isFinishing());
    }

    /**
     * Shifts each character by its distance from '0', so "12" becomes '۰'+1 followed by '۰'+2.
     * Only ASCII digits give Persian digits; any other character is shifted too.
     */
    private static String toPersian(String digits) {
        StringBuilder persian = new StringBuilder();
        for (char c : digits.toCharArray())
            persian.append((char) ('۰' + c - '0'));
        return persian.toString();
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndWorksForLogin() {
        // Forgot password opens a dialog. A four-digit phone is refused with the 11-digit message
        // before any screen opens.
        TestApp.click(main.findViewById(R.id.fragment_login_btn_forgot_password));
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.dialog_forgot_password_et_phone)).setText("0912");
        TestApp.click(forgot.findViewById(R.id.dialog_forgot_password_btn_continue));
        assertEquals("شماره تلفن باید ۱۱ رقم باشد", snackbar(main));
        ((EditText) forgot.findViewById(R.id.dialog_forgot_password_et_phone)).setText("09120000001");
        // A valid phone starts SmsWaitingActivity with the forgot-password SMS type instead of the
        // register type.
        TestApp.click(forgot.findViewById(R.id.dialog_forgot_password_btn_continue));
        Intent wait = TestApp.nextStarted(main);
        assertEquals(main.getString(R.string.FORGOT_PASSWORD_SMS_TYPE), wait.getStringExtra(main.getString(R.string.SMS_TYPE_KEY)));

        SmsWaitingActivity sms = Robolectric.buildActivity(SmsWaitingActivity.class, wait).setup().get();
        ((EditText) sms.findViewById(R.id.activity_sms_waiting_et_code)).setText(backend.sms("09120000001"));
        // Here the code is entered in ASCII digits, the counterpart of the Persian-digit code in
        // the register test.
        TestApp.click(sms.findViewById(R.id.activity_sms_waiting_btn_check));
        // A correct code opens the reset dialog. Mismatched entries show a toast, and the same
        // dialog is then reused with the confirm field corrected.
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.dialog_reset_password_et_phone)).setText("newpass");
        ((EditText) reset.findViewById(R.id.dialog_reset_password_et_confirm)).setText("other");
        TestApp.click(reset.findViewById(R.id.dialog_reset_password_btn_continue));
        assertEquals("رمز عبور و تکرار آن با هم برابر نیستند", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.dialog_reset_password_et_confirm)).setText("newpass");
        TestApp.click(reset.findViewById(R.id.dialog_reset_password_btn_continue));
        assertEquals(main.getString(R.string.password_changed_sucessfully), TestApp.dialogText());

        // Signing in with the new password proves the backend stored it, not only that the dialog
        // reported success.
        logIn("09120000001", "newpass");
        assertTrue(accountTab() instanceof AccountFragment);
    }

    @Test
    public void aPendingSmsOpensItsScreenOnce() {
        // Stores the waiting-for-SMS key with the register type, then leaves and reopens the
        // account tab. SmsWaitingActivity must start exactly once: a second nextStarted returns
        // null.
        NumberFormatter.putString(main, main.getString(R.string.WAITING_FOR_SMS_KEY), main.getString(R.string.REGISTER_SMS_TYPE));
        TestApp.click(main.findViewById(R.id.tab_main1));
        TestApp.click(main.findViewById(R.id.tab_account1));
        assertEquals(SmsWaitingActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());
        org.junit.Assert.assertNull(TestApp.nextStarted(main));
    }

    @Test
    public void smsWaitingAsksBeforeClosing() {
        // Built directly rather than through registration; creating the screen alone must store
        // the waiting key.
        Intent wait = new Intent(main, SmsWaitingActivity.class).putExtra(main.getString(R.string.SMS_TYPE_KEY), main.getString(R.string.REGISTER_SMS_TYPE));
        SmsWaitingActivity sms = Robolectric.buildActivity(SmsWaitingActivity.class, wait).setup().get();
        assertTrue(NumberFormatter.containsKey(sms, main.getString(R.string.WAITING_FOR_SMS_KEY)));
        // Back only asks: the screen stays until the dialog's positive button is pressed, and only
        // then is the key removed.
        sms.onBackPressed();
        assertFalse(sms.isFinishing());
        TestApp.click(TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(sms.isFinishing());
        assertFalse(NumberFormatter.containsKey(sms, main.getString(R.string.WAITING_FOR_SMS_KEY)));
    }

    /**
     * Clicks an account card, builds OrdersCodesActivity from the intent it started, and settles,
     * so the list loaded from the backend is in place on return.
     */
    private OrdersCodesActivity openFromAccount(int cardId) {
        TestApp.click(main.findViewById(cardId));
        OrdersCodesActivity activity = Robolectric.buildActivity(OrdersCodesActivity.class, TestApp.nextStarted(main)).setup().get();
        settle();
        return activity;
    }

    /**
     * Three seconds of looper time in 100 ms steps, enough here for a FoldingCell to finish
     * folding or unfolding.
     */
    private static void finishAnimations() {
        for (int i = 0; i < 30; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A ListView creates its child rows only during layout. Measuring and laying it out at 1000 by
     * 4000 pixels makes both order rows real children.
     */
    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
    }

    @Test
    public void processingAndFinishedOrdersNewestFirstUnfoldOnTap() {
        signedIn();
        OrdersCodesActivity processing = openFromAccount(R.id.fragment_account_cv_ordering);
        assertEquals(main.getString(R.string.processing), TestApp.text(processing, R.id.activity_order_codes_tv_title));
        ListView list = (ListView) processing.findViewById(R.id.mainListView);
        // The processing list holds one order and the finished list two. Row 0 of the finished
        // list must be the newest order.
        assertEquals(1, list.getAdapter().getCount());

        OrdersCodesActivity finished = openFromAccount(R.id.fragment_account_cv_ordered);
        list = (ListView) finished.findViewById(R.id.mainListView);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("کافه لمیز", ((TextView) newest.findViewById(R.id.custom_order_item_content_tv_restaurant_name)).getText().toString());
        assertEquals("کنسل شده", ((TextView) newest.findViewById(R.id.custom_order_item_title_tv_status)).getText().toString());
        assertEquals("1400-02-22", ((TextView) newest.findViewById(R.id.custom_order_item_title_tv_date)).getText().toString());
        RecyclerView dishes = (RecyclerView) newest.findViewById(R.id.custom_order_item_content_rv_ordered_foods);
        assertEquals(1, dishes.getAdapter().getItemCount());

        // Rows exist only after layout, so getChildAt(0) is the cell the list itself shows, not
        // the one getView built above.
        layOut(list);
        FoldingCell cell = (FoldingCell) list.getChildAt(0);
        assertFalse(cell.isUnfolded());
        // performItemClick goes through the list's item click listener, just as a tap on the row
        // would.
        list.performItemClick(cell, 0, list.getAdapter().getItemId(0));
        finishAnimations();
        assertTrue(cell.isUnfolded());

        // a row laid out again stays open, and its close button folds it without opening another
        layOut(list);
        // Layout may rebind the row, so the cell is fetched again before checking that it stayed
        // open.
        cell = (FoldingCell) list.getChildAt(0);
        assertTrue(cell.isUnfolded());
        // After the close button and a fresh layout, both rows must read folded.
        cell.findViewById(R.id.custom_order_item_content_rp_close).performClick();
        finishAnimations();
        layOut(list);
        assertFalse(((FoldingCell) list.getChildAt(0)).isUnfolded());
        assertFalse(((FoldingCell) list.getChildAt(1)).isUnfolded());
    }

    @Test
    public void noOrdersShowTheEmptyListAndARecreatedScreenLoadsOnce() throws Exception {
        signedIn();
        // Replacing the backend's orders with an empty array must make the list screen show its
        // empty view.
        backend.state().put("orders", new org.json.JSONArray());
        TestApp.click(main.findViewById(R.id.fragment_account_cv_ordering));
        ActivityController<OrdersCodesActivity> screen = Robolectric.buildActivity(OrdersCodesActivity.class, TestApp.nextStarted(main)).setup();
        settle();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.fragment_orders_emptyview).getVisibility());

        // Recreation from saved state must cost exactly one more request and leave exactly one
        // fragment, so a restored fragment and a new one never both load.
        int requests = backend.requests();
        OrdersCodesActivity again = recreated(screen);
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
        assertEquals(requests + 1, backend.requests());
        assertEquals(View.VISIBLE, again.findViewById(R.id.fragment_orders_emptyview).getVisibility());
    }

    /** The screen as the system makes it again from its saved state. */
    private static OrdersCodesActivity recreated(ActivityController<OrdersCodesActivity> screen) {
        // Pauses, saves and stops the old screen, then builds a new one from the same intent with
        // the saved bundle. settle lets its load finish.
        android.os.Bundle saved = new android.os.Bundle();
        screen.pause().saveInstanceState(saved).stop();
        OrdersCodesActivity again = Robolectric.buildActivity(OrdersCodesActivity.class, screen.get().getIntent()).setup(saved).get();
        settle();
        return again;
    }

    @Test
    public void walletChargeChecksTheAmountAndOpensTheGateway() {
        signedIn();
        TestApp.click(main.findViewById(R.id.fragment_account_cv_charge));
        Dialog charge = ShadowDialog.getLatestDialog();
        // Confirming with no amount, and then with 500, gives the empty and the under-1000
        // messages. Each check reopens the dialog from the card and takes the latest one.
        TestApp.click(charge.findViewById(R.id.layout_dialog_charge_btn_confirm));
        assertEquals(main.getString(R.string.please_enter_a_price), snackbar(main));

        TestApp.click(main.findViewById(R.id.fragment_account_cv_charge));
        charge = ShadowDialog.getLatestDialog();
        ((EditText) charge.findViewById(R.id.layout_dialog_charge_et_input)).setText("500");
        TestApp.click(charge.findViewById(R.id.layout_dialog_charge_btn_confirm));
        assertEquals(main.getString(R.string.price_should_be_1000_at_least), snackbar(main));

        TestApp.click(main.findViewById(R.id.fragment_account_cv_charge));
        charge = ShadowDialog.getLatestDialog();
        ((EditText) charge.findViewById(R.id.layout_dialog_charge_et_input)).setText("3000000000");
        // An amount of 3000000000 passes both checks, and the gateway it opens is handed to
        // TestApp.payAtFirstBank.
        TestApp.click(charge.findViewById(R.id.layout_dialog_charge_btn_confirm));
        TestApp.payAtFirstBank(main);
    }

    @Test
    public void paymentHistoryNewestFirstWithItsStatus() throws Exception {
        signedIn();
        // A charge posted straight to the backend adds a second history entry, which must be
        // listed first.
        TestApp.post("/account-charge", "{\"user_id\":1,\"amount\":\"3000\"}");
        TestApp.click(main.findViewById(R.id.fragment_account_cv_payhistory));
        RecyclerView history = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycle_payment_history);
        assertEquals(2, history.getAdapter().getItemCount());
        TestApp.laidOut(history);
        View newest = history.getChildAt(0);
        assertEquals("3000", ((TextView) newest.findViewById(R.id.custom_payment_history_tv_price)).getText().toString());
        // The new entry shows 0 as its payment number. The older one carries the tracking number
        // and the green background.
        assertEquals("0", ((TextView) newest.findViewById(R.id.custom_payment_history_tv_payment_number)).getText().toString());
        View paid = history.getChildAt(1);
        assertEquals("A0000001", ((TextView) paid.findViewById(R.id.custom_payment_history_tv_prosecution_number)).getText().toString());
        // Backgrounds are compared by the resource they were created from, because two loads of a
        // drawable give different objects.
        assertEquals(shadowOf(main.getResources().getDrawable(R.drawable.background_green)).getCreatedFromResId(),
                shadowOf(paid.findViewById(R.id.custom_payment_history_relative_layout_items_root).getBackground()).getCreatedFromResId());
    }

    /**
     * Opens a code list from its card, checks that the card sent the expected OrderType in the
     * intent, and lays out the RecyclerView so its rows exist as children.
     */
    private RecyclerView codes(int cardId, OrderType type) {
        OrdersCodesActivity activity = openFromAccount(cardId);
        assertEquals(type, activity.getIntent().getSerializableExtra(main.getString(R.string.NAVIGATION_TYPE_KEY)));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_codes);
        TestApp.laidOut(list);
        return list;
    }

    @Test
    public void eachDiscountCodeListAndCopyingACode() {
        signedIn();
        // Event codes and introduce codes use different row layouts, hence the different text ids.
        RecyclerView event = codes(R.id.fragment_account_cv_event, OrderType.DISCOUNT_EVENT);
        assertEquals(1, event.getAdapter().getItemCount());
        assertEquals("PIZZA20", ((TextView) event.getChildAt(0).findViewById(R.id.custom_discount_codes_event_tv_code)).getText().toString());
        RecyclerView introduce = codes(R.id.fragment_account_cv_intro, OrderType.DISCOUNT_INTRODUCE);
        assertEquals("INVITE5", ((TextView) introduce.getChildAt(0).findViewById(R.id.custom_discount_codes_value_tv_code)).getText().toString());
        RecyclerView overbought = codes(R.id.fragment_account_cv_minbuy, OrderType.DISCOUNT_OVERBOUGHT);
        assertEquals(1, overbought.getAdapter().getItemCount());
        // Clicking an overbought row must put its code on the clipboard as the primary clip.
        TestApp.click(overbought.getChildAt(0));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LOYAL10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A screen built directly with the DISCOUNT_OVERBOUGHT type must still list its one code
        // after recreation.
        ActivityController<OrdersCodesActivity> screen = Robolectric.buildActivity(OrdersCodesActivity.class,
                new Intent(main, OrdersCodesActivity.class).putExtra(main.getString(R.string.NAVIGATION_TYPE_KEY), OrderType.DISCOUNT_OVERBOUGHT)).setup();
        settle();
        assertEquals(1, ((RecyclerView) recreated(screen).findViewById(R.id.recycle_codes)).getAdapter().getItemCount());
    }

    @Test
    public void inviteSharesTheLinkAndLogoutReturnsToLogin() {
        signedIn();
        TestApp.click(main.findViewById(R.id.fragment_account_cv_invite));
        Intent chooser = TestApp.nextStarted(main);
        // The invite opens a chooser wrapping a send intent. Its text must hold the register URL
        // followed by this user's code.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(ApiClient.registerUrl + "ALI100"));

        // Confirming logout must remove the stored token and return the tab to LoginFragment.
        TestApp.click(main.findViewById(R.id.fragment_account_cv_logout));
        TestApp.click(TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(NumberFormatter.containsKey(main, "token"));
        assertTrue(accountTab() instanceof LoginFragment);
    }
}
