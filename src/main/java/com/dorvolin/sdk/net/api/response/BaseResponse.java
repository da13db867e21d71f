/*
 * Base for server replies, filled from the data object of the reply.
 */
package com.dorvolin.sdk.net.api.response;

import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 标题：账号服务器响应的基类，可放入Bundle传递
 */
public class BaseResponse implements Serializable {

    /**
     * 按字段名从服务器返回的data中填充各字段
     */
    public void fill(JSONObject data) throws Exception {
        // Walks from the runtime class up to, but not including, BaseResponse, so subclass fields
        // are filled and a plain BaseResponse fills nothing. int fields are read with getInt;
        // every other field type is read with getString.
        for (Class<?> type = getClass(); type != BaseResponse.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (data.has(field.getName())) {
                    field.setAccessible(true);
                    field.set(this, field.getType() == int.class ? data.getInt(field.getName()) : data.getString(field.getName()));
                }
            }
        }
    }
}
