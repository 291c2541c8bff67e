// A working replacement of XUpdate 2.x (com.xuexiang.xupdate), written for this project from the app's calls; not the vendor's code.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

/** What a prompter may do with the version it shows. */
public interface IUpdateProxy {
    void startDownload(UpdateEntity updateEntity, OnFileDownloadListener downloadListener);

    void backgroundDownload();
}
