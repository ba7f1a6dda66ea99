/*
 * Plain data holder for one departure's time, route, codes and transitions.
 */
package app.timetable;

public class Departure
{
    public long timestamp;
    public String routeName;
    public String departureCode;
    public String arrivalCode;
    public int departureHour;
    public String transitions;
}
