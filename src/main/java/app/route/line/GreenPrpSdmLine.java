package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Five stations from PRP to SDM. RU, which GreenPrpThbLine lists between SRP and SDM, is not
 * included here.
 */
public class GreenPrpSdmLine extends Line {
    public GreenPrpSdmLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("PRP");
        lastStation = forwardEnd = directory.findStation("SDM");

        addStation("PRP", directory);
        addStation("CC", directory);
        addStation("CSK", directory);
        addStation("SRP", directory);
        addStation("SDM", directory);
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
