/*
 * Ten-station line from MJ to SRP that extends the GreenMjPrpLine sequence with CC, CSK and SRP.
 * It shares the green color and background resources with the other green lines.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class GreenMjSrpLine extends Line {
    public GreenMjSrpLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        forwardStart = firstStation = directory.findStation("MJ");
        // forwardEnd and lastStation both point at SRP, the same code that is passed to the final
        // addStation call.
        forwardEnd = lastStation = directory.findStation("SRP");
        addStation("MJ", directory);
        addStation("CKY", directory);
        addStation("TGS", directory);
        addStation("TEJ", directory);
        addStation("DAR", directory);
        addStation("CJT", directory);
        addStation("PRP", directory);
        addStation("CC", directory);
        addStation("CSK", directory);
        addStation("SRP", directory);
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
