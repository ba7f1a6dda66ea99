/*
 * Arrival and departure times of a train at one station code.
 */
package com.meldavio.infokrl.api.dto;

public class RealtimePositionTimetable {
    public String ArriveAt;
    public String DepartAt;
    public String StationCode;
}
