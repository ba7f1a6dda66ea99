package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Amber route of 6 stations, MRI to AK. The same codes end YellowDpAkLine.
 */
public class AmberMriAkLine extends Line {
    public AmberMriAkLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("MRI");
        forwardEnd = lastStation = sf.findStation("AK");
        addStation("MRI", sf);
        addStation("SUD", sf);
        addStation("KAT", sf);
        addStation("THB", sf);
        addStation("DU", sf);
        addStation("AK", sf);
    }

    @Override
    public int stations() {
        return R.color.destination_amber;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_amber;
    }
}
