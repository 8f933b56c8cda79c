// Part of the stand-in for the rapidui library's networking (com.like.rapidui.network): the cookie
// store of the app's shared OkHttp client. Cookies live in the default SharedPreferences under
// "prefs_logged_in_cookie" (the app's Constant.PREFS_LOGGED_IN_COOKIE) as "name=value; name=value",
// read again on every request, so they outlive a restart and removing the key logs the session out.
package com.like.rapidui.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

class SessionCookieJar implements CookieJar {
    private static final String PREFS_KEY = "prefs_logged_in_cookie";

    private volatile Context mContext;

    void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences prefs = prefs();
        if (prefs == null || cookies.isEmpty()) return;
        Map<String, String> stored = read(prefs);
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                stored.remove(cookie.name());
            } else {
                stored.put(cookie.name(), cookie.value());
            }
        }
        if (stored.isEmpty()) {
            prefs.edit().remove(PREFS_KEY).apply();
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : stored.entrySet()) {
            if (text.length() > 0) text.append("; ");
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        prefs.edit().putString(PREFS_KEY, text.toString()).apply();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        SharedPreferences prefs = prefs();
        if (prefs == null) return cookies;
        for (Map.Entry<String, String> entry : read(prefs).entrySet()) {
            cookies.add(new Cookie.Builder().name(entry.getKey()).value(entry.getValue()).domain(url.host()).build());
        }
        return cookies;
    }

    private SharedPreferences prefs() {
        Context context = mContext;
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Map<String, String> read(SharedPreferences prefs) {
        Map<String, String> cookies = new LinkedHashMap<>();
        String text = prefs.getString(PREFS_KEY, null);
        if (TextUtils.isEmpty(text)) return cookies;
        for (String pair : text.split("; ")) {
            int eq = pair.indexOf('=');
            if (eq > 0) cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return cookies;
    }
}
