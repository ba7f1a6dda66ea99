package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-four stations from BOO to JAKK. The part from BOO to MRI matches RedLineSetB, and the
 * part from MRI to JAKK matches the tail of BlueLineSetA. MRI appears once.
 */
public class RedLineSetA extends Line {
    public RedLineSetA(StationDirectory codes, ScheduleDatabase context) {
        super(context);

        reset();

        firstStation = forwardStart = codes.findStation("BOO");
        lastStation = forwardEnd = codes.findStation("JAKK");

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
        addStation("CKI", codes);
        addStation("GDD", codes);
        addStation("JUA", codes);
        addStation("SW", codes);
        addStation("MGB", codes);
        addStation("JAY", codes);
        addStation("JAKK", codes);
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
