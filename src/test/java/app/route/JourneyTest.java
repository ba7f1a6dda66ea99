package app.route;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The fare rule of a journey: 3000 for the first 25 km, then 1000 for each started 10 km.
 */
public class JourneyTest {

    @Test
    public void priceGrowsByEachStartedTenKilometres() {
        assertEquals("3.000", Journey.formatPrice(25f));
        assertEquals("4.000", Journey.formatPrice(35f));
        assertEquals("5.000", Journey.formatPrice(37.4f));
    }
}
