/*
 * Holds SDK-wide settings as static fields: keys, channel, session timing, server time offset,
 * client and device ids, and feature flags. Feature flags are an int array indexed by each
 * FeatureType code, set by enableFeatures and read by isFeatureEnabled. initClientId needs
 * AnalyticsSdk.mContext and PrefsStore to be ready first.
 */
package analytics.core;

import android.text.TextUtils;

import analytics.core.util.SdkLogger;
import analytics.core.util.PrefsStore;
import analytics.core.util.StringUtils;
import analytics.core.feature.FeatureType;

import java.util.List;

public class SdkConfig {
  // session start time
  public static long sessionStart = 0;
  // app api key
  public static String apiKey = "";
  // web front js key
  public static String frontJsKey = "";
  // channel mark
  public static String channel = "";
  // feature code list
  public static int[] featureFlags = new int[FeatureType.CODE_MAP.size()];
  // client id
  public static String clientId;

  public static String deviceId;

  // session timeout
  public static long sessionTimeout = 5 * 60 * 1000L;

  // local clock minus server clock, 0 when within tolerance
  public static long timeOffset = 0;
  /**
   * Tolerance in milliseconds (one second) for treating local and server clocks as matching.
   */
  public static long tolerance = 1000L;

  public static void setTimeOffset(long offset) {
    timeOffset = offset;
  }

  public static void setSessionStart(long time) {
    sessionStart = time;
  }

  public static void setApiKey(String key) {
    apiKey = key;
  }

  public static void enableFeatures(List<String> features) {
    for (String feature : features) {
      // Each name is mapped to its FeatureType code and that array slot is set to 1. Flags are
      // only ever turned on here.
      featureFlags[FeatureType.fromName(feature).getCode()] = 1;
    }
  }

  public static long getSessionStart() {
    return sessionStart;
  }

  public static void setFrontJsKey(String frontJsKey) {
    SdkConfig.frontJsKey = frontJsKey;
  }

  public static void setChannel(String channel) {
    SdkConfig.channel = channel;
  }

  public static boolean isFeatureEnabled(FeatureType type) {
    return featureFlags[type.getCode()] == 1;
  }

  /**
   * Reuses a persisted client id, or derives one from the device and stores it. The device id is
   * recomputed on every call.
   */
  public static void initClientId() {
    clientId = PrefsStore.get("key_name_clientID");
    if (TextUtils.isEmpty(clientId)) {
      clientId = StringUtils.getDeviceId(AnalyticsSdk.mContext);
      PrefsStore.put("key_name_clientID", clientId);
    }
    SdkLogger.debug("clientID----000----->>>>" + clientId);
    // set device id
    deviceId = StringUtils.getHardwareId();
  }
}
