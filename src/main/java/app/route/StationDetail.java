/*
 * A Station carrying display state for a detail view: selection and highlight flags, a subtitle,
 * first and last train codes, and the lines serving it.
 */
package app.route;

import app.timetable.LineInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class StationDetail extends Station {
    public boolean selected = false;
    public boolean highlighted = false;
    public Station baseStation;
    public String subtitle = null;
    public String firstTrainCode = "";
    public String lastTrainCode = "";

    /**
     * Line info keyed by string, in insertion order; allLines() returns the live values view.
     */
    public final LinkedHashMap<String, LineInfo> lines = new LinkedHashMap<>();

    public final ArrayList<String> lineNames = new ArrayList<>();

    public Collection<LineInfo> allLines() {
        return lines.values();
    }

}
