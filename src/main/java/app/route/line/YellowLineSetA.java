package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Five stations from BOO to DP. The yellow sets are the only ones shown that override textColor,
 * because they pair a black destination text with the yellow colour.
 */
public class YellowLineSetA extends Line {
    public YellowLineSetA(StationDirectory codes, ScheduleDatabase context) {
        super(context);

        reset();

        firstStation = forwardStart = codes.findStation("BOO");
        lastStation = forwardEnd = codes.findStation("DP");

        addStation("BOO", codes);
        addStation("CLT", codes);
        addStation("BJD", codes);
        addStation("CTA", codes);
        addStation("DP", codes);
    }

    @Override
    public int stations() {
        return R.color.destination_yellow;
    }

    @Override
    public int colorResource() {
        return R.color.text_destination_black;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_yellow;
    }
}
