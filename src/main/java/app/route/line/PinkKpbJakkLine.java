/*
 * Two-station line joining KPB directly to JAKK, with the pink color and background resources.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class PinkKpbJakkLine extends Line {
    public PinkKpbJakkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        // KPB and JAKK are both the endpoints and the only stations added.
        forwardStart = firstStation = directory.findStation("KPB");
        forwardEnd = lastStation = directory.findStation("JAKK");
        addStation("KPB", directory);
        addStation("JAKK", directory);
    }

    @Override
    public int lineColor() {
        // Same pink color id as the other pink lines.
        return R.color.destination_pink;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_pink;
    }
}
