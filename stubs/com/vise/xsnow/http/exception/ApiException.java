// Small working replacement of XSnow's ApiException: a request error with a code, and the mapping of failures to codes.
package com.vise.xsnow.http.exception;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

public class ApiException extends Exception {
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int SSL_ERROR = 1005;
    public static final int TIMEOUT_ERROR = 1006;

    private final int code;
    private String message;

    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
        this.message = throwable.getMessage();
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        ApiException ex;
        if (e instanceof HttpException) {
            ex = new ApiException(e, HTTP_ERROR);
            ex.message = "NETWORK_ERROR";
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException
                || e instanceof JSONException || e instanceof android.net.ParseException) {
            ex = new ApiException(e, PARSE_ERROR);
            ex.message = "PARSE_ERROR";
        } else if (e instanceof ConnectException) {
            ex = new ApiException(e, NETWORK_ERROR);
            ex.message = "NETWORK_ERROR";
        } else if (e instanceof SSLHandshakeException) {
            ex = new ApiException(e, SSL_ERROR);
            ex.message = "SSL_ERROR";
        } else if (e instanceof SocketTimeoutException) {
            ex = new ApiException(e, TIMEOUT_ERROR);
            ex.message = "TIMEOUT_ERROR";
        } else {
            ex = new ApiException(e, UNKNOWN);
            ex.message = "UNKNOWN";
        }
        return ex;
    }
}
