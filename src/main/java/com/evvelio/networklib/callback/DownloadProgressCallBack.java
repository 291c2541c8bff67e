/*
 * Gets download events: an optional start, byte-count progress, the saved file's path when
 * finished, or an error.
 */
package com.evvelio.networklib.callback;

import com.evvelio.networklib.exception.ApiException;

public abstract class DownloadProgressCallBack<T> {
    public void onStart() {
    }

    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);

    public abstract void onError(ApiException e);
}
