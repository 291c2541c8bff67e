/*
 * Checks a remote service for a newer app build, reports crashes, and estimates the gap between
 * the device clock and server time. Every network call builds an HttpRequest with a
 * ResponseCallback and hands it to the shared TaskExecutor pool, so results arrive in callbacks
 * rather than as return values. Each update response goes through handleResponse. That method
 * either passes an UpdateInfo to the caller's UpdateCallback or UpdateListener or, when neither is
 * given, shows a forced-update prompt or a notification itself. The measured clock offset is
 * stored in SdkConfig.
 */
package update.network;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import update.IconUtils;
import analytics.core.SdkConfig;
import analytics.core.model.CrashInfo;
import update.util.CrashFormatter;
import analytics.core.util.SdkLogger;
import update.util.SdkUtils;
import analytics.core.util.StringUtils;
import update.util.UpdatePreferences;
import update.callback.UpdateCallback;
import analytics.core.callback.UpdateListener;
import update.entity.UpdateInfo;
import update.core.SdkContext;
import update.report.ErrorReporter;
import update.http.ResponseCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    public static final String logTag = "PGY_PgyHttpRequest";
    public long timestamp;
    /**
     * Written only through setServerOffset; syncServerTime stores its result in SdkConfig, not
     * here.
     */
    public long serverOffset;
    /**
     * Group 1 is a run of digits and dots and group 2 is whole digits, separated by one whitespace
     * character; syncServerTime uses only the whole match, for example "0.5 100".
     */
    public String timePatternSource = "([\\d.]+)\\s(\\d+)";
    public Pattern timePattern;
    public boolean enabled = true;
    //采用单例模式
    public static volatile UpdateChecker instance = null;

    public UpdateChecker() {
        // Compiled once here, so every syncServerTime response reuses the same Pattern.
        timePattern = Pattern.compile(timePatternSource);
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static UpdateChecker getInstance() {
        //判断instance是否为空
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Passing no callback makes handleResponse act on the result itself, with a prompt or a
     * notification.
     */
    public void checkUpdateDefault(Activity activity) {
        checkUpdate(activity, null);
    }

    /**
     * The activity must be non-null, because onSuccess logs its class name before the response is
     * parsed. Network failures reach updateCallback.onRequestFailed, while a nonzero code or bad
     * JSON reaches onCheckFailed instead.
     */
    public void checkUpdate(final Activity activity, final UpdateCallback updateCallback) {
        Log.d(logTag, "checkSoftwareUpdate");
        String requestUrl = SdkUtils.getUpdateUrl();
        SdkLogger.log(logTag, "start new versions network request =" + requestUrl);

        HttpRequest request = new HttpRequest(requestUrl, "GET", new ResponseCallback() {
            @Override
            public void onSuccess(String message) {
                Log.d(logTag, "checkSoftwareUpdate finish current activity = " + activity.getLocalClassName());
                handleResponse(message, activity, updateCallback, null);
            }

            @Override
            public void onFailure(Exception e) {
                //此处为请求失败回调
                if (updateCallback != null) {
                    SdkLogger.log(logTag, "request is fail and callback is not null");
                    updateCallback.onRequestFailed("request is fail and callback is not null");
                }
                SdkLogger.log(logTag, "show delog fail");
            }
        });
        // The request runs on the pool, so this method returns before any callback fires.
        TaskExecutor.getInstance().execute(request);
    }

    /**
     * Same flow as checkUpdate, but results go to an UpdateListener, and both network and server
     * failures end in onFailed.
     */
    public void checkUpdateWithListener(final Activity activity, final UpdateListener updateListener) {
        SdkLogger.log(logTag, "checkSoftwareUpdate");
        String requestUrl = SdkUtils.getUpdateUrl();
        SdkLogger.log(logTag, "start new versions network request =" + requestUrl);
        HttpRequest request = new HttpRequest(requestUrl, "GET", new ResponseCallback() {
            @Override
            public void onSuccess(String message) {
                Log.d(logTag, "checkSoftwareUpdate finish current activity = " + activity.getLocalClassName());
                handleResponse(message, activity, null, updateListener);
            }

            @Override
            public void onFailure(Exception e) {
                //此处为请求失败回调
                if (updateListener != null) {
                    SdkLogger.log(logTag, "request is fail and callback is not null");
                    updateListener.onFailed("request is fail and callback is not null");
                }
                SdkLogger.log(logTag, "show delog fail");
            }
        });
        TaskExecutor.getInstance().execute(request);
    }

    /**
     * Expects a JSON object whose integer code is zero on success. Either receiver may be null;
     * when both are null the SDK reacts to the result on its own, and failures are only logged.
     */
    public final void handleResponse(String message, Activity activity, UpdateCallback updateCallback, UpdateListener updateListener) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            int responseCode = jsonObject.getInt("code");

            // A nonzero code notifies the listener before the callback, each with the server's
            // message field, and stops here.
            if (responseCode != 0) {
                if (updateListener != null) {
                    Log.d(logTag, "request is fail and callback is not null");
                    updateListener.onFailed(jsonObject.getString("message"));
                }
                if (updateCallback != null) {
                    Log.d(logTag, "request is fail and callback is not null");
                    updateCallback.onCheckFailed(jsonObject.getString("message"));
                }
                Log.d(logTag, "checkSoftwareUpdate request Faile message= " + jsonObject.getString("message"));
                return;
            }

            // The payload under data is read as text and parsed again as its own object.
            String data = jsonObject.getString("data");
            JSONObject json = new JSONObject(data);

            //是否需要强制更新
            boolean needForceUpdate = json.getBoolean("needForceUpdate");
            //是否有新版本
            boolean needUpdateApp = json.getBoolean("buildHaveNewVersion");
            //app下载地址
            String apkDownloadUrl = json.getString("downloadURL");
            //app更新描述
            String buildUpdateDescription = json.getString("buildUpdateDescription");
            //app版本号
            String buildVersionNo = json.getString("buildVersionNo");
            //app版本短链
            String buildShortcutUrl = json.getString("buildShortcutUrl");
            // Each of these ten fields is required: a missing key or wrong type throws
            // JSONException and ends in the catch below, so nothing is delivered from a half-read
            // payload.
            int buildBuildVersion = json.getInt("buildBuildVersion");
            String forceUpdateVersion = json.getString("forceUpdateVersion");
            String forceUpdateVersionNo = json.getString("forceUpdateVersionNo");
            String buildVersion = json.getString("buildVersion");

            // Without caller receivers, a forced update takes priority over an ordinary new
            // version; if neither flag is set, nothing happens.
            if (updateListener == null && updateCallback == null) {
                //强制更新
                if (needForceUpdate) {
                    // The shortcut URL, description and version number are saved to
                    // UpdatePreferences before show is called, and SdkContext is marked as forced
                    // only afterwards.
                    UpdatePreferences.getInstance().setShortcutUrl(buildShortcutUrl);
                    UpdatePreferences.getInstance().setUpdateDescription(buildUpdateDescription);
                    UpdatePreferences.getInstance().setVersionNo(buildVersionNo);
                    UpdatePreferences.getInstance().show(SdkContext.getInstance().getContext());
                    SdkContext.getInstance().setForceUpdate(needForceUpdate);
                } else if (needUpdateApp) {
                    // Tapping the notification opens buildShortcutUrl in whatever app handles
                    // ACTION_VIEW for that URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildShortcutUrl));
                    // FLAG_IMMUTABLE means the wrapped intent cannot be altered by whoever
                    // receives the PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(SdkContext.getInstance().getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

                    Notification notification = null;
                    NotificationManager notificationManager = null;
                    // From API 26 a notification must name a channel, so channel "1" is created on
                    // every call and attached through setChannelId.
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel channel = new NotificationChannel("1", "channel_name", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager = (NotificationManager) SdkContext.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(channel);
                        Notification.Builder builder = new Notification.Builder(SdkContext.getInstance().getContext())
                                .setTicker("Pgy Ticker")
                                .setContentTitle("版本更新")
                                .setContentText(buildUpdateDescription)
                                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                                .setAutoCancel(true)
                                .setLargeIcon(IconUtils.getAppIcon())
                                .setContentIntent(pendingIntent)
                                .setChannelId("1");
                        notification = builder.build();
                    } else {
                        // Older releases need no channel; this builder sets no auto-cancel, so the
                        // notification stays after it is tapped.
                        Notification.Builder builder = new Notification.Builder(SdkContext.getInstance().getContext())
                                .setTicker("Pgy Ticker")
                                .setContentTitle("版本更新")
                                .setContentText(buildUpdateDescription)
                                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                                .setContentIntent(pendingIntent)
                                .setLargeIcon(IconUtils.getAppIcon());

                        notificationManager = getNotificationManager();
                        notification = builder.getNotification();
                    }
                    // The fixed id 1 makes a later update notification replace an earlier one
                    // instead of stacking.
                    notificationManager.notify(1, notification);
                }
            } else {
                Log.d(logTag, "request is success and callback is not null");
                // With a receiver present, every parsed field is copied into UpdateInfo and the
                // SDK shows nothing itself, so the caller decides what to do even for a forced
                // update.
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setNeedForceUpdate(needForceUpdate);
                updateInfo.setHaveNewVersion(needUpdateApp);
                updateInfo.setDownloadUrl(apkDownloadUrl);
                updateInfo.setUpdateDescription(buildUpdateDescription);
                updateInfo.setVersionNo(buildVersionNo);
                updateInfo.setShortcutUrl(buildShortcutUrl);
                updateInfo.setBuildBuildVersion(buildBuildVersion);
                updateInfo.setForceUpdateVersion(forceUpdateVersion);
                updateInfo.setForceUpdateVersionNo(forceUpdateVersionNo);
                updateInfo.setBuildVersion(buildVersion);
                if (updateListener != null) {
                    updateListener.onUpdateAvailable(updateInfo);
                }
                if (updateCallback != null) {
                    updateCallback.onUpdateAvailable(updateInfo);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, a missing field or a wrong type lands here; unlike the nonzero-code
            // path, the callback is notified before the listener.
            Log.e(logTag, "JSONException e=" + e.getMessage());
            if (updateCallback != null) {
                Log.d(logTag, "request is fail and callback is not null");
                updateCallback.onCheckFailed(e.getMessage());
            }
            if (updateListener != null) {
                Log.d(logTag, "request is fail and callback is not null");
                updateListener.onFailed(e.getMessage());
            }
        }
    }

    /**
     * Body and callback go to the four-argument HttpRequest constructor; reportError passes a null
     * callback, so the outcome of that post is not observed.
     */
    public void postRequest(String url, String body, ResponseCallback callback) {
        HttpRequest request = new HttpRequest(url, body, "POST", callback);
        TaskExecutor.getInstance().execute(request);
    }

    /**
     * A null url builds a CrashInfo from the throwable and hands it to ErrorReporter. Otherwise
     * the url string itself is posted as the body to the fixed address, and the throwable is not
     * used. No Exception raised while reporting escapes to the caller; it is logged instead.
     */
    public void reportError(String url, Throwable e) {
        try {
            Log.d(logTag, "send error info massage");
            if (url == null) {
                final CrashInfo crashInfo = SdkUtils.createCrashInfo(e);
                SdkLogger.log(logTag, "生成一条报错信息：" + CrashFormatter.format(crashInfo));
                ErrorReporter.getInstance().report(crashInfo);
            } else {
                SdkLogger.log(logTag, "上报奔溃日志-->>：" + url);
                UpdateChecker.getInstance().postRequest("https://collecter.pgyer.com/", url, null);
            }
        } catch (Exception e1) {
            Log.e(logTag, "Exception=" + e1.getMessage());
        }

    }

    /**
     * Fetches text from the fixed address, takes the first match of timePattern and turns it into
     * server time in milliseconds, then stores local minus server time in SdkConfig. A failed
     * request, no match or unparsable parts leave the stored offset untouched.
     */
    public void syncServerTime() {
        HttpRequest request = new HttpRequest("https://collecter.pgyer.com/", "GET", new ResponseCallback() {
            @Override
            public void onSuccess(String message) {
                // Local time is captured on arrival, before parsing, so the parsing work does not
                // add to the measured difference.
                long localTimestamp = System.currentTimeMillis();
                Log.d(logTag, "result===" + message);
                Matcher m = timePattern.matcher(message);
                String timeStr = null;
                if (m.find()) {
                    timeStr = m.group();
                }
                if (!TextUtils.isEmpty(timeStr)) {
                    SdkLogger.debug("时间--->>" + timeStr.length());
                    // The split below needs exactly one space; a match separated by a tab or
                    // newline, which the pattern also accepts, is skipped.
                    if (timeStr.contains(" ")) {
                        if (StringUtils.countOccurrences(timeStr, " ") == 1) {
                            String[] time = timeStr.split(" ");
                            String ms = time[0];
                            String lastStr = time[1];
                            SdkLogger.logValue("lastStr===22===", lastStr);
                            // Double.valueOf and Long.valueOf run only when both StringUtils
                            // checks return non-null. The pattern alone accepts text such as
                            // "1.2.3", which Double.valueOf rejects.
                            if (StringUtils.toDouble(ms) != null && StringUtils.toLong(lastStr) != null) {
                                double milliSecond = Double.valueOf(ms);
                                long second = Long.valueOf(lastStr);
                                SdkLogger.log(logTag, "ms===" + milliSecond + "second===" + second);
                                // The two parts are added before scaling: "0.5 100" gives
                                // floor(100.5 * 1000) = 100500.
                                long serverTime = (long) Math.floor((milliSecond + second) * 1000);
                                SdkLogger.log(logTag, "ServerTime===" + serverTime);
                                // A positive value means the device clock is ahead of the server:
                                // local 101000 against server 100500 gives 500.
                                long mistiming = localTimestamp - serverTime;
                                SdkLogger.log(logTag, "Mistiming===" + mistiming);
                                // 时钟差小于容限值时视为无偏差
                                SdkConfig.setTimeOffset(Math.abs(mistiming) < SdkConfig.tolerance ? 0 : mistiming);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                //此处是请求失败时的回调
                SdkLogger.log(logTag, "show delog fail");
            }
        });
        TaskExecutor.getInstance().execute(request);
    }

    public void setServerOffset(long serverOffset) {
        this.serverOffset = serverOffset;
    }

    /**
     * Used by the pre-API-26 branch; it reads the system service from the SDK context on each
     * call.
     */
    public final NotificationManager getNotificationManager() {
        NotificationManager notificationManager = (NotificationManager) SdkContext.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }
}
