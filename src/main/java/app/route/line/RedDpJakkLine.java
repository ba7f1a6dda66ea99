package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Red route of 20 stations, DP to JAKK. It shares DP through MRI with the yellow DP lines, then
 * goes on with CKI instead of SUD.
 */
public class RedDpJakkLine extends Line {
    public RedDpJakkLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("DP");
        forwardEnd = lastStation = sf.findStation("JAKK");
        addStation("DP", sf);
        addStation("DPB", sf);
        addStation("POC", sf);
        addStation("UI", sf);
        addStation("UP", sf);
        addStation("LNA", sf);
        addStation("TNT", sf);
        addStation("PSM", sf);
        addStation("PSMB", sf);
        addStation("DRN", sf);
        addStation("CW", sf);
        addStation("TEB", sf);
        addStation("MRI", sf);
        addStation("CKI", sf);
        addStation("GDD", sf);
        addStation("JUA", sf);
        addStation("SW", sf);
        addStation("MGB", sf);
        addStation("JAY", sf);
        addStation("JAKK", sf);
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
