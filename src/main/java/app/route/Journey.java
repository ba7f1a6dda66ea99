/*
 * Holds a trip split into named legs, each with a list of alternative route queries, plus its
 * endpoints and times. Totals walk legTitles in order and read only the first query of each leg:
 * totalStops() adds stop counts and totalDistance() adds database distances between consecutive
 * stations, each cached after its first computation. compareTo() ranks journeys by distance, then
 * by start time, then by stops, and the static helpers format a fare and two-decimal numbers for
 * display.
 */
package app.route;

import app.transit.db.ScheduleDatabase;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Query lists keyed by leg title; legTitles fixes the order in which totals walk them.
 */
public class Journey implements Comparable {

    public final LinkedHashMap<String, LinkedList<RouteQuery>> segmentsByLeg;
    public final LinkedList<String> legTitles;
    public final ScheduleDatabase database;
    public Station fromStation;
    public Station toStation;
    public String arrivalTime;
    public String startTime;
    public int cachedStops;
    public float cachedDistance;

    public Journey(ScheduleDatabase database) {
        this.database = database;
        this.fromStation = null;
        this.toStation = null;
        this.cachedStops = 0;
        this.cachedDistance = 0;
        this.legTitles = new LinkedList<>();
        this.segmentsByLeg = new LinkedHashMap<>();
    }

    /**
     * Fare rule: a flat 3000 up to 25 km, then 1000 for each started 10 km beyond that. Example:
     * 37.4 km gives extraKm = round(12.4) = 12 and 3000 + 1*1000 = 4000; the remainder 2 adds
     * 1000, for 5000. The German locale uses a period as the grouping separator, giving "5.000".
     */
    public static String formatPrice(float distance){
        NumberFormat formatter = NumberFormat.getInstance(Locale.GERMANY);

        int freeDistanceKm = 25;
        int freeTicketIdr = 3000;
        int segmentKm = 10;
        int segmentTicketIDR = 1000;
        int totalPrice = freeTicketIdr;
        if (distance > freeDistanceKm) {
            int extraKm = Integer.parseInt(String.valueOf(Math.round(distance - freeDistanceKm)));
            totalPrice = freeTicketIdr + ( (extraKm / segmentKm) * segmentTicketIDR );
            if (extraKm  % segmentKm > 0) {
                totalPrice = totalPrice + segmentTicketIDR;
            }
        }

        return formatter.format(totalPrice);
    }

    /**
     * Always two decimals with half-even rounding, so 3.14159 becomes "3.14"; the decimal
     * separator follows the default locale.
     */
    public static String formatDecimal(float value) {
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(value);
    }
    /**
     * Zero means not yet summed. Only the first query of each line counts, and every key in
     * legTitles must exist in segmentsByLeg.
     */
    public final int totalStops() {
        if (this.cachedStops == 0) {
            for (String item : legTitles) {
                this.cachedStops += this.segmentsByLeg.get(item).getFirst().stopCount();
            }
        }
        return this.cachedStops;
    }

    /**
     * Computed only while the cache is zero. The previous station carries across legs, so the last
     * station of one leg is paired with the first station of the next. As in totalStops(), every
     * title in legTitles needs a non-empty list.
     */
    public float totalDistance() {
        if (this.cachedDistance == 0) {
            Station origin = null;
            for (String legTitle : legTitles) {
                for (Station station : this.segmentsByLeg.get(legTitle).getFirst().getStations()) {
                    if (origin != null) {
                        cachedDistance += database.getDistance(origin.code, station.code);
                    }
                    origin = station;
                }
            }
        }
        return cachedDistance;
    }
    public LinkedList<RouteQuery> segmentsFor(String legTitle) {
        if (segmentsByLeg.containsKey(legTitle)) {
            return segmentsByLeg.get(legTitle);
        } else {
            return null;
        }
    }

    /**
     * A title already present receives only the queries not yet in its list, judged by RouteQuery
     * equality; a new title stores the passed list itself. legTitles is not updated here, so the
     * totals skip this leg until its title is added there.
     */
    public void addSegments(String legTitle, LinkedList<RouteQuery> segmentsToAdd) {
        if (segmentsByLeg.containsKey(legTitle)) {
            for (RouteQuery item : segmentsToAdd) {
                if (!segmentsByLeg.get(legTitle).contains(item)) {
                    segmentsByLeg.get(legTitle).add(item);
                }
            }
        } else {
            segmentsByLeg.put(legTitle, segmentsToAdd);
        }
    }

    /**
     * A distance gap under 0.5 km rounds to 0 without reaching the time check. Times are read on
     * the 24-hour clock, an unparsable time compares equal, and a missing time falls back to
     * stops.
     */
    @Override
    public int compareTo(Object o) {
        Journey otherJourney = (Journey) o;

        float distanceDiff =  this.totalDistance() - otherJourney.totalDistance();

        int result;
        if(distanceDiff != 0){
            // Example: distances of 12.7 and 10.1 give a gap of 2.6, which rounds to 3.
            result = (int) Math.round(distanceDiff);
        }else{
            if (this.startTime != null && otherJourney.startTime != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                try {
                    Date date1 = sdf.parse(this.startTime);
                    Date date2 = sdf.parse(otherJourney.startTime);
                    if (date1.equals(date2)) {
                        result = 0;
                    } else {
                        result = date1.before(date2) ? -1 : 1;
                    }
                } catch (ParseException ex) {
                    result = 0;
                }
            } else {
                result = this.totalStops() - otherJourney.totalStops();
            }
        }

        return result;
    }
}
