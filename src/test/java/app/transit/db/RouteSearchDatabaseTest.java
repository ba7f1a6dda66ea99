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

import app.timetable.Departure;

/**
 * Saved routes: one is the same favourite when its stations, hour and lines all match.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchDatabaseTest {
    private RouteSearchDatabase database;

    @Before
    public void open() {
        database = new RouteSearchDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        database.close();
    }

    @Test
    public void aRouteIsSavedOnceAndOtherHoursAreOtherFavourites() {
        Departure seven = route(7);
        assertFalse(database.exists(seven));

        database.insertRouteSearch(seven);
        database.insertRouteSearch(route(7));

        assertTrue(database.exists(route(7)));
        assertFalse(database.exists(route(8)));
        assertEquals(1, database.getRouteSearches("title").size());
    }

    private static Departure route(int hour) {
        Departure route = new Departure();
        route.routeName = "Bogor-Serpong";
        route.stopName = "BOO";
        route.direction = "SRP";
        route.platform = hour;
        route.note = "BOO-THB, THB-SRP";
        return route;
    }
}
