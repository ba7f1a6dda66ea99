package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Thirteen stations from MRI to CKR. The stretch from MRI to BKS is listed in the reverse of the
 * order used by BlueBksJakkLine and BlueBksMriLine. The tail then runs on to CKR.
 */
public class BlueMriCkrLine extends Line {
    public BlueMriCkrLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        firstStation = forwardStart = directory.findStation("MRI");
        lastStation = forwardEnd = directory.findStation("CKR");

        addStation("MRI", directory);
        addStation("JNG", directory);
        addStation("KLD", directory);
        addStation("BUA", directory);
        addStation("KLDB", directory);
        addStation("CUK", directory);
        addStation("KRI", directory);
        addStation("BKS", directory);
        addStation("BKST", directory);
        addStation("TB", directory);
        addStation("CIT", directory);
        addStation("MTM", directory);
        addStation("CKR", directory);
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
