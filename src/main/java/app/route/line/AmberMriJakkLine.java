package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Seven stations from MRI to JAKK. AK is not listed between DU and KPB, unlike AmberMriKpbLine.
 * Stations left out of this list are not part of this line's order.
 */
public class AmberMriJakkLine extends Line {
    public AmberMriJakkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("MRI");
        lastStation = forwardEnd = directory.findStation("JAKK");

        addStation("MRI", directory);
        addStation("SUD", directory);
        addStation("KAT", directory);
        addStation("THB", directory);
        addStation("DU", directory);
        addStation("KPB", directory);
        addStation("JAKK", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_amber;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_amber;
    }
}
