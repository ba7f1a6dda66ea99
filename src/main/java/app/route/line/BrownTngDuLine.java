/*
 * Builds an eleven-station line from TNG to DU. The constructor sets both pairs of endpoint fields
 * and then registers the stations in the listed order. The overrides return the brown resource
 * ids.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class BrownTngDuLine extends Line {
    public BrownTngDuLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        // The first and last codes passed to addStation below are the same TNG and DU codes looked
        // up here for the endpoints.
        forwardStart = firstStation = directory.findStation("TNG");
        forwardEnd = lastStation = directory.findStation("DU");
        addStation("TNG", directory);
        addStation("TTI", directory);
        addStation("BPR", directory);
        addStation("PI", directory);
        addStation("KDS", directory);
        addStation("RW", directory);
        addStation("BOI", directory);
        addStation("TKO", directory);
        addStation("PSG", directory);
        addStation("GGL", directory);
        addStation("DU", directory);
    }

    @Override
    public int lineColor() {
        // The value returned is an Android color resource id, not a packed color value.
        return R.color.destination_brown;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_brown;
    }
}
