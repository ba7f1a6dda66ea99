package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Seventeen stations from BOO to MRI. This is the leading part of RedLineSetA and of
 * AmberLineSetC. The endpoints must equal the first and last added codes.
 */
public class RedLineSetB extends Line {
    public RedLineSetB(StationDirectory codes, ScheduleDatabase context) {
        super(context);

        reset();

        firstStation = forwardStart = codes.findStation("BOO");
        lastStation = forwardEnd = codes.findStation("MRI");

        addStation("BOO", codes);
        addStation("CLT", codes);
        addStation("BJD", codes);
        addStation("CTA", codes);
        addStation("DP", codes);
        addStation("DPB", codes);
        addStation("POC", codes);
        addStation("UI", codes);
        addStation("UP", codes);
        addStation("LNA", codes);
        addStation("TNT", codes);
        addStation("PSM", codes);
        addStation("PSMB", codes);
        addStation("DRN", codes);
        addStation("CW", codes);
        addStation("TEB", codes);
        addStation("MRI", codes);
    }

    @Override
    public int stations() {
        return R.color.destination_red;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_red;
    }
}
