/*
 * Shows the signed-in user's name, wallet credit and address from the shared ApiResponseParser
 * session, and wires each account card to an action. The order and discount cards open
 * OrdersCodesActivity with an OrderType; the charge card opens an input dialog leading to a bank
 * list. Other cards fetch payment history, share an invite or log out. Each handler runs later on
 * a click and reads the activity field and the parser singleton as they are at that moment.
 */
package com.gallarex.delifood.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;
import com.gallarex.delifood.activities.OrdersCodesActivity;
import com.gallarex.delifood.adapters.PaymentHistoryAdapter;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.fragment2.HomeFragment;
import com.gallarex.delifood.payment.BankPaymentAdapter;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;
import com.gallarex.delifood.tools.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view is reached by id through the Dialogs helpers using the activity field, never through
 * the view argument of onViewCreated.
 */
public final class AccountFragment
    extends android.support.v4.app.Fragment
{
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The click handlers set up in onViewCreated all read this activity field, so it must be
        // assigned before they run.
        activity = getActivity();
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    /**
     * Runs after onCreateView, so activity is already set here. The parser singleton must hold a
     * session, since its fields are dereferenced directly.
     */
    @Override
    public final void onViewCreated(View v, Bundle saved)
    {
        //---------------------------------------- show user info
        Dialogs.setText(activity, R.id.fragment_account_tv_name_plus_family,
            ApiResponseParser.getInstance().session.toString());
        // The wallet text arrives already formatted from the parser.
        Dialogs.setText(activity, R.id.fragment_account_tv_credit_value,
            ApiResponseParser.getInstance().getFormattedWallet());
        Dialogs.setText(activity, R.id.fragment_account_tv_address,
            ApiResponseParser.getInstance().session.address);



        //---------------------------------------- goto activity lists
        Dialogs.setOnClick(activity, R.id.fragment_account_cv_ordering, new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                Intent i = new Intent(AccountFragment.this.getContext(), OrdersCodesActivity.class);
                i.putExtra(getString(R.string.NAVIGATION_TYPE_KEY), OrderType.PROCESSING_ORDER);
                startActivity(i);
                // overridePendingTransition affects only the transition requested just before it,
                // so it must stay right after startActivity(i).
                activity
                    .overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });

        // Same as the processing card, but the activity is told to show finished orders.
        Dialogs.setOnClick(activity, R.id.fragment_account_cv_ordered, new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                Intent i = new Intent(AccountFragment.this.getContext(), OrdersCodesActivity.class);
                i.putExtra(getString(R.string.NAVIGATION_TYPE_KEY), OrderType.FINISHED_ORDER);
                startActivity(i);
                activity
                    .overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });

        // Opens an input dialog for a charge amount. Its confirm button either shows the bank list
        // or reports the problem in a snackbar.
        Dialogs.setOnClick(activity, R.id.fragment_account_cv_charge, new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // This final copy lets the nested confirm listener use the activity value captured
                // when the card was clicked.
                final Activity act = activity;
                // The font is loaded from the app's assets on every click and applied only to the
                // confirm button.
                Typeface per = Typeface.createFromAsset(activity.getAssets(), "fonts/per_main2.ttf");
                // A new dialog is built on every click, so no earlier input is carried over.
                final Dialog dialog = new Dialog(act);
                // Must come before setContentView, because Android rejects window features
                // requested after the content is set.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_dialog_charge);
                // Lets the back key dismiss the dialog without confirming.
                dialog.setCancelable(true);

                ImageView header = (ImageView) dialog.findViewById(R.id.layout_dialog_charge_img_header);

                // The header replays a bounce-in animation each time the dialog is built.
                YoYo.with(Techniques.BounceInUp).playOn(header);

                // Declared final so the confirm listener can read the typed amount when it fires.
                final EditText et = (EditText) dialog.findViewById(R.id.layout_dialog_charge_et_input);
                Button btn = (Button) dialog.findViewById(R.id.layout_dialog_charge_btn_confirm);

                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        // The input dialog closes first, whether the input is valid or not; errors
                        // are then reported through Dialogs.showSnackbar.
                        dialog.dismiss();

                        // This check runs before parseLong, which would throw on an empty string.
                        if (et.getText().length() != 0)
                        {
                            // Amounts below 1000 are refused: 999 shows the minimum-price
                            // snackbar, while 1000 goes on to the bank list.
                            if (Long.parseLong(et.getText().toString()) >= 1000)
                            {
                                // Request body for the payment: the session user id and the
                                // amount, both under keys taken from string resources.
                                JSONObject postData = new JSONObject();
                                try
                                {
                                    postData.put(getString(R.string.API_ACCOUNT_CHARGE_USER_ID_PARAMETER),
                                        ApiResponseParser.getInstance().session.id);
                                    // The amount is sent as the typed string, not as the parsed
                                    // long.
                                    postData.put(getString(R.string.API_ACCOUNT_CHARGE_AMOUNT_PARAMETER), et.getText().toString());
                                }
                                catch (JSONException e)
                                {
                                    // A failed put is only logged; the bank dialog still opens
                                    // with whatever the object holds.
                                    e.printStackTrace();
                                }
                                //---------------------------------------- show bank List Dialog
                                final Activity activity = act;
                                final Dialog dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_bank_select);
                                dialog.setCancelable(true);

                                ImageView header = (ImageView) dialog.findViewById(R.id.dialog_bank_select_img_header);

                                YoYo.with(Techniques.BounceInUp).playOn(header);

                                RecyclerViewEmptySupport rv_sel =
                                    (RecyclerViewEmptySupport) dialog.findViewById(R.id.recycle_bankselect);
                                // The layout manager uses the fragment's current activity, not the
                                // value captured in act.
                                android.support.v4.app.FragmentActivity mcontext = getActivity();
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mcontext);

                                // Both lists hold one entry and are passed side by side to
                                // BankPaymentAdapter.
                                List<String> bankList = new ArrayList<>();
                                bankList.add("بانک پارسیان");

                                List<Integer> logosdrawable = new ArrayList<>();
                                logosdrawable.add(R.drawable.parsian_logo);

                                // The adapter receives the activity, both lists, a 0, the request
                                // body and this bank dialog. What happens when a bank is picked is
                                // left to the adapter.
                                BankPaymentAdapter adapter =
                                    new BankPaymentAdapter(activity, bankList, logosdrawable, 0, postData, dialog);
                                rv_sel.setLayoutManager(mLayoutManager);
                                rv_sel.setAdapter(adapter);


                                //---------------------------------------- show dialog
                                dialog.show();
                            }
                            else
                            {
                                // The short-amount and empty-input messages both appear on the
                                // fragment_account_scrol view with the same 2000 duration.
                                Dialogs.showSnackbar(
                                    act,
                                    getString(R.string.price_should_be_1000_at_least),
                                    R.id.fragment_account_scrol,
                                    2000);
                            }
                        }
                        else
                        {
                            Dialogs.showSnackbar(act, getString(R.string.please_enter_a_price),
                                R.id.fragment_account_scrol, 2000);
                        }

                    }
                });

                btn.setTypeface(per);
                // Only the input dialog is shown at this point; the bank dialog is shown later
                // from the confirm listener.
                dialog.show();
            }
        });

        // Requests the user's payments. On success they appear in a dialog; otherwise the parser's
        // error message is shown as a toast.
        Dialogs.setOnClick(activity, R.id.fragment_account_cv_payhistory, new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                JSONObject postData = new JSONObject();
                try
                {
                    // The request body carries only the session user id.
                    postData.put(getString(R.string.API_PAYMENT_HISTORY_USER_ID_PARAMETER), ApiResponseParser.getInstance().session.id);

                    ResponseCallback responseCallback = new ResponseCallback()
                    {
                        @Override
                        public final void onResponse(String response)
                        {
                            // parsePayments stores its outcome on the singleton, and the next line
                            // reads it back through the success and errorMessage fields.
                            ApiResponseParser.getInstance().parsePayments(response);
                            if (ApiResponseParser.getInstance().success)
                            {
                                // Built inside the callback, so it uses the activity field as it
                                // stands when the response arrives.
                                final Dialog dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_payment_history);
                                dialog.setCancelable(true);

                                TextView title = (TextView) dialog.findViewById(R.id.dialog_payment_history_tv_title);

                                YoYo.with(Techniques.BounceInUp).playOn(title);

                                //---------------------------------------- fill payment list
                                LinearLayout emptyview =
                                    (LinearLayout) dialog.findViewById(R.id.fragment_pays_empty_view);
                                RecyclerViewEmptySupport recycle =
                                    (RecyclerViewEmptySupport) dialog.findViewById(R.id.recycle_payment_history);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                // The adapter is built from the activity alone; no payment list is
                                // passed to it here.
                                PaymentHistoryAdapter adpater = new PaymentHistoryAdapter(activity);
                                recycle.setLayoutManager(mLayoutManager);
                                recycle.setEmptyView(emptyview);
                                recycle.setAdapter(adpater);

                                //---------------------------------------- show dialog
                                dialog.show();
                            }
                            else
                            {
                                Dialogs.showToast(activity, ApiResponseParser.getInstance().errorMessage);
                            }
                        }
                    };
                    // Posts to paymentsUrl while LoadingDialog.show supplies a loading dialog. The
                    // history dialog appears only once the callback receives a response.
                    ApiClient.postAsync(responseCallback, LoadingDialog.show(activity), ApiClient.paymentsUrl, postData, activity);
                }
                catch (JSONException e)
                {
                    // If the put fails, the callback and the post are both skipped and the error
                    // is only logged.
                    e.printStackTrace();
                }
            }
        });


        //---------------------------------------- goto activity lists
        Dialogs.setOnClick(activity, R.id.fragment_account_cv_event, new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                Intent i = new Intent(AccountFragment.this.getContext(), OrdersCodesActivity.class);
                i.putExtra(getString(R.string.NAVIGATION_TYPE_KEY), OrderType.DISCOUNT_EVENT);
                startActivity(i);
                activity
                    .overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });

        Dialogs.setOnClick(activity, R.id.fragment_account_cv_minbuy, new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                Intent i = new Intent(AccountFragment.this.getContext(), OrdersCodesActivity.class);
                i.putExtra(getString(R.string.NAVIGATION_TYPE_KEY), OrderType.DISCOUNT_OVERBOUGHT);
                startActivity(i);
                activity
                    .overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });

        Dialogs.setOnClick(activity, R.id.fragment_account_cv_intro, new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                Intent i = new Intent(AccountFragment.this.getContext(), OrdersCodesActivity.class);
                i.putExtra(getString(R.string.NAVIGATION_TYPE_KEY), OrderType.DISCOUNT_INTRODUCE);
                startActivity(i);
                activity
                    .overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });
        // Shares a plain-text invite made of the invite message, a newline, then registerUrl
        // directly followed by the session's user code.
        Dialogs.setOnClick(activity, R.id.fragment_account_cv_invite, new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friends));
                String invite = getString(R.string.invite_msg);
                ApiResponseParser rp = ApiResponseParser.getInstance();
                String link = ApiClient.registerUrl + rp.session.userCode;
                sendIntent.putExtra(Intent.EXTRA_TEXT, invite + "\n" + link);

                // createChooser makes Android offer the app choice each time instead of using a
                // default handler.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.invite_friends)));
            }
        });
        // Asks for confirmation. Yes clears the stored token and the parser singleton, then shows
        // HomeFragment; no just cancels the dialog.
        Dialogs.setOnClick(activity, R.id.fragment_account_cv_logout, new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                Dialogs.showConfirmDialog(
                    activity,
                    getString(R.string.logout_title),
                    getString(R.string.are_you_sure_to_logout),
                    getString(R.string.yes),
                    getString(R.string.no),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int id)
                        {
                            ApiResponseParser.getInstance();
                            // Removes the entry stored under "token" through NumberFormatter,
                            // using the activity.
                            NumberFormatter.remove(activity, "token");
                            // Clearing the shared instance drops the session that this fragment
                            // read its user fields from.
                            ApiResponseParser.instance = null;

                            final HomeFragment next = new HomeFragment();
                            final FragmentTransaction t = getFragmentManager().beginTransaction();
                            // HomeFragment replaces whatever occupies your_placeholder.
                            t.replace(R.id.your_placeholder, next);
                            // Runs transactions already queued before this one is committed; the
                            // replace itself is applied only after commit, not immediately.
                            getFragmentManager().executePendingTransactions();
                            t.commit();
                        }
                    },
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int id)
                        {
                            // No: only the confirmation closes, and nothing else changes.
                            dialog.cancel();
                        }
                    });

            }
        });


        // Gives the ordering card's image a fade-on and a fade-off animation. How the pair is
        // played is up to Dialogs.setAnimations.
        Dialogs.setAnimations(getActivity(), R.id.fragment_account_img_a_ordering, new Animation[]{
            AnimationUtils.loadAnimation(getContext(), R.anim.fadeon),
            AnimationUtils.loadAnimation(getContext(), R.anim.fadeoff)});
    }

    /**
     * Adds nothing beyond super.onResume().
     */
    @Override
    public final void onResume()
    {
        super.onResume();
    }

    /**
     * Null until onCreateView assigns it.
     */
    Activity activity;
}
