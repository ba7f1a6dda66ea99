/*
 * Eight-station line from KPB to JNG that uses the pink color and background resources. Its
 * stations match the end of YellowDpJngLine from KPB onward.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class PinkKpbJngLine extends Line {
    public PinkKpbJngLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        // The start fields share the KPB lookup and the end fields share the JNG lookup, matching
        // the first and last codes passed to addStation.
        forwardStart = firstStation = directory.findStation("KPB");
        forwardEnd = lastStation = directory.findStation("JNG");
        addStation("KPB", directory);
        addStation("RJW", directory);
        addStation("KMO", directory);
        addStation("PSE", directory);
        addStation("GST", directory);
        addStation("KMT", directory);
        addStation("POK", directory);
        addStation("JNG", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_pink;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_pink;
    }
}
