/*
 * Size fields with no setters, so they never reach the attribute map.
 */
package analytics.core.model;

public class ScreenSize extends JsonModel {
  public Float height;
  public Float ratio;
  public Float width;

}
