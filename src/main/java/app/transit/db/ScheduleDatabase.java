/*
 * Answers timetable questions from two stores: the asset-backed file opened by this helper, and
 * the Room database reached through scheduleRepository.dao.db. findTrainRoutes builds a raw SQL
 * self-join on the helper's own connection to list trains that stop at a start station in a given
 * hour and also stop at a destination, then closes that connection. findSchedule, getSchedules and
 * getDistance bind parameters into RoomSQLiteQuery objects, read rows through DBUtil and release
 * each query in a finally block. Schedule rows become ClockTime values through
 * repository.fromEntity only after the cursor is closed.
 */
package app.transit.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.rail.core.route.schedule.ScheduleDao;
import app.rail.core.route.schedule.ScheduleEntity;
import app.rail.core.route.schedule.ScheduleRepository;
import app.timetable.ClockTime;
import app.timetable.LineInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Reads train schedules from "infokrl.db". Single-row and per-train lookups go through
 * ScheduleRepository.
 */
public class ScheduleDatabase extends SQLiteAssetHelper {
    /**
     * The helper's own file is "infokrl.db"; the repository opens its database from the same
     * context.
     */
    public ScheduleDatabase(Context context) {
        super(context, "infokrl.db", null, DATABASE_VERSION);
        // Forced upgrade at 225: an older local copy of the asset file is overwritten, not
        // migrated.
        setForcedUpgrade(DATABASE_VERSION);
        // The repository is built here, so the field is set for the object's whole life and both
        // Room paths can use it.
        scheduleRepository = new ScheduleRepository(context);
    }

    public final ScheduleRepository scheduleRepository;

    private static final int DATABASE_VERSION = 225;

    @Override
    public void close() {
        // An SQLiteException while getting or closing the handle is swallowed, so the Room
        // database below is still reached.
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null) database.close();
        } catch (SQLiteException ignore) {
        }
        if (scheduleRepository != null) scheduleRepository.database.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (db == null) return;
        // Write-ahead logging is turned off only on Android P and later; older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            db.disableWriteAheadLogging();
    }


    /**
     * codes must not be empty: an empty list leaves "where ( )", which is invalid SQL. Departures
     * are limited to the hour at or after minute. Later hours are not returned.
     */
    public LinkedList<LineInfo> findTrainRoutes(List<String> codes, String fromStationCode, String toStationCode, int hour, int minute) {
        final LinkedList<LineInfo> result = new LinkedList<>();
        SQLiteDatabase db = getReadableDatabase();
        // A closed handle yields an empty list, not an exception.
        if (!db.isOpen()) return result;

        StringBuilder routeConditionBuilder = new StringBuilder();
        List<String> routeArrivals = new ArrayList<>();
        for (String code : codes) {
            String condition = "(route_arrival = ?)";
            // Each code must contain a hyphen, and only the part after the first one is kept:
            // "A-B" and "A-B-C" both give "B", and a code without a hyphen throws
            // ArrayIndexOutOfBoundsException.
            routeArrivals.add(code.split("-")[1]);
            // The first condition goes in bare and later ones get " or ", so two codes give
            // "(route_arrival = ?) or (route_arrival = ?)".
            if (routeConditionBuilder.length() == 0)
                routeConditionBuilder.append(condition);
            else {
                routeConditionBuilder
                        .append(" or ")
                        .append(condition);
            }
        }
        String routeCondition = routeConditionBuilder.toString();
        // The same condition fills both %s slots. The departure subquery keeps rows at the start
        // station in the given hour from the given minute on, the arrival subquery keeps rows at
        // the destination, and the two join on train code. A train with no schedule_status row
        // gets is_canceled 1.
        String sql = String.format("select " +
                        "  departure.code as train_code, departure.type as description, " +
                        "  departure.arrival_station as departure_station_code, arrival.arrival_station as arrival_station_code, " +
                        "  departure.departure_hour as departure_hour, departure.departure_minute as departure_minute, " +
                        "  arrival.departure_hour as arrival_hour, arrival.departure_minute as arrival_minute, " +
                        "  departure.route_departure as route_departure, departure.route_arrival as route_arrival, " +
                        "  case when status.status is null then 1 else status.status end as is_canceled " +
                        "  from ( " +
                        "    select * from schedule " +
                        "    where ( %s ) " +
                        "      and arrival_station = ? " +
                        "      and departure_hour = ? " +
                        "      and departure_minute >= ? " +
                        "    ) as departure " +
                        "  inner join ( " +
                        "    select * from schedule " +
                        "    where ( %s ) " +
                        "      and arrival_station = ? " +
                        "    ) as arrival " +
                        "    on departure.code = arrival.code " +
                        "  left join schedule_status as status " +
                        "    on departure.code = status.code " +
                        "  order by departure.departure_hour, departure.departure_minute",
                routeCondition, routeCondition);
        // arguments follow the placeholder order of the query
        List<String> args = new ArrayList<>(routeArrivals);
        // With two codes the eight arguments are r1, r2, from, hour, minute, r1, r2, to, which is
        // 2k+4 for k codes and matches the placeholders in order.
        args.add(fromStationCode);
        // rawQuery binds every argument as a string, so hour and minute are converted here.
        args.add(String.valueOf(hour));
        args.add(String.valueOf(minute));
        args.addAll(routeArrivals);
        args.add(toStationCode);
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));

        if (cursor != null) {
            while (cursor.moveToNext()) {
                LineInfo lineInfo = new LineInfo();
                int n = 0;
                lineInfo.trainCode = cursor.getString(n++);
                // description and, two lines down, arrival_station_code are read only to advance
                // n.
                cursor.getString(n++);
                lineInfo.departureStationCode = cursor.getString(n++);
                cursor.getString(n++);
                // Java evaluates arguments left to right, so the two n++ reads take the hour and
                // then the minute; 7 and 5 format as "07:05".
                lineInfo.departureTime = String.format(Locale.getDefault(), "%02d:%02d",
                        cursor.getInt(n++), cursor.getInt(n++));
                lineInfo.arrivalTime = String.format(Locale.getDefault(), "%02d:%02d",
                        cursor.getInt(n++), cursor.getInt(n++));

                lineInfo.rawRouteDeparture = cursor.getString(n++);
                // The raw value keeps null, while the display value turns null into an empty
                // string.
                lineInfo.routeDeparture = lineInfo.rawRouteDeparture == null
                        ? "" : lineInfo.rawRouteDeparture;
                lineInfo.rawRouteArrival = cursor.getString(n++);
                lineInfo.routeArrival = lineInfo.rawRouteArrival == null
                        ? "" : lineInfo.rawRouteArrival;

                // Only an is_canceled of 1 marks the train as not running, and that includes the 1
                // given when no status row exists.
                lineInfo.isRunning = cursor.getInt(n) != 1;
                result.add(lineInfo);
            }
            cursor.close();
        }
        // Closes the helper's connection after every call; the next getReadableDatabase opens it
        // again.
        db.close();
        return result;
    }

    public ClockTime findSchedule(String code, String toStationCode) {
        // A null code returns null before any query runs.
        if (code == null) return null;

        ScheduleRepository repository = scheduleRepository;
        ScheduleDao queries = repository.dao;
        // Rows come in departure order, so the first row read is the train's earliest departure at
        // that station; SQLite sorts NULL hours ahead of numbers.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM schedule WHERE code = ? AND arrival_station = ? ORDER BY departure_hour, departure_minute",
                2);
        statement.bindString(1, code);
        statement.bindString(2, toStationCode);
        // Room checks that the caller is not inside a suspending transaction before the query
        // runs.
        queries.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(queries.db, statement, false, null);
        ScheduleEntity record;
        try {
            // Every one of the twelve columns must exist in the result, or getColumnIndexOrThrow
            // throws before any row is read.
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int routeDepartureIndex = CursorUtil.getColumnIndexOrThrow(cursor, "route_departure");
            final int routeArrivalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "route_arrival");
            final int departureStationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_station");
            final int arrivalStationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "arrival_station");
            final int departureHourIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_hour");
            final int departureMinuteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_minute");
            final int travelTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "travel_time");
            final int platformIndex = CursorUtil.getColumnIndexOrThrow(cursor, "platform");
            final int departureTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_time");
            if (cursor.moveToFirst()) {
                record = new ScheduleEntity();
                // _id and, further down, departure_time are read but not stored on the record.
                cursor.getInt(idIndex);
                record.code = cursor.getString(codeIndex);
                record.type = cursor.getString(typeIndex);
                record.routeDeparture = cursor.getString(routeDepartureIndex);
                record.routeArrival = cursor.getString(routeArrivalIndex);
                record.departureStation = cursor.getString(departureStationIndex);
                record.arrivalStation = cursor.getString(arrivalStationIndex);
                // Nullable integer columns map to null rather than 0, so fromEntity can tell a
                // missing value apart from 0.
                if (cursor.isNull(departureHourIndex)) {
                    record.departureHour = null;
                } else {
                    record.departureHour = cursor.getInt(departureHourIndex);
                }
                if (cursor.isNull(departureMinuteIndex)) {
                    record.departureMinute = null;
                } else {
                    record.departureMinute = cursor.getInt(departureMinuteIndex);
                }
                if (cursor.isNull(travelTimeIndex)) {
                    record.travelTime = null;
                } else {
                    record.travelTime = cursor.getInt(travelTimeIndex);
                }
                if (cursor.isNull(platformIndex)) {
                    record.platform = null;
                } else {
                    record.platform = cursor.getInt(platformIndex);
                }
                cursor.getString(departureTimeIndex);
            } else {
                record = null;
            }
        } finally {
            // The cursor is closed and the query returned to the pool even if a column lookup
            // throws.
            cursor.close();
            statement.release();
        }
        // No row means null, and fromEntity only runs with a filled record.
        if (record == null) return null;
        ClockTime schedule = repository.fromEntity(record);
        return schedule;
    }

    public LinkedList<ClockTime> getSchedules(String code) {
        LinkedList<ClockTime> schedules = new LinkedList<>();
        if (code == null) return schedules;

        ScheduleRepository repository = scheduleRepository;
        ScheduleDao queries = repository.dao;
        // All rows for the train code, in departure order.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM schedule WHERE code = ? ORDER BY departure_hour, departure_minute", 1);
        statement.bindString(1, code);
        queries.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(queries.db, statement, false, null);
        List<ScheduleEntity> records;
        try {
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int routeDepartureIndex = CursorUtil.getColumnIndexOrThrow(cursor, "route_departure");
            final int routeArrivalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "route_arrival");
            final int departureStationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_station");
            final int arrivalStationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "arrival_station");
            final int departureHourIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_hour");
            final int departureMinuteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_minute");
            final int travelTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "travel_time");
            final int platformIndex = CursorUtil.getColumnIndexOrThrow(cursor, "platform");
            final int departureTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_time");
            // The list is sized to the row count up front.
            records = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ScheduleEntity record = new ScheduleEntity();
                cursor.getInt(idIndex);
                record.code = cursor.getString(codeIndex);
                record.type = cursor.getString(typeIndex);
                record.routeDeparture = cursor.getString(routeDepartureIndex);
                record.routeArrival = cursor.getString(routeArrivalIndex);
                record.departureStation = cursor.getString(departureStationIndex);
                record.arrivalStation = cursor.getString(arrivalStationIndex);
                if (cursor.isNull(departureHourIndex)) {
                    record.departureHour = null;
                } else {
                    record.departureHour = cursor.getInt(departureHourIndex);
                }
                if (cursor.isNull(departureMinuteIndex)) {
                    record.departureMinute = null;
                } else {
                    record.departureMinute = cursor.getInt(departureMinuteIndex);
                }
                if (cursor.isNull(travelTimeIndex)) {
                    record.travelTime = null;
                } else {
                    record.travelTime = cursor.getInt(travelTimeIndex);
                }
                if (cursor.isNull(platformIndex)) {
                    record.platform = null;
                } else {
                    record.platform = cursor.getInt(platformIndex);
                }
                cursor.getString(departureTimeIndex);
                records.add(record);
            }
        } finally {
            cursor.close();
            statement.release();
        }

        // Conversion runs after the cursor is closed, so fromEntity never sees an open cursor.
        for (ScheduleEntity record : records) {
            schedules.add(repository.fromEntity(record));
        }

        // After conversion the list is sorted again by ClockTime's natural order, which requires
        // ClockTime to be Comparable.
        Collections.sort(schedules);
        return schedules;

    }

    /**
     * Matches a pair in either direction: with a = "X" and b = "Y" it finds origin X to
     * destination Y, or destination X with origin Y.
     */
    public float getDistance(String a, String b) {
        ScheduleDao queries = scheduleRepository.dao;
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select distance from station_distance where (origin = ? and destination = ?) or (destination = ? and origin = ?)",
                4);
        // A null argument binds NULL, and = NULL is never true in SQL, so it matches no row and
        // the method returns 0.
        if (a == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, a);
        }
        if (b == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, b);
        }
        if (a == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, a);
        }
        if (b == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, b);
        }
        queries.db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(queries.db, statement, false, null);
        try {
            // Only the first row's distance is used; no row gives 0.0F, the same as a stored zero.
            return cursor.moveToFirst() ? cursor.getFloat(0) : 0.0F;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
