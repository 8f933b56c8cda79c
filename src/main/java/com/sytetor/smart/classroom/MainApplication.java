package com.sytetor.smart.classroom;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sytetor.smart.classroom.entity.User;

import java.util.ArrayList;
import java.util.List;

import skin.support.SkinCompatManager;

/**
 * The signed-in user lives in the default SharedPreferences as JSON, so it outlives a restart.
 * The session cookie is kept there too (by the network layer), and logOut() drops both.
 */
public class MainApplication extends Application {
    private static MainApplication sApp;
    /**
     * Live screens, in the order they were created.
     */
    private final List<Activity> mActivityList = new ArrayList<>();
    private final Gson mGson = new Gson();
    /**
     * Cached copy of the stored user; null means "read the prefs again".
     */
    private User mUser;

    public static MainApplication getApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        // Sets the night skin again when it was chosen last time.
        SkinCompatManager.init(this);
    }

    public void addActivity(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    /**
     * Drops the screen from the list (its onDestroy calls this).
     */
    public void finishActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Stores the user as JSON; a null user removes the stored one.
     */
    public void setUser(User user) {
        mUser = user;
        if (user == null) {
            getPrefs().edit().remove(Constant.PREFS_LOGGED_IN_USER_INFO).apply();
        } else {
            getPrefs().edit().putString(Constant.PREFS_LOGGED_IN_USER_INFO, mGson.toJson(user)).apply();
        }
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public User getUser_2() {
        if (mUser == null) {
            String json = getPrefs().getString(Constant.PREFS_LOGGED_IN_USER_INFO, null);
            if (!TextUtils.isEmpty(json)) {
                mUser = mGson.fromJson(json, User.class);
            }
        }
        return mUser;
    }

    public boolean isLoggedIn() {
        return getUser_2() != null;
    }

    /**
     * Forgets the user and the session cookie; the next request goes out without a session.
     */
    public void logOut() {
        setUser(null);
        getPrefs().edit().remove(Constant.PREFS_LOGGED_IN_COOKIE).apply();
    }

    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }
}
