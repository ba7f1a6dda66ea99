/*
 * Groups four timetable entries, At, Departure, From and To, for one train's realtime position.
 */
package com.meldavio.infokrl.api.dto;

public class RealtimePositionTimetableSummary {
    public RealtimePositionTimetable At;
    public RealtimePositionTimetable Departure;
    public RealtimePositionTimetable From;
    public RealtimePositionTimetable To;
}
