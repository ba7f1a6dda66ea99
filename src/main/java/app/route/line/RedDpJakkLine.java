/*
 * Twenty-station line from DP to JAKK with the red color and background resources. Its first
 * thirteen stations, DP through MRI, are the same as YellowDpMriLine's. After MRI the list
 * continues through CKI to JAKK.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class RedDpJakkLine extends Line {
    public RedDpJakkLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        // Through chained assignment, both start fields get the DP lookup and both end fields get
        // the JAKK lookup.
        forwardStart = firstStation = directory.findStation("DP");
        forwardEnd = lastStation = directory.findStation("JAKK");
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
        // CKI is the first station not shared with YellowDpAkLine, which goes on to SUD after MRI.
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
        return R.color.destination_red;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_red;
    }
}
