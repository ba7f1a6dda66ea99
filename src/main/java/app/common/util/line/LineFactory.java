package app.common.util.line;

import app.route.Link;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import app.util.AppUtils;

/**
 * Builds a line from its key "FIRST-LAST"; an unknown key throws RouteException.
 */
public final class LineFactory {
    private LineFactory() {
    }

    public static Link createLine(String key, StationDirectory stations, ScheduleDatabase database) {
        return AppUtils.createRoute(key, stations, database);
    }
}
