/*
 * Reads the whole station table once, at construction, through the DAO's Room connection, turns
 * each row into a Station and indexes it by code in title order. A fixed list of codes then
 * selects the active main stations into a second map. findStation() maps a few alternative codes
 * to stored ones before its lookup, and the constructor's main-station lookups go through the same
 * mapping.
 */
package app.route;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.rail.core.route.schedule.ScheduleDao;
import app.station.data.StopRecord;
import app.transit.db.ScheduleDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Loads all stations from the database and keeps the active main stations by code.
 */
public class StationDirectory {

    public final LinkedHashMap<String,Station> stationsByCode;
    public final LinkedHashMap<String,Station> mainStations;

    public StationDirectory(ScheduleDatabase database) {
        ScheduleDao stationQueries = database.scheduleRepository.dao;
        Objects.requireNonNull(stationQueries);
        // Raw SQL with no bound arguments, sorted by title so that stationsByCode iterates
        // alphabetically by title.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM station ORDER BY title", 0);
        // Room's check before a blocking query; it throws when called inside a suspending
        // transaction.
        stationQueries.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(stationQueries.db, query, false, null);
        ArrayList<StopRecord> storedStations;
        try {
            // column indexes of the station table
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
            int intersectionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_intersection");
            int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            // Sized to the row count up front; each row becomes one StopRecord, and nullable
            // columns stay null.
            storedStations = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                StopRecord record = new StopRecord();
                record.id = cursor.getInt(idIndex);
                record.code = cursor.getString(codeIndex);
                // the name column is read but not kept
                cursor.getString(nameIndex);
                record.title = cursor.getString(titleIndex);
                if (cursor.isNull(activeIndex)) {
                    record.isActive = null;
                } else {
                    record.isActive = cursor.getInt(activeIndex);
                }
                if (cursor.isNull(intersectionIndex)) {
                    record.isIntersection = null;
                } else {
                    record.isIntersection = cursor.getInt(intersectionIndex);
                }
                if (cursor.isNull(latitudeIndex)) {
                    record.latitude = null;
                } else {
                    record.latitude = cursor.getFloat(latitudeIndex);
                }
                if (cursor.isNull(longitudeIndex)) {
                    record.longitude = null;
                } else {
                    record.longitude = cursor.getFloat(longitudeIndex);
                }
                storedStations.add(record);
            }
        } finally {
            // Runs even when reading fails, so the cursor is always closed and the pooled query
            // released.
            cursor.close();
            query.release();
        }
        // A later row whose code was already seen replaces the earlier Station but keeps the
        // earlier position in iteration order.
        LinkedHashMap<String, Station> loaded = new LinkedHashMap<>();
        for (StopRecord record : storedStations) {
            Station station = new Station();
            station.code = record.code;
            station.title = record.title;
            // Uppercased title with spaces removed, so "Ab Cd" gives "ABCD".
            station.upperName = station.title.toUpperCase().replace(" ","");
            // Each flag is true only when the stored integer is exactly 1; any other value gives
            // false.
            station.active = record.isActive == 1;
            station.intersection = record.isIntersection == 1;
            station.latitude = record.latitude;
            station.longitude = record.longitude;
            loaded.put(record.code, station);
        }
        this.stationsByCode = loaded;
        // Main stations are kept in the listed code order. A code is left out when no station is
        // found for it or the station is inactive.
        this.mainStations = new LinkedHashMap<>();
        LinkedList<String> mainCodes = new LinkedList<>();
        mainCodes.add("AK");
        mainCodes.add("BKS");
        mainCodes.add("BOO");
        mainCodes.add("CKR");
        mainCodes.add("DP");
        mainCodes.add("DU");
        mainCodes.add("JAKK");
        mainCodes.add("JNG");
        mainCodes.add("KPB");
        mainCodes.add("MJ");
        mainCodes.add("MRI");
        mainCodes.add("NMO");
        mainCodes.add("PRP");
        mainCodes.add("RK");
        mainCodes.add("SRP");
        mainCodes.add("THB");
        mainCodes.add("TNG");
        mainCodes.add("TPK");

        for (int i= 0; i < mainCodes.size();i++) {
            Station mainStation = this.findStation(mainCodes.get(i));
            if (mainStation!= null && mainStation.active) {
                this.mainStations.put(mainCodes.get(i), mainStation);
            }
        }
    }

    /**
     * Returns null when the code, after alias mapping, is not a key. A null code skips the switch,
     * since switching on a null string throws, and is looked up as it is.
     */
    public Station findStation(String code) {
        String resolvedCode = code;
        // Maps alternative station codes to the codes stored in the station table.
        if (resolvedCode != null) {
            switch (resolvedCode) {
                case "CCY":
                    resolvedCode = "CC";
                    break;
                case "GRG":
                    resolvedCode = "GGL";
                    break;
                case "JAK":
                    resolvedCode = "JAKK";
                    break;
                case "JRU":
                    resolvedCode = "JMG";
                    break;
                case "JYK":
                    resolvedCode = "JAY";
                    break;
                case "KRT":
                    resolvedCode = "KAT";
                    break;
                case "TJ":
                    resolvedCode = "TEJ";
                    break;
                default:
                    break;
            }
        }
        if (stationsByCode.containsKey(resolvedCode)) {
            return stationsByCode.get(resolvedCode);
        } else {
            return null;
        }
    }

    public Collection<Station> allStations() {
        return stationsByCode.values();
    }
}
