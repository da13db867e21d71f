/*
 * Checks input with whole-string regex matches, so partial matches fail; passing null throws.
 */
package com.dorvolin.sdk.utils;

import android.content.Context;

/**
 * 标题：输入格式校验
 */
public class ValidationUtils {

    // 账号：字母开头，6-20位字母、数字或下划线
    public static boolean isValidAccount(Context context, String account) {
        // One leading letter plus 5 to 19 word characters makes 6 to 20 in total; for example,
        // a12345 passes and 1abcde fails.
        return account.matches("[a-zA-Z]\\w{5,19}");
    }

    // 密码：6-20位可见字符（字母、数字或符号）
    public static boolean isValidPwd(Context context, String password) {
        return password.matches("[\\x21-\\x7e]{6,20}");
    }

    public static boolean isPasswordValid(Context context, String password) {
        return isValidPwd(context, password);
    }

    // 手机号：1开头的11位数字
    public static boolean isPhoneValid(Context context, String phone) {
        return phone.matches("1\\d{10}");
    }
}
