/*
 * Streams a GET reply's body to the file savePath/saveName, reporting progress and then the saved
 * path through BaseRequest's send and deliver flow. An error while writing goes to onError.
 */
package com.evvelio.networklib.request;

import com.evvelio.networklib.callback.DownloadProgressCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * A GET whose body is streamed to savePath/saveName, with progress.
 */
public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        super(url, "GET");
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    public <T> Call execute(DownloadProgressCallBack<T> callBack) {
        return send(callBack::onStart, response -> {
            File file = new File(savePath, saveName);
            // The result of mkdirs is ignored; if the folder cannot be created, opening the stream
            // throws and the failure path runs.
            file.getParentFile().mkdirs();
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length, and then the done flag below is
            // never true.
            long total = body.contentLength();
            long read = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    long bytesRead = read;
                    // bytesRead is copied because the lambda needs an effectively final value. If
                    // reads fill the buffer, a 20000-byte body reports 8192, 16384 and 20000, and
                    // only the last is flagged done.
                    deliver(() -> callBack.update(bytesRead, total, bytesRead == total));
                }
            }
            // Runs after both streams are closed, so the file is complete when the path is
            // reported.
            deliver(() -> callBack.onComplete(file.getPath()));
        }, callBack::onError);
    }
}
