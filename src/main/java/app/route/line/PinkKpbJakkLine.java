package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Two-station pink route that holds only its endpoints, KPB then JAKK.
 */
public class PinkKpbJakkLine extends Line {
    public PinkKpbJakkLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the two codes added below.
        forwardStart = firstStation = sf.findStation("KPB");
        forwardEnd = lastStation = sf.findStation("JAKK");
        addStation("KPB", sf);
        addStation("JAKK", sf);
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
