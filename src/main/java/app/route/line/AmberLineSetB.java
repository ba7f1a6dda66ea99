package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Seven stations from MRI to KPB. This is AmberLineSetA extended by AK and KPB. The endpoints must
 * track the first and last added codes.
 */
public class AmberLineSetB extends Line {
    public AmberLineSetB(StationDirectory codes, ScheduleDatabase context) {
        super(context);

        reset();

        firstStation = forwardStart = codes.findStation("MRI");
        lastStation = forwardEnd = codes.findStation("KPB");

        addStation("MRI", codes);
        addStation("SUD", codes);
        addStation("KAT", codes);
        addStation("THB", codes);
        addStation("DU", codes);
        addStation("AK", codes);
        addStation("KPB", codes);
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
