/*
 * Shares one Gson instance. fromJson returns null instead of throwing on malformed text, and Gson
 * itself gives null for null or empty input, so callers treat null as any unusable reply.
 */
package com.fanzhou.common;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonHelper {
    private static final JsonHelper instance = new JsonHelper();
    private final Gson gson = new Gson();

    public static JsonHelper getInstance() {
        return instance;
    }

    /** 解析失败时返回null */
    public <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }
}
