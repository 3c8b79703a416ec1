package com.tordetix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.stub.StubServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The server stand-in shared by all tests (started once, on a free port that NetworkUrl.HOST
 * reads), and the waits the tests need.
 */
public final class Backend {
    private static StubServer server;
    /** The requests the app queued and that are not yet answered. */
    private static final Set<Request<?>> pending = ConcurrentHashMap.newKeySet();

    /** The shared server; each test calls this first and then waits only for its own requests. */
    public static synchronized StubServer server() throws Exception {
        pending.clear();
        if (server == null) {
            server = new StubServer();
            System.setProperty("tordetix.host", "http://localhost:" + server.start(0));
            queue().addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    pending.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    pending.remove(request);
                }
            });
        }
        return server;
    }

    /** The app's one request queue. */
    public static RequestQueue queue() {
        return VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
    }

    /** Waits until every request the app queued has been answered. */
    public static void answered() throws InterruptedException {
        idleUntil(pending::isEmpty);
    }

    /** A test's steps, which may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the server stand-in stopped, as when the network is down, then starts it again. */
    public static void offline(Steps steps) throws Exception {
        server.stop();
        try {
            steps.run();
        } finally {
            server.start(server.getPort());
        }
    }

    /** A new test starts signed out. */
    public static void signOut() {
        UserManager userManager = UserManager.getInstance(RuntimeEnvironment.getApplication());
        userManager.setToken("");
        userManager.setUser(null);
    }

    /** Posts the form (name, value, ...) to the server and returns its answer. */
    public static JsonObject post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Signs the phone up (or in) on the server, sets the profile fields given (name, value, ...)
     * and stores the session in the app as a login does.
     */
    public static void session(String phone, String... fields) throws Exception {
        String token = post(NetworkUrl.LoginURL, "phone", phone, "password", "secret").get("token").getAsString();
        String[] form = new String[fields.length + 2];
        form[0] = "token";
        form[1] = token;
        System.arraycopy(fields, 0, form, 2, fields.length);
        JsonObject user = post(NetworkUrl.ModifyUserUrl, form).getAsJsonObject("user");
        UserManager userManager = UserManager.getInstance(RuntimeEnvironment.getApplication());
        userManager.setToken(token);
        userManager.setUser(new Gson().fromJson(user, User.class));
    }

    /** The signed-in user's token, as the app stores it. */
    public static String token() {
        return UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
    }

    /** Pulls the list down from its top and lets go, as a refresh. */
    public static void pull(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 500; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    /** Scrolls to the end of the list, where load-more starts. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With the server down, the list's load-more and then its refresh fail; once it is back, each
     * works again: scrolling to the end loads the rows up to all, and a pull brings back the first ten.
     */
    public static void failThenRetry(ListView list, int all) throws Exception {
        answered();
        offline(() -> {
            scrollToEnd(list);
            answered();
        });
        list.setSelection(0);
        scrollToEnd(list);
        idleUntil(() -> list.getCount() - 2 == all);

        offline(() -> {
            pull(list);
            answered();
        });
        pull(list);
        idleUntil(() -> list.getCount() - 2 == 10);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity started and returns its intent. */
    public static Intent nextStarted() throws InterruptedException {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
