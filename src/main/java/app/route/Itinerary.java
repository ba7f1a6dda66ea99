/*
 * Models one trip as an ordered list of route queries, with a text description and a cached stop
 * total. Each addSegment() appends a query and extends the description, and equals() compares that
 * description. totalStops() sums the segment stop counts on its first call, and compareTo() ranks
 * trips by that sum.
 */
package app.route;

import java.util.LinkedList;

/**
 * Ordered by total stops; equality goes by description text.
 */
public class Itinerary implements Comparable<Object> {

    public final LinkedList<RouteQuery> segments;
    public String description = null;
    public final StationDirectory stations;

    public int cachedStops = 0;
    public float cachedLength = 0;

    public Itinerary(StationDirectory stations) {
        this.stations = stations;
        this.segments = new LinkedList<>();
    }

    @Override
    public int compareTo(Object o) {
        Itinerary otherItinerary = (Itinerary) o;
        return totalStops() - otherItinerary.totalStops();
    }

    /**
     * The description grows as segments are added, joined by " :: ". Two queries give, for
     * example, "P-Q [A-B] :: R-S [B-C]", so itineraries with the same lines and endpoints in the
     * same order compare equal.
     */
    public void addSegment(RouteQuery segment) {
        this.segments.add(segment);
        if (description == null) {
            description = describe(segment);
        } else {
            description += " :: " + describe(segment);
        }
    }

    /**
     * buildLine must return a Line, or the cast throws.
     */
    public final String describe(RouteQuery query) {
        Line journeyRoute = (Line) query.buildLine(stations);
        return String.format("%s [%s-%s]", journeyRoute.directionKey(), query.origin.code,
                query.destination.code);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Itinerary)) {
            return false;
        } else {
            return ((Itinerary) o).description.equals(this.description);
        }
    }

    /**
     * Concatenates each segment's stations, in segment order, into a fresh list.
     */
    public LinkedList<Station> allStations() {
        LinkedList<Station> itineraryStations = new LinkedList<>();
        for (RouteQuery segment : segments) {
            itineraryStations.addAll(segment.getStations());
        }
        return itineraryStations;
    }

    /**
     * Sums stopCount() over the segments only while the cache is zero; afterwards the cached value
     * is returned, so segments added after the first call are not counted. Example: segments of 3
     * and 4 stops give 7.
     */
    public final int totalStops() {
        if (this.cachedStops == 0) {
            for (RouteQuery item : this.segments) {
                this.cachedStops += item.stopCount();
            }
        }
        return this.cachedStops;
    }
}
