package app.callbacks;

import app.route.Station;
import app.timetable.ClockTime;

import java.util.LinkedList;

/**
 * Declares an interface for requesting timetable data.
 */
public interface TimetableSource {
    /**
     * Stations and clock times are supplied as two separate linked lists.
     */
    LinkedList<Station> getStations();
    LinkedList<ClockTime> getTimetables();
}
