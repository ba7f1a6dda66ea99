package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import app.callbacks.RestoreCallback;
import app.callbacks.TimetableSource;
import app.route.Station;
import app.route.StationDirectory;
import app.timetable.ClockTime;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Route map fragment.
 */

public class RouteMapFragment extends SupportMapFragment implements RestoreCallback, LocationListener, OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener {

    public final static int DEFAULT_MODE = 0;
    /**
     * Null until the map arrives in onMapReady(); onLocationChanged, restoreState,
     * onDestroyView and onResume check it before use.
     */
    public GoogleMap map;
    public LinkedList<Station> stations;
    public LinkedList<ClockTime> timetables;
    /**
     * Keyed by station code and built only in onMapReady(), and only when stations is non-empty.
     */
    public HashMap<String, Marker> stationMarkers;
    public String currentStationCode;
    public String selectedStationCode;
    public boolean hasDepart;
    /**
     * Set only when the source gave timetables; onMapReady() then reads timetables by station index,
     * so timetables need at least as many entries as stations.
     */
    public boolean hasTimetables = false;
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
    public Marker positionMarker;
    public Circle accuracyCircle;
    /**
     * Set by the location menu item; the next fix in onLocationChanged moves the camera once and clears it.
     */
    public boolean locateRequested = false;

    public RouteMapFragment() {
    }

    /**
     * Does nothing until both the map and a fix exist; marker and circle updates wait until
     * onMapReady() has created them.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (null != map && null != location) {
            LatLng myPos = new LatLng(location.getLatitude(), location.getLongitude());

            if (null != positionMarker && null != accuracyCircle) {
                positionMarker.setPosition(myPos);

                // The first fix replaces the searching icon set in onMapReady() and by the
                // location menu item.
                positionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.me_locked));

                // Without an accuracy value the circle is hidden and the snippet cleared, so an
                // old radius is never left showing.
                if (location.hasAccuracy()) {
                    // Accuracy is rounded to a whole number, e.g. 12.6 becomes 13, and formatted
                    // with the default locale.
                    String snippetTxt = String.format(Locale.getDefault(),
                            getString(R.string.details_location_accuracy),
                            Math.round(location.getAccuracy()));
                    positionMarker.setSnippet(snippetTxt);
                    accuracyCircle.setVisible(true);
                    accuracyCircle.setCenter(myPos);
                    accuracyCircle.setRadius(location.getAccuracy());
                } else {
                    accuracyCircle.setVisible(false);
                    positionMarker.setSnippet(null);
                }
            }

            // The camera follows a fix only once per location request; later fixes just move the
            // marker.
            if (locateRequested) {
                CameraUpdate posCam = CameraUpdateFactory.newLatLng(myPos);
                map.animateCamera(posCam);
                locateRequested = false;
            }
        }
    }

    /**
     * Stations and timetables are copied only when the host activity is a TimetableSource; otherwise
     * they stay null and onMapReady() adds no markers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // map fragment's own state restore
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            currentStationCode = args.getString("current");
            hasDepart = args.getBoolean("has_depart");
        }

        Activity activity = getActivity();
        if (activity instanceof TimetableSource) {
            TimetableSource source = (TimetableSource) activity;
            stations = new LinkedList<>();
            LinkedList<Station> src = source.getStations();
            if (null != src && src.size() > 0) {
                stations.addAll(src);
            }

            timetables = new LinkedList<>();
            LinkedList<ClockTime> in = source.getTimetables();
            if (null != in && in.size() > 0) {
                hasTimetables = true;
                timetables.addAll(in);
            }
        }

        loadMap();
    }

    /**
     * Must run on the main thread. onMapReady() is called either as soon as the map exists or
     * later, once it is created.
     */
    public final void loadMap () {
        getMapAsync(this);
    }

    /**
     * getFirst throws on an empty list; onMapReady() calls this only when stations is non-empty.
     */
    public final void focusStation() {
        Station station;
        if (null != currentStationCode) {
            station = stationRepository.findStation(currentStationCode);
        } else {
            station = stations.getFirst();
        }
        if (null != station) {

            // The previous highlight goes back to 210, the value every marker gets in
            // onMapReady(), before the new station is highlighted.
            if (null != selectedStationCode) {
                Marker stMarker = stationMarkers.get(selectedStationCode);
                stMarker.setIcon(BitmapDescriptorFactory.defaultMarker(210.0F));
            }

            // 120 when the route has a departure, 0 otherwise.
            float color = hasDepart ? 120.0F : 0.0F;

            // Nothing is highlighted and the camera stays put unless the focused station has a
            // marker.
            if (null != stationMarkers && stationMarkers.containsKey(station.code)) {
                stationMarkers.get(station.code).setIcon(BitmapDescriptorFactory.defaultMarker(color));
                selectedStationCode = station.code;

                if (cameraNeedsUpdate) {
                    CameraUpdate posCam;
                    LatLng pos = new LatLng(station.latitude, station.longitude);

                    // first focus also zooms in, later ones only move the camera
                    if (useAnimatedCamera) {
                        // The first focus zooms to level 13 on the station.
                        posCam = CameraUpdateFactory.newLatLngZoom(pos, 13.0F);
                    } else {
                        posCam = CameraUpdateFactory.newLatLng(pos);
                    }

                    useAnimatedCamera = false;
                    cameraNeedsUpdate = false;

                    map.animateCamera(posCam);
                }
            }
        }
    }

    /**
     * stationRepository is needed by focusStation and onMapReady() whenever currentStationCode is
     * set; the cast assumes the application is App.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        App app = (App) getActivity().getApplication();
        stationRepository = app.stationDirectory;
    }
    /**
     * Refocuses at once only when the map is ready; otherwise onMapReady() focuses once the map
     * arrives.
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
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        if (null != stations && stations.size() > 0) {
            stationMarkers = new HashMap<>();

            UiSettings settings;
            settings = googleMap.getUiSettings();
            settings.setZoomControlsEnabled(true);
            settings.setMyLocationButtonEnabled(false);
            settings.setMapToolbarEnabled(false);

            // i walks timetables in step with stations; fewer timetables than stations makes
            // timetables.get throw.
            int i = 0;
            for (Station station : stations) {
                MarkerOptions stopMarker = new MarkerOptions();
                stopMarker.title(station.title);
                stopMarker.icon(BitmapDescriptorFactory.defaultMarker(210.0F));
                stopMarker.position(new LatLng(station.latitude, station.longitude));

                if (hasTimetables) {
                    ClockTime timetable = timetables.get(i);
                    stopMarker.snippet(timetable.formatTime());
                }

                // A duplicate station code keeps only the later marker in stationMarkers.
                stationMarkers.put(station.code, map.addMarker(stopMarker));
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
            MarkerOptions locationMarker = new MarkerOptions();
            locationMarker.title(getString(R.string.menu_details_location));
            locationMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.me_searching));
            locationMarker.position(myLoc);
            locationMarker.anchor(0.5f, 0.5f);
            positionMarker = map.addMarker(locationMarker);

            // The circle starts on the station too; onLocationChanged moves, resizes and shows it
            // once a fix with accuracy arrives.
            CircleOptions locationCircle = new CircleOptions();
            locationCircle.center(myLoc);
            locationCircle.strokeColor(0x000000);
            locationCircle.fillColor(ContextCompat.getColor(getActivity(), R.color.location_circle_fill));
            locationCircle.radius(1.0);
            locationCircle.visible(false);
            accuracyCircle = map.addCircle(locationCircle);

            // Registered here and cleared with null in onDestroyView.
            map.setOnMyLocationChangeListener(this);

            focusStation();
        }
    }

    /**
     * Undoes setHasOptionsMenu(true) from onActivityCreated and the listener registration from
     * onMapReady().
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setHasOptionsMenu(false);
        if (null != map) {
            map.setOnMyLocationChangeListener(null);
        }
    }

    /**
     * The map also reports its own location fixes; they are handled like the provider's.
     */
    @Override
    public void onMyLocationChange(Location location) {
        onLocationChanged(location);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // The camera only moves on the next focusStation call.
            cameraNeedsUpdate = true;
        } else if (item.getItemId() == R.id.menu_location) {
            locateRequested = true;

            if (null != positionMarker) {
                positionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.me_searching));

                LatLng myPos;
                // Before any fix this is the station placeholder position, not a real location.
                myPos = positionMarker.getPosition();
                CameraUpdate posCam = CameraUpdateFactory.newLatLng(myPos);
                map.animateCamera(posCam);
            }
        }
        return false;
    }

    /**
     * Shows refresh and location, hides alarm, then lets the activity adjust the same menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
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
        if (null != getActivity()) {
            getActivity().onPrepareOptionsMenu(menu);
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onResume() {
        // resume the map view lifecycle
        super.onResume();
        // Asks for the map again if it never arrived before the pause.
        if (null == map) {
            loadMap();
        }
    }
}
