package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-two stations from BJD to JAKK. This is RedLineSetA without BOO and CLT. The endpoints
 * must match the first and last addStation calls.
 */
public class RedLineSetC extends Line {
    public RedLineSetC(StationDirectory codes, ScheduleDatabase context) {
        super(context);

        reset();

        firstStation = forwardStart = codes.findStation("BJD");
        lastStation = forwardEnd = codes.findStation("JAKK");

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
