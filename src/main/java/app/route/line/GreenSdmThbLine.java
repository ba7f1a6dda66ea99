package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Green route of 6 stations, SDM to THB. These are the last six of GreenMjThbLine's stations.
 */
public class GreenSdmThbLine extends Line {
    public GreenSdmThbLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("SDM");
        forwardEnd = lastStation = sf.findStation("THB");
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
