package com.gallarex.delifood.config;

import android.app.Activity;
import android.os.AsyncTask;

import com.gallarex.delifood.tools.LoadingDialog;
import com.victor.loading.newton.NewtonCradleLoading;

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
       ApiClient.baseUrl = "http://backend.example";
       ApiClient.apiPath = "/api/v1";
       ApiClient.apiV2Path = "/api/v2";
       ApiClient.topRestaurantsUrl = "http://backend.example" + "/api/v1" + "/top-restaurants";
       ApiClient.restaurantsByCategoryUrl = "http://backend.example" + "/api/v1" + "/restaurants-cat?cat_id=";
       ApiClient.restaurantsByPointUrl = "http://backend.example" + "/api/v1" + "/restaurants-point";
       ApiClient.restaurantUrl = "http://backend.example" + "/api/v1" + "/restaurant?res_id=";
       ApiClient.offeredRestaurantsUrl = "http://backend.example" + "/api/v1" + "/offed-res";
       ApiClient.restaurantsByPcatUrl = "http://backend.example" + "/api/v1" + "/res-pcat?pcat_id=";
       ApiClient.categoryUrl = "http://backend.example" + "/api/v1" + "/category?p_id=";
       ApiClient.menusUrl = "http://backend.example" + "/api/v1" + "/menus?res_id=";
       ApiClient.menuByIdUrl = "http://backend.example" + "/api/v1" + "/menu-id?men_id=";
       ApiClient.favoriteFoodsUrl = "http://backend.example" + "/api/v1" + "/favorite-foods";
       ApiClient.foodsUrl = "http://backend.example" + "/api/v1" + "/foods?men_id=";
       ApiClient.commentsUrl = "http://backend.example" + "/api/v1" + "/comments-res?res_id=";
       ApiClient.commentsCountUrl = "http://backend.example" + "/api/v1" + "/comments-count";
       ApiClient.adminMessageUrl = "http://backend.example" + "/api/v1" + "/admin-msg";
       ApiClient.ordersUrl = "http://backend.example" + "/api/v1" + "/orders-uid";
       ApiClient.signinUrl = "http://backend.example" + "/api/v1" + "/user/signin";
       ApiClient.registerUrl = "http://backend.example" + "/register?code=";
       ApiClient.activateUrl = "http://backend.example" + "/api/v1" + "/user/activate";
       ApiClient.activateV2Url = "http://backend.example" + "/api/v2" + "/user/activate";
       ApiClient.userUrl = "http://backend.example" + "/api/v1" + "/user";
       ApiClient.accountChargeUrl = "http://backend.example" + "/api/v1" + "/account-charge";
       ApiClient.discountCodeUrl = "http://backend.example" + "/api/v1" + "/discount-code";
       ApiClient.payUrl = "http://backend.example" + "/api/v1" + "/pay";
       ApiClient.searchRestaurantUrl = "http://backend.example" + "/api/v1" + "/search-restaurant?res_name=";
       ApiClient.passwordSmsUrl = "http://backend.example" + "/api/v1" + "/password-sms";
       ApiClient.passwordResetUrl = "http://backend.example" + "/api/v1" + "/password-reset";
       ApiClient.eventDiscountsUrl = "http://backend.example" + "/api/v1" + "/eventdiscounts";
       ApiClient.discountCodesByUserUrl = "http://backend.example" + "/api/v1" + "/discountcodes-uid";
       ApiClient.commentSubmitUrl = "http://backend.example" + "/api/v1" + "/comment";
       ApiClient.paymentsUrl = "http://backend.example" + "/api/v1" + "/payments-uid";
    }

    public static void fetchAsync(ResponseCallback callback, LoadingDialog loadingDialog, String url, Activity activity) {
        ApiClient.RequestTask task = new ApiClient.RequestTask(callback, loadingDialog, null,activity);
        task.execute(new String[]{url});
    }

    public static void postAsync(ResponseCallback callback, LoadingDialog loadingDialog, String url, JSONObject payload,Activity activity) {
        ApiClient.RequestTask task = new ApiClient.RequestTask(callback, loadingDialog, payload,activity);
        task.execute(new String[]{url});
    }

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
            System.setProperty("http.keepAlive", "false");
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setAllowUserInteraction( false );
            urlConnection.setInstanceFollowRedirects( true );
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
            String message = jsonObject.toString();
            System.setProperty("http.keepAlive", "false");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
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
            if (!this.activity.isFinishing()) {
                this.loader.dismiss();
                callback.onResponse(response);
            }
        }

        @Override
        protected final void onPreExecute() {
            LoadingDialog loadingDialog = this.loader;
            if (!loadingDialog.dialog.isShowing()) {
                loadingDialog.dialog.show();
                // start the loading animation only once
                NewtonCradleLoading cradle = loadingDialog.loadingView;
                if (!cradle.f) {
                    cradle.f = true;
                    cradle.a();
                }
            }
        }
    }

}
