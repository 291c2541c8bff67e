/*
 * Page or view event data reused as crash detail. Only the setter-backed fields reach JSON: view,
 * trace, file, line, err and hide. Other fields stay out of the output.
 */
package analytics.core.model;

public class ViewEvent extends JsonModel {
  public String componentName;
  public Float firstPaintTime;
  public Float domReadyTime;
  public String pageName;
  public CounterModel counter;
  public Float hideTime;
  public Float responseTime;
  public Float scrollDepth;
  public Float scrollRatio;
  public Float duration;
  public Float pageLoadTime;
  public String err;
  public String trace;
  public String src;
  public Integer line;
  public Integer column;
  public String pageUrl;

  public Long viewTime;

  public ScreenSize screenSize;

  public void setViewTime(Long viewTime) {
    this.viewTime = viewTime;
    // The view time is sent under the key view.
    put("view", getViewTime());
  }

  public Long getViewTime() {
    return this.viewTime;
  }

  public void setStackTrace(String stackTrace) {
    this.trace = stackTrace;
    put("trace", stackTrace);
  }

  /**
   * The file name is stored in src but sent under the key file.
   */
  public void setFile(String file) {
    this.src = file;
    put("file", file);
  }

  public void setLine(Integer line) {
    this.line = line;
    put("line", getLine());
  }

  public Integer getLine() {
    return this.line;
  }

  public void setErr(String err) {
    this.err = err;
    put("err", err);
  }

  public void setHideTime(Float hideTime) {
    this.hideTime = hideTime;
    put("hide", hideTime);
  }
}
