package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Yellow route of 17 stations, DP to DU. The other DP yellow lines start with the same run of
 * stations, so edits to it must be repeated there.
 */
public class YellowDpDuLine extends Line {
    public YellowDpDuLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("DP");
        forwardEnd = lastStation = sf.findStation("DU");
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
        addStation("SUD", sf);
        addStation("KAT", sf);
        addStation("THB", sf);
        addStation("DU", sf);
    }

    @Override
    public int stations() {
        return R.color.destination_yellow;
    }

    @Override
    public int colorResource() {
        return R.color.text_destination_black;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_yellow;
    }
}
