package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Green route of 8 stations, SRP to THB. These are the last eight of GreenMjThbLine's stations.
 */
public class GreenSrpThbLine extends Line {
    public GreenSrpThbLine(StationDirectory sf, ScheduleDatabase scheduleDb) {
        super(scheduleDb);
        reset();
        // Both ends must equal the first and last codes added below.
        forwardStart = firstStation = sf.findStation("SRP");
        forwardEnd = lastStation = sf.findStation("THB");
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
