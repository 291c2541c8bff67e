/*
 * Sets up the analytics SDK once per process. Builder.start() guards on isInit, and the private
 * constructor does the setup. It stores the shared context, loads the client id, and validates the
 * API key and front JS key. Keys come from the builder or from manifest meta-data. It then merges
 * the requested features into SdkConfig, syncs server time and starts the SDK. State is shared
 * through public static fields that other classes read directly.
 */
package analytics.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import analytics.core.util.ManifestReader;
import analytics.core.util.PrefsStore;
import analytics.core.util.StringUtils;
import analytics.core.callback.UpdateListener;
import analytics.core.listener.TestDataListener;
import analytics.core.feature.FeatureType;
import analytics.core.service.SdkStarter;
import analytics.core.config.SdkVersion;
import analytics.core.update.UpdateChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AnalyticsSDK
 */
public class AnalyticsSdk {
  // Log Tag
  public static final String TAG = "ACME_AnalyticsSdkApi";

  // The global context
  public static Context mContext;

  //   Notify the callback of the data in test mode
  public static TestDataListener testDataCallback;

  // SDK Whether initialization has been completed
  public static boolean isInit = false;

  // temporary feature set
  public static List<String> temporaryFeatures = new ArrayList<>();

  /**
   * Order matters: PrefsStore must be initialised before SdkConfig.initClientId(), which reads and
   * writes the stored client id.
   */
  private AnalyticsSdk(Builder builder) {
    mContext = builder.context;

    PrefsStore.init(mContext);

    // The flag is set before the key checks. If a check below returns early, a later
    // Builder.start() only logs and does not retry.
    isInit = true;

    // Initialization client id
    SdkConfig.initClientId();

    // check apikey
    String apiKey =
        builder.apiKey == null ? ManifestReader.getMetaString("PGYER_API_KEY", mContext)
            : builder.apiKey;
    // A key missing from the builder falls back to manifest meta-data. On failure it returns
    // before SdkConfig holds either key, and no features, time sync or start happen.
    if (!StringUtils.getValidator().isValid(apiKey)) {
      String errorCode = "error code 100001";
      Toast.makeText(mContext, "Apikey error\uff0c" + errorCode, Toast.LENGTH_LONG).show();
      Log.d(TAG, "current user ApiKey fail\uff0c" + errorCode + "\uff0cseek " + "https://seed.acme.example/vJOlUDPI");
      return;
    }

    // check frontJsKey
    String frontJsKey = builder.frontJsKey == null ? ManifestReader.getMetaString(
        "PGYER_FRONTJS_KEY", mContext) : builder.frontJsKey;
    if (!StringUtils.getValidator().isValid(frontJsKey)) {
      String errorCode = "error code 100003";
      Toast.makeText(mContext, "token error\uff0c" + errorCode, Toast.LENGTH_LONG).show();
      Log.d(TAG, "current user token fail\uff0c" + errorCode + "\uff0cseek " + "https://seed.acme.example/vJOlUDPI");
      return;
    }
    // Both keys are stored only after both have passed validation.
    SdkConfig.setApiKey(apiKey);
    SdkConfig.setFrontJsKey(frontJsKey);

    // channel
    String channel = ManifestReader.getMetaString("PGYER_CHALNNEL_KEY", mContext);
    // An empty or absent channel leaves SdkConfig.channel at its default.
    if (!TextUtils.isEmpty(channel)) {
      SdkConfig.setChannel(channel);
    }

    // enable feature
    List<String> features = builder.features;
    // The manifest flag adds CHECK_UPDATE to the builder's list, without duplicating it if the
    // caller already asked for it.
    boolean checkUpdateEnable =
        ManifestReader.getMetaBoolean("PGYER_FEATURE_CHECK_UNPDATE", mContext);
    if (checkUpdateEnable) {
      String code = FeatureType.CHECK_UPDATE.getName();
      if (!features.contains(code)) features.add(code);
    }

    if (temporaryFeatures.size() > 0) {
      for (String temporary : temporaryFeatures) {
        if (!features.contains(temporary)) features.add(temporary);
      }
    }
    // Queued temporary features are consumed here. On the early-return paths above they stay
    // queued.
    temporaryFeatures.clear();

    if (features.size() > 0) SdkConfig.enableFeatures(features);

    // sync server time
    update.network.UpdateChecker.getInstance().syncServerTime();

    // start
    SdkStarter.start();
  }

  public static boolean isInitialized() {
    return isInit;
  }

  /**
   * Same as checkUpdateWithCallback with a null listener.
   */
  public static void checkUpdate(Activity activity) {
    checkUpdateWithCallback(activity, null);
  }

  public static void checkUpdateWithCallback(Activity activity, final UpdateListener callback) {
    UpdateChecker.getInstance().checkUpdate(activity, callback);
  }

  public static String getSdkVersion() {
    return SdkVersion.VERSION;
  }

  /**
   * Collects the context, keys and features for the constructor. Keys left null fall back to
   * manifest values.
   */
  public static class Builder {
    private Context context;
    private String apiKey;
    private String frontJsKey;
    private List<String> features = new ArrayList<>();

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public Builder start() {
      if (!AnalyticsSdk.isInitialized()) {
        // The local time is passed to setServerOffset before construction. The constructor later
        // calls syncServerTime on the same object.
        update.network.UpdateChecker.getInstance().setServerOffset(new Date().getTime());

        // Configure with builder sdk
        new AnalyticsSdk(this);

      } else {
        Log.d(TAG, "The AcmeSDK has already been initialized");
      }
      return this;
    }
  }
}
