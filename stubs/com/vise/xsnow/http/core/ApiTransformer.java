// Small working replacement of XSnow's ApiTransformer: io/main threads, retries on timeouts, errors as ApiException.
package com.vise.xsnow.http.core;

import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.exception.ApiException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class ApiTransformer {
    private ApiTransformer() {
    }

    public static <T> ObservableTransformer<T, T> norTransformer() {
        final int retryCount = ViseHttp.CONFIG().getRetryCount();
        final int retryDelayMillis = ViseHttp.CONFIG().getRetryDelayMillis();
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .retryWhen(errors -> {
                    final int[] retries = {0};
                    return errors.flatMap(e -> (e instanceof SocketTimeoutException || e instanceof ConnectException)
                            && ++retries[0] <= retryCount
                            ? Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS)
                            : Observable.error(e));
                })
                .onErrorResumeNext((Throwable e) -> Observable.error(ApiException.handleException(e)))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
