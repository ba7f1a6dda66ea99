package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Four stations from MRI to THB. This is the shortest amber set, and its endpoints equal the first
 * and last addStation codes.
 */
public class AmberLineSetE extends Line {
    public AmberLineSetE(StationDirectory codes, ScheduleDatabase context) {
        super(context);

        reset();

        firstStation = forwardStart = codes.findStation("MRI");
        lastStation = forwardEnd = codes.findStation("THB");

        addStation("MRI", codes);
        addStation("SUD", codes);
        addStation("KAT", codes);
        addStation("THB", codes);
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
