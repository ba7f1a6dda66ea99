package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Thirteen stations from MRI to CKR. The stretch from MRI to BKS is listed in the reverse of the
 * order used by BlueLineSetA and BlueLineSetC. The tail then runs on to CKR.
 */
public class BlueLineSetB extends Line {
    public BlueLineSetB(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        reset();

        firstStation = forwardStart = codes.findStation("MRI");
        lastStation = forwardEnd = codes.findStation("CKR");

        addStation("MRI", codes);
        addStation("JNG", codes);
        addStation("KLD", codes);
        addStation("BUA", codes);
        addStation("KLDB", codes);
        addStation("CUK", codes);
        addStation("KRI", codes);
        addStation("BKS", codes);
        addStation("BKST", codes);
        addStation("TB", codes);
        addStation("CIT", codes);
        addStation("MTM", codes);
        addStation("CKR", codes);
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
