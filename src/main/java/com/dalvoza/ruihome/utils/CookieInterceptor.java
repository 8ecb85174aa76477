/*
 * OkHttp interceptor that, after each call returns, saves the response's Set-Cookie headers into
 * the private preferences file named cookie, under the key cookie.
 */
package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {
    Context context;

    public CookieInterceptor(Context context) {
        this.context = context;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        //保存cookie
        if (!response.headers("Set-Cookie").isEmpty()) {
            // The set drops repeated headers, and putStringSet replaces the whole stored set, so
            // only the latest such response's cookies are kept.
            Set<String> cookies = new HashSet<>();
            for (String header : response.headers("Set-Cookie")) {
                cookies.add(header);
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet("cookie", cookies);
            // commit writes synchronously on the calling thread before the response is handed
            // back.
            editor.commit();
            Log.i("TAG", "intercept: 保存");

        }
        return  response;

    }

}
