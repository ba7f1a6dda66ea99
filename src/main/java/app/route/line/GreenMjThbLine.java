/*
 * Seventeen-station line from MJ to THB. The constructor resets state, sets MJ as both the first
 * and the forward-start station, and sets THB as both the last and the forward-end station. It
 * then adds the seventeen codes in order and uses the green color and background resources.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class GreenMjThbLine extends Line {
    public GreenMjThbLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        forwardStart = firstStation = directory.findStation("MJ");
        forwardEnd = lastStation = directory.findStation("THB");
        addStation("MJ", directory);
        addStation("CKY", directory);
        addStation("TGS", directory);
        addStation("TEJ", directory);
        addStation("DAR", directory);
        addStation("CJT", directory);
        addStation("PRP", directory);
        addStation("CC", directory);
        addStation("CSK", directory);
        // SRP starts the segment through THB that GreenSrpThbLine covers on its own.
        addStation("SRP", directory);
        addStation("RU", directory);
        addStation("SDM", directory);
        addStation("JMG", directory);
        addStation("PDJ", directory);
        addStation("KBY", directory);
        addStation("PLM", directory);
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
