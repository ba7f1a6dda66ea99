/*
 * Plain station stop record; its boxed fields can hold null.
 */
package app.station.data;

public class StopRecord {
  public int id;
  public String code, title;
  public Integer isActive, isIntersection;
  public Float latitude, longitude;
}
