package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Seven stations from MRI to KPB. This is AmberMriDuLine extended by AK and KPB. The endpoints must
 * track the first and last added codes.
 */
public class AmberMriKpbLine extends Line {
    public AmberMriKpbLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("MRI");
        lastStation = forwardEnd = directory.findStation("KPB");

        addStation("MRI", directory);
        addStation("SUD", directory);
        addStation("KAT", directory);
        addStation("THB", directory);
        addStation("DU", directory);
        addStation("AK", directory);
        addStation("KPB", directory);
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
