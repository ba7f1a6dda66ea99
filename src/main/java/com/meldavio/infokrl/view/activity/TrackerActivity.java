/*
 * Reads station codes from the launching Intent through TrackerBuilder, where a code is either a
 * plain station or a two-part "A-B" segment. It shows one MonitorListFragment page per code
 * through RoutePagerAdapter. It also gathers the stations lying between the two ends of every
 * segment. Each location update from LocationProvider is compared with those gathered stations to
 * show the nearest one and its distance, and the panel collapses to zero height when none
 * qualifies. AdManager callbacks place or remove banners and poll for an interstitial through a
 * Handler repost loop, which onPause cancels. Every callback relies on fields that onCreate sets,
 * and onDestroy detaches the provider listener and clears AdManager's weak references.
 */
package com.meldavio.infokrl.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.util.AppUtils;
import app.transit.db.ScheduleDatabase;
import app.route.Line;
import app.route.Station;
import app.route.StationDirectory;
import app.billing.AdManager;
import app.billing.LocationProvider;
import app.billing.PreferenceHelper;
import app.drawer.TrackerBannerPlaceRunnable;
import app.drawer.TrackerBannerRemoveRunnable;
import app.drawer.MapsIntentClickListener;
import app.drawer.TrackerDetachCallback;
import app.callbacks.PagingCallback;
import app.chat.ui.MonitorListFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracker screen: one pager page per station code, plus a panel showing the nearest station on the
 * tracked segments. The page index drives onNextPage and onPreviousPage.
 */
public class TrackerActivity extends AppCompatActivity
        implements AdManager.AdCallback, PagingCallback, LocationProvider.LocationListener, ViewPager.OnPageChangeListener {
    public static final int ACTION_NONE = 0;
    /**
     * Number of pages, equal to the number of codes read from the Intent, or 0 when there are
     * none; onNextPage uses it as the upper bound.
     */
    public int pageCount = 0;
    /**
     * Updated only by onPageSelected; starting at 0 matches the pager's first item.
     */
    public int currentPage = 0;
    public ViewPager viewPager;
    public TextView positionText;
    public LocationProvider locationProvider;
    public AdManager adManager;
    public StationDirectory stationDirectory;
    /**
     * Title of the closest station from the latest matching onLocationChanged; it is not reset
     * when a later update finds no match.
     */
    public String nearestStationTitle = null;
    /**
     * Stations along every segment code, kept in the order they are found and deduplicated with
     * contains, so equals decides duplicates. It stays empty when no code has a dash, so every
     * location update then ends in onLocationUnavailable.
     */
    public final ArrayList<Station> stations = new ArrayList<>();
    public View placeholderView;
    public View contentView;
    public PreferenceHelper preferenceHelper;
    public Handler handler;
    public Runnable pollRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker);
        viewPager = findViewById(R.id.pager);
        positionText = findViewById(R.id.textViewCurrentPosition);
        placeholderView = findViewById(R.id.layout_placeholder);
        contentView = findViewById(R.id.content_frame);
        // Logs a screen_view event whose screen-name parameter is "Tracker".
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Tracker");
        firebaseAnalytics.logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                bundle
        );
        stationDirectory = App.stationDirectory;
        TrackerBuilder builder = new TrackerBuilder();
        // parseIntent fills builder.stations; with a null Intent or no usable data the list stays
        // empty.
        builder.parseIntent(getIntent());
        ArrayList<String> stationCodes = builder.stations;
        HashMap<String, ArrayList<String>> stopsMap = new HashMap<>();
        HashMap<String, ArrayList<String>> routesMap = new HashMap<>();
        // With zero codes the block below is skipped, so the pager gets no adapter, but location
        // and ad setup still run.
        pageCount = stationCodes != null ? stationCodes.size() : 0;
        stations.clear();
        if (stationCodes != null && pageCount > 0) {
            // This database and directory serve only the segment lookup below; the database is
            // closed once the adapter is set.
            ScheduleDatabase db = new ScheduleDatabase(this);
            StationDirectory directory = new StationDirectory(db);
            // Lines searched, in order, for one that holds both ends of a segment
            LinkedList<String> lineCodes = new LinkedList<>();
            lineCodes.add("BKS-JAKK");
            lineCodes.add("BKS-MRI");
            lineCodes.add("CKR-BKS");
            lineCodes.add("CKR-JAKK");
            lineCodes.add("BOO-DP");
            lineCodes.add("BOO-JAKK");
            lineCodes.add("BOO-KPB");
            lineCodes.add("BOO-JNG");
            lineCodes.add("BOO-MRI");
            lineCodes.add("BOO-DU");
            lineCodes.add("BOO-AK");
            lineCodes.add("BJD-DP");
            lineCodes.add("BJD-JAKK");
            lineCodes.add("DP-KPB");
            lineCodes.add("DP-JNG");
            lineCodes.add("DP-THB");
            lineCodes.add("DP-DU");
            lineCodes.add("DP-AK");
            lineCodes.add("DP-JAKK");
            lineCodes.add("DP-MRI");
            lineCodes.add("NMO-AK");
            lineCodes.add("NMO-KPB");
            lineCodes.add("NMO-DU");
            lineCodes.add("NMO-DP");
            lineCodes.add("PRP-SDM");
            lineCodes.add("PRP-THB");
            lineCodes.add("SRP-THB");
            lineCodes.add("MJ-PRP");
            lineCodes.add("MJ-SRP");
            lineCodes.add("MJ-THB");
            lineCodes.add("RK-THB");
            lineCodes.add("RK-PRP");
            lineCodes.add("RK-MJ");
            lineCodes.add("SDM-THB");
            lineCodes.add("MRI-KPB");
            lineCodes.add("MRI-THB");
            lineCodes.add("MRI-DU");
            lineCodes.add("MRI-AK");
            lineCodes.add("MRI-CKR");
            lineCodes.add("KPB-JAKK");
            lineCodes.add("KPB-JNG");
            lineCodes.add("TNG-DU");
            lineCodes.add("TPK-JAKK");
            // Both maps get an entry for every code, plain ones included; for a code the builder
            // never recorded, both lists are new and empty.
            for (String stationCode : stationCodes) {
                stopsMap.put(stationCode, builder.toStationsFor(stationCode));
                routesMap.put(stationCode, builder.routeCodesFor(stationCode));
                // Only segment codes add stations. For "X-Y", current is X and destination is Y,
                // and any parts after the second are ignored.
                if (stationCode.contains("-")) {
                    String[] route = stationCode.split("-");
                    String current = route[0];
                    String destination = route[1];
                    LinkedList<Station> segmentStations = new LinkedList<>();
                    // Each line is built anew for every segment and checked in list order; the
                    // first line holding both ends wins, and if none does the segment adds no
                    // stations.
                    for (String lineCode : lineCodes) {
                        Line line = (Line) AppUtils.createRoute(lineCode, directory, db);
                        Boolean checkedCurrent = line.stationsByCode.containsKey(current);
                        Boolean checkedDestination = line.stationsByCode.containsKey(destination);
                        if (checkedCurrent && checkedDestination) {
                            segmentStations.addAll(line.stationsBetween(current, destination));
                            break;
                        }
                    }
                    // Merges this segment's stations into the shared list, skipping ones an
                    // earlier segment already added.
                    for (Station station : segmentStations) {
                        if (!this.stations.contains(station)) {
                            this.stations.add(station);
                        }
                    }
                }
            }
            // The adapter receives the same code list used for pageCount, so page indices and
            // pageCount agree.
            RoutePagerAdapter adapter = new RoutePagerAdapter(getSupportFragmentManager());
            adapter.stationCodes = stationCodes;
            adapter.routeCodesByStation = routesMap;
            adapter.toStationsByStation = stopsMap;
            viewPager.setAdapter(adapter);
            // Listening here keeps currentPage in sync, including moves made by onNextPage and
            // onPreviousPage.
            viewPager.addOnPageChangeListener(this);
            db.close();
        }
        preferenceHelper = new PreferenceHelper(this, stationDirectory);
        // Starts with the waiting text and a collapsed panel before any location arrives.
        onLocationUnavailable();
        locationProvider = new LocationProvider(this, true, preferenceHelper);
        // The listener is set before connect so that callbacks raised once connected reach this
        // Activity.
        locationProvider.locationListener = this;
        locationProvider.connect();
        adManager = new AdManager(this, preferenceHelper);
        // Created on the main thread, so posted runnables run on it.
        handler = new Handler();
        // Re-enters onInterstitialReady. That method reposts it until an interstitial is ready.
        pollRunnable = this::onInterstitialReady;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called by the pager, including after setCurrentItem, and is the only place currentPage
        // changes.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNextPage() {
        // With pageCount 3 and currentPage 2, 3 < 3 fails and the pager stays put.
        if (currentPage + 1 < pageCount) {
            viewPager.setCurrentItem(currentPage + 1, true);
        }
    }

    @Override
    public void onPreviousPage() {
        // On the first page, -1 >= 0 fails, so nothing moves.
        if (currentPage - 1 >= 0) {
            viewPager.setCurrentItem(currentPage - 1, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking restarts on every resume, and the ad check gets whatever location the provider
        // holds at that moment.
        locationProvider.startTracking();
        adManager.checkAndShowAds(this, locationProvider.getLocation());
    }

    @Override
    public void onLocationRequested() {
        positionText.setText(getString(R.string.route_search_waiting_location));
        // Expanding to WRAP_CONTENT undoes the zero height set by onLocationUnavailable so the
        // text shows.
        ViewGroup.LayoutParams lp = placeholderView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        placeholderView.setLayoutParams(lp);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are narrowed to float before the distance is computed.
        float latitude = (float) location.getLatitude();
        float longitude = (float) location.getLongitude();
        // Starting value for the search: stations at or beyond it never count as nearest. The
        // strict < also keeps the earlier station on a tie.
        double minDist = 6371;
        double shownDistance = 0;
        String minDistStation = null;
        String unit = "km";

        for (Station station : stations) {
            double distance = station.distanceTo(latitude, longitude);
            if (distance < minDist) {
                minDist = distance;
                minDistStation = station.code;
                // Display distance and unit are read from the same station at the moment it
                // becomes the closest, so they stay paired with its code.
                shownDistance = station.distanceInUnit();
                unit = station.distanceUnit;
                nearestStationTitle = station.title;
            }
        }
        // Null when the station list is empty or no station came below the starting threshold.
        if (minDistStation != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            onLocationRequested();
            // The title comes from stationDirectory, not from the directory used in onCreate. "#.##"
            // rounds half-even and drops trailing zeros, e.g. 1234.5678 gives "Title ~1234.57 m"
            // and 2.0 gives "~2".
            positionText.setText(String.format("%s ~%s %s", stationDirectory.findStation(minDistStation).title, decimalFormat.format(shownDistance), unit));
            // A new click listener is attached on every matching update.
            placeholderView.setOnClickListener(new MapsIntentClickListener(this));
        } else {
            onLocationUnavailable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any queued poll so the interstitial loop stops while the Activity is paused.
        handler.removeCallbacks(pollRunnable);
        locationProvider.resume();
    }

    @Override
    public void onLocationUnavailable() {
        positionText.setText(getString(R.string.route_search_waiting_location));
        ViewGroup.LayoutParams lp = placeholderView.getLayoutParams();
        // A height of 0 hides the panel's content while keeping the view in the layout for
        // onLocationRequested to expand again.
        lp.height = 0;
        placeholderView.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover fields that onCreate may not have reached.
        if (locationProvider != null) {
            // Cleared before disconnect so the provider has no listener left that refers to this
            // Activity.
            locationProvider.locationListener = null;
            locationProvider.disconnect();
            locationProvider.releaseActivity();
        }
        if (adManager != null) {
            adManager.destroyAds();
            // Clears the AdManager's weak references to this Activity and to this callback, so
            // they no longer resolve.
            WeakReference<Activity> activityRef = adManager.activityRef;
            if (activityRef != null) {
                activityRef.clear();
            }
            WeakReference<AdManager.AdCallback> callbackRef = adManager.callbackRef;
            if (callbackRef != null) {
                callbackRef.clear();
            }
        }
    }

    @Override
    public void onInterstitialReady() {
        // When no interstitial should show yet, any queued poll is removed before a new one is
        // posted, so at most one is pending.
        if (adManager.shouldShowInterstitial(this)) {
            if (adManager.shouldShowInterstitial(this)) {
                adManager.interstitialAd.show();
            }
        } else {
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, PreferenceHelper.getUpdateIntervalMillis());
        }
    }

    @Override
    public void onInterstitialOpened() {

    }

    @Override
    public void onAdLoadFailed() {
        // Each load failure triggers a new request with the current location.
        adManager.requestAds(this, locationProvider.getLocation());
    }

    @Override
    public void onInterstitialClosed() {

    }

    @Override
    public void onBannerReady() {
        // Both banner callbacks run their work on the UI thread, and only when the AdManager
        // reports ads.
        if (adManager.hasAds()) {
            runOnUiThread(new TrackerBannerPlaceRunnable(this));
        }
    }

    @Override
    public void onBannerHidden() {
        if (adManager.hasAds()) {
            runOnUiThread(new TrackerBannerRemoveRunnable(this));
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void onPermissionDenied() {
        // The root view hosts the rationale; the callback holds the provider only through a
        // WeakReference.
        View rootView = findViewById(R.id.activity_tracker);
        placeholderView.setVisibility(View.GONE);
        WeakReference<LocationProvider> providerRef = new WeakReference<>(locationProvider);
        locationProvider.showPermissionRationale(rootView, new TrackerDetachCallback(providerRef));
    }

    /**
     * Builds one MonitorListFragment per code in stationCodes. The two maps are keyed by those same
     * codes.
     */
    public static class RoutePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Public and reassigned by onCreate after construction; the constructor values are empty
         * defaults.
         */
        public ArrayList<String> stationCodes;
        public HashMap<String, ArrayList<String>> routeCodesByStation;
        public HashMap<String, ArrayList<String>> toStationsByStation;

        public RoutePagerAdapter(FragmentManager fm) {
            super(fm);
            stationCodes = new ArrayList<>();
            routeCodesByStation = new HashMap<>();
            toStationsByStation = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle args = new Bundle();
            int itemCount = getCount();
            String stationCode = stationCodes.get(position);
            // For a segment "X-Y" the page's from_station is Y, the second part; a plain code is
            // used as is.
            if (stationCode.contains("-")) {
                args.putString("from_station", stationCode.split("-")[1]);
            } else {
                args.putString("from_station", stationCode);
            }
            // A code missing from a map yields null here; onCreate fills both maps for every code,
            // so its pages always get lists.
            args.putStringArrayList("route_codes", routeCodesByStation.get(stationCode));
            args.putStringArrayList("to_station", toStationsByStation.get(stationCode));
            args.putBoolean("is_display_title", true);
            args.putBoolean("is_display_ads", false);
            // The first page gets action flag 1 and every later page gets 2.
            if (position == 0) {
                args.putInt("action_flag", 1);
            } else {
                args.putInt("action_flag", 2);
            }
            // With 3 pages, position 0 gives next true and previous false, while position 2 gives
            // next false and previous true.
            args.putBoolean("next_item", position < itemCount - 1);
            args.putBoolean("previous_item", position > 0);
            fragment = new MonitorListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return stationCodes.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Holds station codes plus, per code, a list of direct stop codes and a list of segment codes,
     * both in Bundles keyed by the code. It is filled either by parseIntent or by setStation and
     * addRoute, and buildIntent writes it back in the extras form that parseIntent reads.
     */
    public static class TrackerBuilder {
        public final Bundle directStops;
        public final Bundle routeSegments;
        public int actionFlag;
        public ArrayList<String> stations;
        public boolean hasRoute;

        public TrackerBuilder() {
            stations = new ArrayList<>();
            directStops = new Bundle();
            routeSegments = new Bundle();
            hasRoute = false;
        }

        public void parseIntent(Intent intent) {
            hasRoute = false;
            if (intent == null) {
                return;
            }
            // Defaults to 1 when the extra is absent.
            actionFlag = intent.getIntExtra("action_flag", 1);
            Uri data = intent.getData();
            if (data != null) {
                // A path such as /monitor/abc/x,y adds station "ABC" with segments ["X","Y"]. The
                // first segment matches regardless of case and exactly three segments are needed.
                // With data present, extras are never read.
                List<String> params = data.getPathSegments();
                if (params.size() >= 1 && params.get(0).toUpperCase().equals("MONITOR")) {
                    if (params.size() == 3) {
                        stations.add(params.get(1).toUpperCase());
                        // Only segments are filled here, so toStationsFor returns an empty list
                        // for this station.
                        routeSegments.putStringArrayList(params.get(1).toUpperCase(), new ArrayList<>(Arrays.asList(params.get(2).toUpperCase().split(","))));
                        hasRoute = true;
                    }
                    actionFlag = 1;
                }
                return;
            }
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            if (extras.containsKey("from_station")) {
                // The builder takes over the list from the extras instead of adding to its own.
                stations = extras.getStringArrayList("from_station");
                // A null list leaves hasRoute false and no codes.
                if (stations == null) {
                    stations = new ArrayList<>();
                    return;
                }
                for (String stationCode : stations) {
                    // Each code's combined list is split by dash, so ["P","Q-R"] gives direct
                    // stops ["P"] and segments ["Q-R"]; a missing list gives two empty ones.
                    ArrayList<String> fullList = extras.getStringArrayList(stationCode);

                    if (fullList == null) {
                        fullList = new ArrayList<>();
                    }
                    ArrayList<String> directConnections = new ArrayList<>();
                    ArrayList<String> connectionRoutes = new ArrayList<>();
                    for (String code : fullList) {
                        if (code.contains("-")) {
                            connectionRoutes.add(code);
                        } else {
                            directConnections.add(code);
                        }
                    }
                    directStops.putStringArrayList(stationCode, directConnections);
                    routeSegments.putStringArrayList(stationCode, connectionRoutes);
                }
                // Set once the from_station list is present and non-null, even when it is empty.
                hasRoute = true;
            }
        }

        /**
         * For "X-Y", registers both "X" and "X-Y" with empty lists if they are absent. For a plain
         * "X" the second check finds the code already added, and existing lists are never
         * replaced.
         */
        public void setStation(String code) {
            String[] route = code.split("-");
            String stationCode = route[0];
            if (!stations.contains(stationCode)) {
                stations.add(stationCode);
                directStops.putStringArrayList(stationCode, new ArrayList<>());
                routeSegments.putStringArrayList(stationCode, new ArrayList<>());
            }
            if (!stations.contains(code)) {
                stations.add(code);
                directStops.putStringArrayList(code, new ArrayList<>());
                routeSegments.putStringArrayList(code, new ArrayList<>());
            }
        }

        /**
         * Ensures the base code and the full code both exist, then records the connection under
         * each. For example, addRoute("A-B","C-D") adds "C-D" to the segments of A and A-B and "D"
         * to their direct stops. A plain connect code only goes to direct stops, and duplicates
         * are skipped.
         */
        public void addRoute(String stationCode, String connectCode) {
            String connectStationCode;
            String[] route = stationCode.split("-");
            String baseStationCode = route[0];
            if (!stations.contains(baseStationCode) || !stations.contains(stationCode)) {
                setStation(stationCode);
            }
            if (connectCode.contains("-")) {
                route = connectCode.split("-");
                connectStationCode = route[1];
                if (!routeSegments.getStringArrayList(baseStationCode).contains(connectCode)) {
                    routeSegments.getStringArrayList(baseStationCode).add(connectCode);
                }
                if (!routeSegments.getStringArrayList(stationCode).contains(connectCode)) {
                    routeSegments.getStringArrayList(stationCode).add(connectCode);
                }
            } else {
                connectStationCode = connectCode;
            }
            if (!directStops.getStringArrayList(baseStationCode).contains(connectStationCode)) {
                directStops.getStringArrayList(baseStationCode).add(connectStationCode);
            }
            if (!directStops.getStringArrayList(stationCode).contains(connectStationCode)) {
                directStops.getStringArrayList(stationCode).add(connectStationCode);
            }
        }

        /**
         * Returns the stored list, or a new empty list for an unknown code; routeCodesFor does the
         * same for segments.
         */
        public ArrayList<String> toStationsFor(String stationCode) {
            if (directStops.containsKey(stationCode)) {
                return directStops.getStringArrayList(stationCode);
            }
            return new ArrayList<>();
        }

        public ArrayList<String> routeCodesFor(String stationCode) {
            if (routeSegments.containsKey(stationCode)) {
                return routeSegments.getStringArrayList(stationCode);
            }
            return new ArrayList<>();
        }

        /**
         * For every code, direct stops and then segments are merged into one extra named by that
         * code. parseIntent later splits them back by dash, so direct "D" and segment "C-D" travel
         * as ["D","C-D"].
         */
        public Intent buildIntent(Context context, Class<? extends Activity> target) {
            Intent intent = new Intent(context, target);
            intent.putExtra("from_station", stations);
            for (String stationCode : stations) {
                ArrayList<String> connectStations = new ArrayList<>();
                if (directStops.containsKey(stationCode)) {
                    ArrayList<String> directConnections = directStops.getStringArrayList(stationCode);
                    if (directConnections != null) {
                        connectStations.addAll(directConnections);
                    }
                }
                if (routeSegments.containsKey(stationCode)) {
                    ArrayList<String> routeConnections = routeSegments.getStringArrayList(stationCode);
                    if (routeConnections != null) {
                        connectStations.addAll(routeConnections);
                    }
                }
                intent.putExtra(stationCode, connectStations);
            }
            return intent;
        }
    }
}
