/*
 * Collects delivery details for the basket's order and sends them as a payment request.
 * onViewCreated wires three controls: a default-address checkbox that fills and locks the address
 * field from the session, a time checkbox that opens a time picker and then a date picker, checks
 * the chosen moment against now and the restaurant's hours, and shows it, and a continue button
 * that validates the form, builds a JSON order from the form, session and Basket, and posts it.
 * The picked date and time are kept in string fields that the picker callbacks write and the
 * button handler reads.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.detail.Dish;
import com.gallarex.delifood.calendar.CalendarConverter;
import com.gallarex.delifood.calendar.GregorianDate;
import com.gallarex.delifood.calendar.PersianDate;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentDeliveryFragment extends Fragment {

    private EditText addressField, detailsField;
    private CheckBox defaultAddressCheckBox;
    private TextInputLayout addressLayout;
    /**
     * Zero-padded Persian date parts written by the date picker callback; day becomes "none" when
     * the time choice is cleared. The continue handler reads them only while the time checkbox is
     * checked.
     */
    private String day, month, year;
    private TextView timeText;
    /**
     * Zero-padded hour and minute from the time picker, e.g. 9 and 5 are stored as "09" and "05";
     * both reset to "-1" when the choice is cleared.
     */
    private String hour, minute;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_delivery, container, false);
    }

    @Override
    public final void onViewCreated(final View v, Bundle savedInstanceState) {
        // The font is loaded from the app's assets each time the view is created, then applied to
        // both input layouts and both fields below.
        final Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/per_main2.ttf");
        final ImageView logo = (ImageView) v.findViewById(R.id.fragment_payment_delivery_img_logo);
        YoYo.with(Techniques.BounceIn).playOn(logo);
        addressField = (EditText) v.findViewById(R.id.fragment_payment_delivery_et_address);
        detailsField = (EditText) v.findViewById(R.id.fragment_payment_delivery_et_details);
        addressLayout = (TextInputLayout) v.findViewById(R.id.fragment_payment_delivery_til_address);
        addressLayout.setTypeface(face);
        ((TextInputLayout) v.findViewById(R.id.fragment_payment_delivery_til_details)).setTypeface(face);
        detailsField.setTypeface(face);
        addressField.setTypeface(face);
        defaultAddressCheckBox = (CheckBox) v.findViewById(R.id.fragment_payment_delivery_cb_default_address);
        defaultAddressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the session's saved address is used, so the field shows it and is
                // locked. Unchecking clears and unlocks the field and restores the prompt hint.
                if (isChecked) {
                    addressLayout.setHint(null);
                    addressField.setText(ApiResponseParser.getInstance().session.address);
                    addressField.setEnabled(false);
                } else {
                    addressField.setText("");
                    addressField.setEnabled(true);
                    addressLayout.setHint(getString(R.string.enter_address));
                }
            }
        });
        // Set after the listener is attached so that, if the box starts unchecked, the listener
        // runs and fills in the saved address on first display.
        defaultAddressCheckBox.setChecked(true);
        final CheckBox timeCheckBox = (CheckBox) v.findViewById(R.id.fragment_payment_delivery_cb_time);
        timeText = (TextView) v.findViewById(R.id.fragment_payment_delivery_tv_timetext);
        // Stays empty until a date and time pass both checks below.
        timeText.setText("");
        timeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Picking happens in two steps: the time dialog, seeded with the current hour and
                // minute, and then, once a time is set, the date dialog, seeded with today's
                // Persian date.
                if (isChecked) {
                    com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar pdate = new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();
                    final com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog timePickerDialog = com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog.newInstance(new com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(final int hourOfDay, final int minuteOfHour) {
                            // The ternary mixes String and int, so it yields an Object and
                            // String.valueOf turns either branch into text. One-digit values get a
                            // leading zero, e.g. 7 becomes "07", and 0 is caught first as "00".
                            hour = String.valueOf(hourOfDay == 0 ? "00" : (hourOfDay) / 10 == 0 ? "0" + hourOfDay :
                                    hourOfDay);
                            minute = String.valueOf(minuteOfHour == 0 ? "00" : minuteOfHour / 10 == 0 ? "0" + minuteOfHour : minuteOfHour);
                            com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog datePickerDialog = com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.newInstance(new com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(int selectedYear, int monthOfYear, int dayOfMonth) {
                                    day = String.valueOf(dayOfMonth == 0 ? "00" : dayOfMonth / 10 == 0 ? "0" + dayOfMonth : dayOfMonth);
                                    // The picker's month is zero-based, so one is added before
                                    // padding: monthOfYear 0 is stored as "01".
                                    month = String.valueOf(monthOfYear + 1 == 0 ? "00" : (monthOfYear + 1) / 10 == 0 ? "0" + (monthOfYear + 1) : (monthOfYear + 1));
                                    year = String.valueOf(selectedYear == 0 ? "00" : selectedYear / 10 == 0 ? "0" + selectedYear : selectedYear);
                                    // These locals have the same names as the fields and hide
                                    // them, which is why the picked values are reached through
                                    // PaymentDeliveryFragment.this.
                                    PersianDate today = CalendarConverter.toPersian(new GregorianDate(Calendar.getInstance()));
                                    int year = today.year;
                                    int month = today.month;
                                    int day = today.day;
                                    // Now is compared with the picked moment field by field, year
                                    // first. The pick is rejected only if now is strictly later,
                                    // so the current minute itself is allowed. Example: on the
                                    // same day, now 14:30 against a pick of 14:29 fails at the
                                    // minute clause because 30 > 29.
                                    int hour = Calendar.getInstance().getTime().getHours();
                                    int minute = Calendar.getInstance().getTime().getMinutes();
                                    // The chosen date and time must not be earlier than now
                                    if (year > Integer.valueOf(PaymentDeliveryFragment.this.year) ||
                                            (year == Integer.valueOf(PaymentDeliveryFragment.this.year) && month >
                                                    Integer.valueOf(PaymentDeliveryFragment.this.month)) ||
                                            (year == Integer.valueOf(PaymentDeliveryFragment.this.year) && month ==
                                                    Integer.valueOf(PaymentDeliveryFragment.this.month) && day >
                                                    Integer.valueOf(PaymentDeliveryFragment.this.day)) ||
                                            (year == Integer.valueOf(PaymentDeliveryFragment.this.year) &&
                                                    month == Integer.valueOf(PaymentDeliveryFragment.this.month) && day ==
                                                    Integer.valueOf(PaymentDeliveryFragment.this.day) && hour >
                                                    Integer.valueOf(PaymentDeliveryFragment.this.hour)) ||
                                            (year == Integer.valueOf(PaymentDeliveryFragment.this.year) &&
                                                    month == Integer.valueOf(PaymentDeliveryFragment.this.month) && day ==
                                                    Integer.valueOf(PaymentDeliveryFragment.this.day) && hour ==
                                                    Integer.valueOf(PaymentDeliveryFragment.this.hour) && minute >
                                                    Integer.valueOf(PaymentDeliveryFragment.this.minute))) {
                                        // Rejecting the pick unchecks the box, and its listener
                                        // then clears the shown text and resets the stored time to
                                        // the sentinel values.
                                        Dialogs.showSnackbar(getActivity(), "شما نمی\u200cتوانید در تاریخی قبل\u200cتر از اکنون غذا " +
                                                "رزرو کنید", R.id.fragment_payment_delivery_ll_root, 4000);
                                        timeCheckBox.setChecked(false);
                                    } else {
                                        // The restaurant check gets the raw picker values, with
                                        // the month still zero-based, rather than the padded
                                        // strings.
                                        if (Basket.getInstance().data.restaurant.isOpenAt(selectedYear, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour)) {
                                            // Shown as year, month and day, then two spaces and
                                            // hour and minute, using the display separators from
                                            // resources.
                                            String date = PaymentDeliveryFragment.this.year + PaymentDeliveryFragment.this.getString(R.string.date_separator) +
                                                    PaymentDeliveryFragment.this.month + PaymentDeliveryFragment.this.getString(R.string.date_separator) +
                                                    PaymentDeliveryFragment.this.day + "  " +
                                                    PaymentDeliveryFragment.this.hour + PaymentDeliveryFragment.this.getString(R.string.time_separator) +
                                                    PaymentDeliveryFragment.this.minute;
                                            timeText.setText(date);
                                        } else {
                                            Dialogs.showSnackbar(getActivity(), PaymentDeliveryFragment.this.getString(R.string.restaurant_is_not_working),
                                                    R.id.fragment_payment_delivery_ll_root, 4000);
                                            timeCheckBox.setChecked(false);
                                        }
                                    }
                                }
                            }, pdate.persianYear, pdate.persianMonth, pdate.persianDay);
                            // The date dialog can't be cancelled, so once a time is set the user
                            // must pick a date; only the time dialog can be backed out of.
                            datePickerDialog.setCancelable(false);
                            datePickerDialog.show(getActivity().getFragmentManager(), "DatePickerDialog");
                        }
                    }, pdate.getTime().getHours(), pdate.getTime().getMinutes());
                    // Backing out of the time dialog unchecks the box and clears both the shown
                    // text and the stored values.
                    timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            timeCheckBox.setChecked(false);
                            timeText.setText("");
                            hour = "-1";
                            minute = "-1";
                            day = "none";
                        }
                    });
                    timePickerDialog.show(getActivity().getFragmentManager(), "TimePickerDialog");
                } else {
                    // Clearing writes sentinel values; day becomes "none" rather than a number.
                    timeText.setText("");
                    hour = "-1";
                    minute = "-1";
                    day = "none";
                }
            }
        });
        final RadioGroup deliveryGroup = (RadioGroup) v.findViewById(R.id.radioGroup_delivery);
        // Both checks always run, and the request is sent only when neither fails.
        Dialogs.setOnClick(getActivity(), R.id.fragment_payment_delivery_btn_continue, new View.OnClickListener() {
            public void onClick(View view) {
                boolean dateConfirmed = true;
                // Without a scheduled time the order is for now, so the restaurant must be open at
                // this moment.
                if (!timeCheckBox.isChecked() && !Basket.getInstance().data.restaurant.isOpenNow()) {
                    Dialogs.showSnackbar(getActivity(), "رستوران در حال حاضر سرویس نمی\u200cدهد،" +
                            " لطفا در زمان دیگری رزرو کنید", R.id.fragment_payment_delivery_ll_root, 4000);
                    dateConfirmed = false;
                }
                boolean addressConfirmed = true;
                // A typed address is required only when the saved one is not used; text made only
                // of spaces passes this check.
                if (!defaultAddressCheckBox.isChecked() && addressField.getText().toString().equals("")) {
                    Dialogs.showSnackbar(getActivity(), "شما آدرسی وارد نکرده\u200cاید", R.id.fragment_payment_delivery_ll_root, 4000);
                    addressConfirmed = false;
                }
                if (dateConfirmed && addressConfirmed) {
                    JSONObject object = new JSONObject();
                    try {
                        // The date and time keys are sent only for a scheduled order. The time
                        // gets a fixed "00" seconds part, e.g. hour 09 and minute 05 give 09, 05
                        // and 00 joined by time_separator.
                        if (timeCheckBox.isChecked()) {
                            object.put("date", year + getString(R.string.date_separator_order) +
                                    month + getString(R.string.date_separator_order) + day);
                            object.put("time", hour + getString(R.string.time_separator) +
                                    minute + getString(R.string.time_separator) + "00");
                        }
                        if (defaultAddressCheckBox.isChecked())
                            object.put("address", ApiResponseParser.getInstance().session.address);
                        else
                            object.put("address", addressField.getText().toString());
                        object.put("description", detailsField.getText().toString());
                        object.put("user_id", ApiResponseParser.getInstance().session.id);
                        JSONArray dishesArray = new JSONArray();
                        // Each basket dish becomes an id and count pair in shopping_cart.
                        for (Dish dish : Basket.getInstance().data.items) {
                            JSONObject dishObject = new JSONObject();
                            dishObject.put("id", dish.dishId);
                            dishObject.put("count", dish.quantity);
                            dishesArray.put(dishObject);
                        }
                        object.put("shopping_cart", dishesArray);
                        object.put("discount_code", Basket.getInstance().data.discountCode);
                        // payment_method is 2 only when rbtn_naghdi_delivery is checked; any other
                        // choice, or none, sends 3.
                        if (deliveryGroup.getCheckedRadioButtonId() == R.id.rbtn_naghdi_delivery)
                            object.put("payment_method", 2);
                        else
                            object.put("payment_method", 3);
                    } catch (JSONException e) {
                        // A JSON error is only logged, and the request below is still sent with
                        // whatever keys were added before it.
                        e.printStackTrace();
                    }
                    // LoadingDialog.show runs while the arguments are evaluated, so the loading
                    // dialog appears before the request is queued.
                    ApiClient.postAsync(new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject responseObject = jsonObject.getJSONObject("response");
                                // success is compared as text, so only the string "true" counts as
                                // success. Anything else shows the server's msg as an error.
                                if (responseObject.getString("success").equals("true")) {
                                    Dialogs.showDialog(getActivity(), getString(R.string.info), responseObject.getString("msg"),
                                            getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // After the user confirms, the value that
                                                    // NumberFormatter.getString returns under the key
                                                    // "token" is posted to signinUrl, and the reply is
                                                    // parsed into the user.
                                                    JSONObject object = new JSONObject();
                                                    try {
                                                        object.put("token", NumberFormatter.getString(getContext(), "token"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    ApiClient.postAsync(new ResponseCallback() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            ApiResponseParser.getInstance().parseUser(response);
                                                            // Once the user is parsed, the basket is emptied,
                                                            // the screen is left, and the basket tab type is set
                                                            // to the successful-payment value.
                                                            Basket.getInstance().reset();
                                                            getActivity().onBackPressed();
                                                            NumberFormatter.putString(getContext(), getString(R.string.BASKET_TAB_TYPE_KEY), getString(R.string.SUCCESS_PAYMENT_BASKET_TYPE));
                                                        }
                                                    }, LoadingDialog.show(getActivity()), ApiClient.signinUrl, object, getActivity());
                                                }
                                            });
                                } else {
                                    Dialogs.showDialog(getActivity(), getString(R.string.error), responseObject.getString("msg"), getString(R.string.ok));
                                }
                            } catch (JSONException e) {
                                // A reply that is not the expected JSON is reported with the
                                // offline message.
                                Dialogs.showSnackbar(getActivity(), AppStrings.offlineMessage, R.id.fragment_payment_delivery_ll_root, 2000);
                                e.printStackTrace();
                            }
                        }
                    }, LoadingDialog.show(getActivity()), ApiClient.payUrl, object, getActivity());
                }
            }
        });
    }
}
