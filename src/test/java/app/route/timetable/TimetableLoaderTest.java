package app.route.timetable;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedList;

import app.route.Journey;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;

/**
 * The journeys a route search finds on the shipped timetable: each leg takes the first train that
 * leaves after the previous leg arrives, and a route may need two changes.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableLoaderTest {
    private ScheduleDatabase database;
    private StationDirectory stations;

    @Before
    public void open() {
        database = new ScheduleDatabase(RuntimeEnvironment.getApplication());
        stations = new StationDirectory(database);
    }

    @After
    public void close() {
        database.close();
    }

    @Test
    public void findsJourneysWithTwoChanges() {
        LinkedList<Journey> journeys = search("TNG", "SRP", 6, 0);

        assertEquals(1, journeys.size());
        assertEquals(Arrays.asList("Tangerang - Duri", "Duri - Tanah Abang", "Tanah Abang - Serpong"),
                journeys.getFirst().legTitles);
        assertEquals("06:20", journeys.getFirst().startTime);
        assertEquals("08:49", journeys.getFirst().arrivalTime);
    }

    @Test
    public void dropsAJourneyWithALegNoTrainRuns() {
        // Tanjung Priok - Kampung Bandan has a train, Kampung Bandan - Tanah Abang has none.
        assertEquals(0, search("TPK", "SRP", 6, 0).size());
    }

    @SuppressWarnings("unchecked")
    private LinkedList<Journey> search(String from, String to, int hour, int minute) {
        Context context = RuntimeEnvironment.getApplication();
        return (LinkedList<Journey>) new TimetableLoader(context, from, to, hour, minute, stations, database)
                .loadInBackground();
    }
}
