package app.rail.core.route.schedule;

import android.content.Context;

import app.timetable.ClockTime;

import com.meldavio.infokrl.routing.storage.StationDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Owns the database opened from "infokrl.db"; close() releases it through database.close().
 */
public class ScheduleRepository implements AutoCloseable {
  public final StationDatabase database;
  public final ScheduleDao dao;

  public ScheduleRepository(Context context) {
    RoomDatabase.Builder<StationDatabase> builder = Room.databaseBuilder(context, StationDatabase.class, "infokrl.db");
    builder.fallbackToDestructiveMigrationOnDowngrade();
    builder.fallbackToDestructiveMigration();
    builder.createFromAsset("databases/infokrl.db");
    builder.allowMainThreadQueries();
    database = builder.build();
    dao = database.stationDao();
  }

  /**
   * Only some fields are copied: departureHour becomes hour, departureMinute minute, arrivalStation
   * stationCode. type and departureStation are dropped.
   */
  public final ClockTime fromEntity(ScheduleEntity record) {
    ClockTime time = new ClockTime();
    time.trainCode = record.code;
    time.routeDeparture = record.routeDeparture;
    time.routeArrival = record.routeArrival;
    time.stationCode = record.arrivalStation;
    time.hour = record.departureHour;
    time.minute = record.departureMinute;
    time.travelTime = record.travelTime;
    // unboxing fails when the platform is missing
    record.platform.intValue();
    return time;
  }

  @Override public void close() {
    database.close();
  }
}
