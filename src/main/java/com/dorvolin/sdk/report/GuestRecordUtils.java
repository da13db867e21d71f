/*
 * Stores one user id under a single preference key. Each save overwrites the last, and a read
 * returns an empty string when nothing was saved.
 */
package com.dorvolin.sdk.report;

import android.content.Context;

import com.dorvolin.sdk.utils.PrefUtils;

/**
 * 标题：本设备注册过的账号记录
 */
public class GuestRecordUtils {

    private static final String KEY_GUEST_RECORD = "guest_record";

    public static void saveGuestRecord(Context context, String userId) {
        PrefUtils.putString(context, KEY_GUEST_RECORD, userId);
    }

    public static String getGuestRecord(Context context) {
        return PrefUtils.getString(context, KEY_GUEST_RECORD);
    }
}
