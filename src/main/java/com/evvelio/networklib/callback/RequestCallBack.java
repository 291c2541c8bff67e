/*
 * Gets a request's result through onNext, or the failure through onError.
 */
package com.evvelio.networklib.callback;

public interface RequestCallBack<T> {
    void onNext(T t);

    void onError(Throwable e);
}
