package app.station.data;

/**
 * Boxed fields may be null; only id is a primitive.
 */
public class StopRecord {
  public int id;
  public String name, code;
  public Integer sequence, arrivalOffset;
  public Float latitude, longitude;
}
