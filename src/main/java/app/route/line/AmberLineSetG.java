package app.route.line;

import app.route.Line;
import app.route.StationDirectory;
import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

/**
 * Twenty-three stations from NMO to AK. The line joins the BOO branch at CTA, after NMO, GPI, CBN
 * and PDRG. From CTA onward the order is identical to AmberLineSetC.
 */
public class AmberLineSetG extends Line {
    public AmberLineSetG(StationDirectory codes, ScheduleDatabase context) {
        super(context);
        reset();

        firstStation = forwardStart = codes.findStation("NMO");
        lastStation = forwardEnd = codes.findStation("AK");

        addStation("NMO", codes);
        addStation("GPI", codes);
        addStation("CBN", codes);
        addStation("PDRG", codes);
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
