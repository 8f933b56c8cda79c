package com.sytetor.smart.classroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.sytetor.smart.classroom.entity.User;
import com.sytetor.smart.classroom.framework.network.ApiUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part under Robolectric: creates the providers a device would, runs the main looper,
 * starts the screens that the app asks for, and reads what a screen shows. Also points the app at
 * a server stand-in on loopback (a fresh one per test) unless api.domain is given.
 */
public final class Host {
    private static final int PORT;
    private static StubServer server;

    static {
        // Each Robolectric sandbox loads this class again: the port chosen first is kept in a property.
        if (System.getProperty("api.domain") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("host.port", "" + socket.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.domain", "http://127.0.0.1:" + System.getProperty("host.port"));
        }
        PORT = Integer.getInteger("host.port", 0);
    }

    private Host() {
    }

    /** Starts a server stand-in with fresh seed data on this JVM's port. */
    public static StubServer startServer() {
        stopServer();
        server = StubServer.start(PORT);
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Signs a seed pupil in (password 123456) as the login screen would leave it: the session
     * cookie in the prefs and the user in MainApplication.
     */
    public static User login(String phone) {
        try {
            HttpURLConnection connection = connect(ApiUrl.API_USER_LOGIN, "phone=" + phone + "&password=123456", null);
            String cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
            User user = new Gson().fromJson(read(connection).get("data"), User.class);
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(Constant.PREFS_LOGGED_IN_COOKIE, cookie).commit();
            MainApplication.getApp().setUser(user);
            return user;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Posts a form to the server stand-in in the app's session and gives its whole answer. */
    public static JsonObject api(String url, String form) {
        return post(url, form, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(Constant.PREFS_LOGGED_IN_COOKIE, ""));
    }

    /** Posts a form with the given session cookie (null: none) and gives the whole answer. */
    public static JsonObject post(String url, String form, String cookie) {
        try {
            return read(connect(url, form, cookie));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The session cookie of a seed pupil signed in apart from the app. */
    public static String session(String phone) {
        try {
            return connect(ApiUrl.API_USER_LOGIN, "phone=" + phone + "&password=123456", null)
                    .getHeaderField("Set-Cookie").split(";")[0];
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static HttpURLConnection connect(String url, String form, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return connection;
    }

    private static JsonObject read(HttpURLConnection connection) throws IOException {
        return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** What a device does before the first screen: the manifest's providers. */
    public static void boot() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.sytetor.smart.classroom.com.squareup.picasso");
    }

    public static <A extends Activity> A launch(Class<A> type, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper for the given time, its clock kept with real time, so that network
     * answers arrive as they come.
     */
    public static void run(long millis) {
        long start = System.currentTimeMillis();
        for (long done = 0; done < millis; done += 50) {
            clock(Math.min(50, millis - done));
            sleep(start + done + 50 - System.currentTimeMillis());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on at once, running what falls due (timers, countdowns). */
    public static void clock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (fails after 10 s of real time). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app started, created as a device would, or null. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen the app asked for, waited for, without starting it. */
    public static Intent started() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The view of an exam's question page by question index. */
    public static View page(FragmentActivity exam, int index) {
        for (Fragment fragment : exam.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().getInt("index", -1) == index) return fragment.getView();
        }
        throw new AssertionError("no page " + index);
    }

    /** The texts of the shown text views below a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static String texts(Activity activity) {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static void sleep(long millis) {
        if (millis <= 0) return;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
