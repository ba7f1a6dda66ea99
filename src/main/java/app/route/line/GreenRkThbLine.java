package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Green route of 19 stations, RK to THB. GreenMjThbLine repeats this list from MJ onward, so keep
 * the two in step.
 */
public class GreenRkThbLine extends Line {
    public GreenRkThbLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("RK");
        forwardEnd = lastStation = sf.findStation("THB");
        addStation("RK", sf);
        addStation("CTR", sf);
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
        addStation("RU", sf);
        addStation("SDM", sf);
        addStation("JMG", sf);
        addStation("PDJ", sf);
        addStation("KBY", sf);
        addStation("PLM", sf);
        addStation("THB", sf);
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
