/*
 * Defines a six-station line from MRI to AK with the amber color and background resources. Its
 * stations, in order, are the same as YellowDpAkLine's from MRI onward.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class AmberMriAkLine extends Line {
    public AmberMriAkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        // The chained assignment gives forwardStart and firstStation the same MRI lookup, and the
        // next line does the same for forwardEnd and lastStation with AK.
        forwardStart = firstStation = directory.findStation("MRI");
        forwardEnd = lastStation = directory.findStation("AK");
        addStation("MRI", directory);
        addStation("SUD", directory);
        addStation("KAT", directory);
        addStation("THB", directory);
        addStation("DU", directory);
        addStation("AK", directory);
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
