package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Green route of 10 stations, MJ to SRP. GreenSrpThbLine starts at SRP and runs on to THB.
 */
public class GreenMjSrpLine extends Line {
    public GreenMjSrpLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("MJ");
        forwardEnd = lastStation = sf.findStation("SRP");
        addStation("MJ", sf);
        addStation("CKY", sf);
        addStation("TGS", sf);
        addStation("TEJ", sf);
        addStation("DAR", sf);
        addStation("CJT", sf);
        addStation("PRP", sf);
        addStation("CC", sf);
        addStation("CSK", sf);
        addStation("SRP", sf);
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
