/*
 * Collects what is needed to place an order paid through a bank: a delivery address, an optional
 * scheduled date and time, and free-text notes. One checkbox either locks the address field to the
 * session's saved address or lets the user type one. A second checkbox opens a time picker and
 * then a date picker. The chosen parts are kept as zero-padded strings in the fragment's fields
 * and checked against the current moment and the restaurant's hours. The continue button validates
 * the form, builds the order as a JSON object from those fields, the basket and the session, and
 * opens a dialog listing banks, handing that JSON to the list's adapter.
 */
package com.gallarex.delifood.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.gallarex.delifood.calendar.PersianDate;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.RecyclerViewEmptySupport;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BankPaymentFragment extends Fragment {

    private CheckBox defaultAddressCheck;
    private EditText detailsInput;
    private EditText addressInput;
    private TextInputLayout addressLayout;
    private TextView timeText;
    /**
     * Zero-padded date and time parts set by the pickers and read back when the order JSON is
     * built. Unchecking the time box sets hour and minute to "-1" and day to "none", but leaves
     * month and year as they were.
     */
    private String day;
    private String month;
    private String year;
    private String hour;
    private String minute;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_bank, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The font is loaded once from the app assets and applied to both input fields and the
        // address and details layouts.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/per_main2.ttf");
        addressInput = (EditText) view.findViewById(R.id.fragment_payment_bank_et_address);
        detailsInput = (EditText) view.findViewById(R.id.fragment_payment_bank_et_details);

        addressLayout = (TextInputLayout) view.findViewById(R.id.fragment_payment_bank_til_address);
        addressLayout.setTypeface(face);

        ((TextInputLayout) view.findViewById(R.id.fragment_payment_bank_til_details)).setTypeface(face);

        detailsInput.setTypeface(face);
        addressInput.setTypeface(face);
        defaultAddressCheck = (CheckBox) view.findViewById(R.id.fragment_payment_bank_cb_default_address);
        defaultAddressCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // While the saved address is shown, the hint is removed so it does not overlap
                    // the filled-in text, and the field is disabled so the text cannot be edited.
                    addressLayout.setHint(null);
                    addressInput.setText(ApiResponseParser.getInstance().session.address);
                    addressInput.setEnabled(false);
                } else {
                    // Unchecking clears the saved address out of the field, so the user starts
                    // from an empty field rather than editing the session address.
                    addressInput.setText("");
                    addressInput.setEnabled(true);
                    addressLayout.setHint("آدرس را وارد کنید");
                }
            }
        });

        // This runs after the listener is attached, so a change to checked goes through the
        // listener and fills in the session address.
        defaultAddressCheck.setChecked(true);

        final CheckBox timeCheck = (CheckBox) view.findViewById(R.id.fragment_payment_bank_cb_time);
        timeText = (TextView) view.findViewById(R.id.fragment_payment_bank_tv_timetext);
        timeText.setText("");
        timeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton btn, boolean isChecked) {

                if (isChecked) {
                    // Holds the current Persian date and time, used as the starting values of both
                    // pickers.
                    final com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar persianCalendar = new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();
                    TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public final void onTimeSet(final int hour, final int minute) {
                            // Pads to two digits: 0 gives "00", 7 gives "07" because 7 / 10 is 0,
                            // and 14 stays "14".
                            BankPaymentFragment.this.hour = String.valueOf(hour == 0 ? "00" : ((hour / 10) == 0 ? "0" + hour : hour));
                            BankPaymentFragment.this.minute = String.valueOf(minute == 0 ? "00" : ((minute / 10) == 0 ? "0" + minute : minute));

                            // The date picker opens only once a time is set, so hour and minute
                            // are already stored when the date arrives. It is made non-cancelable
                            // below, so after a time is chosen the flow always ends with a date.
                            DatePickerDialog tpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public final void onDateSet(int year, int monthOfYear, int day) {
                                    BankPaymentFragment.this.day = String.valueOf(day == 0 ? "00" : ((day / 10) == 0 ? "0" + day : day));
                                    // The picker's month is zero-based, so one is added before
                                    // padding: a monthOfYear of 2 is stored as "03".
                                    BankPaymentFragment.this.month = String.valueOf((monthOfYear + 1) == 0 ? "00" : (((monthOfYear + 1) / 10) == 0 ? "0" + (monthOfYear + 1): (monthOfYear + 1)));
                                    BankPaymentFragment.this.year = String.valueOf(year == 0 ? "00" : ((year / 10) == 0 ? "0" + year : year));
                                    // checkDate is given the one-based month and checkTime the
                                    // picker's zero-based month. A date must pass the "not in the
                                    // past" test first and the opening-hours test second before it
                                    // is shown.
                                    if (checkDate(year, monthOfYear + 1, day, hour, minute)) {
                                        if (checkTime(year, monthOfYear, day, hour, minute)) {
                                            timeText.setText(BankPaymentFragment.this.year + getString(R.string.date_separator) + BankPaymentFragment.this.month + getString(R.string.date_separator) + BankPaymentFragment.this.day + "  " + BankPaymentFragment.this.hour + getString(R.string.time_separator) + BankPaymentFragment.this.minute);
                                        } else {
                                            Dialogs.showSnackbar(getActivity(), getString(R.string.restaurant_is_not_working), R.id.fragment_payment_bank_ll_root, 4000);
                                            // Unchecking the box runs its listener's else branch,
                                            // which clears the text and resets hour, minute and
                                            // day.
                                            timeCheck.setChecked(false);
                                        }
                                    } else {
                                        Dialogs.showSnackbar(getActivity(), "شما نمی‌توانید در تاریخی قبل‌تر از اکنون غذا رزرو کنید", R.id.fragment_payment_bank_ll_root, 4000);
                                        timeCheck.setChecked(false);
                                    }
                                }
                            }, persianCalendar.persianYear, persianCalendar.persianMonth, persianCalendar.persianDay);
                            tpd.setCancelable(false);
                            tpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
                        }
                    }, persianCalendar.getTime().getHours(), persianCalendar.getTime().getMinutes());

                    // Cancelling the time picker undoes the whole choice, because otherwise the
                    // box would stay checked with no time set.
                    tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            timeCheck.setChecked(false);
                            timeText.setText("");
                            BankPaymentFragment.this.hour = "-1";
                            BankPaymentFragment.this.minute = "-1";
                            BankPaymentFragment.this.day = "none";
                        }
                    });

                    tpd.show(getActivity().getFragmentManager(), "TimePickerDialog");

                } else {
                    timeText.setText("");
                    BankPaymentFragment.this.hour = "-1";
                    BankPaymentFragment.this.minute = "-1";
                    BankPaymentFragment.this.day = "none";
                }
            }
        });

        ImageView bankLogo = (ImageView) view.findViewById(R.id.fragment_payment_bank_img_logo);
        // Plays a bounce-in animation on the bank logo each time the view is created.
        YoYo.with(Techniques.BounceIn).playOn(bankLogo);

        Dialogs.setOnClick(getActivity(), R.id.fragment_payment_bank_btn_continue, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean payment, address;
                payment = true;
                address = true;

                // An order with no scheduled time is only possible while the restaurant is open
                // now. A scheduled order skips this test because its time was already checked
                // against opening hours.
                if (!timeCheck.isChecked() && !Basket.getInstance().data.restaurant.isOpenNow()) {
                    Dialogs.showSnackbar(getActivity(), "رستوران در حال حاضر سرویس نمی‌دهد، لطفا در زمان دیگری رزرو کنید", R.id.fragment_payment_bank_ll_root, 4000);
                    payment = false;
                }

                // An address is missing only when the box is unchecked and the typed text is
                // empty; a checked box always supplies the session address.
                if (!defaultAddressCheck.isChecked() && addressInput.getText().toString().equals("")) {
                    Dialogs.showSnackbar(getActivity(), "شما آدرسی وارد نکرده‌اید", R.id.fragment_payment_bank_ll_root, 4000);
                    address = false;
                }

                // Both checks above always run, so the user can get both messages, and the order
                // is built only when neither failed.
                if (payment && address) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if (timeCheck.isChecked()) {
                            // The date goes out as year, month and day joined with the order date
                            // separator, using the padded strings, for example "1399", "03" and
                            // "07".
                            jsonObject.put("date", year + getString(R.string.date_separator_order) + month + getString(R.string.date_separator_order) + day);
                            // The time is hour and minute plus a fixed "00" for seconds, joined
                            // with the time separator.
                            jsonObject.put("time", hour + getString(R.string.time_separator) + minute + getString(R.string.time_separator) + "00");
                        }
                        if (defaultAddressCheck.isChecked()) {
                            jsonObject.put("address", ApiResponseParser.getInstance().session.address);
                        } else {
                            jsonObject.put("address", addressInput.getText().toString());
                        }
                        jsonObject.put("description", detailsInput.getText().toString());
                        jsonObject.put("user_id", ApiResponseParser.getInstance().session.id);

                        JSONArray shoppingCart = new JSONArray();
                        // Each basket dish becomes one cart entry holding its dish id and
                        // quantity.
                        for (Dish dish : Basket.getInstance().data.items) {
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("id", dish.dishId);
                            jsonObject2.put("count", dish.quantity);
                            shoppingCart.put(jsonObject2);
                        }

                        jsonObject.put("shopping_cart", shoppingCart);
                        jsonObject.put("discount_code", Basket.getInstance().data.discountCode);
                        jsonObject.put("payment_method", 0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Show the bank selection dialog with the order data
                    final Activity activity = getActivity();
                    FragmentActivity context = getActivity();
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_bank_select);
                    dialog.setCancelable(true);

                    ImageView headerImg = (ImageView) dialog.findViewById(R.id.dialog_bank_select_img_header);
                    YoYo.with(Techniques.BounceInUp).playOn(headerImg);

                    RecyclerViewEmptySupport recycle_bankselect = (RecyclerViewEmptySupport) dialog.findViewById(R.id.recycle_bankselect);
                    LinearLayoutManager mlayoutManager = new LinearLayoutManager(context);

                    // The bank names and logo resources are filled in the same order, one name and
                    // one logo per entry.
                    List<String> banks = new ArrayList<>();
                    banks.add("بانک پارسیان");

                    List<Integer> images = new ArrayList<>();
                    images.add(R.drawable.parsian_logo);


                    // The adapter receives the built order JSON and the dialog itself together
                    // with the bank lists.
                    BankPaymentAdapter myBankAdapter = new BankPaymentAdapter(activity, banks, images, 1, jsonObject, dialog);
                    recycle_bankselect.setLayoutManager(mlayoutManager);
                    recycle_bankselect.setAdapter(myBankAdapter);

                    dialog.show();
                }
            }
        });
    }

    // Returns false when the chosen Persian date and time lies before the current moment.
    private boolean checkDate(int pYear, int pMonth, int pDay, int pHour, int pMinute) {
        PersianDate now = CalendarConverter.toPersian(new GregorianDate(Calendar.getInstance()));
        int year = now.year;
        int month = now.month;
        int day = now.day;

        int hour = Calendar.getInstance().getTime().getHours();
        int minute = Calendar.getInstance().getTime().getMinutes();


        // A later current year rejects the choice at once. An earlier current year makes every
        // clause below true, so it passes.
        if (year > pYear)
            return false;
        // Compares year, month, day, hour and minute in that order, each clause applying only when
        // all earlier parts are equal. With now at 1399/05/10 14:30, a choice of 14:29 on the same
        // day fails on the minute, while 14:30 passes because an equal minute is allowed.
        return (year != pYear || month <= pMonth) && (year != pYear || month != pMonth || day <= pDay) && (year != pYear || month != pMonth || day != pDay || hour <= pHour) && (year != pYear || month != pMonth || day != pDay || hour != pHour || minute <= (pMinute));
    }

    // The month is passed zero-based, as the date picker delivers it.
    private boolean checkTime(int pYear, int pMonth, int pDay, int pHour, int pMinute) {
        // Whether the time is within opening hours is decided entirely by the basket's restaurant.
        return Basket.getInstance().data.restaurant.isOpenAt(pYear, pMonth, pDay, pHour, pMinute);
    }
}
