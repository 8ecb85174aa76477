// Small working replacement of ViseHttp (XSnow): the shared OkHttp builder and global config; requests hand on to Retrofit.
package com.vise.xsnow.http;

import android.content.Context;

import com.vise.xsnow.http.config.HttpGlobalConfig;
import com.vise.xsnow.http.request.RetrofitRequest;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ViseHttp {
    private static HttpGlobalConfig config = new HttpGlobalConfig();
    private static OkHttpClient.Builder okHttpBuilder = newBuilder();

    private ViseHttp() {
    }

    /** Starts a fresh configuration (callers configure CONFIG() and the OkHttp builder right after); no context is kept. */
    public static void init(Context context) {
        config = new HttpGlobalConfig();
        okHttpBuilder = newBuilder();
    }

    public static HttpGlobalConfig CONFIG() {
        return config;
    }

    public static OkHttpClient.Builder getOkHttpBuilder() {
        return okHttpBuilder;
    }

    public static RetrofitRequest RETROFIT() {
        return new RetrofitRequest();
    }

    // the global headers are read at request time, so a later globalHeaders(...) applies to every next request
    private static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            for (Map.Entry<String, String> header : config.getGlobalHeaders().entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            return chain.proceed(request.build());
        });
    }
}
