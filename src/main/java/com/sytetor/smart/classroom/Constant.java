/*
 * Gathers the app's shared integer codes, preference key names and broadcast action names in one
 * place, plus a lazily built table of sex codes and labels.
 */
package com.sytetor.smart.classroom;

import com.sytetor.smart.classroom.entity.Mapping;

import java.util.ArrayList;
import java.util.List;

public class Constant {
    /**
     * ADD and REDUCE form one pair of codes and RIDE and EXCEPT another, so keep the values
     * distinct within each pair.
     */
    public static final int REDUCE=1;
    public static final int ADD=0;

    public static final int EXCEPT=4;
    public static final int RIDE=3;

    /**
     * The same value can appear in different groups, as with REDUCE and RESULT_CODE (both 1), so
     * only compare codes from the same group.
     */
    public static final int DATA_NULL=2;
    public static final int RESULT_CODE=1;
    /**
     * The photo-upload and user-info result codes run from 3 to 9 with no repeats, so one switch
     * can tell them all apart.
     */
    public static final int SHOW_PHOTO=0x3;
    public static final int UN_PHOTO_TYPE = 0X05;
    public static final int UP_PHOTO_SUCCES = 0X04;
    public static final int UP_PHOTO_FAIL = 0X06;
    public static final int UP_PHOTO_LOADING = 0X07;
    public static final int GET_USER_INFO_SUCCESS=8;
    public static final int GET_USER_INFO_FAIL=9;
    public static final String PREFS_LOGGED_IN_COOKIE="prefs_logged_in_cookie";
    public static final String PREFS_LOGGED_IN_USER_INFO = "prefs_logged_in_user_info";
    public static final String PREFS_LOGGED_IN_USER_BASE_INFO = "logged_in_user_base_info";
    public static final String PREFS_LOCK_PASSWORD="password_";
    public static final String PREFS_IS_FIRST_INSTALL="is_first_install";
    public static final String PREFS_ACCESS_TOKEN="access_token";

    public static final String ACTION_UPDATE_USER_INFO="action_update_user_info";
    public static final String ACTION_UPDATE_USER_BASE_INFO="action_update_user_base_info";
    public static final String ACTION_UPDATE_USER_INFO_FINISHED="action_update_user_info_finished";
    public static final String ACTION_UPDATE_USER_BASE_INFO_FINISHED="action_update_user_base_info_finished";
    public static final String ACTION_SYSTEM_EXIT="action_system_exit";
    /**
     * Stays null until the first getSexMapping call builds it.
     */
    private static List<Mapping> sexMapping;
    /**
     * Builds the list on the first call and then returns that same list every time, so a caller
     * that changes the returned list changes it for every later caller; code 0 and code 1 each map
     * to one label.
     */
    public static List<Mapping> getSexMapping() {
        if (sexMapping == null) {
            sexMapping = new ArrayList<>();
            sexMapping.add(new Mapping(0, "男"));
            sexMapping.add(new Mapping(1, "女"));
        }
        return sexMapping;
    }
}
