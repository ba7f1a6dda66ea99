package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Eight stations from BKS to MRI. This is the first eight entries of BlueLineSetA, in the same
 * order. The endpoints match the first and last calls.
 */
public class BlueLineSetC extends Line {
    public BlueLineSetC(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        reset();

        firstStation = forwardStart = codes.findStation("BKS");
        lastStation = forwardEnd = codes.findStation("MRI");

        addStation("BKS", codes);
        addStation("KRI", codes);
        addStation("CUK", codes);
        addStation("KLDB", codes);
        addStation("BUA", codes);
        addStation("KLD", codes);
        addStation("JNG", codes);
        addStation("MRI", codes);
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
