package app.station.data;

import d.v.h_2;

/**
 * Holds the h_2 passed in; the final field is never replaced.
 */
public final class StationQueries {
  public final h_2 dao;

  public StationQueries(h_2 dao) {
    this.dao = dao;
  }
}
