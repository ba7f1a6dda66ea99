package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Eleven stations from PRP to THB. It is GreenLineSetA with RU inserted and then carried on past
 * SDM through JMG, PDJ, KBY and PLM.
 */
public class GreenLineSetB extends Line {
    public GreenLineSetB(StationDirectory codes, ScheduleDatabase context) {
        super(context);

        reset();

        firstStation = forwardStart = codes.findStation("PRP");
        lastStation = forwardEnd = codes.findStation("THB");

        addStation("PRP", codes);
        addStation("CC", codes);
        addStation("CSK", codes);
        addStation("SRP", codes);
        addStation("RU", codes);
        addStation("SDM", codes);
        addStation("JMG", codes);
        addStation("PDJ", codes);
        addStation("KBY", codes);
        addStation("PLM", codes);
        addStation("THB", codes);
    }

    @Override
    public int stations() {
        return R.color.destination_green;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_green;
    }
}
