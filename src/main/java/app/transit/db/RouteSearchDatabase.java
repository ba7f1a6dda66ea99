/*
 * Keeps a history of route searches in the route_search table of an asset-backed SQLite database
 * named "profile". The constructor forces an upgrade at DATABASE_VERSION, so SQLiteAssetHelper
 * overwrites an older local copy with the bundled asset instead of migrating it. getRouteSearches
 * reads saved searches into Departure objects by column position, exists checks for a matching
 * row, and insertRouteSearch adds one while ignoring conflicts. onOpen turns off write-ahead
 * logging on Android P and later.
 */
package app.transit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;

import app.timetable.Departure;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.Calendar;
import java.util.LinkedList;

public class RouteSearchDatabase extends SQLiteAssetHelper {
    public RouteSearchDatabase(Context context) {
        super(context, "profile", null, DATABASE_VERSION);
        setForcedUpgrade(DATABASE_VERSION);
    }

    /**
     * Raising this number triggers the forced upgrade, which replaces any saved searches with the
     * asset's contents.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Columns of route_search in the order getRouteSearches reads them.
     */
    public static final class Columns {
        /**
         * A new array is built on each call; getRouteSearches reads by index, so reordering these
         * names shifts every field it fills.
         */
        public static String[] getColumnNames() {
            return new String[]{"timestamp", "title", "departure", "arrival", "departure_time", "transitions",
                    "_id", "is_favorite", "created_at"};
        }
    }

    @Override
    public void close() {
        // getReadableDatabase opens the database if needed, so close() may open it only to shut
        // it.
        SQLiteDatabase database = getReadableDatabase();
        if (database != null) database.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (db == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            db.disableWriteAheadLogging();
    }

    public LinkedList<Departure> getRouteSearches(String orderBy) {
        LinkedList<Departure> result = new LinkedList<>();
        SQLiteDatabase db = getReadableDatabase();
        if (!db.isOpen()) return result;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = Columns.getColumnNames();
        String table = "route_search";
        qb.setTables(table);
        // orderBy goes into ORDER BY as given; null leaves the row order to SQLite.
        Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, orderBy);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Departure departure = new Departure();
                int n = 0;
                // n walks positions 0 to 5 in getColumnNames order; timestamp is read as an int.
                departure.timestamp = cursor.getInt(n++);
                departure.routeName = cursor.getString(n++);
                departure.departureCode = cursor.getString(n++);
                departure.arrivalCode = cursor.getString(n++);
                departure.departureHour = cursor.getInt(n++);
                departure.transitions = cursor.getString(n++);
                // _id, is_favorite and created_at are read and discarded.
                cursor.getInt(n++);
                cursor.getInt(n++);
                cursor.getString(n);
                result.add(departure);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Uses the default time zone; Calendar.MONTH counts from 0, hence the +1 below.
     */
    public final String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // yyyy-MM-dd with zero padding, so the fifth of March formats as "<year>-03-05" and dates
        // compared as text keep their order.
        return String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Matches on four columns: departureCode against departure, arrivalCode against arrival,
     * departureHour as text against departure_time, and transitions against transitions. routeName
     * is not compared.
     */
    public boolean exists(Departure departure) {
        // A null departure answers false without opening the database.
        if (departure == null) return false;
        SQLiteDatabase db = getReadableDatabase();
        if (!db.isOpen()) return false;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = Columns.getColumnNames();
        String table = "route_search";
        qb.setTables(table);
        String sqlWhere = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ?", "departure", "arrival", "departure_time", "transitions");
        // departureHour is bound as text, so 7 becomes "7".
        String[] sqlWhereArgs = {departure.departureCode, departure.arrivalCode, String.valueOf(departure.departureHour), departure.transitions};
        String sqlOrderBy = "title";
        Cursor cursor = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);

        boolean result = false;
        if (cursor != null) {
            // moveToFirst is true when at least one row matched; the title order does not change
            // the answer.
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    public void insertRouteSearch(Departure departure) {
        SQLiteDatabase db = getWritableDatabase();
        if (!db.isOpen()) return;

        // timestamp, _id, is_favorite and created_at are not put, so the row gets whatever the
        // table's schema gives them.
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", departure.routeName);
        contentValues.put("departure", departure.departureCode);
        contentValues.put("arrival", departure.arrivalCode);
        // departureHour is stored in departure_time. exists() compares that same column, so the two
        // mappings must stay aligned.
        contentValues.put("departure_time", departure.departureHour);
        contentValues.put("transitions", departure.transitions);
        String table = "route_search";
        // A row that breaks a constraint is skipped instead of raising; the return value is
        // dropped, so callers cannot tell which happened.
        db.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
