package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Shortest yellow route, 13 stations from DP to MRI. AmberMriAkLine starts at MRI.
 */
public class YellowDpMriLine extends Line {
    public YellowDpMriLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("DP");
        forwardEnd = lastStation = sf.findStation("MRI");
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
    }

    @Override
    public int stations() {
        return R.color.destination_yellow;
    }

    /**
     * Black text matches the other yellow lines.
     */
    @Override
    public int colorResource() {
        return R.color.text_destination_black;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_yellow;
    }
}
