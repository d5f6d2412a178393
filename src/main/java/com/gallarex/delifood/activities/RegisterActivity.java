/*
 * Runs the sign-up form, with six text fields, a warning line and a register button. A watcher on
 * the password field flags Persian digits as the user types. The button's listener checks the
 * fields in a fixed order and shows the first failed rule in the same attention line. When every
 * check passes, the fields are sent as JSON to the user endpoint; a successful reply closes this
 * screen and opens SmsWaitingActivity for the register SMS step, while a failed one shows an error
 * dialog.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Written only by the password watcher, and reset to false on each text change before the
     * scan.
     */
    private boolean hasPersianDigits;
    /**
     * Holds this activity so the anonymous listeners and the callback can pass it to the Dialogs,
     * NumberFormatter and ApiClient helpers.
     */
    private Activity activity;
    private EditText nameEditText;
    private EditText familyEditText;
    private EditText addressEditText;
    private EditText passwordEditText;
    private EditText passwordRepeatEditText;
    private EditText phoneEditText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        hasPersianDigits = false;

        getWindow().setSoftInputMode(WindowManager
                .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // One typeface is loaded from assets and applied to all six inputs.
        Typeface vazir = Typeface.createFromAsset(getAssets(), "fonts/per_main2.ttf");

        nameEditText = (EditText) findViewById(R.id.activity_register_et_name);
        familyEditText = (EditText) findViewById(R.id.activity_register_et_family);
        phoneEditText = (EditText) findViewById(R.id.activity_register_et_phone);
        addressEditText = (EditText) findViewById(R.id.activity_register_et_address);
        passwordRepeatEditText = (EditText) findViewById(R.id.activity_register_et_password_repeat);
        passwordEditText = (EditText) findViewById(R.id.activity_register_et_password);
        ImageView logo = (ImageView) findViewById(R.id.activity_register_img_logo);
        TextView title = (TextView) findViewById(R.id.activity_register_tv_title);

        nameEditText.setTypeface(vazir);
        familyEditText.setTypeface(vazir);
        phoneEditText.setTypeface(vazir);
        addressEditText.setTypeface(vazir);
        passwordRepeatEditText.setTypeface(vazir);
        passwordEditText.setTypeface(vazir);

        YoYo.AnimationComposer animationLogo = YoYo.with(Techniques.Flash);
        animationLogo.duration(400);
        animationLogo.playOn(logo);

        YoYo.AnimationComposer animationTitle = YoYo.with(Techniques.Flash);
        animationTitle.duration(400);
        animationTitle.playOn(title);


        YoYo.with(Techniques.BounceIn).
                playOn(nameEditText);
        YoYo.with(Techniques.BounceIn).
                playOn(familyEditText);
        YoYo.with(Techniques.BounceIn).
                playOn(phoneEditText);
        YoYo.with(Techniques.BounceIn).
                playOn(addressEditText);
        YoYo.with(Techniques.BounceIn).
                playOn(passwordRepeatEditText);
        YoYo.with(Techniques.BounceIn).
                playOn(passwordEditText);
        // The attention line starts hidden and is shown again only by the watcher or by a failed
        // check below.
        Dialogs.setVisible(activity, R.id.activity_register_tv_attention, false);

        // password text listener
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Scans the whole current text on each change, so deleting the last Persian digit
                // hides the warning again. The range '۰' to '۹' covers the ten Persian digit
                // characters, and ASCII digits never set the flag. Example: "ab۳4" stops at index
                // 2 with the flag true.
                hasPersianDigits = false;
                integrate:
                for (int k = 0; k < charSequence.length(); k++) {
                    if (charSequence.charAt(k) >= '۰' && charSequence.charAt(k) <= '۹') {
                        hasPersianDigits = true;
                        break integrate;
                    } else {
                        hasPersianDigits = false;
                    }
                }
                // The warning only informs and does not block registration, since the click
                // listener never reads this flag.
                if (hasPersianDigits) {
                    Dialogs.setVisible(activity, R.id.activity_register_tv_attention, true);
                    Dialogs.setText(activity, R.id.activity_register_tv_attention, "توجه: اعداد وارد شده در رمز فارسی هستند");
                } else {
                    Dialogs.setVisible(activity, R.id.activity_register_tv_attention,false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // register button listener
        Dialogs.setOnClick(activity, R.id.activity_register_btn_register, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The repeat field is not checked for emptiness here; the equality test next
                // rejects an empty repeat, because the password itself must be non-empty.
                if (nameEditText.getText().length() != 0 && familyEditText.getText().length() != 0 &&
                        phoneEditText.getText().length() != 0 &&
                        addressEditText.getText().length() != 0 && passwordEditText.getText().length() != 0) {
                    if (passwordEditText.getText().toString().equals(passwordRepeatEditText.getText().toString())) {

                        // Length counts characters, so any six characters, Persian or ASCII, pass.
                        if (passwordEditText.getText().length() >= 6) {
                            String phone = phoneEditText.getText().toString();
                            boolean hasChar = false;
                            integration:
                            for (int i = 0; i < phone.length(); i++) {
                                // Each character must be an ASCII or a Persian digit; the first
                                // other character, such as a space or a plus sign, sets hasChar
                                // and ends the scan.
                                if (phone.charAt(i) >= '۰' && phone.charAt(i) <= '۹' || phone.charAt(i) >= '0' && phone.charAt(i) <= '9') {
                                    if (phone.charAt(i) >= '۰' && phone.charAt(i) <= '۹') {
                                        // At the first Persian digit the whole string is mapped to
                                        // ASCII digits and written back to the field, so the later
                                        // length check and the request read the converted text.
                                        // The remaining iterations then see only ASCII digits.
                                        // Example: "۰۹۱۲۳۴۵۶۷۸۹" becomes "09123456789".
                                        phone = phone.replace('۰', '0')
                                                .replace('۱', '1').replace('۲', '2').replace('۳', '3')
                                                .replace('۴', '4').replace('۵', '5').replace('۶', '6')
                                                .replace('۷', '7').replace('۸', '8').replace('۹', '9');
                                        phoneEditText.setText(phone);
                                    }
                                } else {
                                    hasChar = true;
                                    break integration;
                                }
                            }
                            if (!hasChar) {
                                // Reads the field rather than the local copy, which matches it
                                // after any conversion above. Exactly 11 characters are required,
                                // so "0912345678", with ten digits, is rejected.
                                if (phoneEditText.getText().length() == 11) {
                                    overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
                                    // The request body keys are name, family, address, phone and
                                    // password; the password repeat is not sent.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("name", nameEditText.getText().toString());
                                        jsonObject.put("family", familyEditText.getText().toString());
                                        jsonObject.put("address", addressEditText.getText().toString());
                                        jsonObject.put("phone", phoneEditText.getText().toString());
                                        jsonObject.put("password", passwordEditText.getText().toString());
                                        // The converted phone is also saved under the TEMP_PHONE
                                        // key through NumberFormatter.putString.
                                        NumberFormatter.putString(activity,"TEMP_PHONE",phoneEditText.getText().toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Called by ApiClient with the raw reply, which
                                    // ApiResponseParser judges; its errorMessage is read only when
                                    // parseSuccess returns false.
                                    ResponseCallback responseCallback = new ResponseCallback() {
                                        @Override
                                        public void onResponse(String json) {
                                            if (ApiResponseParser.getInstance().parseSuccess(json)) {
                                                // finish comes before starting the next screen, so
                                                // pressing back in SmsWaitingActivity does not
                                                // return to this form.
                                                finish();
                                                Intent intent = new Intent(activity, SmsWaitingActivity.class);
                                                intent.putExtra(getString(R.string.SMS_TYPE_KEY),getString(R.string.REGISTER_SMS_TYPE));
                                                // The password goes on in the intent only, for the sign-in after
                                                // activation; it is not written to storage.
                                                intent.putExtra("TEMP_PASSWORD", jsonObject.optString("password"));
                                                startActivity(intent);
                                            } else if (ApiResponseParser.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                                                Dialogs.showDialog(activity, getString(R.string.error), AppStrings.offlineMessage, getString(R.string.ok));
                                            } else {
                                                Dialogs.showDialog(activity, getString(R.string.error), ApiResponseParser.getInstance().errorMessage, getString(R.string.ok));
                                            }
                                        }
                                    };

                                    // A loading dialog is shown before the request starts and is
                                    // passed to ApiClient along with the callback, the user URL
                                    // and the body.
                                    ApiClient.postAsync(responseCallback, LoadingDialog.show(activity), ApiClient.userUrl, jsonObject,activity);
                                } else {
                                    // Each failed rule writes its own message into the one
                                    // attention line, replacing any password warning shown there.
                                    Dialogs.setVisible(activity, R.id.activity_register_tv_attention, true);
                                    Dialogs.setText(activity, R.id.activity_register_tv_attention, "خطا: شماره تلفن باید ۱۱ رقم باشد");
                                }
                            } else {
                                Dialogs.setVisible(activity, R.id.activity_register_tv_attention, true);
                                Dialogs.setText(activity, R.id.activity_register_tv_attention, "خطا: شماره تلفن باید عدد باشد");
                            }

                        } else {
                            Dialogs.setVisible(activity, R.id.activity_register_tv_attention, true);
                            Dialogs.setText(activity, R.id.activity_register_tv_attention, "خطا: رمز باید حداقل ۶ حرف باشد");
                        }

                    } else {
                        Dialogs.setVisible(activity, R.id.activity_register_tv_attention, true);
                        Dialogs.setText(activity, R.id.activity_register_tv_attention, "خطا: رمز و تکرار آن یکی نیستند");
                    }
                } else {
                    // This check runs first, so an empty form shows this message even if other
                    // rules also fail.
                    Dialogs.setVisible(activity, R.id.activity_register_tv_attention, true);
                    Dialogs.setText(activity, R.id.activity_register_tv_attention, "خطا: لطفا همه اطلاعات را وارد کنید");
                }
            }
        });
    }
}
