/*
 * The SDK version string, kept as a compile-time constant.
 */
package analytics.core.config;

public class SdkVersion {
  public static final String VERSION = "1.0.0";
}
