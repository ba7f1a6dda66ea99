/*
 * Models one line as an ordered set of active stations, with a reversed view for travel against
 * the stored order. determineReversed() compares the positions of two codes and sets the reversed
 * flag, after which buildReversed() fills the reversed maps on first use. stationsBetween() and
 * indexOffset() read whichever order applies, and currentStart(), currentEnd() and directionKey()
 * report the direction the flag selects.
 */
package app.route;

import app.transit.db.ScheduleDatabase;
import com.meldavio.infokrl.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Stations of one line in travel order. reset() must run before addStation or containsStation,
 * since the maps start null. stationsByCode holds the forward order as added.
 */
public abstract class Line implements Link {

    public LinkedList<String> codeOrder;
    public final LinkedList<String> reversedCodeOrder = new LinkedList<>();
    public Station firstStation;
    public Station lastStation;

    public Station forwardStart;
    public Station forwardEnd;
    public final LinkedHashMap<String, Station> reversedStations = new LinkedHashMap<>();
    /**
     * Shared direction flag: determineReversed() and buildReversed() write it, and the start and
     * end accessors and stationsBetween() read it.
     */
    public Boolean reversed = false;

    public LinkedHashMap<String, Station> stationsByCode;
    public LinkedHashMap<String, Station> intersections;

    public ScheduleDatabase database;

    public Line(ScheduleDatabase database) {
        this.database = database;
    }

    /**
     * Uses firstStation and lastStation and ignores the reversed flag. directionKey() instead uses
     * forwardStart and forwardEnd, swapped when reversed; a forward P to Q gives "Q-P" once
     * reversed.
     */
    @Override
    public String key() {
        return String.format("%s-%s", firstStation.code, lastStation.code);
    }

    public String directionKey() {
        return String.format("%s-%s", this.currentStart().code, this.currentEnd().code);
    }

    /**
     * Any Link with the same key counts as equal, including a Link of another type.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Link) {
            Link link = (Link) obj;
            return link.key().equals(key());
        } else {
            return false;
        }
    }

    public Station currentStart() {
        if (!reversed) {
            return forwardStart;
        } else {
            return forwardEnd;
        }
    }

    public Station currentEnd() {
        if (!reversed) {
            return forwardEnd;
        } else {
            return forwardStart;
        }
    }

    public Boolean containsStation(String stationCode) {
        return this.stationsByCode.containsKey(stationCode);
    }

    /**
     * Only replaces these three maps; reversedStations and reversedCodeOrder are not cleared here.
     */
    public void reset() {
        this.stationsByCode = new LinkedHashMap<>();
        this.codeOrder = new LinkedList<>();
        this.intersections = new LinkedHashMap<>();
    }
    /**
     * Sets reversed as a side effect. With order A,B,C, going C to A gives fromIndex 2 and toIndex
     * 0, so reversed is true; A to C gives false. A code that is not found counts as index 0, and
     * equal codes count as reversed.
     */
    public Boolean determineReversed(String fromCode, String toCode) {
        int toIndex = 0;
        int fromIndex = 0;
        int index = 0;
        for (String code : this.stationsByCode.keySet()) {
            if (code.equals(fromCode)) {
                fromIndex = index;
            } else if (code.equals(toCode)) {
                toIndex = index;
            }
            index += 1;
        }
        reversed = toIndex <= fromIndex;
        return reversed;
    }
    /**
     * Unknown or inactive codes are skipped without error, so both orders hold only active
     * stations. Intersection stations are also indexed in intersections, which RouteFinder scans
     * for change points. Adding a code twice appends it to codeOrder again but keeps a single map
     * entry.
     */
    public void addStation(String stationCode, StationDirectory stations) {
        Station station = stations.findStation(stationCode);
        if (station != null && station.active) {
            this.stationsByCode.put(stationCode, station);
            this.codeOrder.add(stationCode);
            if (station.intersection) {
                this.intersections.put(stationCode, station);
            }
        }
    }

    /**
     * Sets reversed on every call but builds the copy only while reversedStations is empty. It
     * pairs the i-th reversed code with the i-th reversed station, which relies on codeOrder and
     * stationsByCode having the same order and length.
     */
    public void buildReversed() {
        synchronized (reversedStations) {
            reversed = true;
            if (reversedStations.size() == 0) {
                reversedCodeOrder.clear();
                reversedCodeOrder.addAll(codeOrder);
                Collections.reverse(reversedCodeOrder);
                LinkedList<Station> stationTemp = new LinkedList<>(this.stationsByCode.values());
                Collections.reverse(stationTemp);
                reversedStations.clear();
                for (int i = 0; i < codeOrder.size(); i++) {
                    String stationCode = reversedCodeOrder.get(i);
                    Station station = stationTemp.get(i);
                    reversedStations.put(stationCode, station);
                }
            }
        }
    }
    /**
     * Walks the forward or reversed map from fromCode and stops after toCode, so both ends are
     * included. Example: with order A,B,C,D, B to D gives [B,C,D], and D to B walks D,C,B,A and
     * gives [D,C,B]. A missing fromCode yields an empty list, and a missing toCode runs to the end
     * of the line.
     */
    public LinkedList<Station> stationsBetween(String fromCode, String toCode) {
        LinkedList<Station> displayedStations = new LinkedList<>();
        LinkedHashMap<String, Station> activeStations = this.stationsByCode;
        Boolean include = false;
        if (this.determineReversed(fromCode, toCode)) {
            buildReversed();
        }
        if (reversed) {
            activeStations = this.reversedStations;
        }
        for (Station item : activeStations.values()) {
            if (item.code.equals(fromCode)) {
                include = true;
                displayedStations.add(item);
            } else {
                if (include) {
                    displayedStations.add(item);
                    if (item.code.equals(toCode))
                        break;
                }
            }
        }
        return displayedStations;
    }

    /**
     * Gives how many positions the destination lies from the origin in the direction of travel.
     * Example: order A,B,C gives 2 for A to C via codeOrder, and also 2 for C to A via the
     * reversed order C,B,A. A missing code makes indexOf return -1.
     */
    public int indexOffset(String originCode, String destinationCode) {
        int idxStart;
        int idxTarget;
        if (this.determineReversed(originCode, destinationCode)) {
            buildReversed();
            idxStart = reversedCodeOrder.indexOf(originCode);
            idxTarget = reversedCodeOrder.indexOf(destinationCode);
        } else {
            idxStart = codeOrder.indexOf(originCode);
            idxTarget = codeOrder.indexOf(destinationCode);
        }
        return idxTarget - idxStart;
    }

    @Override
    public int textColor() {
        return R.color.text_destination_default;
    }
}
