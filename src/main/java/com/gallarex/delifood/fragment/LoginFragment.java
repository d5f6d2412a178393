/*
 * Shows the login screen, animates its views in and wires up its four interactions. The login
 * button validates the phone the same way as the forgot-password flow, writes any converted digits
 * back into the field and posts the phone and password. On success it stores the session token and
 * swaps in HomeFragment. The forgot-password button opens a dialog whose continue button is
 * handled by ForgotPasswordClickListener, and the signup button starts RegisterActivity. A text
 * watcher on the password field shows a warning line whenever the password holds Persian digits.
 */
package com.gallarex.delifood.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.gallarex.delifood.activities.RegisterActivity;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.fragment2.HomeFragment;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.ElasticButton;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginFragment extends Fragment {

    private EditText phoneEditText;
    private EditText passwordEditText;
    /**
     * Recomputed from scratch on every password edit; it is true exactly when the current text has
     * at least one Persian digit.
     */
    private boolean containsPersianDigits = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ElasticButton signupButton = (ElasticButton) view.findViewById(R.id.fragment_login_btn_signup);
        ElasticButton loginButton = (ElasticButton) view.findViewById(R.id.fragment_login_btn_login);
        Button forgotPasswordButton = (Button) view.findViewById(R.id.fragment_login_btn_forgot_password);
        phoneEditText = (EditText) view.findViewById(R.id.fragment_login_et_phone);
        passwordEditText = (EditText) view.findViewById(R.id.fragment_login_et_password);
        TextView titleView = (TextView) view.findViewById(R.id.fragment_login_tv_title);
        final TextView noAccountView = (TextView) view.findViewById(R.id.fragment_login_tv_no_account);

        Typeface tfPerMain = Typeface.createFromAsset(getContext().getAssets(), "fonts/per_main2.ttf");
        loginButton.setTypeface(tfPerMain);
        signupButton.setTypeface(tfPerMain);
        forgotPasswordButton.setTypeface(tfPerMain);
        phoneEditText.setTypeface(tfPerMain);
        passwordEditText.setTypeface(tfPerMain);

        YoYo.with(Techniques.BounceIn).playOn(titleView);
        YoYo.with(Techniques.BounceIn).playOn(phoneEditText);
        YoYo.with(Techniques.BounceIn).playOn(passwordEditText);
        YoYo.with(Techniques.BounceIn).playOn(loginButton);

        // Only this animation has its duration set (200). The other views use the builder's defaults.
        YoYo.AnimationComposer flashAnimation = YoYo.with(Techniques.Flash);
        flashAnimation.duration(200L);
        flashAnimation.playOn(noAccountView);

        YoYo.with(Techniques.BounceIn).playOn(signupButton);
        YoYo.with(Techniques.BounceIn).playOn(forgotPasswordButton);


        // Each tap builds a new dialog, and a new listener bound to that dialog's own phone field.
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity a = getActivity();
                ImageView header_img;
                TextInputLayout textInputLayout;
                Typeface tfPerMain = Typeface.createFromAsset(a.getAssets(), "fonts/per_main2.ttf");
                final Dialog dialog = new Dialog(a);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_forgot_password);
                dialog.setCancelable(true);

                header_img = (ImageView) dialog.findViewById(R.id.dialog_forgot_password_img_header);
                YoYo.with(Techniques.BounceInUp).playOn(header_img);

                textInputLayout = (TextInputLayout) dialog.findViewById(R.id.dialog_forgot_password_textInputLayout);
                textInputLayout.setTypeface(tfPerMain);

                // Shadows the fragment's phoneEditText, so the forgot-password flow reads only the
                // dialog's field.
                final EditText phoneEditText = (EditText) dialog.findViewById(R.id.dialog_forgot_password_et_phone);
                Button btnContinue = (Button) dialog.findViewById(R.id.dialog_forgot_password_btn_continue);
                btnContinue.setTypeface(tfPerMain);
                btnContinue.setOnClickListener(new ForgotPasswordClickListener(LoginFragment.this, phoneEditText));
                dialog.show();

            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), RegisterActivity.class);
                startActivity(i);
                // Called right after startActivity so that the fade animations apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
            }
        });

        // The warning starts hidden and is shown only by the password watcher below.
        Dialogs.setVisible(getActivity(), R.id.fragment_login_tv_attention, false);

        // Warn the user when the password contains Persian digits
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                containsPersianDigits = false;
                // Stops at the first Persian digit; until then the else branch keeps the flag
                // false, so an empty password leaves it false.
                for (int i = 0; i < s.length(); i++)
                    if ((s.charAt(i) >= '\u06F0' && s.charAt(i) <= '\u06F9')) {
                        containsPersianDigits = true;
                        break;
                    } else {
                        containsPersianDigits = false;
                    }

                if (containsPersianDigits) {
                    Dialogs.setVisible(getActivity(), R.id.fragment_login_tv_attention, true);
                    Dialogs.setText(getActivity(), R.id.fragment_login_tv_attention, "توجه: اعداد وارد شده در رمز فارسی هستند");


                } else {
                    Dialogs.setVisible(getActivity(), R.id.fragment_login_tv_attention, false);
                }
            }

            // Left empty; only onTextChanged reacts to edits.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the forgot-password flow, both checks run, so one click can raise both
                // snackbars.
                boolean error_phone_number_irregular_digits = false;
                boolean error_phone_number_not_len_11 = false;

                String phoneNumber = phoneEditText.getText().toString();

                // Accept Persian and ASCII digits; Persian digits are converted to ASCII
                for (int i = 0; i < phoneNumber.length(); i++) {
                    if ((phoneNumber.charAt(i) >= '\u06F0' && phoneNumber.charAt(i) <= '\u06F9') || (phoneNumber.charAt(i) >= '0' && phoneNumber.charAt(i) <= '9')) {
                        if (phoneNumber.charAt(i) >= '\u06F0' && phoneNumber.charAt(i) <= '\u06F9') {
                            // Rewrites every Persian digit at once the first time one is met, so
                            // later iterations see only ASCII; e.g. a mix of Persian and ASCII
                            // digits becomes all ASCII with the same length.
                            phoneNumber = phoneNumber.replace('\u06F0', '0').replace('\u06F1', '1').replace('\u06F2', '2').replace('\u06F3', '3').replace('\u06F4', '4').replace('\u06F5', '5').replace('\u06F6', '6').replace('\u06F7', '7').replace('\u06F8', '8').replace('\u06F9', '9');
                            // Needed because the request body re-reads the field rather than
                            // phoneNumber, so without this Persian digits would be sent; the
                            // watcher sits on the password field, so this does not trigger it.
                            phoneEditText.setText(phoneNumber);
                        }
                    } else {
                        error_phone_number_irregular_digits = true;
                        Dialogs.showSnackbar(getActivity(), "شماره تلفن باید عدد باشد", R.id.fragment_login_root_relative_layout, 2000);
                        break;
                    }
                }

                // Runs even after a non-digit error, so two snackbars can be raised for one click.
                if (!(phoneNumber.length() == 11)) {
                    error_phone_number_not_len_11 = true;
                    Dialogs.showSnackbar(getActivity(), "شماره تلفن باید ۱۱ رقم باشد", R.id.fragment_login_root_relative_layout, 2000);
                }

                if (!error_phone_number_irregular_digits && !error_phone_number_not_len_11) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Reads the field again, which holds the ASCII form because of the setText
                        // above; the password is sent as typed, Persian digits included.
                        jsonObject.put("phone", phoneEditText.getText().toString());
                        jsonObject.put("password", passwordEditText.getText().toString());

                        ResponseCallback responseCallback = new ResponseCallback() {

                            @Override
                            public void onResponse(String response) {
                                // parseUser fills the shared parser's session and errorMessage,
                                // and the branches below read those fields.
                                boolean successful = ApiResponseParser.getInstance().parseUser(response);


                                if (successful) {
                                    // Persists the session token under the key "token" before
                                    // leaving the login screen.
                                    NumberFormatter.putString(getContext(), "token", ApiResponseParser.getInstance().session.token);

                                    HomeFragment fragment = new HomeFragment();
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.your_placeholder, fragment);
                                    // Runs any transactions already committed on this manager
                                    // before this replacement is committed.
                                    getFragmentManager().executePendingTransactions();
                                    fragmentTransaction.commit();

                                } else {
                                    Dialogs.showSnackbar(getActivity(), ApiResponseParser.getInstance().errorMessage, R.id.fragment_login_root_relative_layout, 5000);
                                    // Clearing the password also fires the watcher above, which
                                    // hides the Persian-digit warning.
                                    passwordEditText.setText("");
                                }
                            }
                        };
                        // Reached only when both phone checks passed; the loading dialog is
                        // created here and handed to the client together with the callback.
                        ApiClient.postAsync(responseCallback, LoadingDialog.show(getActivity()), ApiClient.signinUrl, jsonObject, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }
}
