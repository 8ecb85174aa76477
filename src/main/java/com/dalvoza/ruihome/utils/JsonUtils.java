package com.dalvoza.ruihome.utils;

import android.text.TextUtils;

import com.vise.xsnow.common.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON with the shared Gson.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return GsonUtil.gson().toJson(value);
    }

    /** The JSON array as a list of T; empty for null or empty JSON. */
    public static <T> List<T> fromJsonList(String json, Class<T[]> arrayClass) {
        // Gson can also yield null, for example for the JSON text null; the next line turns that
        // into an empty list.
        T[] array = TextUtils.isEmpty(json) ? null : GsonUtil.gson().fromJson(json, arrayClass);
        // The elements are copied into an ArrayList because Arrays.asList is fixed-size and
        // callers may add to it.
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }
}
