package app.route;

import app.transit.db.ScheduleDatabase;
import app.util.AppUtils;
import java.util.LinkedList;

public class RouteQuery {
    public final ScheduleDatabase database;
    public final StationDirectory directory;
    public Station origin;
    public Station destination;

    public String lineKey;

    public RouteQuery(StationDirectory directory, ScheduleDatabase database) {
        this.directory = directory;
        this.database = database;
    }

    /**
     * Builds a new Line from lineKey and the passed directory on every call, not from this
     * query's directory. origin and destination must be set, because their codes are read. The line is
     * flipped when the pair runs against its listed order.
     */
    public Link buildLine(StationDirectory stationDirectory) {
        Line line = (Line) AppUtils.createRoute(lineKey, stationDirectory, database);

        if (line.determineReversed(this.origin.code, this.destination.code)) {
            line.buildReversed();
        }

        return line;
    }

    public LinkedList<Station> getStations() {
        Line line = (Line) AppUtils.createRoute(lineKey, directory, database);

        return line.stationsBetween(this.origin.code, this.destination.code);
    }

    public int stopCount() {
        Line line = (Line) AppUtils.createRoute(lineKey, directory, database);

        return line.indexOffset(this.origin.code, this.destination.code);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RouteQuery)) {
            return false;
        }

        // Both sides are rebuilt with this query's directory, so equality depends only on the two
        // direction keys.
        return ((Line) ((RouteQuery) obj).buildLine(directory)).directionKey().equals(((Line) buildLine(directory)).directionKey());
    }

    @Override
    public int hashCode() {
        return ((Line) buildLine(directory)).directionKey().hashCode();
    }
}
