/*
 * Defines the five-code amber stretch MRI, SUD, KAT, THB and DU, with DU as the terminus, and
 * gives it color and background resources.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class AmberMriDuLine extends Line {
    public AmberMriDuLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("MRI");
        lastStation = forwardEnd = directory.findStation("DU");

        // AmberMriKpbLine repeats these five codes and then adds AK and KPB, so an edit here
        // usually belongs there as well.
        addStation("MRI", directory);
        addStation("SUD", directory);
        addStation("KAT", directory);
        addStation("THB", directory);
        addStation("DU", directory);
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
