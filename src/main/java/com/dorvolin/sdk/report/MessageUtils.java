/*
 * Shows a message as a short toast on the given context through ToastUtils.
 */
package com.dorvolin.sdk.report;

import android.content.Context;

import com.dorvolin.sdk.utils.ToastUtils;

public class MessageUtils {

    public static void showMessage(Context context, String message) {
        ToastUtils.show(context, message);
    }
}
