/*
 * Shared helpers for the screen tests. start runs before each test and resets the singletons, the
 * loading-dialog list and the server; the other helpers wrap Robolectric steps. Almost every
 * helper ends in settle, which keeps advancing the paused main looper until LoadingDialogs reports
 * no dialog shown, so callers read the screen only after replies are handled. The server's port
 * and post's address both come from the delifood.baseUrl system property, so the app and the tests
 * reach the same server.
 */
package com.gallarex.delifood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gallarex.delifood.backend.Backend;
import com.gallarex.delifood.tools.LoadingDialog;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;

/** Screen tests run the app against a fresh backend stand-in on the port the build reserved. */
public final class TestApp {
    /**
     * Kept across tests so the previous server can be stopped, freeing its port, before a new one
     * binds to it.
     */
    private static Backend backend;

    /** A fresh backend and fresh app singletons for each test. */
    public static Backend start() {
        Singletons.reset();
        // Loading dialogs left over from the last test would otherwise keep settle waiting until
        // it gives up.
        LoadingDialog.instances.clear();
        // Blinking status images animate forever: frames advance only when a test moves the clock.
        ShadowChoreographer.setPaused(true);
        try {
            if (backend != null)
                backend.stop();
            // URI.getPort gives -1 when the address names no port, so the property must include an
            // explicit one.
            backend = new Backend(URI.create(System.getProperty("delifood.baseUrl")).getPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return backend;
    }

    /** The app's main screen with its start-up requests answered. */
    public static com.gallarex.delifood.activities.MainActivity startMain(Intent intent) {
        com.gallarex.delifood.activities.MainActivity main =
                org.robolectric.Robolectric.buildActivity(com.gallarex.delifood.activities.MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    /** A request of the test's own to the backend stand-in. */
    public static String post(String path, String body) throws IOException {
        // The /api/v1 prefix is added here, so path starts after it.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("delifood.baseUrl") + "/api/v1" + path).openConnection();
        // Turning output on makes HttpURLConnection send a POST instead of a GET.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The seed's user, signed in as the login screen would. */
    public static String signIn() throws IOException {
        String reply = post("/user/signin", "{\"phone\":\"09120000001\",\"password\":\"secret1\"}");
        // The app's own parser reads the reply and keeps the session in ApiResponseParser. A
        // caller that resets the singletons afterwards must keep the returned token first, or the
        // sign-in is lost.
        com.gallarex.delifood.api.ApiResponseParser.getInstance().parseUser(reply);
        return com.gallarex.delifood.api.ApiResponseParser.getInstance().session.token;
    }

    /** Runs the main looper, moving the clock, until every request's loading dialog has closed. */
    public static void settle() {
        // a few frames first, so that views are laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // At most 500 rounds of 10 ms looper time each, plus a 5 ms real sleep per round: about 5
        // s of app time and at least 2.5 s of real time before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (!LoadingDialogs.anyShown()) {
                // and the work the last replies posted
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return;
            }
            try {
                // The real sleep gives the HTTP server and the network threads time to answer,
                // since moving the paused looper clock does not advance them.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("a request got no reply");
    }

    /** Lays a list out so that its rows exist as child views. */
    public static android.support.v7.widget.RecyclerView laidOut(android.support.v7.widget.RecyclerView list) {
        // Zero specs measure as UNSPECIFIED; the fixed 1000 by 2000 layout then gives the list
        // room to create its visible rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Picks the first bank of the latest bank dialog and returns the gateway page it opens. */
    public static Intent payAtFirstBank(Activity activity) {
        // The bank selection dialog must be the latest dialog shown, and a click on its first row
        // must start the gateway Intent.
        click(laidOut((android.support.v7.widget.RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycle_bankselect)).getChildAt(0));
        Intent gateway = nextStarted(activity);
        org.junit.Assert.assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // The gateway address must begin with ApiClient.baseUrl, so the app's base address and the
        // server's must agree.
        org.junit.Assert.assertTrue(gateway.getData().toString().startsWith(com.gallarex.delifood.config.ApiClient.baseUrl + "/gateway?au="));
        return gateway;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The latest dialog built with HeaderDialogBuilder (loading dialogs aside). */
    public static android.support.v7.app.AlertDialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and skips dialogs that have no content view, which passes
        // over the loading dialogs.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(R.id.content) != null)
                return (android.support.v7.app.AlertDialog) shown.get(i);
        throw new AssertionError("no dialog");
    }

    public static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.content)).getText().toString();
    }

    public static void click(View view) {
        // Each click is followed by settle, so requests the click started are answered before the
        // caller checks the screen.
        view.performClick();
        settle();
    }
}
