package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Brown route of 11 stations, TNG to DU. DU is its only code shared with the other lines here.
 */
public class BrownTngDuLine extends Line {
    public BrownTngDuLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("TNG");
        forwardEnd = lastStation = sf.findStation("DU");
        addStation("TNG", sf);
        addStation("TTI", sf);
        addStation("BPR", sf);
        addStation("PI", sf);
        addStation("KDS", sf);
        addStation("RW", sf);
        addStation("BOI", sf);
        addStation("TKO", sf);
        addStation("PSG", sf);
        addStation("GGL", sf);
        addStation("DU", sf);
    }

    @Override
    public int stations() {
        return R.color.destination_brown;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_brown;
    }
}
