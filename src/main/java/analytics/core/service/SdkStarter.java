package analytics.core.service;

import analytics.core.AnalyticsSdk;
import analytics.core.SdkConfig;
import update.core.SdkContext;

/**
 * Starts the session once the keys are checked: the network layer gets the context.
 */
public class SdkStarter {
  /**
   * Needs AnalyticsSdk.mContext set first, and each call restarts the session clock.
   */
  public static void start() {
    SdkContext.getInstance().setContext(AnalyticsSdk.mContext);
    SdkConfig.setSessionStart(System.currentTimeMillis());
  }
}
