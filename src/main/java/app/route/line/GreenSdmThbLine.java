/*
 * Six-station line from SDM to THB, which is the tail of the GreenMjThbLine list. It uses the
 * green color and background.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class GreenSdmThbLine extends Line {
    public GreenSdmThbLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        // Chained assignment stores each endpoint lookup result in two fields at once.
        forwardStart = firstStation = directory.findStation("SDM");
        forwardEnd = lastStation = directory.findStation("THB");
        addStation("SDM", directory);
        addStation("JMG", directory);
        addStation("PDJ", directory);
        addStation("KBY", directory);
        addStation("PLM", directory);
        // THB is both the last station added and the value set in forwardEnd and lastStation
        // above.
        addStation("THB", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_green;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_green;
    }
}
