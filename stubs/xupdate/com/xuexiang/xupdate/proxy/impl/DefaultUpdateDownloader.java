// A working replacement of XUpdate 2.x (com.xuexiang.xupdate), written for this project from the app's calls; not the vendor's code.
package com.xuexiang.xupdate.proxy.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.proxy.IUpdateDownloader;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;

/**
 * Downloads the package through the entity's http service into the cache folder "xupdate" and, once
 * the listener agrees, hands it to the installer.
 */
public class DefaultUpdateDownloader implements IUpdateDownloader {

    @Override
    public void startDownload(UpdateEntity updateEntity, final OnFileDownloadListener listener) {
        final Context context = XUpdate.getContext();
        String url = updateEntity.getDownloadUrl();
        String dir = new File(context.getCacheDir(), "xupdate").getPath();
        String fileName = Uri.parse(url).getLastPathSegment();
        updateEntity.getIUpdateHttpService().download(url, dir, fileName, new IUpdateHttpService.DownloadCallback() {
            @Override
            public void onStart() {
                if (listener != null) listener.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                if (listener != null) listener.onProgress(progress, total);
            }

            @Override
            public void onSuccess(File file) {
                if (listener == null || listener.onCompleted(file)) install(context, file);
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) listener.onError(throwable);
                XUpdate.onUpdateError(UpdateError.DOWNLOAD_FAILED, throwable.getMessage());
            }
        });
    }

    /**
     * Empty here, whereas XUpdate's downloader keeps the running download going in the background
     * with a notification.
     */
    @Override
    public void backgroundDownload() {
    }

    private static void install(Context context, File apk) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".updateFileProvider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
