package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Nine stations from RK to PRP. The line ends at PRP, which is where GreenLineSetA and
 * GreenLineSetB begin.
 */
public class GreenLineSetD extends Line {
    public GreenLineSetD(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        reset();

        firstStation = forwardStart = codes.findStation("RK");
        lastStation = forwardEnd = codes.findStation("PRP");

        addStation("RK", codes);
        addStation("CTR", codes);
        addStation("MJ", codes);
        addStation("CKY", codes);
        addStation("TGS", codes);
        addStation("TEJ", codes);
        addStation("DAR", codes);
        addStation("CJT", codes);
        addStation("PRP", codes);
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
