package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-one stations from BOO to DU. This is AmberLineSetC without the final AK. The endpoints
 * must change together with the last addStation call if the list is extended.
 */
public class AmberLineSetF extends Line {
    public AmberLineSetF(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        reset();

        firstStation = forwardStart = codes.findStation("BOO");
        lastStation = forwardEnd = codes.findStation("DU");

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
        addStation("SUD", codes);
        addStation("KAT", codes);
        addStation("THB", codes);
        addStation("DU", codes);
    }

    @Override
    public int stations() {
        return R.color.destination_amber;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_amber;
    }
}
