package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Thirty stations from BOO to JNG, the longest set shown. It is AmberBooKpbLine continued through
 * RJW, KMO, PSE, GST, KMT and POK to JNG. Each code appears only once, so JNG is reached only as
 * the terminus.
 */
public class AmberBooJngLine extends Line {
    /**
     * The endpoints are assigned after reset() and before stations are added, and they must name
     * the first and last codes.
     */
    public AmberBooJngLine(StationDirectory directory, ScheduleDatabase database) {
        super(database);
        reset();

        firstStation = forwardStart = directory.findStation("BOO");
        lastStation = forwardEnd = directory.findStation("JNG");

        addStation("BOO", directory);
        addStation("CLT", directory);
        addStation("BJD", directory);
        addStation("CTA", directory);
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
        return R.color.destination_amber;
    }

    @Override
    public int backgroundDrawable() {
        return R.drawable.background_train_line_amber;
    }
}
