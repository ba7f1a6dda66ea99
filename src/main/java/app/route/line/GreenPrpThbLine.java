package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Eleven stations from PRP to THB. It is GreenPrpSdmLine with RU inserted and then carried on past
 * SDM through JMG, PDJ, KBY and PLM.
 */
public class GreenPrpThbLine extends Line {
    public GreenPrpThbLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);

        reset();

        firstStation = forwardStart = directory.findStation("PRP");
        lastStation = forwardEnd = directory.findStation("THB");

        addStation("PRP", directory);
        addStation("CC", directory);
        addStation("CSK", directory);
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
