package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Green route of 17 stations, MJ to THB. It covers GreenMjPrpLine, GreenMjSrpLine, GreenSrpThbLine
 * and GreenSdmThbLine, so edits there apply here too.
 */
public class GreenMjThbLine extends Line {
    public GreenMjThbLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("MJ");
        forwardEnd = lastStation = sf.findStation("THB");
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
