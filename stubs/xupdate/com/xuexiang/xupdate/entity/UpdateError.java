// A working replacement of XUpdate 2.x (com.xuexiang.xupdate), written for this project from the app's calls; not the vendor's code.
package com.xuexiang.xupdate.entity;

/** Why an update run stopped. */
public class UpdateError extends Throwable {
    public static final int CHECK_NET_REQUEST = 2000;
    public static final int CHECK_NO_WIFI = 2001;
    public static final int CHECK_PARSE = 2002;
    public static final int CHECK_NO_NEW_VERSION = 2003;
    public static final int DOWNLOAD_FAILED = 4000;

    private final int code;

    public UpdateError(int code, String detail) {
        super(detail);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDetailMsg() {
        String name;
        switch (code) {
            case CHECK_NET_REQUEST: name = "update check request failed"; break;
            case CHECK_NO_WIFI: name = "not on Wi-Fi"; break;
            case CHECK_PARSE: name = "update info could not be parsed"; break;
            case CHECK_NO_NEW_VERSION: name = "already the latest version"; break;
            default: name = "download failed";
        }
        return getMessage() == null ? name : name + ": " + getMessage();
    }
}
