package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Thirty stations from BOO to JNG, the longest set shown. It is AmberLineSetJ continued through
 * RJW, KMO, PSE, GST, KMT and POK to JNG. Each code appears only once, so JNG is reached only as
 * the terminus.
 */
public class AmberLineSetH extends Line {
    /**
     * The endpoints are assigned after reset() and before stations are added, and they must name
     * the first and last codes.
     */
    public AmberLineSetH(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        reset();

        firstStation = forwardStart = codes.findStation("BOO");
        lastStation = forwardEnd = codes.findStation("JNG");

        addStation("BOO", codes);
        addStation("CLT", codes);
        addStation("BJD", codes);
        addStation("CTA", codes);
        addStation("DP", codes);
        addStation("DPB", codes);
        addStation("POC", codes);
        addStation("UI", codes);
        addStation("UP", codes);
        addStation("LNA", codes);
        addStation("TNT", codes);
        addStation("PSM", codes);
        addStation("PSMB", codes);
        addStation("DRN", codes);
        addStation("CW", codes);
        addStation("TEB", codes);
        addStation("MRI", codes);
        addStation("SUD", codes);
        addStation("KAT", codes);
        addStation("THB", codes);
        addStation("DU", codes);
        addStation("AK", codes);
        addStation("KPB", codes);
        addStation("RJW", codes);
        addStation("KMO", codes);
        addStation("PSE", codes);
        addStation("GST", codes);
        addStation("KMT", codes);
        addStation("POK", codes);
        addStation("JNG", codes);
    }

    @Override
    public int stations() {
        return R.color.destination_amber;
    }

    @Override
    public int count() {
        return R.drawable.background_train_line_amber;
    }
}
