/*
 * Lays out the CKR-to-JAKK order for Line: super(database), reset(), the two end lookups and
 * twenty addStation calls run in that sequence, and lineColor and backgroundDrawable return the
 * blue resource ids shared by all blue lines shown.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty stations from CKR to JAKK. It is BlueCkrBksLine from CKR to BKST followed by all of
 * BlueBksJakkLine. BKS is added once, where the two parts join.
 */
public class BlueCkrJakkLine extends Line {
    public BlueCkrJakkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        // The chained assignments make firstStation the same object as forwardStart, and
        // lastStation the same as forwardEnd.
        firstStation = forwardStart = directory.findStation("CKR");
        lastStation = forwardEnd = directory.findStation("JAKK");

        addStation("CKR", directory);
        addStation("MTM", directory);
        addStation("CIT", directory);
        addStation("TB", directory);
        addStation("BKST", directory);
        addStation("BKS", directory);
        addStation("KRI", directory);
        addStation("CUK", directory);
        addStation("KLDB", directory);
        addStation("BUA", directory);
        addStation("KLD", directory);
        addStation("JNG", directory);
        // MRI is a through stop here, unlike BlueMriCkrLine, where it is the start and the order
        // runs the other way.
        addStation("MRI", directory);
        addStation("CKI", directory);
        addStation("GDD", directory);
        addStation("JUA", directory);
        addStation("SW", directory);
        addStation("MGB", directory);
        addStation("JAY", directory);
        addStation("JAKK", directory);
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
