/*
 * Collects the delivery details for the current basket and submits it as an order, then refreshes
 * the user's session when the order succeeds. The address comes either from the session's stored
 * address or from free text, and an optional scheduled time is picked through a time picker
 * followed by a Persian date picker. The picked values are kept as zero-padded strings in instance
 * fields so the continue button's handler can build the request from them later. On a successful
 * payment response a second request is sent with the stored token, and its response updates the
 * user data, resets the basket and leaves the screen.
 */
package com.gallarex.delifood.payment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.detail.Dish;
import com.gallarex.delifood.calendar.CalendarConverter;
import com.gallarex.delifood.calendar.GregorianDate;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the view fields and the five time strings, which are shared between the
 * picker callbacks that write them and the continue handler that reads them.
 */
public final class PaymentAccountFragment extends Fragment {

    private EditText addressInput, detailsInput;
    private TextInputLayout addressLayout;
    /**
     * Zero-padded strings filled by the picker callbacks; they stay null until a time is picked,
     * and cancelling or unchecking sets hour and minute to "-1" and day to "none" while leaving
     * year and month untouched.
     */
    private String year, month, day, hour, minute;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_payment_account, container, false);

        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Every label and input on this screen uses this one asset font, loaded once here.
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/per_main2.ttf");

        addressInput = (EditText) view.findViewById(R.id.fragment_payment_account_et_address);
        detailsInput = (EditText) view.findViewById(R.id.fragment_payment_account_et_details);
        addressLayout = (TextInputLayout) view.findViewById(R.id.fragment_payment_account_til_address);
        addressLayout.setTypeface(typeface);
        final TextInputLayout detailsLayout = (TextInputLayout) view.findViewById(R.id.fragment_payment_account_til_details);
        detailsLayout.setTypeface(typeface);
        detailsInput.setTypeface(typeface);
        addressInput.setTypeface(typeface);

        final CheckBox defaultAddressCheckBox = (CheckBox) view.findViewById(R.id.fragment_payment_account_cb_default_address);
        defaultAddressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Checking locks the field to the session address and clears the hint so it does
                // not overlap the filled text; unchecking empties the field and makes it editable
                // again.
                if (isChecked) {
                    addressLayout.setHint(null);
                    addressInput.setText(ApiResponseParser.getInstance().session.address);
                    addressInput.setEnabled(false);
                } else {
                    addressInput.setText("");
                    addressInput.setEnabled(true);
                    addressLayout.setHint("آدرس را وارد کنید");
                }
            }
        });
        // The listener is registered before this call, so if the box starts unchecked the change
        // runs it and the field opens filled and locked.
        defaultAddressCheckBox.setChecked(true);
        final CheckBox timeCheckBox = (CheckBox) view.findViewById(R.id.fragment_payment_account_cb_time);
        final TextView timeText = (TextView) view.findViewById(R.id.fragment_payment_account_tv_timetext);
        timeText.setText("");
        timeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Scheduling is a chain: time picker first, then date picker, then validation, and
                // any failure along the way unticks this box again.
                if (isChecked) {
                    final com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar timenow = new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();
                    final TimePickerDialog timePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public final void onTimeSet(final int hour, final int minute) {
                            // Pads to two digits. 0 gives "00", 7 gives "07" because 7 / 10 is 0,
                            // and 14 stays "14"; String.valueOf turns the mixed String or Integer
                            // result into text.
                            PaymentAccountFragment.this.hour = String.valueOf(hour == 0 ? "00" : hour / 10 == 0 ? "0" + hour : hour);
                            PaymentAccountFragment.this.minute = String.valueOf(minute == 0 ? "00" : minute / 10 == 0 ? "0" + minute : minute);

                            final DatePickerDialog datePicker = DatePickerDialog.newInstance(

                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public final void onDateSet(final int year, final int monthOfYear, final int dayOfMonth) {
                                            PaymentAccountFragment.this.day = String.valueOf(dayOfMonth == 0 ? "00" : dayOfMonth / 10 == 0 ? "0" + dayOfMonth : dayOfMonth);
                                            // The picker's month is zero-based, so one is added
                                            // before padding; for example, monthOfYear 2 is stored
                                            // as "03".
                                            PaymentAccountFragment.this.month = String.valueOf((monthOfYear + 1) == 0 ? "00" : (monthOfYear + 1) / 10 == 0 ? "0" + (monthOfYear + 1) : (monthOfYear + 1));
                                            // Years already have four digits, so for example 1402
                                            // passes through unchanged.
                                            PaymentAccountFragment.this.year = String.valueOf(year == 0 ? "00" : year / 10 == 0 ? "0" + year : year);
                                            // تبدیل تاریخ به شمسی
                                            final GregorianDate gregorianDate = new GregorianDate(Calendar.getInstance());
                                            final com.gallarex.delifood.calendar.PersianDate persianDate = CalendarConverter.toPersian(gregorianDate);
                                            // Today's date is taken from the system clock and
                                            // converted to the Persian calendar so it can be
                                            // compared field by field with the values the picker
                                            // returned.
                                            final int pyear = persianDate.year, pmonth = persianDate.month, pday = persianDate.day;
                                            final int currentHour = Calendar.getInstance().getTime().getHours(), currentMinute = Calendar.getInstance().getTime().getMinutes();
                                            // Lexicographic "not earlier than now" test over year,
                                            // month, day, hour and minute. Each later clause only
                                            // matters when all earlier fields are equal. For
                                            // example, with today at 10:30 and the same day
                                            // picked, 10:29 fails the minute clause, while 11:00
                                            // passes the hour clause.
                                            if (pyear <= Integer.valueOf(PaymentAccountFragment.this.year) && (pyear != Integer.valueOf(PaymentAccountFragment.this.year) || pmonth <= Integer.valueOf(PaymentAccountFragment.this.month)) &&
                                                    (pyear != Integer.valueOf(PaymentAccountFragment.this.year) || pmonth != Integer.valueOf(PaymentAccountFragment.this.month) || pday <= Integer.valueOf(PaymentAccountFragment.this.day)) &&
                                                    (pyear != Integer.valueOf(PaymentAccountFragment.this.year) || pmonth != Integer.valueOf(PaymentAccountFragment.this.month) || pday != Integer.valueOf(PaymentAccountFragment.this.day) || currentHour <= Integer.valueOf(PaymentAccountFragment.this.hour)) &&
                                                    (pyear != Integer.valueOf(PaymentAccountFragment.this.year) || pmonth != Integer.valueOf(PaymentAccountFragment.this.month) || pday != Integer.valueOf(PaymentAccountFragment.this.day) || currentHour != Integer.valueOf(PaymentAccountFragment.this.hour) || currentMinute <= Integer.valueOf(PaymentAccountFragment.this.minute))) {
                                                // The hour and minute here are the ints from the
                                                // enclosing onTimeSet, and the month is the
                                                // zero-based value from the picker, not the stored
                                                // strings.
                                                final boolean available = Basket.getInstance().data.restaurant.isOpenAt(year, monthOfYear, dayOfMonth, hour, minute);
                                                if (available) {
                                                    // Shows the chosen slot as year, month and day
                                                    // joined by the display date separator, followed by
                                                    // hour and minute joined by the time separator.
                                                    timeText.setText(PaymentAccountFragment.this.year + getString(R.string.date_separator) + PaymentAccountFragment.this.month + getString(R.string.date_separator) + PaymentAccountFragment.this.day + "  " + PaymentAccountFragment.this.hour + getString(R.string.time_separator) + PaymentAccountFragment.this.minute);
                                                } else {
                                                    Dialogs.showSnackbar(getActivity(), getString(R.string.restaurant_is_not_working), R.id.fragment_payment_account_ll_root, 4000);
                                                    // Unticking triggers this box's listener with false,
                                                    // which clears the text and resets the time fields.
                                                    timeCheckBox.setChecked(false);
                                                }
                                            } else {
                                                Dialogs.showSnackbar(getActivity(), "شما نمی\u200cتوانید در تاریخی قبل\u200cتر از اکنون غذا رزرو کنید", R.id.fragment_payment_account_ll_root, 4000);
                                                timeCheckBox.setChecked(false);
                                            }
                                        }
                                    },
                                    timenow.persianYear,
                                    timenow.persianMonth,
                                    timenow.persianDay);
                            // The date dialog cannot be dismissed by cancelling, so once a time is
                            // set the user has to pick a date to finish the chain.
                            datePicker.setCancelable(false);
                            datePicker.show(getActivity().getFragmentManager(), "DatePickerDialog");

                        }
                    }, timenow.getTime().getHours(), timenow.getTime().getMinutes());
                    // Cancelling the time picker takes the same reset path as unticking, so no
                    // half-chosen time is left behind.
                    timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(final DialogInterface dialog) {
                            timeCheckBox.setChecked(false);
                            timeText.setText("");
                            PaymentAccountFragment.this.hour = "-1";
                            PaymentAccountFragment.this.minute = "-1";
                            PaymentAccountFragment.this.day = "none";
                        }
                    });
                    timePicker.show(getActivity().getFragmentManager(), "TimePickerDialog");
                } else {
                    timeText.setText("");
                    PaymentAccountFragment.this.hour = "-1";
                    PaymentAccountFragment.this.minute = "-1";
                    PaymentAccountFragment.this.day = "none";
                }
            }
        });

        final ImageView logo = (ImageView) view.findViewById(R.id.fragment_payment_account_img_logo);
        // Plays a bounce-in animation on the logo when the view appears.
        YoYo.with(Techniques.BounceIn).playOn(logo);

        // Fills the name and wallet balance from the parsed session singleton.
        Dialogs.setText(getActivity(), R.id.fragment_payment_account_tv_fullname, ApiResponseParser.getInstance().session.toString());
        Dialogs.setText(getActivity(), R.id.fragment_payment_account_tv_balance, ApiResponseParser.getInstance().getFormattedWallet());

        Dialogs.setOnClick(getActivity(), R.id.fragment_payment_account_btn_continue, new View.OnClickListener() {
            @Override
            public final void onClick(final View view1) {
                // The two checks run independently, so every failing condition shows its own
                // message before the order is blocked.
                boolean continued_1 = true, continued_2 = true;
                // An unscheduled order is placed for now, so it needs the restaurant to be open at
                // this moment; a scheduled one was already checked against the picked slot.
                if (!timeCheckBox.isChecked() && !Basket.getInstance().data.restaurant.isOpenNow()) {
                    Dialogs.showSnackbar(getActivity(), "رستوران در حال حاضر سرویس نمی\u200cدهد، لطفا در زمان دیگری رزرو کنید", R.id.fragment_payment_account_ll_root, 4000);
                    continued_1 = false;
                }

                // The locked default address is never validated here; only a free-text address has
                // to be non-empty.
                if (!defaultAddressCheckBox.isChecked() && addressInput.getText().toString().equals("")) {
                    Dialogs.showSnackbar(getActivity(), "شما آدرسی وارد نکرده\u200cاید", R.id.fragment_payment_account_ll_root, 4000);
                    continued_2 = false;
                }
                if (continued_1 && continued_2) {
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        // The date and time keys are sent only for scheduled orders, using the
                        // order date separator and a fixed "00" for seconds, for example hour "09"
                        // and minute "05" give 09, 05 and 00 joined by the time separator.
                        if (timeCheckBox.isChecked()) {
                            jsonObject.put("date", year + getString(R.string.date_separator_order) + month + getString(R.string.date_separator_order) + day);
                            jsonObject.put("time", hour + getString(R.string.time_separator) + minute + getString(R.string.time_separator) + "00");
                        }
                        if (defaultAddressCheckBox.isChecked()) {
                            jsonObject.put("address", ApiResponseParser.getInstance().session.address);
                        } else {
                            jsonObject.put("address", addressInput.getText().toString());
                        }
                        jsonObject.put("description", detailsInput.getText().toString());
                        jsonObject.put("user_id", ApiResponseParser.getInstance().session.id);
                        final JSONArray shoppingCart = new JSONArray();
                        // Each basket dish becomes an object holding only its id and quantity.
                        for (final Dish dish : Basket.getInstance().data.items) {
                            final JSONObject jsonObjectDish = new JSONObject();
                            jsonObjectDish.put("id", dish.dishId);
                            jsonObjectDish.put("count", dish.quantity);
                            shoppingCart.put(jsonObjectDish);
                        }
                        jsonObject.put("shopping_cart", shoppingCart);
                        jsonObject.put("discount_code", Basket.getInstance().data.discountCode);
                        jsonObject.put("payment_method", 1);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    // A loading dialog is created and passed along with the pay URL, the body and
                    // the activity.
                    ApiClient.postAsync(new ResponseCallback() {
                        @Override
                        public final void onResponse(final String response) {
                            try {
                                // The server wraps its result in a "response" object, and
                                // "success" is read as a string and compared with "true".
                                final JSONObject result = new JSONObject(response).getJSONObject("response");
                                if (result.getString("success").equals("true")) {
                                    Dialogs.showDialog(getActivity(), getString(R.string.info), result.getString("msg"), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(final DialogInterface dialog, final int which) {
                                            // The account-charge flag is set before the session is
                                            // fetched again with the saved token.
                                            NumberFormatter.setFlag(getContext(), getActivity().getString(R.string.ACCOUNT_CHARGE_UPDATE_KEY));
                                            final JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("token", NumberFormatter.getString(getContext(), "token"));
                                            } catch (final JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // This request goes to the sign-in URL with only the
                                            // token, so its reply can be parsed as fresh user
                                            // data, including the updated wallet.
                                            ApiClient.postAsync(new ResponseCallback() {
                                                @Override
                                                public final void onResponse(final String response) {
                                                    ApiResponseParser.getInstance().parseUser(response);
                                                    // The basket is cleared, the screen is left, and
                                                    // then the basket tab is told to show the
                                                    // successful-payment type.
                                                    Basket.getInstance().reset();
                                                    getActivity().onBackPressed();
                                                    NumberFormatter.putString(getContext(), getString(R.string.BASKET_TAB_TYPE_KEY), getString(R.string.SUCCESS_PAYMENT_BASKET_TYPE));
                                                }
                                            }, LoadingDialog.show(getActivity()), ApiClient.signinUrl, jsonObject, getActivity());
                                        }
                                    });

                                } else {
                                    // On a server-side failure the server's own message is shown
                                    // in an error dialog and the basket is kept.
                                    Dialogs.showDialog(getActivity(), getString(R.string.error), result.getString("msg"), getString(R.string.ok));
                                }
                            } catch (final JSONException e) {
                                // A reply that cannot be parsed as the expected JSON is treated as
                                // a connection problem and shows the offline message for two
                                // seconds.
                                Dialogs.showSnackbar(getActivity(), AppStrings.offlineMessage, R.id.fragment_payment_account_ll_root, 2000);
                                e.printStackTrace();
                            }

                        }
                    }, LoadingDialog.show(getActivity()), ApiClient.payUrl, jsonObject, getActivity());
                }
            }
        });
    }
}
