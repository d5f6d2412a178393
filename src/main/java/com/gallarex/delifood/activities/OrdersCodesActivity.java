/*
 * Shows either an orders list or a discount-codes list in one placeholder, chosen by the OrderType
 * passed in the launching intent. onCreate reads that type and sets the toolbar title to match. It
 * then begins one fragment transaction in the shared field and calls one of the two show methods,
 * which give the same type to the new fragment and commit that transaction. The field must be
 * begun before either show method runs, since those methods only add to it. Back navigation plays
 * a fade animation pair.
 */
package com.gallarex.delifood.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.gallarex.delifood.R;
import com.gallarex.delifood.fragment.CodesFragment;
import com.gallarex.delifood.fragment.OrderType;
import com.gallarex.delifood.fragment.OrdersFragment;

public class OrdersCodesActivity extends AppCompatActivity {
    /**
     * Set only from the intent extra, and also passed to whichever fragment is built, so it
     * decides what that fragment lists.
     */
    OrderType navigationType;
    FragmentTransaction fragmentTransaction;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_codes);
        TextView title = (TextView) findViewById(R.id.activity_order_codes_tv_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarrescat);
        setSupportActionBar(toolbar);
        // Without the extra, or with a null value, nothing is added to the placeholder and the
        // title keeps its layout text.
        if (getIntent().hasExtra(getString(R.string.NAVIGATION_TYPE_KEY))) {
            navigationType = (OrderType) getIntent().getExtras().get(getString(R.string.NAVIGATION_TYPE_KEY));
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (navigationType != null) {
                // Only these five types are handled; any other value leaves the transaction empty
                // and uncommitted.
                switch (navigationType) {
                    case PROCESSING_ORDER:
                        title.setText(String.format(getString(R.string.processing)));
                        showOrdersFragment();
                        break;
                    case FINISHED_ORDER:
                        title.setText(String.format(getString(R.string.finished)));
                        showOrdersFragment();
                        break;
                    case DISCOUNT_EVENT:
                        title.setText(String.format("%s %s", getString(R.string.discounts_), getString(R.string.event)));
                        showDiscountFragment();
                        break;
                    case DISCOUNT_INTRODUCE:
                        title.setText(String.format("%s %s", getString(R.string.discounts_), getString(R.string.introduce)));
                        showDiscountFragment();
                        break;
                    case DISCOUNT_OVERBOUGHT:
                        title.setText(String.format("%s %s", getString(R.string.discounts_), getString(R.string.overbought)));
                        showDiscountFragment();
                        break;
                }
            }
        }
    }

    private void showDiscountFragment() {
        CodesFragment codesFragment = new CodesFragment(navigationType);
        fragmentTransaction.replace(R.id.activity_order_codes_fragment_placeholder, codesFragment);
        // Flushes transactions already queued on the manager first, so they are applied before
        // this one rather than after it.
        getSupportFragmentManager().executePendingTransactions();
        // Committed at once, so that a fragment the system restored is replaced before it loads.
        fragmentTransaction.commitNow();
    }

    private void showOrdersFragment() {
        OrdersFragment ordersFragment = new OrdersFragment(navigationType);
        fragmentTransaction.replace(R.id.activity_order_codes_fragment_placeholder, ordersFragment);
        getSupportFragmentManager().executePendingTransactions();
        // Committed at once, so that a fragment the system restored is replaced before it loads.
        fragmentTransaction.commitNow();
    }
}
