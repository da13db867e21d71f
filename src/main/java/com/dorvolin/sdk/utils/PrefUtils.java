/*
 * Wraps one private SharedPreferences file that every SDK store uses. Reads fall back to an empty
 * string or 0. Writes use apply, so they return before reaching disk but are visible to later
 * reads in the same process.
 */
package com.dorvolin.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 标题：SDK的本地存储
 */
public class PrefUtils {

    private static final String PREFS_NAME = "com_dorvolin_sdk";
    // 保存的登录信息，格式为 token,userName
    private static final String KEY_SAVED_LOGIN = "saved_login";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * These keys are written as literals, not constants, so readers must use the same names.
     */
    public static void saveUserInfo(Context context, int age, int underage, int isVerified, String extraFlag) {
        getPrefs(context).edit().putInt("age", age).putInt("underage", underage)
                .putInt("is_verified", isVerified).putString("extra_flag", extraFlag).apply();
    }

    public static void saveUserId(Context context, String userId) {
        putString(context, "user_id", userId);
    }

    public static void saveToken(Context context, String userName, String token) {
        // Saved as the token, then a comma, then the user name; for example, token abc and user
        // tom give abc,tom.
        putString(context, KEY_SAVED_LOGIN, token + "," + userName);
    }

    public static String getSavedLogin(Context context) {
        return getString(context, KEY_SAVED_LOGIN);
    }
}
