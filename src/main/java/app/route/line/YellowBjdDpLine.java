package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Three stations from BJD to DP. This is the last three entries of YellowBooDpLine. It overrides
 * textColor like the other yellow sets.
 */
public class YellowBjdDpLine extends Line {
    public YellowBjdDpLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("BJD");
        lastStation = forwardEnd = directory.findStation("DP");

        addStation("BJD", directory);
        addStation("CTA", directory);
        addStation("DP", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_yellow;
    }

    @Override
    public int textColor() {
        return R.color.text_destination_black;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_yellow;
    }
}
