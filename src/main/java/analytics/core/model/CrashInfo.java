/*
 * Crash report model. Each setter stores its field and also puts a value into the JsonModel
 * attribute map that gets serialized. Several JSON keys differ from the field names, such as
 * clientID, sessionID, messageID, deviceData, refererURL and currentURL. Only values set through
 * setters are sent.
 */
package analytics.core.model;

/**
 * @class : Crash Log model
 */
public class CrashInfo extends JsonModel {
  public int type;
  public String clientId;
  public String sessionId;
  public String messageId;
  public ErrorData data;
  public DeviceInfo deviceInfo;
  public String refererUrl;
  public String refererRoute;
  public String currentUrl;
  public String currentRoute;
  public String version;
  /**
   * When userData is a String, JsonModel skips it in the map and appends its text raw into the
   * JSON output. This means it must already be valid JSON.
   */
  public Object userData;
  public String userAgent;
  public String token;
  public ViewPort viewPort;

  public void setType(int type) {
    this.type = type;
    put("type", type);
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
    put("clientID", clientId);
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
    put("sessionID", sessionId);
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
    put("messageID", messageId);
  }

  public String getMessageId() {
    return this.messageId;
  }

  public void setData(ErrorData data) {
    this.data = data;
    // Nested models are serialized through their own toJsonObject().
    put("data", data);
  }

  public ErrorData getData() {
    return this.data;
  }

  public void setDeviceInfo(DeviceInfo deviceInfo) {
    this.deviceInfo = deviceInfo;
    // The device block is sent under the key deviceData, not deviceInfo.
    put("deviceData", deviceInfo);
  }

  public DeviceInfo getDeviceInfo() {
    return this.deviceInfo;
  }

  public void setRefererUrl(String refererUrl) {
    this.refererUrl = refererUrl;
    put("refererURL", refererUrl);
  }

  public void setRefererRoute(String refererRoute) {
    this.refererRoute = refererRoute;
    put("refererRoute", refererRoute);
  }

  public void setCurrentUrl(String currentUrl) {
    this.currentUrl = currentUrl;
    put("currentURL", currentUrl);
  }

  public void setCurrentRoute(String currentRoute) {
    this.currentRoute = currentRoute;
    put("currentRoute", currentRoute);
  }

  public void setVersion(String version) {
    this.version = version;
    put("version", version);
  }

  public void setUserData(Object userData) {
    this.userData = userData;
    put("userData", userData);
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
    put("userAgent", userAgent);
  }

  public void setToken(String token) {
    this.token = token;
    put("token", token);
  }

  public void setViewPort(ViewPort viewPort) {
    this.viewPort = viewPort;
    put("viewPort", viewPort);
  }
}
