package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.timetable.LineInfo;
import app.transit.db.ScheduleDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Route search over the shipped timetable: the itineraries RouteFinder builds from the lines, and
 * the trains ScheduleDatabase finds for their legs.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteFinderTest {
    private ScheduleDatabase database;
    private RouteFinder finder;

    @Before
    public void setUp() {
        database = new ScheduleDatabase(RuntimeEnvironment.getApplication());
        finder = new RouteFinder(database, new StationDirectory(database));
    }

    @After
    public void tearDown() {
        database.close();
    }

    private static LinkedList<String> descriptions(LinkedList<Itinerary> itineraries) {
        LinkedList<String> result = new LinkedList<>();
        for (Itinerary itinerary : itineraries) {
            result.add(itinerary.description);
        }
        return result;
    }

    @Test
    public void findsDirectRouteWithTrains() {
        LinkedList<Itinerary> itineraries = finder.findItineraries("JAKK", "BOO");

        // The Bogor line runs through both, travelled against its listed order.
        assertTrue(descriptions(itineraries).contains("JAKK-BOO [JAKK-BOO]"));

        LinkedList<LineInfo> trains = database.findTrainRoutes(Collections.singletonList("JAKK-BOO"), "JAKK", "BOO", 8, 0);
        assertEquals(1, trains.size());
        assertEquals("1004", trains.getFirst().trainCode);
        assertEquals("08:30", trains.getFirst().departureTime);
        assertEquals("BOO", trains.getFirst().routeArrival);
        assertTrue(trains.getFirst().isRunning);
    }

    @Test
    public void findsRouteWithChangeWhenNoLineServesBoth() {
        LinkedList<Itinerary> itineraries = finder.findItineraries("BOO", "SRP");

        for (Itinerary itinerary : itineraries) {
            assertFalse(itinerary.segments.size() == 1);
        }
        assertTrue(descriptions(itineraries).contains("BOO-AK [BOO-THB] :: THB-SRP [THB-SRP]"));

        // The shipped trains connect at Tanah Abang: in at 07:59, out at 08:15.
        LinkedList<LineInfo> first = database.findTrainRoutes(Collections.singletonList("BOO-AK"), "BOO", "THB", 6, 0);
        assertEquals("07:59", first.getFirst().arrivalTime);
        LinkedList<LineInfo> second = database.findTrainRoutes(Collections.singletonList("THB-SRP"), "THB", "SRP", 8, 0);
        assertEquals("08:15", second.getFirst().departureTime);
    }

    @Test
    public void unknownStationGivesNoItinerary() {
        assertTrue(finder.findItineraries("BOO", "XYZ").isEmpty());
    }
}
