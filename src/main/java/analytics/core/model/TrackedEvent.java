/*
 * Plain event record that is not a JsonModel and has no JSON form.
 */
package analytics.core.model;

public class TrackedEvent {
  public String name;
  public String category;
  public long timestamp;
  public String value;

  /**
   * This constructor leaves category null.
   */
  public TrackedEvent(String name, long timestamp, String value) {
    this.name = name;
    this.timestamp = timestamp;
    this.value = value;
  }

  public TrackedEvent(String name, String category, long timestamp, String value) {
    this.name = name;
    this.category = category;
    this.timestamp = timestamp;
    this.value = value;
  }

  public String getCategory() {
    return category;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
