/*
 * Holds the backend endpoint URLs and runs HTTP requests off the UI thread. fetchAsync and
 * postAsync both start a RequestTask, which shows the caller's LoadingDialog. The task issues a
 * GET when no payload is given and a JSON POST otherwise. Back on the UI thread, it dismisses the
 * loader and passes the body to the ResponseCallback. The blocking helpers httpGet and httpPost
 * never throw: every failure is logged and becomes an empty string, so callbacks must treat empty
 * input as a failed request.
 */
package com.gallarex.delifood.config;

import android.app.Activity;
import android.os.AsyncTask;

import com.gallarex.delifood.tools.LoadingDialog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public abstract class ApiClient {
    /**
     * All URL fields are mutable statics built once when the class loads. Reassigning baseUrl
     * later does not change the derived URLs, which keep the value read in the static block.
     */
    public static String baseUrl;
    public static String apiPath;
    public static String apiV2Path;
    public static String topRestaurantsUrl;
    public static String restaurantsByCategoryUrl;
    public static String restaurantsByPointUrl;
    public static String restaurantUrl;
    public static String offeredRestaurantsUrl;
    public static String restaurantsByPcatUrl;

    public static String categoryUrl;

    public static String menusUrl;
    public static String menuByIdUrl;
    public static String favoriteFoodsUrl;
    public static String foodsUrl;

    public static String commentsUrl;
    public static String commentsCountUrl;

    public static String adminMessageUrl;
    public static String ordersUrl;
    public static String signinUrl;
    public static String registerUrl;
    public static String activateUrl;

    public static String activateV2Url;

    public static String userUrl;
    public static String accountChargeUrl;
    public static String discountCodeUrl;
    public static String payUrl;
    public static String searchRestaurantUrl;
    public static String passwordSmsUrl;
    public static String passwordResetUrl;
    public static String eventDiscountsUrl;
    public static String discountCodesByUserUrl;
    public static String commentSubmitUrl;
    public static String paymentsUrl;


    static {
       // -Ddelifood.baseUrl=http://127.0.0.1:8080 points the app at a server on this machine
       ApiClient.baseUrl = System.getProperty("delifood.baseUrl", "https://backend.example");
       // Each endpoint is baseUrl, then a version path, then a route. Routes ending in "=" expect
       // the caller to append an id or name: restaurantUrl plus 7 gives a URL ending in
       // /api/v1/restaurant?res_id=7.
       ApiClient.apiPath = "/api/v1";
       ApiClient.apiV2Path = "/api/v2";
       ApiClient.topRestaurantsUrl = ApiClient.baseUrl + ApiClient.apiPath + "/top-restaurants";
       ApiClient.restaurantsByCategoryUrl = ApiClient.baseUrl + ApiClient.apiPath + "/restaurants-cat?cat_id=";
       ApiClient.restaurantsByPointUrl = ApiClient.baseUrl + ApiClient.apiPath + "/restaurants-point";
       ApiClient.restaurantUrl = ApiClient.baseUrl + ApiClient.apiPath + "/restaurant?res_id=";
       ApiClient.offeredRestaurantsUrl = ApiClient.baseUrl + ApiClient.apiPath + "/offed-res";
       ApiClient.restaurantsByPcatUrl = ApiClient.baseUrl + ApiClient.apiPath + "/res-pcat?pcat_id=";
       ApiClient.categoryUrl = ApiClient.baseUrl + ApiClient.apiPath + "/category?p_id=";
       ApiClient.menusUrl = ApiClient.baseUrl + ApiClient.apiPath + "/menus?res_id=";
       ApiClient.menuByIdUrl = ApiClient.baseUrl + ApiClient.apiPath + "/menu-id?men_id=";
       ApiClient.favoriteFoodsUrl = ApiClient.baseUrl + ApiClient.apiPath + "/favorite-foods";
       ApiClient.foodsUrl = ApiClient.baseUrl + ApiClient.apiPath + "/foods?men_id=";
       ApiClient.commentsUrl = ApiClient.baseUrl + ApiClient.apiPath + "/comments-res?res_id=";
       ApiClient.commentsCountUrl = ApiClient.baseUrl + ApiClient.apiPath + "/comments-count";
       ApiClient.adminMessageUrl = ApiClient.baseUrl + ApiClient.apiPath + "/admin-msg";
       ApiClient.ordersUrl = ApiClient.baseUrl + ApiClient.apiPath + "/orders-uid";
       ApiClient.signinUrl = ApiClient.baseUrl + ApiClient.apiPath + "/user/signin";
       // registerUrl skips apiPath and sits directly under baseUrl.
       ApiClient.registerUrl = ApiClient.baseUrl + "/register?code=";
       ApiClient.activateUrl = ApiClient.baseUrl + ApiClient.apiPath + "/user/activate";
       // The only endpoint built on apiV2Path.
       ApiClient.activateV2Url = ApiClient.baseUrl + ApiClient.apiV2Path + "/user/activate";
       ApiClient.userUrl = ApiClient.baseUrl + ApiClient.apiPath + "/user";
       ApiClient.accountChargeUrl = ApiClient.baseUrl + ApiClient.apiPath + "/account-charge";
       ApiClient.discountCodeUrl = ApiClient.baseUrl + ApiClient.apiPath + "/discount-code";
       ApiClient.payUrl = ApiClient.baseUrl + ApiClient.apiPath + "/pay";
       ApiClient.searchRestaurantUrl = ApiClient.baseUrl + ApiClient.apiPath + "/search-restaurant?res_name=";
       ApiClient.passwordSmsUrl = ApiClient.baseUrl + ApiClient.apiPath + "/password-sms";
       ApiClient.passwordResetUrl = ApiClient.baseUrl + ApiClient.apiPath + "/password-reset";
       ApiClient.eventDiscountsUrl = ApiClient.baseUrl + ApiClient.apiPath + "/eventdiscounts";
       ApiClient.discountCodesByUserUrl = ApiClient.baseUrl + ApiClient.apiPath + "/discountcodes-uid";
       ApiClient.commentSubmitUrl = ApiClient.baseUrl + ApiClient.apiPath + "/comment";
       ApiClient.paymentsUrl = ApiClient.baseUrl + ApiClient.apiPath + "/payments-uid";
    }

    /**
     * The null payload is what makes the task issue a GET.
     */
    public static void fetchAsync(ResponseCallback callback, LoadingDialog loadingDialog, String url, Activity activity) {
        ApiClient.RequestTask task = new ApiClient.RequestTask(callback, loadingDialog, null,activity);
        task.execute(new String[]{url});
    }

    /**
     * A null payload here would make the task send a GET instead of a POST.
     */
    public static void postAsync(ResponseCallback callback, LoadingDialog loadingDialog, String url, JSONObject payload,Activity activity) {
        ApiClient.RequestTask task = new ApiClient.RequestTask(callback, loadingDialog, payload,activity);
        task.execute(new String[]{url});
    }

    /**
     * Reads the whole stream as UTF-8, line by line, adding a newline after every line. A body of
     * a, CRLF, b comes back as a, newline, b, newline. A null stream yields the empty string.
     */
    private static String readStream(InputStream is) throws IOException {
        String response = "";
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null)
                sb.append(line).append("\n");
            response = sb.toString();
        }
        return response;
    }

    private static String httpGet(String urlString)
    {
        URL url = null;
        try
        {
            // A malformed URL leaves url null. The openConnection call below then throws inside
            // the try, and the method returns the empty string.
            url = new URL(urlString);
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String response="";
        try
        {
            // This sets a process-wide system property, so keep-alive is disabled for every later
            // HttpURLConnection, not only this one.
            System.setProperty("http.keepAlive", "false");
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setAllowUserInteraction( false );
            urlConnection.setInstanceFollowRedirects( true );
            // Timeouts are in milliseconds: 20 seconds to read and 30 seconds to connect.
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            in = urlConnection.getInputStream();
            response = readStream(in);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not the request failed; the connection is released before the stream
            // is closed.
            if(urlConnection!=null)
                urlConnection.disconnect();
            if(in!=null)
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
        return response;
    }

    private static String httpPost(String urlString, JSONObject jsonObject) {
        URL url;
        HttpURLConnection urlConnection = null;
        BufferedOutputStream outStream = null;
        InputStream in = null;
        String response = "";

        try {
            url = new URL(urlString);
            // The body is serialized once, so the declared length and the written bytes come from
            // the same string.
            String message = jsonObject.toString();
            System.setProperty("http.keepAlive", "false");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Fixed-length mode requires exactly this many bytes to be written. The write below
            // uses the same getBytes call, so the counts match.
            urlConnection.setFixedLengthStreamingMode(message.getBytes().length);

            //make some HTTP header nicety
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            //open
            urlConnection.connect();

            //setup send
            outStream = new BufferedOutputStream(urlConnection.getOutputStream());
            outStream.write(message.getBytes());
            outStream.flush();

            //read the response
            in = urlConnection.getInputStream();

            // As in httpGet, an error status or any exception leaves the response as the empty
            // string.
            response = readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
                if (in != null)
                    in.close();
                if (urlConnection != null)
                    urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread, while onPreExecute and onPostExecute
     * run on the UI thread. A task instance can run only once, so each call builds a new one.
     */
    private static final class RequestTask extends AsyncTask {

        private ResponseCallback callback;
        private LoadingDialog loader;
        private JSONObject payload;
        private Activity activity;

        private String lastUrl;

        RequestTask(ResponseCallback callback, LoadingDialog loader, JSONObject payload,Activity activity) {
            this.callback = callback;
            this.loader = loader;
            this.payload = payload;
            this.activity=activity;
        }

        @Override
        protected final Object doInBackground(Object[] nothing) {
            // The cast holds because execute receives the String[] built in fetchAsync or
            // postAsync as its varargs array. Only the first element is used.
            String[] params = (String[]) nothing;
            lastUrl = params[0];

            if(payload==null)
                return ApiClient.httpGet(params[0]);
            else
                return ApiClient.httpPost(params[0],payload);

        }

        @Override
        protected final void onPostExecute(Object object) {
            String response = (String) object;
            // If the activity is finishing, the loader is not dismissed and the callback is not
            // called, so the response is dropped.
            if (!this.activity.isFinishing()) {
                this.loader.dismiss();
                callback.onResponse(response);
            }
        }

        @Override
        protected final void onPreExecute() {
            // Shows the dialog only when it is not already showing, so it is never shown twice.
            if (!loader.dialog.isShowing()) {
                loader.dialog.show();
                // start the loading animation only once
                if (!loader.loadingView.started) {
                    loader.loadingView.start();
                }
            }
        }
    }

}
