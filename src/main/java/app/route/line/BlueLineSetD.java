package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Six stations from CKR to BKS. This is the reverse of the last six entries of BlueLineSetB.
 */
public class BlueLineSetD extends Line {
    public BlueLineSetD(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        reset();

        firstStation = forwardStart = codes.findStation("CKR");
        lastStation = forwardEnd = codes.findStation("BKS");

        addStation("CKR", codes);
        addStation("MTM", codes);
        addStation("CIT", codes);
        addStation("TB", codes);
        addStation("BKST", codes);
        addStation("BKS", codes);
    }

    @Override
    public int stations() {
        return R.color.destination_blue;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_blue;
    }
}
