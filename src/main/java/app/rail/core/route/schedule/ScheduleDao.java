package app.rail.core.route.schedule;

import androidx.room.RoomDatabase;

/**
 * Holds the RoomDatabase passed in; the final field is never replaced.
 */
public final class ScheduleDao {
  public final RoomDatabase db;

  public ScheduleDao(RoomDatabase db) {
    this.db = db;
  }
}
