/*
 * Pairs a station with a route; two keys are equal when both match, while ordering uses sequence
 * alone, so keys that compare as 0 need not be equal.
 */
package app.trains;

public class StationRouteKey implements Comparable {
    public String station;
    public String route;
    public int sequence;

    @Override
    public int compareTo(Object o) {
        StationRouteKey other = (StationRouteKey) o;
        return sequence - other.sequence;
    }
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof StationRouteKey) {
            StationRouteKey key = (StationRouteKey) o;
            return station.equals(key.station) && route.equals(key.route);
        } else
            return false;
    }
}
