// Small working replacement of XSnow's HttpGlobalConfig: fluent settings read by RetrofitRequest and ApiTransformer.
package com.vise.xsnow.http.config;

import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.core.ApiCookie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import retrofit2.CallAdapter;
import retrofit2.Converter;

public class HttpGlobalConfig {
    private String baseUrl;
    private Map<String, String> globalHeaders = Collections.emptyMap();
    private int retryCount;
    private int retryDelayMillis;
    private boolean cookie;
    private ApiCookie apiCookie;
    private final List<Converter.Factory> converterFactories = new ArrayList<>();
    private final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

    public HttpGlobalConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /** Replaces the headers added to every request. */
    public HttpGlobalConfig globalHeaders(Map<String, String> headers) {
        this.globalHeaders = new LinkedHashMap<>(headers);
        return this;
    }

    public HttpGlobalConfig readTimeout(int seconds) {
        ViseHttp.getOkHttpBuilder().readTimeout(seconds, TimeUnit.SECONDS);
        return this;
    }

    public HttpGlobalConfig writeTimeout(int seconds) {
        ViseHttp.getOkHttpBuilder().writeTimeout(seconds, TimeUnit.SECONDS);
        return this;
    }

    public HttpGlobalConfig connectTimeout(int seconds) {
        ViseHttp.getOkHttpBuilder().connectTimeout(seconds, TimeUnit.SECONDS);
        return this;
    }

    public HttpGlobalConfig retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public HttpGlobalConfig retryDelayMillis(int retryDelayMillis) {
        this.retryDelayMillis = retryDelayMillis;
        return this;
    }

    public HttpGlobalConfig setCookie(boolean cookie) {
        this.cookie = cookie;
        return this;
    }

    public HttpGlobalConfig apiCookie(ApiCookie apiCookie) {
        this.apiCookie = apiCookie;
        return this;
    }

    /** Interceptors run in the order they are added. */
    public HttpGlobalConfig interceptor(Interceptor interceptor) {
        ViseHttp.getOkHttpBuilder().addInterceptor(interceptor);
        return this;
    }

    public HttpGlobalConfig converterFactory(Converter.Factory factory) {
        converterFactories.add(factory);
        return this;
    }

    public HttpGlobalConfig callAdapterFactory(CallAdapter.Factory factory) {
        callAdapterFactories.add(factory);
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Map<String, String> getGlobalHeaders() {
        return globalHeaders;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getRetryDelayMillis() {
        return retryDelayMillis;
    }

    /** The cookie jar in use: apiCookie when setCookie(true), else none. */
    public ApiCookie getApiCookie() {
        return cookie ? apiCookie : null;
    }

    public List<Converter.Factory> getConverterFactories() {
        return converterFactories;
    }

    public List<CallAdapter.Factory> getCallAdapterFactories() {
        return callAdapterFactories;
    }
}
