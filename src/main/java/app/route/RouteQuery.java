package app.route;

import app.transit.db.ScheduleDatabase;
import app.util.AppUtils;
import java.util.LinkedList;

public class RouteQuery {
    public final ScheduleDatabase context;
    public final StationDirectory settings;
    public Station origin;
    public Station destination;

    public String databaseName;

    public RouteQuery(StationDirectory settings, ScheduleDatabase context) {
        this.settings = settings;
        this.context = context;
    }

    /**
     * Builds a new Line from databaseName and the passed directory on every call, not from
     * settings. origin and destination must be set, because their codes are read. The line is
     * flipped when the pair runs against its listed order.
     */
    public Link refreshIfStale(StationDirectory stationDirectory) {
        Line line = (Line) AppUtils.createRoute(databaseName, stationDirectory, context);

        if (line.determineReversed(this.origin.code, this.destination.code)) {
            line.buildReversed();
        }

        return line;
    }

    public LinkedList<Station> getTrains() {
        Line line = (Line) AppUtils.createRoute(databaseName, settings, context);

        return line.stationsBetween(this.origin.code, this.destination.code);
    }

    public int countTrains() {
        Line line = (Line) AppUtils.createRoute(databaseName, settings, context);

        return line.indexOffset(this.origin.code, this.destination.code);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RouteQuery)) {
            return false;
        }

        // Both sides are rebuilt with this query's settings, so equality depends only on the two
        // direction keys.
        return ((Line) ((RouteQuery) obj).refreshIfStale(settings)).directionKey().equals(((Line) refreshIfStale(settings)).directionKey());
    }

    @Override
    public int hashCode() {
        return ((Line) refreshIfStale(settings)).directionKey().hashCode();
    }
}
