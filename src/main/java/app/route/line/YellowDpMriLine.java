/*
 * Thirteen-station line from DP to MRI, the shortest yellow list shown. Every other yellow line,
 * and RedDpJakkLine, begins with these same thirteen codes. It uses the yellow color and
 * background with black text.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class YellowDpMriLine extends Line {
    public YellowDpMriLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        forwardStart = firstStation = directory.findStation("DP");
        // MRI is the value of both end fields and the last code passed to addStation; it is also
        // where AmberMriAkLine starts.
        forwardEnd = lastStation = directory.findStation("MRI");
        addStation("DP", directory);
        addStation("DPB", directory);
        addStation("POC", directory);
        addStation("UI", directory);
        addStation("UP", directory);
        addStation("LNA", directory);
        addStation("TNT", directory);
        addStation("PSM", directory);
        addStation("PSMB", directory);
        addStation("DRN", directory);
        addStation("CW", directory);
        addStation("TEB", directory);
        addStation("MRI", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_yellow;
    }

    @Override
    public int textColor() {
        // The textColor override pairs black text with the yellow background.
        return R.color.text_destination_black;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_yellow;
    }
}
