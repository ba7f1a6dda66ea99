/*
 * Twenty-six-station line from DP to JNG, the longest list shown. It follows the YellowDpKpbLine
 * sequence to KPB and then the PinkKpbJngLine stations to JNG. Color and background are the yellow
 * resources, and the text color is a black resource.
 */
package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

public class YellowDpJngLine extends Line {
    public YellowDpJngLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        // reset() comes first, so the endpoint fields and the station list are set after it.
        reset();
        forwardStart = firstStation = directory.findStation("DP");
        // JNG, not KPB or AK, is the end here, so both end fields point at the last code added.
        forwardEnd = lastStation = directory.findStation("JNG");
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
        addStation("AK", directory);
        addStation("KPB", directory);
        // From RJW onward the sequence is the same as PinkKpbJngLine's after KPB.
        addStation("RJW", directory);
        addStation("KMO", directory);
        addStation("PSE", directory);
        addStation("GST", directory);
        addStation("KMT", directory);
        addStation("POK", directory);
        addStation("JNG", directory);
    }

    @Override
    public int lineColor() {
        return R.color.destination_yellow;
    }

    @Override
    public int textColor() {
        return R.color.text_destination_black;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_yellow;
    }
}
