package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Five stations from PRP to SDM. RU, which GreenLineSetB lists between SRP and SDM, is not
 * included here.
 */
public class GreenLineSetA extends Line {
    public GreenLineSetA(StationDirectory codes, ScheduleDatabase context) {
        super(context);

        reset();

        firstStation = forwardStart = codes.findStation("PRP");
        lastStation = forwardEnd = codes.findStation("SDM");

        addStation("PRP", codes);
        addStation("CC", codes);
        addStation("CSK", codes);
        addStation("SRP", codes);
        addStation("SDM", codes);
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
