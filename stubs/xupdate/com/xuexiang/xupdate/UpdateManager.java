// A working replacement of XUpdate 2.x (com.xuexiang.xupdate), written for this project from the app's calls; not the vendor's code.
package com.xuexiang.xupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.proxy.IUpdateDownloader;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;
import com.xuexiang.xupdate.proxy.IUpdateProxy;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.util.Map;
import java.util.TreeMap;

/**
 * One update run: asks the http service for the update info, parses it, lets the prompter ask the
 * user and hands the download to the downloader.
 */
public class UpdateManager implements IUpdateProxy {
    private final Builder builder;

    private UpdateManager(Builder builder) {
        this.builder = builder;
    }

    void update() {
        XUpdate global = XUpdate.get();
        if (global.wifiOnly && !onWifi(builder.context)) {
            XUpdate.onUpdateError(UpdateError.CHECK_NO_WIFI, null);
            return;
        }
        IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                parse(result);
            }

            @Override
            public void onError(Throwable error) {
                XUpdate.onUpdateError(UpdateError.CHECK_NET_REQUEST, error.getMessage());
            }
        };
        if (global.isGet) {
            builder.httpService.asyncGet(builder.url, builder.params, callback);
        } else {
            builder.httpService.asyncPost(builder.url, builder.params, callback);
        }
    }

    private void parse(String json) {
        try {
            if (builder.parser.isAsyncParser()) {
                builder.parser.parseJson(json, this::onParsed);
            } else {
                onParsed(builder.parser.parseJson(json));
            }
        } catch (Exception e) {
            XUpdate.onUpdateError(UpdateError.CHECK_PARSE, e.getMessage());
        }
    }

    private void onParsed(UpdateEntity entity) {
        if (entity == null) {
            XUpdate.onUpdateError(UpdateError.CHECK_PARSE, null);
        } else if (!entity.isHasUpdate()) {
            XUpdate.onUpdateError(UpdateError.CHECK_NO_NEW_VERSION, null);
        } else {
            entity.setIUpdateHttpService(builder.httpService);
            if (XUpdate.get().autoMode) {
                startDownload(entity, null);
            } else {
                builder.prompter.showPrompt(entity, this, new PromptEntity());
            }
        }
    }

    @Override
    public void startDownload(UpdateEntity entity, OnFileDownloadListener listener) {
        builder.downloader.startDownload(entity, listener);
    }

    @Override
    public void backgroundDownload() {
        builder.downloader.backgroundDownload();
    }

    private static boolean onWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static class Builder {
        final Context context;
        String url;
        final Map<String, Object> params;
        IUpdateParser parser;
        IUpdateHttpService httpService;
        IUpdatePrompter prompter;
        IUpdateDownloader downloader;

        Builder(Context context) {
            XUpdate global = XUpdate.get();
            this.context = context;
            params = new TreeMap<>(global.params);
            // The prompter is not copied from the global settings and has no default, so it stays
            // null unless updatePrompter is called, whereas XUpdate falls back to its built-in
            // update dialog.
            parser = global.parser;
            httpService = global.httpService;
            downloader = global.downloader;
        }

        public Builder updateUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder updateHttpService(IUpdateHttpService httpService) {
            this.httpService = httpService;
            return this;
        }

        public Builder updatePrompter(IUpdatePrompter prompter) {
            this.prompter = prompter;
            return this;
        }

        public Builder updateDownLoader(IUpdateDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public void update() {
            new UpdateManager(this).update();
        }
    }
}
