/*
 * Defines the red line as the ordered run of seventeen station codes from BOO to MRI, which
 * AppUtils.createRoute builds for the key "BOO-MRI". It uses the same red colour and background as
 * the longer red line to JAKK.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Seventeen stations from BOO to MRI. This is the leading part of RedBooJakkLine and of
 * AmberBooAkLine. The endpoints must equal the first and last added codes.
 */
public class RedBooMriLine extends Line {
    public RedBooMriLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("BOO");
        lastStation = forwardEnd = directory.findStation("MRI");

        // Stations are added in travel order from BOO to MRI, one call each. Inserting a station
        // means adding a call at its place in this sequence, and changing either end means
        // changing the lookups above as well.
        addStation("BOO", directory);
        addStation("CLT", directory);
        addStation("BJD", directory);
        addStation("CTA", directory);
        addStation("DP", directory);
        addStation("DPB", directory);
        addStation("POC", directory);
        addStation("UI", directory);
        addStation("UP", directory);
        addStation("LNA", directory);
        addStation("TNT", directory);
        addStation("PSM", directory);
        addStation("PSMB", directory);
        addStation("DRN", directory);
        addStation("CW", directory);
        addStation("TEB", directory);
        addStation("MRI", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_red;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_red;
    }
}
