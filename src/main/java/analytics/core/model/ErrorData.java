/*
 * Error payload: a numeric message code plus a nested ViewEvent detail.
 */
package analytics.core.model;

public class ErrorData extends JsonModel {
  public int message;
  public ViewEvent detail;

  public void setMessage(int message) {
    this.message = message;
    put("message", message);
  }

  public void setDetail(ViewEvent detail) {
    this.detail = detail;
    put("detail", detail);
  }
}
