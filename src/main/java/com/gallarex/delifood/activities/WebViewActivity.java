/*
 * Opens the URL from the "url" intent extra in a WebView with JavaScript on and mixed content
 * blocked, and shows a progress bar while pages load. The inner client keeps every link inside
 * this view. It marks the basket as paid when the verify-pay page is reached, and it closes the
 * activity once navigation leaves the payment and result pages. Any SSL error cancels the load.
 */
package com.gallarex.delifood.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.tools.NumberFormatter;

public class WebViewActivity extends AppCompatActivity {
    private Activity activity;

    @Override
    public void onBackPressed() {
        // The fade transition is set after super, so it applies to the finish that
        // super.onBackPressed starts.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.activity_web_view_progressBar);

        activity = this;
        WebView myWebView = (WebView) findViewById(R.id.activity_web_view_place_holder);
        myWebView.setWebViewClient(new ProgressWebViewClient(progressBar));
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = myWebView.getSettings();
        // setMixedContentMode is only called on Lollipop or newer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        myWebView.loadUrl(url);
    }

    /**
     * An inner class, so it can reach activity and getString to update the basket state when
     * payment is verified.
     */
    private final class ProgressWebViewClient extends WebViewClient {
        ProgressBar progressBar;

        public ProgressWebViewClient(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
            // The bar is visible from construction, which covers the first loadUrl in onCreate
            // before any onPageFinished call.
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops any page whose certificate check fails, and the user is not asked
            // whether to go on.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            // The new URL is loaded in this same view, and returning true stops the WebView from
            // handling it again, so every link stays in the app.
            view.loadUrl(url);
            // Reaching the verify-pay page sets the basket tab type to the success-payment value
            // and empties the shared Basket before the page loads.
            if (isApiPage(url, "/verify-pay")) {
                NumberFormatter.putString(activity, getString(R.string.BASKET_TAB_TYPE_KEY), getString(R.string.SUCCESS_PAYMENT_BASKET_TYPE));
                Basket.getInstance().reset();
            }
            // Leave the web view once navigation goes outside the payment and verification pages
            if (!url.contains(ApiClient.apiPath + "/verify") && !url.contains("shaparak.ir") && !url.contains(ApiClient.apiPath + "/verify-pay") && !url.contains(ApiClient.apiPath + "/payment-result") && !url.contains(ApiClient.apiPath + "/charge-result")) {
                finish();
                view.destroy();
            }
            return true;
        }

        private boolean isApiPage(String url, String page) {
            String prefix = ApiClient.baseUrl.replaceFirst("^https?://", "") + ApiClient.apiPath + page;
            return url.startsWith(prefix) || url.startsWith("https://" + prefix) || url.startsWith("http://" + prefix);
        }
    }
}
