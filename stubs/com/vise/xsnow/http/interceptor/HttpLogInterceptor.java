// Small working replacement of XSnow's HttpLogInterceptor: logs requests and responses to logcat at the chosen level.
package com.vise.xsnow.http.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLogInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private static final String TAG = "HttpLog";
    private static final long MAX_BODY = 1024 * 1024;
    private volatile Level level = Level.NONE;

    public HttpLogInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (level != Level.BASIC) {
            out.append('\n').append(request.headers());
            if (level == Level.BODY && request.body() != null) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                out.append(buffer.readUtf8());
            }
        }
        Log.d(TAG, out.toString());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        out = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(request.url()).append(" (").append((System.nanoTime() - start) / 1000000).append("ms)");
        if (level != Level.BASIC) {
            out.append('\n').append(response.headers());
            if (level == Level.BODY && response.body() != null) {
                out.append(response.peekBody(MAX_BODY).string());
            }
        }
        Log.d(TAG, out.toString());
        return response;
    }
}
