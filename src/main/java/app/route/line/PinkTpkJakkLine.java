package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Pink route of 4 stations, TPK to JAKK, passing KPB. Its last two stops form PinkKpbJakkLine.
 */
public class PinkTpkJakkLine extends Line {
    public PinkTpkJakkLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("TPK");
        forwardEnd = lastStation = sf.findStation("JAKK");
        addStation("TPK", sf);
        addStation("AC", sf);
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
