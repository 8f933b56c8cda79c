package com.sytetor.smart.classroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrl.API_USER_LOGIN).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(("phone=" + phone + "&password=123456").getBytes(StandardCharsets.UTF_8));
            String cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
            JsonObject answer = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
            User user = new Gson().fromJson(answer.get("data"), User.class);
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(Constant.PREFS_LOGGED_IN_COOKIE, cookie).commit();
            MainApplication.getApp().setUser(user);
            return user;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a device does before the first screen: the manifest's providers. */
    public static void boot() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.sytetor.smart.classroom.com.squareup.picasso");
    }

    public static <A extends Activity> A launch(Class<A> type, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for the given time on its clock, answering network replies as they come. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + Math.max(millis, 200);
        for (long step = 0; step < millis || System.currentTimeMillis() < end; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (step >= millis) sleep(20);
        }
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
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
