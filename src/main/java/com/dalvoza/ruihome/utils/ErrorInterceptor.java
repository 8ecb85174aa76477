package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalvoza.ruihome.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the user when a request fails at the HTTP level (no connection or an error status); the
 * failure itself still reaches the caller.
 */
public class ErrorInterceptor implements Interceptor {
    private final Context context;

    public ErrorInterceptor(Context context) {
        // Only the application context is kept, so this long-lived interceptor never holds an
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Response response = chain.proceed(chain.request());
            // An error status is shown to the user, but the response still returns as is.
            if (!response.isSuccessful()) showError();
            return response;
        } catch (IOException e) {
            showError();
            // The exception is rethrown so the caller's own failure handling still runs.
            throw e;
        }
    }

    private void showError() {
        // OkHttp runs interceptors off the main thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show());
    }
}
