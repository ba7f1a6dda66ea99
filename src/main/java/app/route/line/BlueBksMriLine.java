package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Eight stations from BKS to MRI. This is the first eight entries of BlueBksJakkLine, in the same
 * order. The endpoints match the first and last calls.
 */
public class BlueBksMriLine extends Line {
    public BlueBksMriLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        firstStation = forwardStart = directory.findStation("BKS");
        lastStation = forwardEnd = directory.findStation("MRI");

        addStation("BKS", directory);
        addStation("KRI", directory);
        addStation("CUK", directory);
        addStation("KLDB", directory);
        addStation("BUA", directory);
        addStation("KLD", directory);
        addStation("JNG", directory);
        addStation("MRI", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_blue;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_blue;
    }
}
