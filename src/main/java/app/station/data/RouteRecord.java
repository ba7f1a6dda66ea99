package app.station.data;

/**
 * Boxed fields may be null; toEntity needs lineId to be non-null.
 */
public class RouteRecord {
  public String stationName, stationCode, routeName, routeCode, direction, color;
  public Integer sequence, startIndex, endIndex, lineId;
}
