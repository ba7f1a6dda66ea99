package app.rail.core.route;

import app.route.RouteFinder;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;

/**
 * The RouteFinder the departure search hands to its adapter to match a departure's route ends to
 * a line.
 */
public class StationFinder extends RouteFinder {
    public StationFinder(ScheduleDatabase database, StationDirectory stations) {
        super(database, stations);
    }
}
