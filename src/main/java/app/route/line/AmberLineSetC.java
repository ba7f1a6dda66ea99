package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-two stations from BOO to AK. It is the sixteen stations from BOO to TEB followed by the
 * MRI–AK stretch. Adding or removing a station here means the endpoints must still match the first
 * and last calls.
 */
public class AmberLineSetC extends Line {
    public AmberLineSetC(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        reset();

        firstStation = forwardStart = codes.findStation("BOO");
        lastStation = forwardEnd = codes.findStation("AK");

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
        addStation("AK", codes);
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
