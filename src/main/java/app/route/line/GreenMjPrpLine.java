package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Green route of 7 stations, MJ to PRP. GreenMjSrpLine and GreenMjThbLine open with the same
 * stations.
 */
public class GreenMjPrpLine extends Line {
    public GreenMjPrpLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("MJ");
        forwardEnd = lastStation = sf.findStation("PRP");
        addStation("MJ", sf);
        addStation("CKY", sf);
        addStation("TGS", sf);
        addStation("TEJ", sf);
        addStation("DAR", sf);
        addStation("CJT", sf);
        addStation("PRP", sf);
    }

    @Override
    public int stations() {
        return R.color.destination_green;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_green;
    }
}
