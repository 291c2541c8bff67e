package analytics.core.model;

/**
 * Sent with the short keys "h", "w" and "r". The float arguments are boxed to Float, a type
 * addAttribute() writes.
 */
public class ViewPort extends JsonModel {

  public Float height;
  public Float width;
  public Float ratio;


  /**
   * set ViewPort height
   */
  public void setHeight(float height) {
    this.height = height;
    put("h", getHeight());
  }

  /**
   * get ViewPort height
   */
  public Float getHeight() {
    return this.height;
  }


  /**
   * set ViewPort width
   */
  public void setWidth(float width) {
    this.width = width;
    put("w", getWidth());
  }

  /**
   * set ViewPort Ratio
   */
  public void setRatio(float ratio) {
    this.ratio = ratio;
    put("r", getRatio());
  }

  /**
   * get ViewPort Ratio
   */
  public Float getRatio() {
    return this.ratio;
  }


  /**
   * get ViewPort width
   */
  public Float getWidth() {
    return this.width;
  }
}
