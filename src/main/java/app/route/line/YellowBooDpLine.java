/*
 * Defines the five-code yellow line BOO, CLT, BJD, CTA and DP, and styles it with yellow color, a
 * yellow background and black text.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class YellowBooDpLine extends Line {
    public YellowBooDpLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("BOO");
        lastStation = forwardEnd = directory.findStation("DP");

        // These are also the first five entries of AmberBooAkLine, and the last three form
        // YellowBjdDpLine.
        addStation("BOO", directory);
        addStation("CLT", directory);
        addStation("BJD", directory);
        addStation("CTA", directory);
        addStation("DP", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_yellow;
    }

    /**
     * Unlike the amber and blue sets, it overrides textColor.
     */
    @Override
    public int textColor() {
        return R.color.text_destination_black;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_yellow;
    }
}
