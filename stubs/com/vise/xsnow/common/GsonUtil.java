// Small working replacement of XSnow's GsonUtil: one shared Gson.
package com.vise.xsnow.common;

import com.google.gson.Gson;

public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static Gson gson() {
        return GSON;
    }
}
