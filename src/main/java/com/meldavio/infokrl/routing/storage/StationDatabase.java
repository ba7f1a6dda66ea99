package com.meldavio.infokrl.routing.storage;

import androidx.room.RoomDatabase;

import app.rail.core.route.schedule.ScheduleDao;

/**
 * Only stationDao is declared; StationDatabase_Impl creates one ScheduleDao lazily and reuses
 * it.
 */
public abstract class StationDatabase extends RoomDatabase {
    public abstract ScheduleDao stationDao();
}
