package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Seven stations from MRI to JAKK. AK is not listed between DU and KPB, unlike AmberLineSetB.
 * Stations left out of this list are not part of this line's order.
 */
public class AmberLineSetD extends Line {
    public AmberLineSetD(StationDirectory codes, ScheduleDatabase context) {
        super(context);

        reset();

        firstStation = forwardStart = codes.findStation("MRI");
        lastStation = forwardEnd = codes.findStation("JAKK");

        addStation("MRI", codes);
        addStation("SUD", codes);
        addStation("KAT", codes);
        addStation("THB", codes);
        addStation("DU", codes);
        addStation("KPB", codes);
        addStation("JAKK", codes);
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
