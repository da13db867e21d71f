/*
 * Keeps saved user names and passwords as one JSON object string in the SDK preferences.
 */
package com.dorvolin.sdk.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 标题：本地保存的账号和密码，按保存的先后排列
 */
public class AccountStore {

    private static final String KEY_ACCOUNTS = "saved_accounts";

    public static Map<String, String> getAccounts(Context context) {
        Map<String, String> accounts = new LinkedHashMap<>();
        try {
            // A missing key reads as an empty object. Unreadable JSON is logged and yields an
            // empty map, or a partial one if the failure comes midway.
            JSONObject json = new JSONObject(PrefUtils.getPrefs(context).getString(KEY_ACCOUNTS, "{}"));
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                accounts.put(name, json.getString(name));
            }
        } catch (JSONException e) {
            LogUtils.logError("saved accounts unreadable: " + e.getMessage());
        }
        return accounts;
    }

    public static void saveAccount(Context context, String userName, String password) {
        Map<String, String> accounts = getAccounts(context);
        // Saving a name that already exists replaces its password, and LinkedHashMap keeps that
        // name at its earlier place in the map.
        accounts.put(userName, password);
        PrefUtils.putString(context, KEY_ACCOUNTS, new JSONObject(accounts).toString());
    }
}
