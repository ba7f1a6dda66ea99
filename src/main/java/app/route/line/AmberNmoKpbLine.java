package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-four stations from NMO to KPB. This is AmberNmoAkLine with KPB appended. From CTA to KPB
 * it matches AmberBooKpbLine, so a change to that shared stretch usually has to be made in both.
 */
public class AmberNmoKpbLine extends Line {
    public AmberNmoKpbLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        firstStation = forwardStart = directory.findStation("NMO");
        lastStation = forwardEnd = directory.findStation("KPB");

        addStation("NMO", directory);
        addStation("GPI", directory);
        addStation("CBN", directory);
        addStation("PDRG", directory);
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
        addStation("KPB", directory);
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
