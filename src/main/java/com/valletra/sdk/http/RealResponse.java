/*
 * Carries one HTTP result: streams, content length, status code or an exception.
 */
package com.valletra.sdk.http;

import java.io.InputStream;

@SuppressWarnings("ALL")
public class RealResponse {

    public InputStream inputStream;
    public InputStream errorStream;
    public long contentLength;
    public int code;
    public Exception exception;
}
