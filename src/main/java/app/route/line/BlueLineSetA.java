package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Fifteen stations from BKS to JAKK. The order of the addStation calls is the forward order. The
 * first and last codes added must match the endpoints assigned below.
 */
public class BlueLineSetA extends Line {
    public BlueLineSetA(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        // reset() runs before any endpoint or station is set.
        reset();

        firstStation = forwardStart = codes.findStation("BKS");
        lastStation = forwardEnd = codes.findStation("JAKK");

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
