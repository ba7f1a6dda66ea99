/*
 * Builds a six-station line on Line: reset() first, then the CKR and BKS lookups as both ends,
 * then the codes in forward order, with blue colour and background ids.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Six stations from CKR to BKS. This is the reverse of the last six entries of BlueMriCkrLine.
 */
public class BlueCkrBksLine extends Line {
    public BlueCkrBksLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        firstStation = forwardStart = directory.findStation("CKR");
        lastStation = forwardEnd = directory.findStation("BKS");

        addStation("CKR", directory);
        addStation("MTM", directory);
        addStation("CIT", directory);
        addStation("TB", directory);
        // BlueCkrJakkLine has these same six codes at its start and continues past BKS to KRI.
        addStation("BKST", directory);
        addStation("BKS", directory);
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
