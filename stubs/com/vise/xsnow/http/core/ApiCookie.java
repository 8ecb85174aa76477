// Small working replacement of XSnow's ApiCookie: an OkHttp CookieJar kept per host in the SharedPreferences file "cookie".
package com.vise.xsnow.http.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class ApiCookie implements CookieJar {
    private final SharedPreferences preferences;

    public ApiCookie(Context context) {
        preferences = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> jar = read(url);
        for (Cookie cookie : cookies) {
            jar.put(cookie.name() + ";" + cookie.path(), cookie);
        }
        Set<String> kept = new HashSet<>();
        for (Cookie cookie : jar.values()) {
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                kept.add(cookie.toString());
            }
        }
        preferences.edit().putStringSet(url.host(), kept).apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Cookie cookie : read(url).values()) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    private Map<String, Cookie> read(HttpUrl url) {
        Map<String, Cookie> jar = new LinkedHashMap<>();
        for (String text : preferences.getStringSet(url.host(), Collections.<String>emptySet())) {
            Cookie cookie = Cookie.parse(url, text);
            if (cookie != null) {
                jar.put(cookie.name() + ";" + cookie.path(), cookie);
            }
        }
        return jar;
    }
}
