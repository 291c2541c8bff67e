// A plain stand-in for Aliyun EMAS HA (com.alibaba.ha.adapter), so the project's code runs without the service; not the vendor's code.
package com.alibaba.ha.adapter;

import android.app.Application;
import android.content.Context;

/** The start settings; the stand-in keeps them and sends nothing. */
public class AliHaConfig {
    public String appKey;
    public String appVersion;
    public String appSecret;
    public String channel;
    public String userNick;
    public Application application;
    public Context context;
    public boolean isAliyunos;
    public String rsaPublicKey;
}
