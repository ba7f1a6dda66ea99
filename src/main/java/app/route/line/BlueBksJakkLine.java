/*
 * Defines the fifteen-code blue line from BKS to JAKK, added in travel order, with blue color and
 * background resources. MRI, which the amber sets also use, is its eighth entry.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class BlueBksJakkLine extends Line {
    public BlueBksJakkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        firstStation = forwardStart = directory.findStation("BKS");
        lastStation = forwardEnd = directory.findStation("JAKK");

        // The first eight codes, BKS to MRI, make up all of BlueBksMriLine and appear reversed at
        // the head of BlueMriCkrLine, so keep the three in step.
        addStation("BKS", directory);
        addStation("KRI", directory);
        addStation("CUK", directory);
        addStation("KLDB", directory);
        addStation("BUA", directory);
        addStation("KLD", directory);
        addStation("JNG", directory);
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
