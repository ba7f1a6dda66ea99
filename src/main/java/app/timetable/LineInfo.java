package app.timetable;

/**
 * One train of a searched route: its times at the departure and arrival stations ("HH:mm"), its
 * route ends, and the day's delay and platform (0 when unknown). Filled by
 * ScheduleDatabase.findTrainRoutes.
 */
public class LineInfo
{
    public String trainCode;
    public String departureStationCode;
    public String departureTime;
    public String arrivalTime;
    public String rawRouteDeparture;
    public String routeDeparture;
    public String rawRouteArrival;
    public String routeArrival;
    public boolean isRunning;
    public int delay;
    public int platform;
}
