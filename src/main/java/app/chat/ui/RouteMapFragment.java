package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;

import app.callbacks.RestoreCallback;
import app.callbacks.TimetableSource;
import app.route.Station;
import app.route.StationDirectory;
import app.timetable.ClockTime;

import com.google.android.gms.maps.model.LatLng;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Route map fragment.
 */

public class RouteMapFragment extends e.c.b.b.j.f_2 implements RestoreCallback, e.c.b.b.i.a, e.c.b.b.j.d_2, e.c.b.b.j.b.a {

    public final static int DEFAULT_MODE = 0;
    /**
     * Null until the map arrives in i(); G, restoreState, k0 and z0 check it before use.
     */
    public e.c.b.b.j.b map;
    public LinkedList<Station> stations;
    public LinkedList<ClockTime> routes;
    /**
     * Keyed by station code and built only in i(), and only when stations is non-empty.
     */
    public HashMap<String, e.c.b.b.j.i.d_2> stationMarkers;
    public String currentStationCode;
    public String selectedStationCode;
    public boolean hasDepart;
    /**
     * Set only when the source gave timetables; i() then reads routes by station index, so routes
     * needs at least as many entries as stations.
     */
    public boolean hasRoutes = false;
    /**
     * The first camera move zooms in; focusStation clears this so later moves keep the current
     * zoom.
     */
    public boolean useAnimatedCamera = true;
    /**
     * Cleared after each camera move; the refresh menu item sets it again so the next focusStation
     * recentres.
     */
    public boolean cameraNeedsUpdate = true;
    public StationDirectory stationRepository;
    public e.c.b.b.j.i.d_2 positionMarker;
    public e.c.b.b.j.i.b accuracyCircle;
    /**
     * Set by the location menu item; the next fix in G moves the camera once and clears it.
     */
    public boolean locateRequested = false;

    public RouteMapFragment() {
    }

    /**
     * Does nothing until both the map and a fix exist; marker and circle updates wait until i()
     * has created them.
     */
    @Override
    public void G(Location location) {
        if (null != map && null != location) {
            LatLng myPos = new LatLng(location.getLatitude(), location.getLongitude());

            if (null != positionMarker && null != accuracyCircle) {
                try {
                    // Every RemoteException from the map objects is rethrown unchecked as g_2, so
                    // callers need no checked handling.
                    positionMarker.a.L2(myPos);
                } catch (RemoteException ex) {
                    throw new e.c.b.b.j.i.g_2(ex);
                }

                // The first fix replaces the searching icon set in i() and by the location menu
                // item.
                positionMarker.a(e.c.b.b.c.a.N(R.drawable.me_locked));

                // Without an accuracy value the circle is hidden and the snippet cleared, so an
                // old radius is never left showing.
                if (location.hasAccuracy()) {
                    // Accuracy is rounded to a whole number, e.g. 12.6 becomes 13, and formatted
                    // with the default locale.
                    String snippetTxt = String.format(Locale.getDefault(),
                            R(R.string.details_location_accuracy),
                            Math.round(location.getAccuracy()));
                    try {
                        positionMarker.a.B3(snippetTxt);
                    } catch (RemoteException ex) {
                        throw new e.c.b.b.j.i.g_2(ex);
                    }
                    try {
                        accuracyCircle.a.setVisible(true);
                    } catch (RemoteException ex) {
                        throw new e.c.b.b.j.i.g_2(ex);
                    }
                    try {
                        accuracyCircle.a.B5(myPos);
                    } catch (RemoteException ex) {
                        throw new e.c.b.b.j.i.g_2(ex);
                    }
                    try {
                        accuracyCircle.a.m5(location.getAccuracy());
                    } catch (RemoteException ex) {
                        throw new e.c.b.b.j.i.g_2(ex);
                    }
                } else {
                    try {
                        accuracyCircle.a.setVisible(false);
                    } catch (RemoteException ex) {
                        throw new e.c.b.b.j.i.g_2(ex);
                    }
                    try {
                        positionMarker.a.B3(null);
                    } catch (RemoteException ex) {
                        throw new e.c.b.b.j.i.g_2(ex);
                    }
                }
            }

            // The camera follows a fix only once per location request; later fixes just move the
            // marker.
            if (locateRequested) {
                e.c.b.b.j.a posCam = e.c.b.b.c.a.Z(myPos);
                map.b(posCam);
                locateRequested = false;
            }
        }
    }

    /**
     * Stations and routes are copied only when the host activity is a TimetableSource; otherwise
     * they stay null and i() adds no markers.
     */
    @Override
    public void Y(Bundle savedInstanceState) {
        // map fragment's own state restore
        if (savedInstanceState != null) {
            // The bundle needs the map fragment's class loader to unparcel its own saved state.
            savedInstanceState.setClassLoader(e.c.b.b.j.f_2.class.getClassLoader());
        }
        F = true;
        Q0(true);
        Bundle args = h;
        if (args != null) {
            currentStationCode = args.getString("current");
            hasDepart = args.getBoolean("has_depart");
        }

        Activity bnd = o();
        if (bnd instanceof TimetableSource) {
            TimetableSource source = (TimetableSource) bnd;
            stations = new LinkedList<>();
            LinkedList<Station> src = source.getStations();
            if (null != src && src.size() > 0) {
                stations.addAll(src);
            }

            routes = new LinkedList<>();
            LinkedList<ClockTime> in = source.getTimetables();
            if (null != in && in.size() > 0) {
                hasRoutes = true;
                routes.addAll(in);
            }
        }

        loadMap();
    }

    /**
     * Must run on the main thread. i() is called either as soon as the delegate exists or later,
     * once it is created.
     */
    public final void loadMap () {
        e.c.b.b.c.a.m("getMapAsync must be called on the main thread.");
        e.c.b.b.j.f_2.b mapHelper = X;
        e.c.b.b.f.c_2 delegate = mapHelper.a;
        if (delegate != null) {
            try {
                ((e.c.b.b.j.f_2.a) delegate).b.s4(new e.c.b.b.j.k_2(this));
            } catch (RemoteException ex) {
                throw new e.c.b.b.j.i.g_2(ex);
            }
        } else {
            // map not created yet, callback runs once it is
            mapHelper.h.add(this);
        }
    }

    /**
     * getFirst throws on an empty list; i() calls this only when stations is non-empty.
     */
    public final void focusStation() {
        Station station;
        if (null != currentStationCode) {
            station = stationRepository.findStation(currentStationCode);
        } else {
            station = stations.getFirst();
        }
        if (null != station) {

            // The previous highlight goes back to 210, the value every marker gets in i(), before
            // the new station is highlighted.
            if (null != selectedStationCode) {
                e.c.b.b.j.i.d_2 stMarker = stationMarkers.get(selectedStationCode);
                stMarker.a(e.c.b.b.c.a.G(210.0F));
            }

            // 120 when the route has a departure, 0 otherwise.
            float color = hasDepart ? 120.0F : 0.0F;

            // Nothing is highlighted and the camera stays put unless currentStationCode has a
            // marker.
            if (null != stationMarkers && stationMarkers.containsKey(currentStationCode)) {
                stationMarkers.get(currentStationCode).a(e.c.b.b.c.a.G(color));
                selectedStationCode = currentStationCode;

                if (cameraNeedsUpdate) {
                    e.c.b.b.j.a posCam;
                    LatLng pos = new LatLng(station.latitude, station.longitude);

                    // first focus also zooms in, later ones only move the camera
                    if (useAnimatedCamera) {
                        try {
                            e.c.b.b.j.h.a factory = e.c.b.b.c.a.i;
                            e.c.b.b.c.a.r(factory, "CameraUpdateFactory is not initialized");
                            // The first focus zooms to level 13 on the station.
                            posCam = new e.c.b.b.j.a(factory.t5(pos, 13.0F));
                        } catch (RemoteException ex) {
                            throw new e.c.b.b.j.i.g_2(ex);
                        }
                    } else {
                        posCam = e.c.b.b.c.a.Z(pos);
                    }

                    useAnimatedCamera = false;
                    cameraNeedsUpdate = false;

                    map.b(posCam);
                }
            }
        }
    }

    /**
     * stationRepository is needed by focusStation and i() whenever currentStationCode is set; the
     * cast assumes the application is App.
     */
    @Override
    public void b0(Context context) {
        super.b0(context);
        App app = (App) o().getApplication();
        stationRepository = app.stationDirectory;
    }
    /**
     * Refocuses at once only when the map is ready; otherwise i() focuses once the map arrives.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        currentStationCode = savedInstanceState.getString("station_code");
        hasDepart = savedInstanceState.getBoolean("has_depart");

        if (null != map) {
            focusStation();
        }
    }

    /**
     * With no stations, only the map reference is stored: no settings, markers or registration
     * happen.
     */
    @Override
    public void i(e.c.b.b.j.b googleMap) {
        this.map = googleMap;

        if (null != stations && stations.size() > 0) {
            stationMarkers = new HashMap<>();

            e.c.b.b.j.g_2 settings;
            try {
                // The settings object is created once and cached on googleMap.b.
                if (googleMap.b == null) {
                    googleMap.b = new e.c.b.b.j.g_2(googleMap.a.N1());
                }
                settings = googleMap.b;
            } catch (RemoteException ex) {
                throw new e.c.b.b.j.i.g_2(ex);
            }
            try {
                settings.a.f2(true);
            } catch (RemoteException ex) {
                throw new e.c.b.b.j.i.g_2(ex);
            }
            try {
                settings.a.V1(false);
            } catch (RemoteException ex) {
                throw new e.c.b.b.j.i.g_2(ex);
            }
            try {
                settings.a.r6(false);
            } catch (RemoteException ex) {
                throw new e.c.b.b.j.i.g_2(ex);
            }

            // i walks routes in step with stations; fewer timetables than stations makes
            // routes.get throw.
            int i = 0;
            for (Station station : stations) {
                e.c.b.b.j.i.e_2 stopMarker = new e.c.b.b.j.i.e_2();
                stopMarker.d = station.title;
                stopMarker.f = e.c.b.b.c.a.G(210.0F);
                stopMarker.c = new LatLng(station.latitude, station.longitude);

                if (hasRoutes) {
                    ClockTime timetable = routes.get(i);
                    stopMarker.e_4 = timetable.formatTime();
                }

                // A duplicate station code keeps only the later marker in stationMarkers.
                stationMarkers.put(station.code, map.a(stopMarker));
                ++i;
            }

            // findStation must find currentStationCode here, because station is dereferenced below
            // without a null check.
            Station station;
            if (null != currentStationCode) {
                station = stationRepository.findStation(currentStationCode);
            } else {
                station = stations.getFirst();
            }

            LatLng myLoc = new LatLng(station.latitude, station.longitude);

            // Until the first fix the position marker sits on the focused station with the
            // searching icon.
            e.c.b.b.j.i.e_2 locationMarker = new e.c.b.b.j.i.e_2();
            locationMarker.d = R(R.string.menu_details_location);
            locationMarker.f = e.c.b.b.c.a.N(R.drawable.me_searching);
            locationMarker.c = myLoc;
            locationMarker.g = 0.5f;
            locationMarker.h = 0.5f;
            positionMarker = map.a(locationMarker);

            // The circle starts on the station too; G moves, resizes and shows it once a fix with
            // accuracy arrives.
            e.c.b.b.j.i.c_2 locationCircle = new e.c.b.b.j.i.c_2();
            locationCircle.c = myLoc;
            locationCircle.f = 0x000000;
            locationCircle.g = d.h.c.a.b(o(), R.color.location_circle_fill);
            locationCircle.d = 1.0;
            locationCircle.i = false;
            try {
                accuracyCircle = new e.c.b.b.j.i.b(map.a.E2(locationCircle));
            } catch (RemoteException ex) {
                throw new e.c.b.b.j.i.g_2(ex);
            }

            // Registered here and cleared with null in k0.
            map.c(this);

            focusStation();
        }
    }

    /**
     * Undoes Q0(true) from Y and the map.c(this) registration from i().
     */
    @Override
    public void k0() {
        super.k0();
        Q0(false);
        if (null != map) {
            map.c(null);
        }
    }

    @Override
    public boolean s0(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // The camera only moves on the next focusStation call.
            cameraNeedsUpdate = true;
        } else if (item.getItemId() == R.id.menu_location) {
            locateRequested = true;

            if (null != positionMarker) {
                positionMarker.a(e.c.b.b.c.a.N(R.drawable.me_searching));

                LatLng myPos;
                try {
                    // Before any fix this is the station placeholder position, not a real
                    // location.
                    myPos = positionMarker.a.L6();
                } catch (RemoteException ex) {
                    throw new e.c.b.b.j.i.g_2(ex);
                }
                e.c.b.b.j.a posCam = e.c.b.b.c.a.Z(myPos);
                map.b(posCam);
            }
        }
        return false;
    }

    /**
     * Shows refresh and location, hides alarm, then lets the activity adjust the same menu.
     */
    @Override
    public void w0(Menu menu) {
        MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
        if (null != itemRefresh) {
            itemRefresh.setVisible(true);
        }

        MenuItem itemAlarm = menu.findItem(R.id.menu_alarm);
        if (null != itemAlarm) {
            itemAlarm.setVisible(false);
        }

        MenuItem itemLocation = menu.findItem(R.id.menu_location);
        if (null != itemLocation) {
            itemLocation.setVisible(true);
        }
        if (null != o()) {
            o().onPrepareOptionsMenu(menu);
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void z0() {
        // resume the map view lifecycle
        F = true;
        X.b(null, new e.c.b.b.f.l_2(X));
        // Asks for the map again if it never arrived before the pause.
        if (null == map) {
            loadMap();
        }
    }
}
