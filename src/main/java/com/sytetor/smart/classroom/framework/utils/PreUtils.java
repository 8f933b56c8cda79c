package com.sytetor.smart.classroom.framework.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytetor.smart.classroom.MainApplication;

/**
 * Reads and writes the app's default SharedPreferences (the same store the network layer keeps
 * the session cookie in).
 */
public class PreUtils {

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp());
    }

    /**
     * "" when the key was never saved.
     */
    public static String get(String key) {
        return getPrefs().getString(key, "");
    }

    public static void save(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * 0 when the key was never saved.
     */
    public static int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static void saveInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    /**
     * false when the key was never saved.
     */
    public static boolean getBool(String key) {
        return getBool(key, false);
    }

    public static boolean getBool(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void saveBool(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }
}
