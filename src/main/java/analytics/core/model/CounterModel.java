/*
 * Counter value wrapper; count is not written into attributes.
 */
package analytics.core.model;

public class CounterModel extends JsonModel {
  public Integer count;


}
