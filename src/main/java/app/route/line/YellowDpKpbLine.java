/*
 * Nineteen-station line from DP to KPB, which extends YellowDpAkLine by one station, KPB. It uses
 * the yellow color and background with black destination text.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class YellowDpKpbLine extends Line {
    public YellowDpKpbLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();
        forwardStart = firstStation = directory.findStation("DP");
        // Both end fields take the KPB lookup; KPB is also where the pink KPB lines shown begin.
        forwardEnd = lastStation = directory.findStation("KPB");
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
        addStation("SUD", directory);
        addStation("KAT", directory);
        addStation("THB", directory);
        addStation("DU", directory);
        // The stations through AK match YellowDpAkLine exactly.
        addStation("AK", directory);
        addStation("KPB", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_yellow;
    }

    @Override
    public int textColor() {
        // Returns the same black text resource as every yellow line shown; the non-yellow lines do
        // not override textColor.
        return R.color.text_destination_black;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_yellow;
    }
}
