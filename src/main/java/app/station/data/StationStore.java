package app.station.data;

import android.content.Context;

import app.timetable.ClockTime;

import com.meldavio.infokrl.routing.storage.StationDatabase;

import d.h.b.f_2;
import d.v.h_2;

/**
 * Owns the database opened from "infokrl.db"; close() releases it through database.d().
 */
public class StationStore implements AutoCloseable {
  public final StationDatabase database;
  public final StationQueries dao;

  public StationStore(Context context) {
    h_2.a builder = f_2.u(context, StationDatabase.class, "infokrl.db");
    builder.i = true;
    builder.j = true;
    builder.c();
    builder.m = "databases/infokrl.db";
    builder.h = true;
    database = (StationDatabase) builder.b();
    dao = database.stationDao();
  }

  /**
   * Only some fields are copied: sequence becomes hour, startIndex minute, endIndex second.
   * stationCode and direction are dropped.
   */
  public final ClockTime toEntity(RouteRecord record) {
    ClockTime entity = new ClockTime();
    entity.name = record.stationName;
    entity.description = record.routeName;
    entity.zone = record.routeCode;
    entity.remark = record.color;
    entity.hour = record.sequence;
    entity.minute = record.startIndex;
    entity.second = record.endIndex;
    // unboxing fails when the line id is missing
    record.lineId.intValue();
    return entity;
  }

  @Override public void close() {
    database.d();
  }
}
