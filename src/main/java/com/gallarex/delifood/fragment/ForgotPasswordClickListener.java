/*
 * Checks the phone number typed into the forgot-password dialog and, when it passes, asks the
 * server to send a password reset SMS. onClick converts any Persian digits to ASCII, then rejects
 * the entry if it holds any other character or if its length is not 11. Only after both checks
 * pass does it post a JSON body holding the phone. The callback reads the server's "response"
 * object and either opens SmsWaitingActivity, tagged with the forgot-password SMS type, or toasts
 * the server's message. The fragment supplies the activity, the snackbar host and startActivity
 * for each of these steps.
 */
package com.gallarex.delifood.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.gallarex.delifood.R;
import com.gallarex.delifood.activities.SmsWaitingActivity;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class ForgotPasswordClickListener implements View.OnClickListener {

    /**
     * The dialog's phone field, not the login screen's; its text is read afresh on each click.
     */
    final EditText phoneEditText;
    final LoginFragment fragment;

    ForgotPasswordClickListener(LoginFragment fragment, EditText phoneEditText) {
        this.phoneEditText = phoneEditText;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The two flags are independent, and the length check below still runs after a non-digit
        // was found, so a bad entry of the wrong length raises both snackbars.
        boolean error_phone_number_irregular_digits = false;
        boolean error_phone_number_not_len_11 = false;

        String mobile = phoneEditText.getText().toString();

        // Accept Persian and ASCII digits; Persian digits are converted to ASCII
        for (int i = 0; i < mobile.length(); i++)
            if (((mobile.charAt(i) >= '۰' && mobile.charAt(i) <= '۹') || (mobile.charAt(i) >= '0' && mobile.charAt(i) <= '9'))) {
                // At the first Persian digit the whole string is rewritten, so later positions are
                // already ASCII; each Persian digit is one char, so the length does not change,
                // e.g. an 11-digit Persian entry still passes the length check.
                if (mobile.charAt(i) >= '۰' && mobile.charAt(i) <= '۹') {
                    mobile = mobile.replace('۰', '0');
                    mobile = mobile.replace('۱', '1');
                    mobile = mobile.replace('۲', '2');
                    mobile = mobile.replace('۳', '3');
                    mobile = mobile.replace('۴', '4');
                    mobile = mobile.replace('۵', '5');
                    mobile = mobile.replace('۶', '6');
                    mobile = mobile.replace('۷', '7');
                    mobile = mobile.replace('۸', '8');
                    mobile = mobile.replace('۹', '9');
                }
            } else {
                error_phone_number_irregular_digits = true;
                Dialogs.showSnackbar(fragment.getActivity(), "شماره تلفن باید عدد باشد", R.id.fragment_login_root_relative_layout, 2000);
                break;
            }

        if (!(mobile.length() == 11)) {
            error_phone_number_not_len_11 = true;
            Dialogs.showSnackbar(fragment.getActivity(), "شماره تلفن باید ۱۱ رقم باشد", R.id.fragment_login_root_relative_layout, 2000);
        }

        if (!error_phone_number_irregular_digits && !error_phone_number_not_len_11) {
            JSONObject data = new JSONObject();
            try {
                data.put("phone", mobile);

                ResponseCallback responseCallback = new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // A body that is not JSON, or one missing the "response" object or its
                            // "success" or "msg" key, throws JSONException and falls to the
                            // offline toast below.
                            JSONObject responseObject = new JSONObject(response).getJSONObject("response");

                            boolean success = responseObject.getString("success").equals("true");
                            if (success) {
                                Intent reset_password_wait_for_sms_activity_intent = new Intent(fragment.getActivity(), SmsWaitingActivity.class);
                                // Both the key and the value of this extra come from string
                                // resources of the hosting activity.
                                reset_password_wait_for_sms_activity_intent.putExtra(fragment.getActivity().getString(R.string.SMS_TYPE_KEY),
                                        fragment.getActivity().getString(R.string.FORGOT_PASSWORD_SMS_TYPE));
                                fragment.startActivity(reset_password_wait_for_sms_activity_intent);
                            } else
                                Dialogs.showToast(fragment.getActivity(), responseObject.getString("msg"));
                        } catch (JSONException e) {
                            Dialogs.showToast(fragment.getActivity(), AppStrings.offlineMessage);
                            e.printStackTrace();
                        }
                    }
                };
                ApiClient.postAsync(responseCallback, LoadingDialog.show(fragment.getActivity()), ApiClient.passwordSmsUrl, data, fragment.getActivity());
            } catch (JSONException e) {
                // If building the body fails, no request is sent and the user sees nothing.
                e.printStackTrace();
            }
        }
    }
}
