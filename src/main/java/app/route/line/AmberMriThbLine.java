/*
 * Defines the four-code amber stretch from MRI to THB, the first four entries of AmberMriDuLine in
 * the same order, with amber color and background.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class AmberMriThbLine extends Line {
    public AmberMriThbLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        // Both endpoints are looked up after reset and before any addStation call.
        firstStation = forwardStart = directory.findStation("MRI");
        lastStation = forwardEnd = directory.findStation("THB");

        addStation("MRI", directory);
        addStation("SUD", directory);
        addStation("KAT", directory);
        addStation("THB", directory);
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
