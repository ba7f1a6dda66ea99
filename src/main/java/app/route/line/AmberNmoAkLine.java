/*
 * Defines the NMO-to-AK order for Line: the constructor runs super(database) and reset(), looks up
 * both ends in the directory and then adds twenty-three codes in forward order, and the overrides
 * give amber colour and background ids.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-three stations from NMO to AK. The line joins the BOO branch at CTA, after NMO, GPI, CBN
 * and PDRG. From CTA onward the order is identical to AmberBooAkLine.
 */
public class AmberNmoAkLine extends Line {
    public AmberNmoAkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        // One NMO lookup fills both firstStation and forwardStart, so the start stays NMO even
        // where the list later merges with the BOO-based lines.
        firstStation = forwardStart = directory.findStation("NMO");
        lastStation = forwardEnd = directory.findStation("AK");

        addStation("NMO", directory);
        addStation("GPI", directory);
        addStation("CBN", directory);
        addStation("PDRG", directory);
        // CTA is the first code shared with AmberBooAkLine, where it is the fourth entry after
        // BOO, CLT and BJD.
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
        addStation("SUD", directory);
        addStation("KAT", directory);
        addStation("THB", directory);
        addStation("DU", directory);
        addStation("AK", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_amber;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_amber;
    }
}
