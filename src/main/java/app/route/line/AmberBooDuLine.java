/*
 * Builds one fixed station order on top of Line: the constructor calls reset(), resolves both ends
 * through the directory, then appends each code in turn, and the two overrides supply amber
 * resource ids.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-one stations from BOO to DU. This is AmberBooAkLine without the final AK. The endpoints
 * must change together with the last addStation call if the list is extended.
 */
public class AmberBooDuLine extends Line {
    public AmberBooDuLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        firstStation = forwardStart = directory.findStation("BOO");
        // The chained assignment puts one looked-up station into both lastStation and forwardEnd,
        // so the two cannot differ.
        lastStation = forwardEnd = directory.findStation("DU");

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
        // From MRI to DU this list equals all five entries of AmberMriDuLine.
        addStation("MRI", directory);
        addStation("SUD", directory);
        addStation("KAT", directory);
        addStation("THB", directory);
        addStation("DU", directory);
    }

    @Override
    public int lineColor() {
        // Returns a resource id, not a colour value; every amber line shown returns the same id.
        return R.color.destination_amber;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_amber;
    }
}
