package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty stations from CKR to JAKK. It is BlueLineSetD from CKR to BKST followed by all of
 * BlueLineSetA. BKS is added once, where the two parts join.
 */
public class BlueLineSetE extends Line {
    public BlueLineSetE(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        reset();

        firstStation = forwardStart = codes.findStation("CKR");
        lastStation = forwardEnd = codes.findStation("JAKK");

        addStation("CKR", codes);
        addStation("MTM", codes);
        addStation("CIT", codes);
        addStation("TB", codes);
        addStation("BKST", codes);
        addStation("BKS", codes);
        addStation("KRI", codes);
        addStation("CUK", codes);
        addStation("KLDB", codes);
        addStation("BUA", codes);
        addStation("KLD", codes);
        addStation("JNG", codes);
        addStation("MRI", codes);
        addStation("CKI", codes);
        addStation("GDD", codes);
        addStation("JUA", codes);
        addStation("SW", codes);
        addStation("MGB", codes);
        addStation("JAY", codes);
        addStation("JAKK", codes);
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
