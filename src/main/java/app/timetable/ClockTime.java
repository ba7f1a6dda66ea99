/*
 * Holds one timetable entry: its hour and minute plus train, route and station codes. Entries sort
 * by clock time within a service day that runs past midnight, and print as zero-padded HH:MM.
 */
package app.timetable;

import java.util.Locale;

public class ClockTime implements Comparable
{
    public int hour;
    public int minute;
    public int travelTime;
    public String trainCode;
    public String routeDeparture;
    public String routeArrival;
    public String stationCode;
    
    // Implements Comparable interface
    public int compareTo(Object o)
    {
        ClockTime that = (ClockTime)o;
        // Hours 0–3 get 24 added, so 01:05 counts as 1505 minutes. travelTime is ignored.
        int thisMinutes = 60 * ((this.hour < 4)?(this.hour + 24):this.hour) + this.minute; // 24.10 is later than 23.50
        int thatMinutes = 60 * ((that.hour < 4)?(that.hour + 24):that.hour) + that.minute;
        // The result is the difference in minutes; for example, 23:50 against 01:05 gives 1430 −
        // 1505 = −75.
        return thisMinutes - thatMinutes;
    }
    
    public String formatTime() {
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }
}
