/*
 * Builds the nine-code RK-to-PRP order for Line: reset() runs before the RK and PRP end lookups
 * and the addStation calls, and the overrides return green colour and background ids.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Nine stations from RK to PRP. The line ends at PRP, which is where GreenPrpSdmLine and
 * GreenPrpThbLine begin.
 */
public class GreenRkPrpLine extends Line {
    public GreenRkPrpLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        firstStation = forwardStart = directory.findStation("RK");
        lastStation = forwardEnd = directory.findStation("PRP");

        addStation("RK", directory);
        addStation("CTR", directory);
        // RK, CTR and MJ are the whole of GreenRkMjLine, in the same order.
        addStation("MJ", directory);
        addStation("CKY", directory);
        addStation("TGS", directory);
        addStation("TEJ", directory);
        addStation("DAR", directory);
        addStation("CJT", directory);
        addStation("PRP", directory);
    }

    @Override
    public int lineColor() {
        // All green lines shown return this same colour id.
        return R.color.destination_green;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_green;
    }
}
