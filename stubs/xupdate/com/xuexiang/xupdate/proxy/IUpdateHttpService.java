// A working replacement of XUpdate 2.x (com.xuexiang.xupdate), written for this project from the app's calls; not the vendor's code.
package com.xuexiang.xupdate.proxy;

import java.io.File;
import java.util.Map;

/** The network behind the update check and the package download. */
public interface IUpdateHttpService {
    void asyncGet(String url, Map<String, Object> params, Callback callBack);

    void asyncPost(String url, Map<String, Object> params, Callback callBack);

    void download(String url, String path, String fileName, DownloadCallback callback);

    void cancelDownload(String url);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }

    interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
