/*
 * Holds one station's identity, status flags and coordinates, plus a distance and display unit
 * that distanceTo() stores for distanceInUnit() to read.
 */
package app.route;

/**
 * Ordered by code; the same code compares equal.
 */
public class Station implements Comparable {

    public String code;
    public String title;
    public String upperName;
    public Boolean active;
    public Boolean intersection = false;
    public double distanceKm;
    public String distanceUnit = "m";
    public double longitude;
    public double latitude;

    @Override
    public int compareTo(Object o) {
        Station station = (Station) o;
        if (!code.equals(station.code)) {
            return code.compareTo(station.code);
        } else {
            return 0;
        }
    }

    /**
     * Haversine distance on a 6371 km sphere from coordinates in degrees. It also stores the
     * result and picks the unit, so distanceInUnit() depends on a prior call. Example: points
     * 0.009 degrees of latitude apart are about 1.0007 km apart, so the unit is "km".
     */
    public double distanceTo(float otherLatitude, float otherLongitude) {
        int R = 6371;
        double lonDistance =  (longitude - otherLongitude) * (Math.PI / 180);

        double latDistance = (latitude - otherLatitude) * (Math.PI / 180);
        double a =
                Math.pow(Math.sin(lonDistance / 2), 2) *
                        (Math.cos(latitude * (Math.PI / 180)) *
                                Math.cos(otherLatitude * (Math.PI / 180))) +
                        Math.pow(Math.sin(latDistance / 2), 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        this.distanceKm = R * c;
        if (distanceKm > 1) {
            this.distanceUnit = "km";
        } else {
            this.distanceUnit = "m";
        }
        return this.distanceKm;
    }

    /**
     * Metres below 1 km, otherwise kilometres; 0.42 km becomes 420.
     */
    public double distanceInUnit() {
        if (distanceKm < 1) {
            return distanceKm * 1000;
        } else {
            return distanceKm;
        }
    }
}
