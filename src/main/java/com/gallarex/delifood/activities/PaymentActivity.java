/*
 * Hosts one payment screen, chosen by the "payment_method" string extra: "Delivery", "Account" or
 * "Bank" each puts its own fragment into the place_payment container. The soft keyboard starts
 * hidden, and back navigation plays a fade animation pair.
 */
package com.gallarex.delifood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.gallarex.delifood.R;
import com.gallarex.delifood.payment.BankPaymentFragment;
import com.gallarex.delifood.payment.PaymentAccountFragment;
import com.gallarex.delifood.payment.PaymentDeliveryFragment;

public class PaymentActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getWindow().setSoftInputMode(WindowManager
                .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent extras = getIntent();
        // The extra must be present, because a switch on a null String throws
        // NullPointerException. Matching is exact and case-sensitive, so "bank" or any other value
        // leaves the container empty.
        String s = extras.getStringExtra("payment_method");

        switch (s) {
            case "Delivery":

                // Each branch uses its own transaction, committed asynchronously, so the fragment
                // appears after onCreate returns.
                FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
                ft1.replace(R.id.place_payment, new PaymentDeliveryFragment());
                ft1.commit();
                break;

            case "Account":

                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.place_payment, new PaymentAccountFragment());
                ft2.commit();
                break;

            case "Bank":

                FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
                ft3.replace(R.id.place_payment, new BankPaymentFragment());
                ft3.commit();
                break;
        }
    }
}
