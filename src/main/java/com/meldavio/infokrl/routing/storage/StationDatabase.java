package com.meldavio.infokrl.routing.storage;

import app.station.data.StationQueries;

import d.v.h_2;

/**
 * Only stationDao is declared; StationDatabase_Impl creates one StationQueries lazily and reuses
 * it.
 */
public abstract class StationDatabase extends h_2 {
    public abstract StationQueries stationDao();
}
