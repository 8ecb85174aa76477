package com.dalvoza.ruihome.utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies of the API calls.
 */
public final class RequestBodyUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RequestBodyUtil() {
    }

    /** A JSON body with this text. */
    public static RequestBody getRequestBody(String json) {
        // The text is encoded as UTF-8, per the charset in JSON.
        return RequestBody.create(JSON, json);
    }
}
