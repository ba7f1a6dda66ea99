package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Four stations from NMO to DP. GPI and PDRG are not listed, although AmberNmoAkLine has them. Like
 * the other yellow sets, it overrides textColor.
 */
public class YellowNmoDpLine extends Line {
    public YellowNmoDpLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("NMO");
        lastStation = forwardEnd = directory.findStation("DP");

        addStation("NMO", directory);
        addStation("CBN", directory);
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
