package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Three stations from RK to MJ. This is the leading part of GreenRkPrpLine, listed in the same
 * order.
 */
public class GreenRkMjLine extends Line {
    public GreenRkMjLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        firstStation = forwardStart = directory.findStation("RK");
        lastStation = forwardEnd = directory.findStation("MJ");

        addStation("RK", directory);
        addStation("CTR", directory);
        addStation("MJ", directory);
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
