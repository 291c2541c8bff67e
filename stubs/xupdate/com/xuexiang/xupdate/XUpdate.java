// A working replacement of XUpdate 2.x (com.xuexiang.xupdate), written for this project from the app's calls; not the vendor's code.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateDownloader;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.util.Map;
import java.util.TreeMap;

/** The global update settings; UpdateManager.Builder starts from them. */
public class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();

    Application context;
    boolean debug;
    boolean wifiOnly;
    boolean isGet = true;
    boolean autoMode;
    final Map<String, Object> params = new TreeMap<>();
    IUpdateParser parser;
    IUpdateHttpService httpService;
    IUpdateDownloader downloader;
    private OnUpdateFailureListener failureListener;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public void init(Application application) {
        context = application;
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        this.isGet = isGet;
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setIUpdateParser(IUpdateParser parser) {
        this.parser = parser;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public XUpdate setIUpdateDownLoader(IUpdateDownloader downloader) {
        this.downloader = downloader;
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public static Context getContext() {
        return INSTANCE.context;
    }

    /** Reports a failed step to the failure listener set at that moment. */
    public static void onUpdateError(int code, String detail) {
        UpdateError error = new UpdateError(code, detail);
        if (INSTANCE.debug) Log.d("XUpdate", error.getDetailMsg());
        if (INSTANCE.failureListener != null) INSTANCE.failureListener.onFailure(error);
    }
}
