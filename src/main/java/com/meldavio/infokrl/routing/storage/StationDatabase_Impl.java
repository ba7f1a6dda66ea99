package com.meldavio.infokrl.routing.storage;

import android.content.Context;

import app.station.data.StationQueries;

import d.v.f_2;
import d.v.h_2;
import d.v.i_2;
import d.v.o.c_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Schema for station, station_distance and schedule. Each table and index created in a() must
 * reappear with the same name, uniqueness and column order in g(), and each table in b() and f().
 */
public final class StationDatabase_Impl extends StationDatabase {
    /**
     * volatile so the unlocked read in stationDao() never sees a partly built StationQueries.
     */
    public volatile StationQueries stationDao;

    @Override // d.v.h_2
    public d.x.a.c_2 g(d.v.a config) {
        // The tables and indices created here must match what g() expects, or g() returns false
        // naming the table.
        i_2 openHelper = new i_2(config, new i_2.a(225) {
            @Override // d.v.i_2.a
            public void a(d.x.a.b db) {
                d.x.a.f.a database = (d.x.a.f.a) db;
                database.c.execSQL("CREATE TABLE IF NOT EXISTS `station` (`_id` INTEGER NOT NULL, `code` TEXT, `name` TEXT, `title` TEXT, `is_active` INTEGER, `is_intersection` INTEGER, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`_id`))");
                // code is nullable, and SQLite lets a UNIQUE index hold many NULLs. Only two
                // stations with the same non-null code collide.
                database.c.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_station_code` ON `station` (`code`)");
                database.c.execSQL("CREATE INDEX IF NOT EXISTS `idx_station_location` ON `station` (`latitude`, `longitude`)");
                database.c.execSQL("CREATE TABLE IF NOT EXISTS `station_distance` (`_id` INTEGER NOT NULL, `origin` TEXT, `destination` TEXT, `distance` REAL, PRIMARY KEY(`_id`))");
                // One row per ordered pair. A→B and B→A are separate rows, so a distance stored
                // one way is not found the other way.
                database.c.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_station_distance` ON `station_distance` (`origin`, `destination`)");
                database.c.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`_id` INTEGER NOT NULL, `code` TEXT, `type` TEXT, `route_departure` TEXT, `route_arrival` TEXT, `departure_station` TEXT, `arrival_station` TEXT, `departure_hour` INTEGER, `departure_minute` INTEGER, `travel_time` INTEGER, `platform` INTEGER, `departure_time` TEXT, PRIMARY KEY(`_id`))");
                database.c.execSQL("CREATE INDEX IF NOT EXISTS `idx_code_departure_time` ON `schedule` (`code`, `departure_time`)");
                database.c.execSQL("CREATE INDEX IF NOT EXISTS `idx_arrival_station_departure_time` ON `schedule` (`arrival_station`, `departure_time`)");
                // A given code can appear once per arrival_station. A second row with both values
                // equal fails on insert.
                database.c.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_code_arrival_station` ON `schedule` (`code`, `arrival_station`)");
                database.c.execSQL("CREATE INDEX IF NOT EXISTS `idx_schedule_search` ON `schedule` (`route_departure`, `route_arrival`, `arrival_station`, `departure_hour`)");
                database.c.execSQL("CREATE INDEX IF NOT EXISTS `idx_code` ON `schedule` (`code`)");
                database.c.execSQL("CREATE INDEX IF NOT EXISTS `idx_arrival_time` ON `schedule` (`code`, `departure_hour`, `departure_minute`)");
                database.c.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash literal is also passed as the first string argument after the callback
                // below; keep the two identical.
                database.c.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '19312dac5cd16f5226c86965114bf919')");
            }

            @Override // d.v.i_2.a
            public void b(d.x.a.b db) {
                d.x.a.f.a database = (d.x.a.f.a) db;
                // Only the three data tables are dropped; room_master_table stays. Their indices
                // go with them in SQLite.
                database.c.execSQL("DROP TABLE IF EXISTS `station`");
                database.c.execSQL("DROP TABLE IF EXISTS `station_distance`");
                database.c.execSQL("DROP TABLE IF EXISTS `schedule`");
                List<h_2.b> list = StationDatabase_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // Only checks the entries: a null entry in g throws NullPointerException,
                        // and a null list skips the loop.
                        Objects.requireNonNull(StationDatabase_Impl.this.g.get(i));
                    }
                }
            }

            @Override // d.v.i_2.a
            public void c(d.x.a.b db) {
                List<h_2.b> list = StationDatabase_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull(StationDatabase_Impl.this.g.get(i));
                    }
                }
            }

            @Override // d.v.i_2.a
            public void d(d.x.a.b db) {
                // Order matters: the field is assigned first, then j(db) runs, then each entry of
                // g receives db; a null entry throws.
                StationDatabase_Impl.this.a_4 = db;
                StationDatabase_Impl.this.j(db);
                List<h_2.b> list = StationDatabase_Impl.this.g;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        StationDatabase_Impl.this.g.get(i).a(db);
                    }
                }
            }

            @Override // d.v.i_2.a
            public void e(d.x.a.b db) {
            }

            @Override // d.v.i_2.a
            public void f(d.x.a.b db) {
                d.v.o.b.a(db);
            }

            @Override // d.v.i_2.a
            public i_2.b g(d.x.a.b db) {
                HashMap<String, c_2.a> _columnsStation = new HashMap<>(8);
                // Only _id is true, matching its NOT NULL; every other column is nullable in the
                // DDL and marked false.
                _columnsStation.put("_id", new c_2.a("_id", "INTEGER", true, 1, null, 1));
                _columnsStation.put("code", new c_2.a("code", "TEXT", false, 0, null, 1));
                _columnsStation.put("name", new c_2.a("name", "TEXT", false, 0, null, 1));
                _columnsStation.put("title", new c_2.a("title", "TEXT", false, 0, null, 1));
                _columnsStation.put("is_active", new c_2.a("is_active", "INTEGER", false, 0, null, 1));
                _columnsStation.put("is_intersection", new c_2.a("is_intersection", "INTEGER", false, 0, null, 1));
                _columnsStation.put("latitude", new c_2.a("latitude", "REAL", false, 0, null, 1));
                _columnsStation.put("longitude", new c_2.a("longitude", "REAL", false, 0, null, 1));
                HashSet<c_2.b> _foreignKeysStation = new HashSet<>(0);
                // The names, unique flags and column lists here must equal the CREATE INDEX
                // statements in a(). Latitude comes before longitude, as there.
                HashSet<c_2.d_2> _indicesStation = new HashSet<>(2);
                _indicesStation.add(new c_2.d_2("idx_station_code", true, Arrays.asList("code")));
                _indicesStation.add(new c_2.d_2("idx_station_location", false, Arrays.asList("latitude", "longitude")));
                c_2 _infoStation = new c_2("station", _columnsStation, _foreignKeysStation, _indicesStation);
                c_2 _existingStation = c_2.a(db, "station");
                // Returns at the first mismatching table, so later tables are not compared and
                // only one mismatch is reported per call.
                if (!_infoStation.equals(_existingStation)) {
                    return new i_2.b(false, "station(com.meldavio.infokrl.routing.storage.StationEntity).\n Expected:\n" + _infoStation + "\n Found:\n" + _existingStation);
                }
                HashMap<String, c_2.a> _columnsStationDistance = new HashMap<>(4);
                _columnsStationDistance.put("_id", new c_2.a("_id", "INTEGER", true, 1, null, 1));
                _columnsStationDistance.put("origin", new c_2.a("origin", "TEXT", false, 0, null, 1));
                _columnsStationDistance.put("destination", new c_2.a("destination", "TEXT", false, 0, null, 1));
                _columnsStationDistance.put("distance", new c_2.a("distance", "REAL", false, 0, null, 1));
                HashSet<c_2.b> _foreignKeysStationDistance = new HashSet<>(0);
                HashSet<c_2.d_2> _indicesStationDistance = new HashSet<>(1);
                _indicesStationDistance.add(new c_2.d_2("idx_station_distance", true, Arrays.asList("origin", "destination")));
                c_2 _infoStationDistance = new c_2("station_distance", _columnsStationDistance, _foreignKeysStationDistance, _indicesStationDistance);
                c_2 _existingStationDistance = c_2.a(db, "station_distance");
                if (!_infoStationDistance.equals(_existingStationDistance)) {
                    return new i_2.b(false, "station_distance(com.meldavio.infokrl.routing.storage.StationDIstanceEntity).\n Expected:\n" + _infoStationDistance + "\n Found:\n" + _existingStationDistance);
                }
                HashMap<String, c_2.a> _columnsSchedule = new HashMap<>(12);
                _columnsSchedule.put("_id", new c_2.a("_id", "INTEGER", true, 1, null, 1));
                _columnsSchedule.put("code", new c_2.a("code", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("type", new c_2.a("type", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("route_departure", new c_2.a("route_departure", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("route_arrival", new c_2.a("route_arrival", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("departure_station", new c_2.a("departure_station", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("arrival_station", new c_2.a("arrival_station", "TEXT", false, 0, null, 1));
                _columnsSchedule.put("departure_hour", new c_2.a("departure_hour", "INTEGER", false, 0, null, 1));
                _columnsSchedule.put("departure_minute", new c_2.a("departure_minute", "INTEGER", false, 0, null, 1));
                _columnsSchedule.put("travel_time", new c_2.a("travel_time", "INTEGER", false, 0, null, 1));
                _columnsSchedule.put("platform", new c_2.a("platform", "INTEGER", false, 0, null, 1));
                _columnsSchedule.put("departure_time", new c_2.a("departure_time", "TEXT", false, 0, null, 1));
                HashSet<c_2.b> _foreignKeysSchedule = new HashSet<>(0);
                // Six indices, matching the six CREATE INDEX statements on schedule in a(); only
                // idx_code_arrival_station is unique.
                HashSet<c_2.d_2> _indicesSchedule = new HashSet<>(6);
                _indicesSchedule.add(new c_2.d_2("idx_code_departure_time", false, Arrays.asList("code", "departure_time")));
                _indicesSchedule.add(new c_2.d_2("idx_arrival_station_departure_time", false, Arrays.asList("arrival_station", "departure_time")));
                _indicesSchedule.add(new c_2.d_2("idx_code_arrival_station", true, Arrays.asList("code", "arrival_station")));
                _indicesSchedule.add(new c_2.d_2("idx_schedule_search", false, Arrays.asList("route_departure", "route_arrival", "arrival_station", "departure_hour")));
                _indicesSchedule.add(new c_2.d_2("idx_code", false, Arrays.asList("code")));
                _indicesSchedule.add(new c_2.d_2("idx_arrival_time", false, Arrays.asList("code", "departure_hour", "departure_minute")));
                c_2 _infoSchedule = new c_2("schedule", _columnsSchedule, _foreignKeysSchedule, _indicesSchedule);
                c_2 _existingSchedule = c_2.a(db, "schedule");
                if (!_infoSchedule.equals(_existingSchedule)) {
                    return new i_2.b(false, "schedule(com.meldavio.infokrl.routing.storage.ScheduleEntity).\n Expected:\n" + _infoSchedule + "\n Found:\n" + _existingSchedule);
                }
                // Reached only when station, station_distance and schedule all match.
                return new i_2.b(true, null);
            }
        }, "19312dac5cd16f5226c86965114bf919", "cbec45e9165117dbd3d5ce59ed55ea7c");
        Context context = config.b;
        String str = config.c;
        // A null context throws before anything is opened.
        if (context != null) {
            return config.a.a(new d.x.a.c_2.b(context, str, openHelper));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override // d.v.h_2
    public f_2 f() {
        // Lists every table in the schema; a new table needs adding here as well as in a() and
        // b().
        return new f_2(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "station", "station_distance", "schedule");
    }

    @Override
    public StationQueries stationDao() {
        StationQueries stationQueries;
        // Double-checked creation. The unlocked read serves later calls. The second check under
        // the lock means concurrent first callers share one StationQueries.
        if (this.stationDao != null) {
            return this.stationDao;
        }
        synchronized (this) {
            if (this.stationDao == null) {
                this.stationDao = new StationQueries(this);
            }
            stationQueries = this.stationDao;
        }
        return stationQueries;
    }
}
