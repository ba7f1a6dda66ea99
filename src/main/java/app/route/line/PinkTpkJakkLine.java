/*
 * Four-station line from TPK through AC and KPB to JAKK, using the pink color and background
 * resources.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class PinkTpkJakkLine extends Line {
    public PinkTpkJakkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        // TPK and JAKK each go into both fields of their endpoint pair.
        forwardStart = firstStation = directory.findStation("TPK");
        forwardEnd = lastStation = directory.findStation("JAKK");
        addStation("TPK", directory);
        addStation("AC", directory);
        // From KPB onward the list is the same as PinkKpbJakkLine, with TPK and AC placed ahead of
        // it.
        addStation("KPB", directory);
        addStation("JAKK", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_pink;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_pink;
    }
}
