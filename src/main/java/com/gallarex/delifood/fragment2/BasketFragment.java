/*
 * Shows the shared basket, its prices and two actions, paying and applying or cancelling a
 * discount code, all of which read and change the Basket singleton. onViewCreated wires the pay
 * and discount buttons and shows a one-time discount hint. onResume loads the discount icons, then
 * either moves the bottom bar to another tab (after a successful payment, or once an empty basket
 * is acknowledged) or builds the item list and price labels. Applying or cancelling a discount
 * writes to Basket and then refreshes the labels through updatePrices. The discount handlers use
 * discountIcons and basketAdapter, and only onResume fills those.
 */
package com.gallarex.delifood.fragment2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;
import com.gallarex.delifood.activities.RestaurantActivity;
import com.gallarex.delifood.adapters.BasketAdapter;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.bottombar.BottomBar;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.payment.CloseClickListener;
import com.gallarex.delifood.payment.PaymentMethodAdapter;
import com.gallarex.delifood.payment.SnackbarHolder;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;
import com.rey.material.widget.FloatingActionButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up through getActivity() as well as the inflated root, so the hosting activity
 * must contain the bottom bar and the basket page views.
 */
public final class BasketFragment extends Fragment {
    /**
     * Taken from the activity in onViewCreated. It is passed to the login-required dialogs and
     * switched to another tab from onResume.
     */
    private BottomBar bottomBar;
    /**
     * Its icon is chosen from discountIcons by Basket.hasDiscount, and the same button is handed
     * to each new BasketAdapter.
     */
    FloatingActionButton discountButton;
    /**
     * Index 0 is the icon for "no discount" and index 1 is the icon for "discount applied". Both
     * are filled in onResume() before any discountButton.setIcon call reads them.
     */
    Drawable[] discountIcons = new Drawable[2];
    /**
     * Kept as a field so the asynchronous response callback can dismiss it. Each click on the
     * discount button replaces it with a new Dialog.
     */
    Dialog discountDialog;
    /**
     * Saved in onViewCreated because onResume runs later and needs the root for resources and the
     * item list.
     */
    private View rootView;
    /**
     * Assigned only in onResume, and only when the basket has items; the percent-discount and
     * cancel handlers call notifyDataSetChanged on it.
     */
    BasketAdapter basketAdapter;
    /**
     * Copies the final price, total text and discount text strings from Basket into three labels
     * found through the activity, so those views must already be attached when it runs.
     */
    final void updatePrices() {
        Dialogs.setText(getActivity(), R.id.page_basket_tv_final_price, Basket.getInstance().getTotalPrice());
        Dialogs.setText(getActivity(), R.id.page_basket_tv_total_price, Basket.getInstance().getTotalText());
        Dialogs.setText(getActivity(), R.id.page_basket_tv_discount_amount, Basket.getInstance().getDiscountText());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_basket, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for onResume, which needs resources and the RecyclerView after this method returns.
        rootView = view;
        final String overflowText = this.getString(R.string.accessibility_overflow);
        final ViewGroup vg = (ViewGroup) this.getActivity().getWindow().getDecorView();
        // A zero delay still queues the runnable, so the search runs after the current callback
        // finishes and the decor view's toolbar children exist. The first view whose content
        // description equals the overflow string gets the launcher icon; when nothing matches,
        // nothing changes.
        vg.postDelayed(new Runnable() {
            @Override
            public final void run() {

                final ArrayList<View> arr = new ArrayList<>();
                vg.findViewsWithText(arr, overflowText, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (arr.isEmpty()) {

                } else {
                    final AppCompatImageView img = (AppCompatImageView) arr.get(0);
                    img.setImageResource(R.mipmap.ic_launcher);
                }
            }
        }, 0);
        bottomBar = (BottomBar) getActivity().findViewById(R.id.bottomBar);
        // The hint appears only while hasFlag reports the key unset and the basket is not empty.
        // setFlag is called right after showing it, so an empty basket leaves the hint pending for
        // a later visit.
        if (!NumberFormatter.hasFlag(getContext(), getString(R.string.DISOCUNT_TARGET_KEY))) {
            if (Basket.getInstance().getItemCount() != 0) {
                Dialogs.showHint(getActivity(), R.id.page_basket_float_action_button_discount, getString(R.string.discount_target_title), getString(R.string.discount_target_content));
                NumberFormatter.setFlag(getContext(), getString(R.string.DISOCUNT_TARGET_KEY));
            }
        }
        // The font is loaded from assets on each view creation and applied to the pay button only.
        Typeface t = Typeface.createFromAsset(getActivity().getAssets(), "fonts/per_main2.ttf");
        Button payButton = (Button) view.findViewById(R.id.page_basket_btn_pay);
        payButton.setTypeface(t);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The checks run in a fixed order: login, then restaurant active, then minimum
                // order. The first one that fails decides which message the user sees.
                if (ApiResponseParser.getInstance().loggedIn) {
                    if (Basket.getInstance().data.restaurant.isActive) {
                        // Both values are strings parsed as doubles. For example, a total of
                        // "45000" against minOrder "50000" fails and shows the minimum-order
                        // warning, while equal values pass.
                        if (Double.parseDouble(Basket.getInstance().getTotalPrice()) >= Double.parseDouble(Basket.getInstance().data.restaurant.minOrder)) {
                            // Payment method chooser shown inside an indefinite snackbar
                            SnackbarHolder holder = new SnackbarHolder();
                            Activity activity = BasketFragment.this.getActivity();
                            holder.activity = activity;
                            // The duration -2 is the library's indefinite value, so the chooser
                            // stays up until something dismisses it, such as the close image wired
                            // below.
                            holder.snackbar = Snackbar.make(activity.findViewById(R.id.page_basket_root_relative_layout), "", -2);
                            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) holder.snackbar.getView();
                            snackbarLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.white));
                            ((TextView) snackbarLayout.findViewById(R.id.snackbar_text)).setVisibility(View.INVISIBLE);
                            View paymentView = activity.getLayoutInflater().inflate(R.layout.custom_form_payment_ways, null);
                            RecyclerView paymentList = (RecyclerView) paymentView.findViewById(R.id.recycle_payfrom);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                            // titles and icons are parallel lists: entry i of each describes the
                            // same method, in the order delivery, bank, account.
                            List<String> titles = new ArrayList<>();
                            titles.add(holder.activity.getString(R.string.DELIVERY_PAYMENT_TITLE));
                            titles.add(holder.activity.getString(R.string.BANK_PAYMENT_TITLE));
                            titles.add(holder.activity.getString(R.string.ACCOUNT_PAYMENT_TITLE));
                            List<Integer> icons = new ArrayList<>();
                            icons.add(Integer.valueOf(R.drawable.ic_delivery_man));
                            icons.add(Integer.valueOf(R.drawable.ic_bank));
                            icons.add(Integer.valueOf(R.drawable.ic_pay_account));
                            Snackbar snackbar = holder.snackbar;
                            PaymentMethodAdapter paymentAdapter = new PaymentMethodAdapter(activity, titles, icons, snackbar);
                            paymentList.setLayoutManager(layoutManager);
                            paymentList.setAdapter(paymentAdapter);
                            ((ImageView) paymentView.findViewById(R.id.img_close_payfrom)).setOnClickListener(new CloseClickListener(holder));
                            // Index 0 places the payment view before the snackbar's own children.
                            snackbarLayout.addView(paymentView, 0);
                            holder.snackbar.show();
                        } else {
                            // The format fills in the restaurant's minOrder string and the money
                            // unit from resources.
                            final String warning = String.format("شما باید از این رستوران حداقل %s %s خرید کنید", Basket.getInstance().data.restaurant.minOrder, BasketFragment.this.getActivity().getString(R.string.money_unit));
                            Dialogs.showSnackbar(getActivity(), warning, R.id.page_basket_root_relative_layout, 2000);
                        }
                    } else {
                        // Shown when the basket's restaurant has isActive false, whatever the
                        // total.
                        final String warning = "این رستوران در حال حاضر فعال نیست";
                        Dialogs.showSnackbar(getActivity(), warning, R.id.page_basket_root_relative_layout, 2000);
                    }
                } else Dialogs.showLoginRequired(BasketFragment.this.getActivity(), bottomBar);
            }
        });
        discountButton = (FloatingActionButton) view.findViewById(R.id.page_basket_float_action_button_discount);
        // The drop-out animation replays each time the view is created.
        YoYo.with(Techniques.DropOut).playOn(discountButton);
        discountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without a discount, a code is requested, which needs a login. With a discount
                // held, the click instead asks for confirmation to cancel it.
                if (!Basket.getInstance().hasDiscount) {
                    if (ApiResponseParser.getInstance().loggedIn) {
                        final Activity activity = BasketFragment.this.getActivity();
                        Typeface t = Typeface.createFromAsset(activity.getAssets(), "fonts/per_main2.ttf");
                        // A new dialog is built on every click and stored in the field, so the
                        // last one created is the one the response callback dismisses.
                        discountDialog = new Dialog(activity);
                        discountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        discountDialog.setContentView(R.layout.layout_dialog_discount);
                        discountDialog.setCancelable(true);
                        ImageView imgIcon = (ImageView) discountDialog.findViewById(R.id.layout_dialog_discount_img_logo);
                        YoYo.with(Techniques.BounceInUp).playOn(imgIcon);
                        final EditText discountCodeEditText = (EditText) discountDialog.findViewById(R.id.layout_dialog_discount_et_input);
                        Button discountCodeButton = (Button) discountDialog.findViewById(R.id.layout_dialog_discount_btn_confirm);
                        discountCodeButton.setTypeface(t);
                        discountCodeButton.setOnClickListener(new View.OnClickListener() {
                           public final void onClick(View v) {
                               // Only exactly empty text is rejected; spaces pass. The code goes
                               // out Uri-encoded as dis_code with the session id as uid, under a
                               // loading dialog, so a code containing a space is sent with %20.
                               if (!discountCodeEditText.getText().toString().equals("")) {
                                   // post discount code
                                    ApiClient.fetchAsync(new ResponseCallback() {
                                        // The dialog closes before parsing, so it goes away
                                        // whether the code is accepted, refused, or the body
                                        // cannot be parsed.
                                        public final void onResponse(String response) {
                                            discountDialog.dismiss();
                                            try {
                                                // The body must hold a "response" object. Its
                                                // "success" is compared as the string "true", and
                                                // "type", "discount" and, on refusal, "msg" are read
                                                // from it.
                                                JSONObject res = new JSONObject(response).getJSONObject("response");
                                                if (res.getString("success").equals("true")) {
                                                    // Only the first entry of the discount array is
                                                    // used.
                                                    JSONObject item = res.getJSONArray("discount").getJSONObject(0);
                                                    // "percent" targets one food in the basket; every
                                                    // other type is treated as a fixed amount stored in
                                                    // total.
                                                    if (res.getString("type").equals("percent")) {
                                                        // -1 means the discounted food is not in the basket.
                                                        // The code is not kept, the food's prices are left
                                                        // alone, and a snackbar names the food and restaurant.
                                                        int targetIndex = Basket.getInstance().indexOfFood(item.getInt("food_id"));
                                                        if (targetIndex != -1) {
                                                            Basket.getInstance().setDiscountCode(item.getString("code"));
                                                            // The percent goes through Double, so "10" is stored
                                                            // as "10.0". Only the matching item's
                                                            // secondDiscountPercent changes.
                                                            Basket.getInstance().data.items.get(targetIndex).secondDiscountPercent = String.valueOf(Double.parseDouble(item.getString("percent")));
                                                            // Percent codes leave total at 0, whereas
                                                            // fixed-amount codes put their amount into total
                                                            // below.
                                                            Basket.getInstance().total = 0;
                                                            Basket.getInstance().hasDiscount = true;
                                                            basketAdapter.notifyDataSetChanged();
                                                            if (Basket.getInstance().hasDiscount) {
                                                                discountButton.setIcon(discountIcons[1], true);
                                                            } else {
                                                                discountButton.setIcon(discountIcons[0], true);
                                                            }
                                                        } else {
                                                            final String warning = String.format("این تخفیف مخصوص غذای \"%s\" از رستوران \"%s\" است", item.getString("food_name"), item.getString("restaurant_name"));
                                                            Dialogs.showSnackbar(getActivity(), warning, R.id.page_basket_root_relative_layout, 4000);
                                                        }
                                                    } else {
                                                        Basket.getInstance().setDiscountCode(item.getString("code"));
                                                        // The amount string is parsed as a double, so a
                                                        // non-numeric value throws NumberFormatException,
                                                        // which the JSONException catch does not handle.
                                                        Basket.getInstance().total = Double.parseDouble(item.getString("amount"));
                                                        Basket.getInstance().resetPrices();
                                                        Basket.getInstance().hasDiscount = true;
                                                        if (Basket.getInstance().hasDiscount) {
                                                            discountButton.setIcon(discountIcons[1], true);
                                                        } else {
                                                            discountButton.setIcon(discountIcons[0], true);
                                                        }
                                                    }
                                                    // Runs on every successful response, including the
                                                    // case where the food is not in the basket and
                                                    // nothing was changed.
                                                    BasketFragment.this.updatePrices();
                                                } else {
                                                    // The server's own message is shown as given.
                                                    final String warning = res.getString("msg");
                                                    Dialogs.showSnackbar(getActivity(), warning, R.id.page_basket_root_relative_layout, 2000);
                                                }
                                            } catch (JSONException e) {
                                                // A missing key or a malformed body ends here and
                                                // shows the offline error, even though a response
                                                // did arrive.
                                                Dialogs.showOfflineError(activity);
                                                e.getMessage();
                                            }
                                        }
                                    }, LoadingDialog.show(BasketFragment.this.getActivity()), ApiClient.discountCodeUrl + "?" + "dis_code=" + Uri.encode(discountCodeEditText.getText().toString()) + "&" + "uid=" + ApiResponseParser.getInstance().session.id, BasketFragment.this.getActivity());
                                } else {
                                   // With no code entered, the dialog closes without any request.
                                   discountDialog.dismiss();
                                   Dialogs.showSnackbar(getActivity(),getString(R.string.no_discount_code_entered),R.id.page_basket_root_relative_layout,2000);
                               }
                           }
                        });
                        discountDialog.show();
                    } else
                        Dialogs.showLoginRequired(BasketFragment.this.getActivity(), BasketFragment.this.bottomBar);
                } else {
                    // Confirming the cancel sets total to 0 and the discount amount to "0", drops the
                    // stored code, clears hasDiscount, then refreshes the labels and the list.
                    Dialogs.showConfirmDialog(BasketFragment.this.getActivity(), BasketFragment.this.getString(R.string.cancel_discount), BasketFragment.this.getString(R.string.cancel_discount_are_you_sure), BasketFragment.this.getString(R.string.yes),BasketFragment.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            Basket.getInstance().total = 0;
                            Basket.getInstance().resetPrices();
                            Basket.getInstance().setDiscountAmount("0");
                            Basket.getInstance().setDiscountCode("");
                            Basket.getInstance().hasDiscount = false;
                            BasketFragment.this.updatePrices();
                            BasketFragment.this.basketAdapter.notifyDataSetChanged();
                            if (Basket.getInstance().hasDiscount) {
                                discountButton.setIcon(discountIcons[1], true);
                            } else {
                                discountButton.setIcon(discountIcons[0], true);
                            }
                        }
                    }, null);
                }
            }
        });

    }

    @Override
    public final void onResume() {
        super.onResume();
        // The icons are reloaded on each resume. They must be set before any setIcon call, both
        // the ones here and the ones in the click handlers.
        discountIcons[0] = rootView.getResources().getDrawable(R.drawable.ic_parcent);
        discountIcons[1] = rootView.getResources().getDrawable(R.drawable.ic_reset);
        if (Basket.getInstance().hasDiscount) {
            // Index 1 is used while a discount is held and index 0 otherwise. The second argument
            // is false here, while the click handlers pass true.
            discountButton.setIcon(discountIcons[1], false);
        } else {
            discountButton.setIcon(discountIcons[0], false);
        }
        // A missing key is first set to the normal basket type, so the getString below always
        // finds a value.
        if(!NumberFormatter.containsKey(this.getContext(), this.getString(R.string.BASKET_TAB_TYPE_KEY))){
            NumberFormatter.putString(this.getContext(), this.getString(R.string.BASKET_TAB_TYPE_KEY), this.getString(R.string.NORMAL_BASKET_TYPE));
        }
        // After a successful payment the bottom bar jumps to tab 0, and the key is reset to normal
        // so the jump happens once per success.
        if (NumberFormatter.getString(this.getContext(), this.getString(R.string.BASKET_TAB_TYPE_KEY)).equals(this.getString(R.string.SUCCESS_PAYMENT_BASKET_TYPE))) {
            bottomBar.selectTabAtPosition(0,true);
            NumberFormatter.putString(this.getContext(), this.getString(R.string.BASKET_TAB_TYPE_KEY) , this.getString(R.string.NORMAL_BASKET_TYPE));
        }
        else {
            // With no items, no list is built. Pressing OK moves to the tab index stored under
            // "LAST_TAB".
            if (Basket.getInstance().getItemCount() == 0) {
                Dialogs.showDialog(getActivity(), getActivity().getString(R.string.info), getString(R.string.there_is_nothing_in_basket), getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BasketFragment.this.bottomBar.selectTabAtPosition(NumberFormatter.getInt(BasketFragment.this.getActivity(),"LAST_TAB"),true);
                    }
                });
            } else {
                RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycle_shop);
                // A new adapter is built on every resume and given the three price labels and the
                // discount button.
                basketAdapter = new BasketAdapter(getActivity(), (TextView) getActivity().findViewById(R.id.page_basket_tv_final_price), (TextView) getActivity().findViewById(R.id.page_basket_tv_total_price), (TextView) getActivity().findViewById(R.id.page_basket_tv_discount_amount), discountButton);
                rv.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv.setAdapter(basketAdapter);
                updatePrices();
                // The label is a fixed prefix followed by the restaurant name, and tapping it
                // opens that restaurant.
                Dialogs.setClickableText(getActivity(), R.id.page_basket_tv_restaurant_name, "بازگشت به " + Basket.getInstance().data.restaurant.name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), RestaurantActivity.class);
                        // The intent carries no extras; the restaurant id is written under
                        // RESTAURANT_ID_KEY just before the activity starts.
                        NumberFormatter.putInt(getContext(),getActivity().getString(R.string.RESTAURANT_ID_KEY),Basket.getInstance().data.restaurant.restaurantId);
                        getActivity().startActivity(i);
                    }
                });
                // Shipping cost is shown as the restaurant's string, unchanged.
                Dialogs.setText(getActivity(), R.id.page_basket_tv_shipping_cost, Basket.getInstance().data.restaurant.shippingCost);
            }
        }

    }
}
