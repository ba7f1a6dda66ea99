package app.rail.core.route.schedule;

/**
 * Boxed fields may be null; fromEntity needs platform to be non-null.
 */
public class ScheduleEntity {
  public String code, type, routeDeparture, routeArrival, departureStation, arrivalStation;
  public Integer departureHour, departureMinute, travelTime, platform;
}
