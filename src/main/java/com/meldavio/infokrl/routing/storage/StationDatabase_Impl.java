/*
 * Implements StationDatabase on Room for three tables: station, station_distance and schedule.
 * createOpenHelper() builds a RoomOpenHelper around an anonymous delegate. The delegate creates
 * the tables and their indices, drops them, checks the live schema against the expected one, and
 * on open stores the database and starts invalidation tracking. clearAllTables() empties all three
 * tables in one transaction, then checkpoints and compacts the file. stationDao() builds a single
 * ScheduleDao on first use and returns that same instance afterwards.
 */
package com.meldavio.infokrl.routing.storage;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.rail.core.route.schedule.ScheduleDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Schema for station, station_distance and schedule. Each table and index created in
 * createAllTables() must reappear with the same name, uniqueness and column order in
 * onValidateSchema(), and each table in dropAllTables() and createInvalidationTracker().
 */
public final class StationDatabase_Impl extends StationDatabase {
    /**
     * volatile so the unlocked read in stationDao() never sees a partly built ScheduleDao.
     */
    public volatile ScheduleDao stationDao;

    /**
     * Passes 225 to the delegate as Room's schema version, together with the identity and legacy
     * hashes. The identity hash must equal the value that createAllTables() writes into
     * room_master_table.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The tables and indices created here must match what onValidateSchema() expects, or
        // onValidateSchema() returns false naming the table.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(225) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Only _id is NOT NULL; code, name, coordinates and the flags may all hold NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `station` (`_id` INTEGER NOT NULL, `code` TEXT, `name` TEXT, `title` TEXT, `is_active` INTEGER, `is_intersection` INTEGER, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`_id`))");
                // Unique on code alone. A second station with the same non-null code fails to
                // insert, while SQLite lets any number of rows share a NULL code.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_station_code` ON `station` (`code`)");
                // Composite index ordered latitude first, so it serves lookups that filter on
                // latitude.
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_station_location` ON `station` (`latitude`, `longitude`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `station_distance` (`_id` INTEGER NOT NULL, `origin` TEXT, `destination` TEXT, `distance` REAL, PRIMARY KEY(`_id`))");
                // Allows one row per ordered pair. For example, A to B and B to A are distinct
                // rows, but a second A to B is rejected.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_station_distance` ON `station_distance` (`origin`, `destination`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`_id` INTEGER NOT NULL, `code` TEXT, `type` TEXT, `route_departure` TEXT, `route_arrival` TEXT, `departure_station` TEXT, `arrival_station` TEXT, `departure_hour` INTEGER, `departure_minute` INTEGER, `travel_time` INTEGER, `platform` INTEGER, `departure_time` TEXT, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_code_departure_time` ON `schedule` (`code`, `departure_time`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_arrival_station_departure_time` ON `schedule` (`arrival_station`, `departure_time`)");
                // The only unique index on schedule. Each code may appear once per
                // arrival_station: code X may list arrivals S1 and S2, but not S1 twice.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_code_arrival_station` ON `schedule` (`code`, `arrival_station`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_schedule_search` ON `schedule` (`route_departure`, `route_arrival`, `arrival_station`, `departure_hour`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_code` ON `schedule` (`code`)");
                // Covers code, departure_hour and departure_minute in that order;
                // onValidateSchema() lists the same three.
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_arrival_time` ON `schedule` (`code`, `departure_hour`, `departure_minute`)");
                // room_master_table keeps the identity hash Room checks on later opens. INSERT OR
                // REPLACE on the fixed id keeps one row on reruns.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '19312dac5cd16f5226c86965114bf919')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the three data tables and leaves room_master_table; SQLite removes
                // each table's indices with it.
                db.execSQL("DROP TABLE IF EXISTS `station`");
                db.execSQL("DROP TABLE IF EXISTS `station_distance`");
                db.execSQL("DROP TABLE IF EXISTS `schedule`");
                List<RoomDatabase.Callback> list = StationDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // Only checks the entries: a null entry in mCallbacks throws NullPointerException,
                        // and a null list skips the loop.
                        Objects.requireNonNull(StationDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // As in dropAllTables(), entries are only null-checked, and no Callback method is
                // called on create.
                List<RoomDatabase.Callback> list = StationDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull(StationDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Order matters: the field is assigned first, then
                // internalInitInvalidationTracker(db) runs, then each entry of mCallbacks receives
                // db; a null entry throws.
                StationDatabase_Impl.this.mDatabase = db;
                StationDatabase_Impl.this.internalInitInvalidationTracker(db);
                List<RoomDatabase.Callback> list = StationDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        StationDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Nothing is done after a migration; the DDL defines no FTS tables.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes Room's FTS sync triggers before migrations run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Only _id is marked NOT NULL and primary key position 1. Every other column is
                // false and 0, matching the nullable columns in createAllTables().
                HashMap<String, TableInfo.Column> _columnsStation = new HashMap<>(8);
                _columnsStation.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsStation.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, 1));
                _columnsStation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsStation.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsStation.put("is_active", new TableInfo.Column("is_active", "INTEGER", false, 0, null, 1));
                _columnsStation.put("is_intersection", new TableInfo.Column("is_intersection", "INTEGER", false, 0, null, 1));
                _columnsStation.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
                _columnsStation.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysStation = new HashSet<>(0);
                // The names, unique flags and column lists here must equal the CREATE INDEX
                // statements in createAllTables(). Latitude comes before longitude, as there.
                HashSet<TableInfo.Index> _indicesStation = new HashSet<>(2);
                _indicesStation.add(new TableInfo.Index("idx_station_code", true, Arrays.asList("code")));
                _indicesStation.add(new TableInfo.Index("idx_station_location", false, Arrays.asList("latitude", "longitude")));
                TableInfo _infoStation = new TableInfo("station", _columnsStation, _foreignKeysStation, _indicesStation);
                TableInfo _existingStation = TableInfo.read(db, "station");
                // Tables are checked in the order station, station_distance, schedule, and the
                // first mismatch returns. A broken schedule table is reported only once the first
                // two match.
                if (!_infoStation.equals(_existingStation)) {
                    // For example, a station table missing idx_station_location yields false, with
                    // Expected listing both indices and Found listing only idx_station_code.
                    return new RoomOpenHelper.ValidationResult(false, "station(com.meldavio.infokrl.routing.storage.StationEntity).\n Expected:\n" + _infoStation + "\n Found:\n" + _existingStation);
                }
                HashMap<String, TableInfo.Column> _columnsStationDistance = new HashMap<>(4);
                _columnsStationDistance.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsStationDistance.put("origin", new TableInfo.Column("origin", "TEXT", false, 0, null, 1));
                _columnsStationDistance.put("destination", new TableInfo.Column("destination", "TEXT", false, 0, null, 1));
                _columnsStationDistance.put("distance", new TableInfo.Column("distance", "REAL", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysStationDistance = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesStationDistance = new HashSet<>(1);
                // Unique, with origin before destination, as in the CREATE statement.
                _indicesStationDistance.add(new TableInfo.Index("idx_station_distance", true, Arrays.asList("origin", "destination")));
                TableInfo _infoStationDistance = new TableInfo("station_distance", _columnsStationDistance, _foreignKeysStationDistance, _indicesStationDistance);
                TableInfo _existingStationDistance = TableInfo.read(db, "station_distance");
                if (!_infoStationDistance.equals(_existingStationDistance)) {
                    return new RoomOpenHelper.ValidationResult(false, "station_distance(com.meldavio.infokrl.routing.storage.StationDIstanceEntity).\n Expected:\n" + _infoStationDistance + "\n Found:\n" + _existingStationDistance);
                }
                // Twelve columns, as in the schedule DDL; again only _id is NOT NULL.
                HashMap<String, TableInfo.Column> _columnsSchedule = new HashMap<>(12);
                _columnsSchedule.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsSchedule.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("route_departure", new TableInfo.Column("route_departure", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("route_arrival", new TableInfo.Column("route_arrival", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("departure_station", new TableInfo.Column("departure_station", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("arrival_station", new TableInfo.Column("arrival_station", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("departure_hour", new TableInfo.Column("departure_hour", "INTEGER", false, 0, null, 1));
                _columnsSchedule.put("departure_minute", new TableInfo.Column("departure_minute", "INTEGER", false, 0, null, 1));
                _columnsSchedule.put("travel_time", new TableInfo.Column("travel_time", "INTEGER", false, 0, null, 1));
                _columnsSchedule.put("platform", new TableInfo.Column("platform", "INTEGER", false, 0, null, 1));
                _columnsSchedule.put("departure_time", new TableInfo.Column("departure_time", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSchedule = new HashSet<>(0);
                // Six indices, matching the six CREATE INDEX statements on schedule in createAllTables(); only
                // idx_code_arrival_station is unique.
                HashSet<TableInfo.Index> _indicesSchedule = new HashSet<>(6);
                _indicesSchedule.add(new TableInfo.Index("idx_code_departure_time", false, Arrays.asList("code", "departure_time")));
                _indicesSchedule.add(new TableInfo.Index("idx_arrival_station_departure_time", false, Arrays.asList("arrival_station", "departure_time")));
                _indicesSchedule.add(new TableInfo.Index("idx_code_arrival_station", true, Arrays.asList("code", "arrival_station")));
                _indicesSchedule.add(new TableInfo.Index("idx_schedule_search", false, Arrays.asList("route_departure", "route_arrival", "arrival_station", "departure_hour")));
                _indicesSchedule.add(new TableInfo.Index("idx_code", false, Arrays.asList("code")));
                _indicesSchedule.add(new TableInfo.Index("idx_arrival_time", false, Arrays.asList("code", "departure_hour", "departure_minute")));
                TableInfo _infoSchedule = new TableInfo("schedule", _columnsSchedule, _foreignKeysSchedule, _indicesSchedule);
                TableInfo _existingSchedule = TableInfo.read(db, "schedule");
                if (!_infoSchedule.equals(_existingSchedule)) {
                    return new RoomOpenHelper.ValidationResult(false, "schedule(com.meldavio.infokrl.routing.storage.ScheduleEntity).\n Expected:\n" + _infoSchedule + "\n Found:\n" + _existingSchedule);
                }
                // Reached only when all three tables match; null carries no error text.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "19312dac5cd16f5226c86965114bf919", "cbec45e9165117dbd3d5ce59ed55ea7c");
        Context context = config.context;
        String str = config.name;
        // The RoomOpenHelper is installed as the SQLite callback, so the helper the factory
        // returns drives the delegate's create, migrate, validate and open steps.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(str).callback(openHelper).build());
    }

    /**
     * The two empty maps mean that no shadow tables and no views are tracked.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists every table in the schema; a new table needs adding here as well as in createAllTables() and
        // dropAllTables().
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "station", "station_distance", "schedule");
    }

    /**
     * Deletes rows from all three tables in one transaction. If any DELETE throws,
     * setTransactionSuccessful() is skipped and endTransaction() rolls all three back.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `station`");
            db.execSQL("DELETE FROM `station_distance`");
            db.execSQL("DELETE FROM `schedule`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, so it follows both a committed clear and a rolled-back one.
            // wal_checkpoint(FULL) copies the write-ahead log into the main file, and the cursor
            // is closed at once because its rows are not read.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If the caller already had a transaction
            // open, endTransaction() above only ends the nested level and inTransaction() stays
            // true, so VACUUM is skipped. Otherwise VACUUM rebuilds the file, dropping the space
            // freed by the deletes.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ScheduleDao stationDao() {
        ScheduleDao stationQueries;
        // Double-checked creation. The unlocked read serves later calls. The second check under
        // the lock means concurrent first callers share one ScheduleDao.
        if (this.stationDao != null) {
            return this.stationDao;
        }
        synchronized (this) {
            if (this.stationDao == null) {
                this.stationDao = new ScheduleDao(this);
            }
            stationQueries = this.stationDao;
        }
        return stationQueries;
    }
}
