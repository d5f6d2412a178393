package com.gallarex.delifood.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v4.app.q;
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

/**
 * Account tab host. It puts AccountFragment or LoginFragment into R.id.your_placeholder depending
 * on ApiResponseParser's loggedIn flag.
 */
public final class HomeFragment extends h {

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.page_account, null);
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        // This branch is repeated in r(). Both copies must change together, or the placeholder
        // will differ depending on which path ran last.
        if (ApiResponseParser.getInstance().loggedIn) {
            q accountTransaction = this.j().a();
            accountTransaction.a(R.id.your_placeholder, new AccountFragment());
            this.j().b();
            accountTransaction.a();
        } else {
            q loginTransaction = this.j().a();
            loginTransaction.a(R.id.your_placeholder, new LoginFragment());
            this.j().b();
            loginTransaction.a();
            // SmsWaitingActivity opens only when a WAITING_FOR_SMS_KEY value is stored. That
            // stored value is forwarded unchanged under SMS_TYPE_KEY.
            if(NumberFormatter.containsKey(this.g(),this.a(R.string.WAITING_FOR_SMS_KEY))){
                Intent intent = new Intent(this.h(), SmsWaitingActivity.class);
                intent.putExtra(this.a(R.string.SMS_TYPE_KEY), NumberFormatter.getString(this.g(),this.a(R.string.WAITING_FOR_SMS_KEY)));
                this.a(intent);
            }
        }
    }

    @Override
    public final void r() {
        super.r();
        final String overflowText = this.a(R.string.accessibility_overflow);
        final ViewGroup vg = (ViewGroup) this.h().getWindow().getDecorView();
        // Posting to the decor view runs the search on a later turn of the main loop, not
        // immediately. If no view carries the accessibility_overflow description, nothing changes.
        vg.postDelayed(new Runnable() {
            @Override
            public final void run() {

                final ArrayList<View> arr = new ArrayList<>();
                vg.findViewsWithText(arr, overflowText, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (arr.isEmpty()) {

                } else {
                    // The cast assumes the first match is an AppCompatImageView. Any other view
                    // type throws ClassCastException.
                    final AppCompatImageView img = (AppCompatImageView) arr.get(0);
                    img.setImageResource(R.mipmap.ic_launcher);
                }
            }
        }, 0);
        if (ApiResponseParser.getInstance().loggedIn) {
            q accountTransaction = this.j().a();
            accountTransaction.a(R.id.your_placeholder, new AccountFragment());
            this.j().b();
            accountTransaction.a();
        } else {
            q loginTransaction = this.j().a();
            loginTransaction.a(R.id.your_placeholder, new LoginFragment());
            this.j().b();
            loginTransaction.a();
            if(NumberFormatter.containsKey(this.g(),this.a(R.string.WAITING_FOR_SMS_KEY))) {
                Intent intent = new Intent(this.h(), SmsWaitingActivity.class);
                intent.putExtra(this.a(R.string.SMS_TYPE_KEY), NumberFormatter.getString(this.g(),this.a(R.string.WAITING_FOR_SMS_KEY)));
                this.a(intent);
            }
        }

    }

}
