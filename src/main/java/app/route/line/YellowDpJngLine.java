package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Longest route here, 26 stations from DP to JNG. It is YellowDpKpbLine's list followed by
 * PinkKpbJngLine's stations after KPB.
 */
public class YellowDpJngLine extends Line {
    public YellowDpJngLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below. KPB is added once, not
        // repeated where the two lists join.
        forwardStart = firstStation = sf.findStation("DP");
        forwardEnd = lastStation = sf.findStation("JNG");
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
        addStation("RJW", sf);
        addStation("KMO", sf);
        addStation("PSE", sf);
        addStation("GST", sf);
        addStation("KMT", sf);
        addStation("POK", sf);
        addStation("JNG", sf);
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
