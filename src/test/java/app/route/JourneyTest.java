package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The fare rule of a journey: 3000 for the first 25 km, then 1000 for each started 10 km; and the
 * order of journeys of the same length, by start time.
 */
public class JourneyTest {

    @Test
    public void priceGrowsByEachStartedTenKilometres() {
        assertEquals("3.000", Journey.formatPrice(25f));
        assertEquals("4.000", Journey.formatPrice(35f));
        assertEquals("5.000", Journey.formatPrice(37.4f));
    }

    @Test
    public void journeysOfEqualLengthGoByStartTimeOnTheDaysClock() {
        Journey noon = new Journey(null);
        noon.startTime = "12:10";
        Journey morning = new Journey(null);
        morning.startTime = "11:50";

        assertTrue(noon.compareTo(morning) > 0);
        assertTrue(morning.compareTo(noon) < 0);
    }
}
