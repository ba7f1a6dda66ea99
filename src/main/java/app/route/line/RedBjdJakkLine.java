/*
 * Sets the BJD-to-JAKK order for Line: the constructor calls super(database) and reset(), looks up
 * both ends and adds twenty-two codes, and lineColor and backgroundDrawable return the red
 * resource ids.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-two stations from BJD to JAKK. This is RedBooJakkLine without BOO and CLT. The endpoints
 * must match the first and last addStation calls.
 */
public class RedBjdJakkLine extends Line {
    public RedBjdJakkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("BJD");
        lastStation = forwardEnd = directory.findStation("JAKK");

        // BJD to TEB repeats AmberBooAkLine's order from its third entry onward, so an edit to
        // that stretch leaves the two lists different unless both are changed.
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
        // MRI and the codes after it match the last eight entries of BlueBksJakkLine.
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
        // Among the lines shown, only this class returns the red colour.
        return R.color.destination_red;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_red;
    }
}
