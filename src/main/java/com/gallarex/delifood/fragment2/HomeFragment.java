/*
 * Fills the account page's placeholder with AccountFragment when ApiResponseParser reports a
 * login, and with LoginFragment otherwise, redoing the choice on every resume so the current state
 * is shown. When logged out and a value is stored under WAITING_FOR_SMS_KEY, it opens
 * SmsWaitingActivity with that value as the SMS type. Both onViewCreated and the onResume that
 * follows would open that screen, so smsScreenStarted makes onResume skip it once. onResume also
 * swaps the toolbar's overflow icon for the launcher icon.
 */
package com.gallarex.delifood.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallarex.delifood.R;
import com.gallarex.delifood.activities.SmsWaitingActivity;
import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.fragment.AccountFragment;
import com.gallarex.delifood.fragment.LoginFragment;
import com.gallarex.delifood.tools.NumberFormatter;

import java.util.ArrayList;

public final class HomeFragment extends Fragment {

    /**
     * Set when onViewCreated has opened the SMS screen, so that the onResume that follows does not
     * open it a second time.
     */
    private boolean smsScreenStarted;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_account, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // This branch is repeated in onResume(). Both copies must change together, or the placeholder
        // will differ depending on which path ran last.
        if (ApiResponseParser.getInstance().loggedIn) {
            // replace removes whatever child is in the placeholder and puts in a new instance each
            // time.
            FragmentTransaction accountTransaction = this.getChildFragmentManager().beginTransaction();
            accountTransaction.replace(R.id.your_placeholder, new AccountFragment());
            // This flushes transactions queued earlier; the one built here is only queued by the
            // commit below.
            this.getChildFragmentManager().executePendingTransactions();
            accountTransaction.commit();
        } else {
            FragmentTransaction loginTransaction = this.getChildFragmentManager().beginTransaction();
            loginTransaction.replace(R.id.your_placeholder, new LoginFragment());
            this.getChildFragmentManager().executePendingTransactions();
            loginTransaction.commit();
            // The key's presence alone triggers the SMS screen, and its stored value becomes the
            // SMS type extra.
            if(NumberFormatter.containsKey(this.getContext(),this.getString(R.string.WAITING_FOR_SMS_KEY))){
                Intent intent = new Intent(this.getActivity(), SmsWaitingActivity.class);
                intent.putExtra(this.getString(R.string.SMS_TYPE_KEY), NumberFormatter.getString(this.getContext(),this.getString(R.string.WAITING_FOR_SMS_KEY)));
                this.startActivity(intent);
                // Marks the launch so the onResume that follows does not start a second SMS
                // screen.
                smsScreenStarted = true;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        final String overflowText = this.getString(R.string.accessibility_overflow);
        final ViewGroup vg = (ViewGroup) this.getActivity().getWindow().getDecorView();
        // The same zero-delay search as in BasketFragment runs on every resume and gives the first
        // overflow match the launcher icon.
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
        if (ApiResponseParser.getInstance().loggedIn) {
            FragmentTransaction accountTransaction = this.getChildFragmentManager().beginTransaction();
            accountTransaction.replace(R.id.your_placeholder, new AccountFragment());
            this.getChildFragmentManager().executePendingTransactions();
            accountTransaction.commit();
        } else {
            FragmentTransaction loginTransaction = this.getChildFragmentManager().beginTransaction();
            loginTransaction.replace(R.id.your_placeholder, new LoginFragment());
            this.getChildFragmentManager().executePendingTransactions();
            loginTransaction.commit();
            // The flag skips only the resume that directly follows onViewCreated; later resumes
            // open the screen again while the key remains.
            if(!smsScreenStarted && NumberFormatter.containsKey(this.getContext(),this.getString(R.string.WAITING_FOR_SMS_KEY))) {
                Intent intent = new Intent(this.getActivity(), SmsWaitingActivity.class);
                intent.putExtra(this.getString(R.string.SMS_TYPE_KEY), NumberFormatter.getString(this.getContext(),this.getString(R.string.WAITING_FOR_SMS_KEY)));
                this.startActivity(intent);
            }
        }
        // Cleared on each resume. For example, onViewCreated opens the SMS screen and sets the
        // flag, the first onResume skips and clears it, and returning later with the key still
        // stored opens the screen again.
        smsScreenStarted = false;

    }

}
