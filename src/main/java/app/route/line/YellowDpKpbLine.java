package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Yellow route of 19 stations, DP to KPB. Its list is YellowDpAkLine's with KPB added, the station
 * where two pink lines begin.
 */
public class YellowDpKpbLine extends Line {
    public YellowDpKpbLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("DP");
        forwardEnd = lastStation = sf.findStation("KPB");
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
        addStation("AK", sf);
        addStation("KPB", sf);
    }

    @Override
    public int stations() {
        return R.color.destination_yellow;
    }

    /**
     * Black text is used by every yellow line.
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
