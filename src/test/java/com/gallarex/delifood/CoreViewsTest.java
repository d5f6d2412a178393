/*
 * Exercises small shared pieces of the UI layer inside a Robolectric activity. These are the async
 * GET and POST client with its loading dialog, the header dialog builder, the FAB behaviour that
 * follows the app bar, the elastic views that delay their click, and the list that swaps in an
 * empty view. The network test runs a real local HTTP server. It pumps the main looper until the
 * reply callback has fired.
 */
package com.gallarex.delifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.tools.ElasticButton;
import com.gallarex.delifood.tools.ElasticImageView;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.RecyclerViewEmptySupport;
import com.gallarex.delifood.tools.ScrollingFABBehavior;
import com.gallarex.delifood.tools.mydialog.HeaderDialogBuilder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreViewsTest {

    private AppCompatActivity activity;
    /**
     * Only the network test creates a server, so the field stays null elsewhere and tearDown skips
     * the stop.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds, idling the main looper each
     * time so callbacks posted from the worker thread run; on timeout it returns quietly and the
     * next assert fails.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getAndPostReachTheServerAndDeliverTheReply() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The echo joins method, query string and request body with spaces, so one string
            // shows what the client sent.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body.toString("UTF-8"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";

        final List<String> replies = new ArrayList<>();
        LoadingDialog loading = LoadingDialog.show(activity);
        ApiClient.fetchAsync(replies::add, loading, url + "?a=1", activity);
        // While the request is in flight the loading dialog is shown and its animation runs.
        assertTrue(loading.dialog.isShowing());
        assertTrue(loading.loadingView.started);
        idleUntil(() -> !replies.isEmpty());
        // The body is empty for a GET; the trailing newline is not sent by the server, so the
        // client adds it when it reads the reply.
        assertEquals("GET a=1 \n", replies.get(0));
        // The client closes the dialog and stops its animation once the reply is delivered.
        assertFalse(loading.dialog.isShowing());
        assertFalse(loading.loadingView.started);

        ApiClient.postAsync(replies::add, LoadingDialog.show(activity), url, new JSONObject().put("k", "v"), activity);
        idleUntil(() -> replies.size() == 2);
        // With no query string the echo shows null, and the JSON object arrives as the POST body.
        assertEquals("POST null {\"k\":\"v\"}\n", replies.get(1));
    }

    @Test
    public void headerDialogShowsTitleIconAndText() {
        AlertDialog dialog = new HeaderDialogBuilder(activity)
                .setHeaderIcon(activity.getResources().getDrawable(R.drawable.logo))
                .setHeaderTitle("Title")
                .setContentText("Body")
                .showJustifiedContent()
                .setPositiveButton("OK", null)
                .show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout).getVisibility());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.icon).getVisibility());
        // With justified content chosen, the plain content view is hidden and the text goes to the
        // justified view instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.content).getVisibility());
        assertEquals("Body", ((TextView) dialog.findViewById(R.id.content_justified)).getText().toString());
        assertTrue(dialog.findViewById(R.id.title).getPaddingTop() > 0);
    }

    @Test
    public void fabFollowsTheAppBar() {
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        AppBarLayout appBar = new AppBarLayout(activity);
        FloatingActionButton fab = new FloatingActionButton(activity);
        parent.addView(appBar);
        parent.addView(fab, new CoordinatorLayout.LayoutParams(100, 100));
        ScrollingFABBehavior behavior = new ScrollingFABBehavior(activity, null);
        // The behaviour depends only on an AppBarLayout; an ordinary view is ignored.
        assertTrue(behavior.layoutDependsOn(parent, fab, appBar));
        assertFalse(behavior.layoutDependsOn(parent, fab, new View(activity)));
        appBar.setY(0);
        behavior.onDependentViewChanged(parent, fab, appBar);
        // With the app bar at the top, the FAB is not moved.
        assertEquals(0f, fab.getTranslationY(), 0.01f);
        // The FAB is laid out first so its 100-pixel height is known to the behaviour.
        fab.layout(0, 0, 100, 100);
        android.content.res.TypedArray size = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Moving the app bar up by one full action-bar height fully collapses it.
        appBar.setY(-size.getDimension(0, 0));
        behavior.onDependentViewChanged(parent, fab, appBar);
        // Fully collapsed, the FAB is pushed down by its whole 100-pixel height, out of view.
        assertEquals(100f, fab.getTranslationY(), 0.01f);
    }

    private static void tap(View view) {
        // A down and an up at the same point and time form one tap that the view treats as a
        // click.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void elasticViewsClickOnlyAfterTheirAnimation() {
        final List<View> clicked = new ArrayList<>();
        ElasticButton button = new ElasticButton(activity);
        ElasticImageView image = new ElasticImageView(activity);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        root.addView(button, 200, 100);
        root.addView(image, 200, 100);
        button.setOnClickListener(clicked::add);
        image.setOnClickListener(clicked::add);
        tap(button);
        tap(image);
        // Neither click arrives at tap time; each view runs its animation first.
        assertTrue(clicked.isEmpty());
        // 600 ms of looper time is enough for both animations to end and the delayed clicks to be
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, clicked.size());
        assertTrue(clicked.contains(button) && clicked.contains(image));
    }

    @Test
    public void emptyViewShowsWhileTheListIsEmpty() {
        RecyclerViewEmptySupport list = new RecyclerViewEmptySupport(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        View empty = new View(activity);
        list.setEmptyView(empty);
        final List<String> items = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        // With zero items the empty view is shown and the list is hidden.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        items.add("x");
        // The list reacts to the adapter's change notice and swaps the two views.
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // the same adapter set again
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void elasticButtonFromALayoutKeepsItsTextAndTheDefaultColour() {
        // Built from an attribute set as a layout inflater would, with only the text given.
        ElasticButton button = new ElasticButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "ورود").build());
        assertEquals("ورود", button.getText().toString());
        // With no colour attribute, the background is a GradientDrawable filled with the app's
        // primary colour.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary),
                ((android.graphics.drawable.GradientDrawable) button.getBackground()).getColor().getDefaultColor());
    }
}
