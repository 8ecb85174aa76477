// Small working replacement of XSnow's ApiCallbackSubscriber: an RxJava Observer that reports to an ACallback.
package com.vise.xsnow.http.subscriber;

import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ApiCallbackSubscriber<T> implements Observer<T> {
    private final ACallback<T> callback;

    public ApiCallbackSubscriber(ACallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        callback.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            callback.onFail(((ApiException) e).getCode(), e.getMessage());
        } else {
            callback.onFail(ApiException.UNKNOWN, e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }
}
