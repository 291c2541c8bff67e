package com.evvelio.networklib.callback;

import com.evvelio.networklib.exception.ApiException;
import com.evvelio.networklib.reflect.TypeToken;

/**
 * A request's result: onStart, then onSuccess with the reply's data as T or onError, then onCompleted.
 */
public abstract class SimpleCallBack<T> extends TypeToken<T> {
    public void onStart() {
    }

    /**
     * A throw from here goes to onError, and onCompleted still runs.
     */
    public abstract void onSuccess(T t) throws Throwable;

    public abstract void onError(ApiException e);

    public void onCompleted() {
    }
}
