/*
 * Device and app description sent with crash reports. Setters mirror each field into the JSON
 * attribute map, using lowercase keys for app fields.
 */
package analytics.core.model;

public class DeviceInfo extends JsonModel {
  public Integer appVersionCode;
  public String appName;
  /**
   * This default stays out of the JSON until setOsType is called.
   */
  public String osType = "android";
  public String deviceId;
  public String brand;
  public String model;
  public Long freeRam;

  public Long freeDiskSpace;

  public boolean isRoot;
  public boolean isPortrait;
  public String appVersion;
  public String name;
  public int network;

  public void setNetwork(int network) {
    this.network = network;
    // The int is boxed to Integer, a type JsonModel serializes.
    put("network", getNetwork());
  }

  public Integer getNetwork() {
    return this.network;
  }

  public void setName(String name) {
    this.name = name;
    put("name", name);
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
    put("deviceID", deviceId);
  }

  public void setFreeRam(long freeRam) {
    this.freeRam = freeRam;
    // The long is boxed to Long so JsonModel includes it. A null would be skipped.
    put("freeRam", getFreeRam());
  }

  public Long getFreeRam() {
    return this.freeRam;
  }

  public void setFreeDiskSpace(long freeDiskSpace) {
    this.freeDiskSpace = freeDiskSpace;
    put("freeDiskSpace", getFreeDiskSpace());
  }

  public Long getFreeDiskSpace() {
    return this.freeDiskSpace;
  }

  public void setRoot(boolean root) {
    isRoot = root;
    put("isRoot", root);
  }

  public void setPortrait(boolean portrait) {
    isPortrait = portrait;
    put("isPortrait", portrait);
  }

  public void setAppVersionCode(Integer appVersionCode) {
    this.appVersionCode = appVersionCode;
    put("appversioncode", appVersionCode);
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
    put("appversion", appVersion);
  }

  public void setAppName(String appName) {
    this.appName = appName;
    put("appname", appName);
  }

  public void setOsType(String osType) {
    this.osType = osType;
    put("ostype", osType);
  }

  public void setBrand(String brand) {
    this.brand = brand;
    put("brand", brand);
  }

  public void setModel(String model) {
    this.model = model;
    put("model", model);
  }
}
