/*
 * Defines the red line as the ordered run of twenty-four station codes from BOO to JAKK, built
 * from the directory and schedule database passed in. AppUtils.createRoute builds it for the key
 * "BOO-JAKK". Its colour and background come from the two overrides.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-four stations from BOO to JAKK. The part from BOO to MRI matches RedBooMriLine, and the
 * part from MRI to JAKK matches the tail of BlueBksJakkLine. MRI appears once.
 */
public class RedBooJakkLine extends Line {
    public RedBooJakkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        // Both ends are looked up in the directory by code and stored in two pairs of fields. BOO
        // and JAKK are also the first and last codes added below.
        firstStation = forwardStart = directory.findStation("BOO");
        lastStation = forwardEnd = directory.findStation("JAKK");

        // Call order sets station order: BOO is first, MRI seventeenth and JAKK twenty-fourth.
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
        addStation("CKI", directory);
        addStation("GDD", directory);
        addStation("JUA", directory);
        addStation("SW", directory);
        addStation("MGB", directory);
        addStation("JAY", directory);
        addStation("JAKK", directory);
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
