package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Pink route of 8 stations, KPB to JNG. The same stations close YellowDpJngLine.
 */
public class PinkKpbJngLine extends Line {
    public PinkKpbJngLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("KPB");
        forwardEnd = lastStation = sf.findStation("JNG");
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
        return R.color.destination_pink;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_pink;
    }
}
