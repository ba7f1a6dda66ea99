/*
 * Opens the schedule database before each test and closes it after. Each query asks
 * findTrainRoutes for a single route code between two stations, from a given hour and minute. It
 * checks the train code, the times and the running flag of the LineInfo rows against the shipped
 * timetable.
 */
package app.transit.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedList;

import app.timetable.LineInfo;

/**
 * The trains of a route in one hour: only those leaving in that hour, at or after the minute.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTrainRoutesTest {
    private ScheduleDatabase database;

    @Before
    public void open() {
        database = new ScheduleDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        database.close();
    }

    @Test
    public void keepsToTheHourFromTheMinute() {
        // Bogor - Jakarta Kota trains leave Bogor at 05:30, 07:30, 10:30 ...
        LinkedList<LineInfo> atHalfPast = trains("BOO-JAKK", "BOO", "MRI", 7, 30);
        assertEquals(1, atHalfPast.size());
        assertEquals("1003", atHalfPast.getFirst().trainCode);
        assertEquals("07:30", atHalfPast.getFirst().departureTime);
        assertEquals("08:39", atHalfPast.getFirst().arrivalTime);
        assertTrue(atHalfPast.getFirst().isRunning);

        // 07:31 is past the 07:30 departure, and the next departure falls in another hour, so
        // nothing is found; hour 6 holds no Bogor departure at all.
        assertTrue(trains("BOO-JAKK", "BOO", "MRI", 7, 31).isEmpty());
        assertTrue(trains("BOO-JAKK", "BOO", "MRI", 6, 0).isEmpty());
    }

    @Test
    public void aTrainWithStatusOneIsNotRunning() {
        LinkedList<LineInfo> cancelled = trains("JAKK-TPK", "JAKK", "TPK", 16, 0);
        assertEquals("2402", cancelled.getFirst().trainCode);
        // A train that does not run is still returned, so callers must check isRunning themselves.
        assertFalse(cancelled.getFirst().isRunning);
    }

    private LinkedList<LineInfo> trains(String route, String from, String to, int hour, int minute) {
        // The route list holds one code, so each call looks at a single line.
        return database.findTrainRoutes(Collections.singletonList(route), from, to, hour, minute);
    }
}
