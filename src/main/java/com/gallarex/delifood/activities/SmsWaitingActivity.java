/*
 * Runs the screen where the user enters an SMS code, in one of two modes chosen by the
 * SMS_TYPE_KEY intent extra. In forgot-password mode the code becomes a reset token, and a dialog
 * collects a new password that is posted to passwordResetUrl. In the other mode the code is posted
 * to activateUrl; on success the app signs in with a phone and password kept from registration and
 * stores the returned token. Both paths check the code the same way and show the result in a
 * dialog. The registrationDone flag and the WAITING_FOR_SMS_KEY value decide whether leaving the
 * screen needs confirmation first.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsWaitingActivity extends AppCompatActivity {
    private EditText codeInput;
    /**
     * Holds this activity so the anonymous listeners and network callbacks can pass it to the
     * Dialogs, NumberFormatter and ApiClient helpers.
     */
    private Activity activity;

    /**
     * False while a code is still pending; once true, onBackPressed closes the screen without
     * asking for confirmation.
     */
    boolean registrationDone;

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
        // While the flow is unfinished, back asks for confirmation instead of closing, so the
        // WAITING_FOR_SMS_KEY value is never dropped by an accidental back press.
        if (!registrationDone) {
            Dialogs.showConfirmDialog(activity, activity.getString(R.string.worning), getString(R.string.are_you_sure_to_close), activity.getString(R.string.yes), activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Confirming abandons the flow: the pending SMS marker is removed before
                    // leaving.
                    NumberFormatter.remove(activity, getString(R.string.WAITING_FOR_SMS_KEY));
                    registrationDone = true;
                    // Re-enters onBackPressed now that registrationDone is true, so this second
                    // call takes the super branch and really closes the activity.
                    SmsWaitingActivity.this.onBackPressed();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_waiting);
        activity = this;

        Intent intent = getIntent();
        // The extra must be present: a null smsType throws on the first equals call below.
        final String smsType = intent.getStringExtra(getString(R.string.SMS_TYPE_KEY));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/per_main2.ttf");

        Button btnCheck = (Button) findViewById(R.id.activity_sms_waiting_btn_check);
        Button btnCancel = (Button) findViewById(R.id.activity_sms_waiting_btn_cancel);
        codeInput = (EditText) findViewById(R.id.activity_sms_waiting_et_code);
        ImageView imgLogo = (ImageView) findViewById(R.id.activity_sms_waiting_imglogo);

        btnCheck.setTypeface(typeface);
        btnCancel.setTypeface(typeface);
        codeInput.setTypeface(typeface);

        // Only the forgot-password mode changes the title and details text; any other value keeps
        // the layout's default wording.
        if (smsType.equals(getString(R.string.FORGOT_PASSWORD_SMS_TYPE))) {
            Dialogs.setText(activity, R.id.activity_sms_waiting_tv_title, getString(R.string.forgot_password_title));
            Dialogs.setText(activity, R.id.activity_sms_waiting_tv_details, getString(R.string.details_sms_forgot));
        }

        YoYo.with(Techniques.BounceIn).playOn(codeInput);
        YoYo.with(Techniques.BounceIn).playOn(btnCheck);
        YoYo.with(Techniques.BounceIn).playOn(btnCancel);
        YoYo.with(Techniques.Flash).playOn(imgLogo);

        // An existing marker is kept as it is, so recreating the screen does not overwrite a value
        // that is already stored.
        if (!NumberFormatter.containsKey(this, getString(R.string.WAITING_FOR_SMS_KEY))) {
            NumberFormatter.putString(this, getString(R.string.WAITING_FOR_SMS_KEY), smsType);
        }
        // The attention text starts hidden and appears only after the user enters a non-digit.
        Dialogs.setVisible(activity, R.id.activity_sms_waiting_tv_attention, false);

        // onCreate resets the flag, so each new instance starts with back-press confirmation
        // turned on.
        registrationDone = false;

        // Cancel goes through onBackPressed and gets the same confirmation dialog as the system
        // back key.
        Dialogs.setOnClick(this, R.id.activity_sms_waiting_btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each mode gets its own check-button listener; both share the digit validation but send
        // different requests.
        if (smsType.equals(getString(R.string.FORGOT_PASSWORD_SMS_TYPE))) {

            btnCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean error = false;
                    String code = codeInput.getText().toString();
                    // Only digits are accepted; Persian digits are converted to ASCII ones
                    for (int i = 0; i < code.length(); i++) {
                        // 1776–1785 are the Extended Arabic-Indic digits U+06F0–U+06F9 and 48–57
                        // are ASCII '0'–'9'; any other char sets error and stops the scan, e.g.
                        // "12a" fails at index 2.
                        if ((code.charAt(i) < 1776 || code.charAt(i) > 1785) && (code.charAt(i) < 48 || code.charAt(i) > 57)) {
                            error = true;
                            break;
                        } else if (code.charAt(i) >= 1776 && code.charAt(i) <= 1785) {
                            // All Persian digits are replaced in one go; each is replaced by
                            // exactly one char, so the length and the loop index stay valid, e.g.
                            // "۱2۳" becomes "123" at index 0 and the later indexes then see only
                            // ASCII digits.
                            code = code
                                    .replace('۰', '0')
                                    .replace('۱', '1')
                                    .replace('۲', '2')
                                    .replace('۳', '3')
                                    .replace('۴', '4')
                                    .replace('۵', '5')
                                    .replace('۶', '6')
                                    .replace('۷', '7')
                                    .replace('۸', '8')
                                    .replace('۹', '9');
                            // The converted text is written back to the field, because the request
                            // below reads the code from codeInput and not from the local string.
                            codeInput.setText(code);
                        }
                    }
                    if (error) {
                        Dialogs.setText(activity, R.id.activity_sms_waiting_tv_attention, getString(R.string.attention_code_is_just_numeric));
                        Dialogs.setVisible(activity, R.id.activity_sms_waiting_tv_attention, true);
                    } else if (codeInput.getText().length() != 0) {
                        // The reset token is taken when the check button is clicked, so editing
                        // the field while the dialog is open does not change the token that is
                        // sent.
                        final String resetToken = codeInput.getText().toString();
                        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/per_main2.ttf");

                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_reset_password);
                        dialog.setCancelable(true);

                        ImageView imgLogo = (ImageView) dialog.findViewById(R.id.dialog_reset_password_img_header);
                        YoYo.with(Techniques.BounceInUp).playOn(imgLogo);

                        TextInputLayout txtPhone = (TextInputLayout) dialog.findViewById(R.id.dialog_reset_password_textInputLayoutphone);
                        txtPhone.setTypeface(typeface);

                        TextInputLayout txtVerify = (TextInputLayout) dialog.findViewById(R.id.dialog_reset_password_textInputLayoutverify);
                        txtPhone.setTypeface(typeface);
                        txtVerify.setTypeface(typeface);

                        final EditText passwordInput = (EditText) dialog.findViewById(R.id.dialog_reset_password_et_phone);
                        final EditText confirmInput = (EditText) dialog.findViewById(R.id.dialog_reset_password_et_confirm);

                        Button btnContinue = (Button) dialog.findViewById(R.id.dialog_reset_password_btn_continue);
                        btnContinue.setTypeface(typeface);

                        btnContinue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The request is sent only if both fields match and are non-empty;
                                // otherwise a toast is shown and the dialog stays open for another
                                // try.
                                if (passwordInput.getText().toString().equals(confirmInput.getText().toString())) {
                                    if (!passwordInput.getText().toString().equals("")) {
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("reset_token", resetToken);
                                            data.put("password", passwordInput.getText().toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Posts reset_token and password to passwordResetUrl with
                                        // a loading dialog from LoadingDialog.show; the callback
                                        // below handles the reply.
                                        ApiClient.postAsync(new ResponseCallback() {
                                            @Override
                                            public void onResponse(String body) {
                                                try {
                                                    // Expects a body shaped like {"response":
                                                    // {"success": ..., "msg": ...}}; a missing key or a
                                                    // body that is not JSON throws JSONException and
                                                    // ends in showOfflineError.
                                                    JSONObject response = new JSONObject(body).getJSONObject("response");
                                                    if (response.getString("success").equals("true")) {
                                                        Dialogs.showDialog(activity, activity.getString(R.string.info), getString(R.string.password_changed_sucessfully), activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                // On success the reset dialog is closed, the pending
                                                                // marker removed and registrationDone set before
                                                                // leaving, so the back call closes the screen
                                                                // instead of asking again.
                                                                dialog.dismiss();
                                                                NumberFormatter.remove(activity, getString(R.string.WAITING_FOR_SMS_KEY));
                                                                registrationDone = true;
                                                                SmsWaitingActivity.this.onBackPressed();
                                                            }
                                                        });
                                                    } else {
                                                        // A server-side failure shows the server's msg text
                                                        // and keeps both dialogs open so the user can try
                                                        // again.
                                                        Dialogs.showDialog(activity, activity.getString(R.string.error), response.getString("msg"), activity.getString(R.string.ok));
                                                    }
                                                } catch (JSONException e) {
                                                    e.getMessage();
                                                    Dialogs.showOfflineError(activity);
                                                }
                                            }
                                        }, LoadingDialog.show(activity), ApiClient.passwordResetUrl, data, activity);

                                    } else {
                                        Dialogs.showToast(activity, "رمز عبور را وارد کنید");
                                    }
                                } else {
                                    Dialogs.showToast(activity, "رمز عبور و تکرار آن با هم برابر نیستند");
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });

        } else {
            btnCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean error = false;
                    // Same digit check and Persian-to-ASCII conversion as in the forgot-password
                    // listener.
                    String code = codeInput.getText().toString();
                    // Only digits are accepted; Persian digits are converted to ASCII ones
                    for (int i = 0; i < code.length(); i++) {
                        if ((code.charAt(i) < 1776 || code.charAt(i) > 1785) && (code.charAt(i) < 48 || code.charAt(i) > 57)) {
                            error = true;
                            break;
                        } else if (code.charAt(i) >= 1776 && code.charAt(i) <= 1785) {
                            code = code
                                    .replace('۰', '0')
                                    .replace('۱', '1')
                                    .replace('۲', '2')
                                    .replace('۳', '3')
                                    .replace('۴', '4')
                                    .replace('۵', '5')
                                    .replace('۶', '6')
                                    .replace('۷', '7')
                                    .replace('۸', '8')
                                    .replace('۹', '9');
                            codeInput.setText(code);
                        }
                    }
                    if (error) {
                        Dialogs.setText(activity, R.id.activity_sms_waiting_tv_attention, getString(R.string.attention_code_is_just_numeric));
                        Dialogs.setVisible(activity, R.id.activity_sms_waiting_tv_attention, true);
                    } else if (codeInput.getText().length() != 0) {

                        // Activation sends only the checked code, under the sms_code key.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("sms_code", codeInput.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ApiClient.postAsync(new ResponseCallback() {
                            @Override
                            public void onResponse(String body) {
                                try {
                                    JSONObject response = new JSONObject(body).getJSONObject("response");
                                    if (response.getString("success").equals("true")) {
                                        // Signing in waits until the user taps OK on the
                                        // activation dialog, so the account is active before the
                                        // second request goes out.
                                        Dialogs.showDialog(activity, getString(R.string.thanks_for_registration), getString(R.string.your_account_is_activated), activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                final JSONObject data = new JSONObject();
                                                try {
                                                    // The phone comes from the stored TEMP_PHONE value,
                                                    // while the password is read from this activity's
                                                    // intent extra TEMP_PASSWORD.
                                                    data.put("phone", NumberFormatter.getString(activity, "TEMP_PHONE"));
                                                    data.put("password", getIntent().getStringExtra("TEMP_PASSWORD"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                ApiClient.postAsync(new ResponseCallback() {
                                                    @Override
                                                    public void onResponse(String body) {
                                                        // parseUser fills the shared ApiResponseParser
                                                        // instance, and the success, loggedIn and session
                                                        // fields are read from it right after.
                                                        ApiResponseParser.getInstance().parseUser(body);

                                                        // The token is stored only when the sign-in both
                                                        // succeeded and reports a logged-in user.
                                                        if (ApiResponseParser.getInstance().success && ApiResponseParser.getInstance().loggedIn) {
                                                            NumberFormatter.putString(activity, "token", ApiResponseParser.getInstance().session.token);
                                                        }

                                                        // The temporary credentials and the pending marker
                                                        // are cleared whether or not sign-in worked, and
                                                        // then the screen closes without confirmation.
                                                        NumberFormatter.remove(activity, "TEMP_PHONE");
                                                        NumberFormatter.remove(activity, "TEMP_PASSWORD");
                                                        NumberFormatter.remove(activity, getString(R.string.WAITING_FOR_SMS_KEY));
                                                        registrationDone = true;
                                                        SmsWaitingActivity.this.onBackPressed();
                                                    }
                                                }, LoadingDialog.show(activity), ApiClient.signinUrl, data, activity);
                                            }
                                        });
                                    } else {
                                        Dialogs.showDialog(activity, activity.getString(R.string.error), response.getString("msg"), activity.getString(R.string.ok));
                                    }
                                } catch (JSONException e) {
                                    e.getMessage();
                                    Dialogs.showOfflineError(activity);
                                }
                            }
                        }, LoadingDialog.show(activity), ApiClient.activateUrl, data, activity);

                    }
                }
            });
        }
    }
}
