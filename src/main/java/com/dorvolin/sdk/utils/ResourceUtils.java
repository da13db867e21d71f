/*
 * Looks up resources by name and type in the app's package at run time, so SDK code needs no
 * generated R class.
 */
package com.dorvolin.sdk.utils;

import android.content.Context;

/**
 * 标题：按名称查找SDK的资源，供游戏合并资源后使用
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches, so a wrong name fails later, when that
        // id is used.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
