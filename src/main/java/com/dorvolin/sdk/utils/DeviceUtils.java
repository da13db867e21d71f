/*
 * Derives whether to offer guest login from the record that GuestRecordUtils keeps in preferences.
 */
package com.dorvolin.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorvolin.sdk.report.GuestRecordUtils;

public class DeviceUtils {

    /**
     * 本设备尚未注册过账号时才提供游客登录
     */
    public static boolean isGuestLoginEnabled(Context context) {
        return TextUtils.isEmpty(GuestRecordUtils.getGuestRecord(context));
    }
}
