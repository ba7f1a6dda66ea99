/*
 * Opens the app's schedule database through Robolectric before each test and closes it after. It
 * builds a RouteFinder over that database, with a StationDirectory read from the same database,
 * and checks the descriptions of the itineraries found between station codes. Descriptions are
 * compared as exact strings, so any change to their format breaks these tests. Station order is
 * checked in both directions to keep compareTo consistent for the pair.
 */
package app.route;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.transit.db.ScheduleDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

/**
 * Route search over the shipped timetable: the itineraries RouteFinder builds from the lines, and
 * the order of the stations it joins.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteFinderTest {
    private ScheduleDatabase database;
    private RouteFinder finder;

    @Before
    public void setUp() {
        database = new ScheduleDatabase(RuntimeEnvironment.getApplication());
        // The finder and its directory share the one database that tearDown closes.
        finder = new RouteFinder(database, new StationDirectory(database));
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * Reduces itineraries to their description strings so membership can be tested with contains;
     * order and duplicates are kept.
     */
    private static LinkedList<String> descriptions(LinkedList<Itinerary> itineraries) {
        LinkedList<String> result = new LinkedList<>();
        for (Itinerary itinerary : itineraries) {
            result.add(itinerary.description);
        }
        return result;
    }

    @Test
    public void findsDirectRoute() {
        LinkedList<Itinerary> itineraries = finder.findItineraries("JAKK", "BOO");

        // The Bogor line runs through both, travelled against its listed order.
        assertTrue(descriptions(itineraries).contains("JAKK-BOO [JAKK-BOO]"));
    }

    @Test
    public void findsRouteWithChangeWhenNoLineServesBoth() {
        LinkedList<Itinerary> itineraries = finder.findItineraries("BOO", "SRP");

        // Every itinerary must need a change, since a one-segment result would mean some line
        // served both stations.
        for (Itinerary itinerary : itineraries) {
            assertFalse(itinerary.segments.size() == 1);
        }
        assertTrue(descriptions(itineraries).contains("BOO-AK [BOO-THB] :: THB-SRP [THB-SRP]"));
    }

    @Test
    public void unknownStationGivesNoItinerary() {
        // An unknown code must give an empty list, not null, because isEmpty is called on the
        // result directly.
        assertTrue(finder.findItineraries("BOO", "XYZ").isEmpty());
    }

    @Test
    public void stationsOrderOneWayRound() {
        Station bogor = finder.stations.findStation("BOO");
        Station manggarai = finder.stations.findStation("MRI");

        assertTrue(bogor.compareTo(manggarai) < 0);
        assertTrue(manggarai.compareTo(bogor) > 0);
    }
}
