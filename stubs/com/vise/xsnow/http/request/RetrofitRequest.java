// Small working replacement of XSnow's RetrofitRequest: a Retrofit service from the global config and this request's base URL.
package com.vise.xsnow.http.request;

import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.config.HttpGlobalConfig;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class RetrofitRequest {
    private String baseUrl;

    public RetrofitRequest baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public <T> T create(Class<T> service) {
        HttpGlobalConfig config = ViseHttp.CONFIG();
        CookieJar cookieJar = config.getApiCookie() != null ? config.getApiCookie() : CookieJar.NO_COOKIES;
        OkHttpClient client = ViseHttp.getOkHttpBuilder().cookieJar(cookieJar).build();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl != null ? baseUrl : config.getBaseUrl())
                .client(client);
        for (Converter.Factory factory : config.getConverterFactories()) {
            builder.addConverterFactory(factory);
        }
        for (CallAdapter.Factory factory : config.getCallAdapterFactories()) {
            builder.addCallAdapterFactory(factory);
        }
        return builder.build().create(service);
    }
}
