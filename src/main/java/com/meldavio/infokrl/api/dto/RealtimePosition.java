/*
 * Holds one train's realtime state at a station: route and train codes, carriage and lane text,
 * distance, whether it has departed, and its timetable entries.
 */
package com.meldavio.infokrl.api.dto;

public class RealtimePosition implements Comparable<RealtimePosition> {
    public String At;
    public String From;
    public String To;
    public String Position;
    public String Carriages;
    public String Lane;
    public int Distance;
    public boolean HasDeparted;
    public String RouteCode;
    public String TrainCode;
    public RealtimePositionTimetableSummary Timetable;

    @Override
    public int compareTo(RealtimePosition o) {
        return 0;
    }
}
