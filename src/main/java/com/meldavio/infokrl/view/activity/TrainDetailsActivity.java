package com.meldavio.infokrl.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavio.infokrl.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.alert.SnackbarBuilder;
import app.billing.LocationProvider;
import app.billing.PreferenceHelper;
import app.transit.db.ScheduleDatabase;
import app.timetable.ClockTime;
import app.route.Line;
import app.route.Link;
import app.route.RouteException;
import app.route.Station;
import app.route.StationDirectory;
import app.trains.Train;
import app.drawer.TrainDetailsDetachCallback;
import app.drawer.TrainDetailsRefreshRunnable;
import app.callbacks.RestoreCallback;
import app.callbacks.TimetableSource;
import app.chat.ui.RouteDetailsFragment;
import app.chat.ui.RouteMapFragment;
import app.route.timetable.RouteLoader;
import app.util.AppUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * Shows one followed train with a route page and, when Play Services are available, a map page. It
 * polls loader 0 for live train data every refreshIntervalMs. It forwards the train state and
 * location to whichever page is visible.
 */
public class TrainDetailsActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<ArrayList<Train>>, ViewPager.OnPageChangeListener,
        LocationProvider.LocationListener, TimetableSource, TabLayout.OnTabSelectedListener {

    public static final int DEFAULT_STATE = 0;

    public WeakReference<TabLayout> tabLayoutRef;
    public int scrollState;
    public int previousScrollState;

    public ViewPager detailsPager;
    public SmoothProgressBar progressBar;
    public boolean hasStations;

    public LinkedList<ClockTime> stops;
    public LinkedList<Station> stations;

    public String fromStation;
    public String toStation;
    public String departureStation;
    public String currentStation;
    public String markedStation;
    public String trainCode;
    public boolean hasDepart;
    public int refreshIntervalMs;

    public SnackbarBuilder messageBar;
    public Train followedTrain;
    public LocationProvider locationTracker;
    public DetailsPagerAdapter pagerAdapter;

    public ScheduleDatabase database;
    public StationDirectory stationFinder;
    public PreferenceHelper preferenceHelper;

    public Handler refreshHandler;
    public Runnable refreshRunnable;
    public Location currentLocation;

    @Override
    public LinkedList<Station> getStations() {
        return stations;
    }

    /**
     * Builds the station list from the route between fromStation and toStation. If the forward
     * route cannot be created, the reverse direction is tried. The result is empty when neither
     * direction resolves. Only non-null, active stations are kept.
     */
    public final LinkedList<Station> loadStations() {
        LinkedList<Station> commuterStations = new LinkedList<>();
        Link route = null;
        try {
            route = AppUtils.createRoute(String.format("%s-%s", fromStation, toStation), stationFinder, database);
        } catch (RouteException e) {
            try {
                route = AppUtils.createRoute(String.format("%s-%s", toStation, fromStation), stationFinder, database);
            } catch (RouteException exception) {
                // Both failures are reported, and the method returns an empty list.
                FirebaseCrashlytics.getInstance().recordException(e);
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }

        if (route != null) {
            // Cast the generic route to specific commuter line
            Line commuterLine = (Line) route;
            // buildReversed() runs only when determineReversed() returns true for this direction.
            if (commuterLine.determineReversed(fromStation, toStation)) {
                commuterLine.buildReversed();
            }
            // Pick the station map matching the route direction
            for (Station station : (commuterLine.reversed.booleanValue()
                    ? commuterLine.reversedStations : commuterLine.stationsByCode).values()) {
                if (station != null && station.active) {
                    commuterStations.add(station); // An active station
                }
            }
        }

        return commuterStations;
    }

    @Override
    public LinkedList<ClockTime> getTimetables() {
        return stops;
    }

    /**
     * Requests fresh live train data through loader 0. It shows the progress bar while loading and
     * schedules a retry when offline.
     */
    public final void refreshData() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            Loader<ArrayList<Train>> loader = LoaderManager.getInstance(this).getLoader(0);
            String message;
            // Start the loader if it does not exist yet. The local loader stays null in that case,
            // so the branch below only shows the refreshing message and does not force a load.
            if (loader == null) {
                LoaderManager.getInstance(this).initLoader(0, null, this);
            }
            RouteLoader routeLoader = (RouteLoader) loader;
            // A loader that already has a query is simply reloaded. Otherwise it is restarted with
            // a bundle naming toStation, which onCreateLoader reads as "from_station".
            if (routeLoader == null || routeLoader.hasQuery()) {
                message = getResources().getString(R.string.toast_commuter_status_refreshing);
                messageBar.make(message, 1).show();
                if (loader != null) {
                    if (!loader.isStarted()) {
                        loader.startLoading();
                    }
                    loader.forceLoad();
                }
            } else {
                messageBar.make(getResources().getString(R.string.toast_commuter_status_initializing_request), 1).show();
                Bundle bundle = new Bundle();
                bundle.putString("from_station", toStation);
                // Restarting replaces the loader, so the new instance must be reassigned before it
                // is forced to load.
                loader = LoaderManager.getInstance(this).restartLoader(0, bundle, this);
                if (!loader.isStarted()) {
                    loader.startLoading();
                }
                loader.forceLoad();
            }
        } else {
            String message = getResources().getString(R.string.toast_commuter_status_no_network);
            messageBar.make(message, 3).show();
            // Without a network, retry after the same interval instead of giving up.
            refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
        }
    }

    /**
     * Sends the current station and departure flag to the visible page. Only fragments
     * implementing RestoreCallback receive it.
     */
    public final void pushStateToFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("station_code", currentStation);
        bundle.putBoolean("has_depart", hasDepart);

        Fragment currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment instanceof RestoreCallback) {
            RestoreCallback restoreCallback = (RestoreCallback) currentFragment;
            restoreCallback.restoreState(bundle);
        }
    }

    /**
     * Sends the last known location to the visible page. Nothing happens until a location exists.
     */
    public final void pushLocationToFragment() {
        if (currentLocation != null) {
            Fragment currentFragment = pagerAdapter.getCurrentFragment();
            if (currentFragment != null && currentFragment.isVisible() &&
                    currentFragment instanceof com.google.android.gms.location.LocationListener) {
                com.google.android.gms.location.LocationListener locationCallback = (com.google.android.gms.location.LocationListener) currentFragment;
                locationCallback.onLocationChanged(currentLocation);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        messageBar = new SnackbarBuilder(findViewById(android.R.id.content));

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        hasStations = false;

        Intent intent = getIntent();
        fromStation = intent.getStringExtra("from");
        toStation = intent.getStringExtra("to");
        departureStation = intent.getStringExtra("departure");
        currentStation = intent.getStringExtra("current");
        markedStation = intent.getStringExtra("marked");
        trainCode = intent.getStringExtra("train_code");
        hasDepart = intent.getBooleanExtra("has_depart", false);

        FirebaseCrashlytics.getInstance().setCustomKey("details_activity_from", fromStation);
        FirebaseCrashlytics.getInstance().setCustomKey("details_activity_to", toStation);
        FirebaseCrashlytics.getInstance().setCustomKey("details_activity_departure", departureStation);
        FirebaseCrashlytics.getInstance().setCustomKey("details_activity_current", currentStation);
        FirebaseCrashlytics.getInstance().setCustomKey("details_activity_marked", markedStation);
        FirebaseCrashlytics.getInstance().setCustomKey("details_activity_code", trainCode);

        // Create a connection to database and station finder
        database = new ScheduleDatabase(this);
        stationFinder = new StationDirectory(database);
        stations = new LinkedList<>();
        stops = new LinkedList<>();

        // Find the departure station data
        Station departure = stationFinder.findStation(departureStation);

        // Load the route stops first
        stops = database.getSchedules(trainCode);
        if (stops.size() > 0) {
            // Sort before pairing, so stations follow the stops in ClockTime's natural order.
            Collections.sort(this.stops);
            // Get the routes first
            stations.clear(); // Recreate
            int i = 0;
            // Iterate over a copy so that stops can be modified inside the loop without
            // invalidating the iterator. Stops whose station is unknown or inactive are dropped,
            // keeping stops paired with stations.
            for (ClockTime stop : new LinkedList<>(stops)) {
                Station station = stationFinder.findStation(stop.stationCode);
                if (station != null && station.active) {
                    stations.add(station);
                } else {
                    if (stops.size() > i) {
                        // The next stop moves into this index, so i stays on it.
                        stops.remove(i--);
                    }
                }
                i++;
            }
            LinkedList<Station> routeStations = loadStations();
            // Fall back to the route-derived list when the departure station is missing from the
            // schedule-based list, or when the schedule yields fewer stations than the route.
            // stops is cleared so the timetable never disagrees with the station list.
            if (!stations.contains(departure) || stations.size() < routeStations.size()) {
                stations.clear();
                stops.clear();
                stations = routeStations;
            }
        } else {
            // Load it from the route
            stations = loadStations();
        }

        if (stations.size() > 0) {
            hasStations = true;
            // From here on, the endpoints come from the resolved station list. Analytics and the
            // share text both use these values.
            fromStation = stations.getFirst().code;
            toStation = stations.getLast().code;
        } else {
            hasStations = false;
        }

        preferenceHelper = new PreferenceHelper(this, stationFinder);
        locationTracker = new LocationProvider(this, true, preferenceHelper);
        // Set the callback listener
        locationTracker.locationListener = this;
        locationTracker.connect(); // Connect!

        pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());

        // Setup the ViewPager and set the info adapter in it
        detailsPager = findViewById(R.id.details_pager);
        // With at most two pages, a limit of 2 keeps both fragments alive while switching tabs.
        detailsPager.setOffscreenPageLimit(2);
        // Drop any page change listeners left on the pager
        detailsPager.clearOnPageChangeListeners();
        detailsPager.addOnPageChangeListener(this); // Sign to OnPageChangeListener for ViewPager callbacks
        detailsPager.setAdapter(pagerAdapter); // Set our pager adapter

        // For a proper customized ActionBar title
        Toolbar toolbar = findViewById(R.id.details_toolbar);
        setSupportActionBar(toolbar); // Enable ActionBar

        // Set title on ActionBar
        ActionBar actionBar = getSupportActionBar();
        String title = getString(R.string.title_activity_details);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", title);
        bundle.putString("from", fromStation);
        bundle.putString("to", toStation);
        // Log that screen view event was triggered in Firebase analytics
        firebaseAnalytics.logEvent("screen_view", bundle);

        // Start with an empty reference so later get() calls return null when the tabs are not set
        // up.
        tabLayoutRef = new WeakReference<>(null);
        if (locationTracker.playServicesAvailable) {
            TabLayout tabLayout = findViewById(R.id.details_tabs);
            tabLayout.setupWithViewPager(detailsPager);
            // Set on tab selected listener
            tabLayout.addOnTabSelectedListener(this);
            tabLayoutRef = new WeakReference<>(tabLayout);
            // Seed the location so the first page switch can already push it to the fragment.
            currentLocation = locationTracker.getLocation();
        }

        // Initialize the loader
        LoaderManager.getInstance(this).initLoader(0, null, this);

        // Initialize refresh runnable
        refreshHandler = new Handler();
        refreshRunnable = new TrainDetailsRefreshRunnable(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the details menu
        getMenuInflater().inflate(R.menu.activity_details, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The adapter is detached before super.onDestroy() so the pager drops its fragments first.
        detailsPager.setAdapter(null);
        super.onDestroy();

        pagerAdapter = null;

        TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
            tabLayout.setupWithViewPager(null);
            tabLayoutRef.clear();
        }

        detailsPager.clearOnPageChangeListeners();
        detailsPager = null;

        // Pending refreshes are removed before the handler is nulled, so the runnable cannot fire
        // after destroy.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler = null;
        refreshRunnable = null;

        if (locationTracker != null) {
            // The listener is cleared before disconnecting so no location callback reaches the
            // destroyed activity.
            locationTracker.locationListener = null; // Remove from listener
            locationTracker.disconnect();
            locationTracker.releaseActivity();
        }

        if (database != null) {
            database.close(); // Always close
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String content;
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.menu_location) {
                // Only when location tracker is enabled
                if (locationTracker.isEnabled()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The listener may have been cleared, so it is restored before tracking starts
                    // again.
                    if (locationTracker.locationListener == null) {
                        locationTracker.locationListener = this;
                    }
                    locationTracker.startPassiveTracking();
                }
        } else if (itemId == R.id.menu_refresh) {
                if (hasStations) {
                    if (locationTracker.isEnabled()) {
                        Fragment fragment = pagerAdapter.getCurrentFragment();
                        if (fragment != null && fragment.isVisible() &&
                                fragment instanceof RouteDetailsFragment) {
                            locationTracker.startPassiveTracking();
                        }
                    }

                    // Drop the scheduled poll so that the manual refresh does not run alongside
                    // it.
                    refreshHandler.removeCallbacks(refreshRunnable);
                    refreshData();
                }
        } else if (itemId == R.id.menu_share) {
                Station fromStation = stations.getFirst();
                Station toStation = stations.getLast();
                Station currentStationData = stationFinder.findStation(currentStation);
                ClockTime selectedStop = null;
                if (stops != null && stops.size() > 0) {
                    for (ClockTime time : stops) {
                        // The first stop whose stationCode matches the current station is used, and the
                        // loop stops there.
                        if (time.stationCode.equals(currentStation)) {
                            selectedStop = time;
                            if (followedTrain != null) {
                                followedTrain.departureSchedule = selectedStop;
                                followedTrain.arrivalSchedule = selectedStop;
                                followedTrain.hasDeparted = hasDepart;
                                // Delay is computed against a fixed GMT+07:00 clock, regardless of
                                // the device time zone.
                                followedTrain.computeDelay(Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00")));
                                // The delay is only adjusted for a train that has passed the stop.
                                // After departure, selectedStop.travelTime is subtracted from
                                // delayMinutes.
                                if (followedTrain.passed) {
                                    if (followedTrain.hasDeparted) {
                                        followedTrain.setDelay(followedTrain.delayMinutes -
                                                selectedStop.travelTime);
                                    } else {
                                        followedTrain.setDelay(followedTrain.delayMinutes);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                String stopTime;
                if (selectedStop == null) {
                    String titleFormat = getResources().getString(hasDepart ?
                            R.string.commuter_status_title_departure :
                            R.string.commuter_status_title_arrival);
                    stopTime = String.format(titleFormat.toLowerCase(), currentStationData.title);
                } else {
                    String template = getResources().getString(hasDepart ?
                            R.string.details_share_status_content_depart :
                            R.string.details_share_status_content_arrive);
                    String timeArgument;
                    // Time text falls back to the scheduled time when there is no live status. For
                    // a passed train it uses the display time, otherwise the departure text.
                    if (followedTrain == null) {
                        timeArgument = selectedStop.formatTime();
                    } else if (followedTrain.passed) {
                        timeArgument = followedTrain.getDisplayTime();
                    } else {
                        timeArgument = followedTrain.getDepartureText();
                    }
                    stopTime = String.format(template.toLowerCase(), currentStationData.title,
                            timeArgument);
                }
                content = String.format(getResources().getString(R.string.details_share_status_content),
                        trainCode, fromStation.title, toStation.title, stopTime);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(R.string.details_share_status_title)));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasStations) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }

        locationTracker.resume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (locationTracker != null && !locationTracker.isEnabled()) {
            MenuItem item = menu.findItem(R.id.menu_location);
            if (item != null) {
                item.setVisible(false); // Don't show the location menu
            }
        }
        // Returning false keeps the menu from being shown. Share and refresh, which call
        // getFirst() and getLast() on stations, can therefore only be reached once a route was
        // found.
        return hasStations;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int refreshIntervalSeconds = preferences.getInt("MONITORING_REFRESH_INTERVAL", 20);
        // The stored value is in seconds and gets 10 seconds added before converting to
        // milliseconds. For example, the default 20 gives (20 + 10) * 1000 = 30000 ms between
        // polls.
        refreshIntervalMs = (refreshIntervalSeconds + 10) * 1000;
        if (hasStations) {
            refreshData();
        }
        locationTracker.startPassiveTracking();
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<ArrayList<Train>> onCreateLoader(int id, Bundle args) {
        // args is null when the loader is created by initLoader, so the station stays null. Only
        // the restart in refreshData() passes one.
        String station = null;
        if (args != null) {
            station = args.getString("from_station");
        }
        return new RouteLoader(this, station, stationFinder, database);
    }

    /**
     * Called when a previously created loader has finished its load.
     *
     * @param loader The Loader that has finished.
     * @param data   The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<Train>> loader, ArrayList<Train> data) {
        RouteLoader routeLoader = (RouteLoader) loader;
        String lastStationTitle, message;
        // Not only check the flag status, also if it is not null.
        boolean failed = routeLoader.query != null && routeLoader.realtimeFetcher.failed;
        if (failed) {
            // When the loader has a query, it is reset and the refresh is run again. When it has
            // none, the response body is shown and a retry is scheduled.
            if (routeLoader.hasQuery()) {
                LoaderManager.getInstance(this).getLoader(0).reset();
                refreshData();
            } else {
                String errorMessage = null;
                if (routeLoader.query != null) {
                    errorMessage = routeLoader.realtimeFetcher.errorMessage;
                }
                messageBar.make(errorMessage, 2).show();
                refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            followedTrain = null; // Initially
            // Any result that did not fail hides the progress bar and clears the previous status
            // before matching again.
            if (data.size() > 0) {
                // Look for the followed train in the results
                boolean found = false;
                for (Train train : data) {
                    if (train.trainCode.equals(trainCode)) {
                        found = true;
                        followedTrain = train;
                        currentStation = followedTrain.atStation;
                        hasDepart = followedTrain.hasDeparted;
                        messageBar.dismiss(); // Dismiss the snackbar
                        // Polling continues only when the followed train was found. Only the first
                        // train with a matching code is used.
                        refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
                        pushStateToFragment(); // Push to ViewPager's fragment
                        break;
                    }
                }

                // When the followed train is absent, no refresh is posted. Polling then stops
                // until the next manual refresh or onResume.
                if (!found) {
                    // The last station of the route is used as the current station, treated as an
                    // arrival.
                    currentStation = stations.getLast().code; // Last station of the route as current station
                    hasDepart = false; // Going to arrive
                    pushStateToFragment(); // Push to ViewPager's fragment
                    String format = getResources().getString(R.string.toast_commuter_status_follow_not_found);
                    message = String.format(format, trainCode);
                    messageBar.make(message, 3).show();
                }
            } else {
                // An empty result still schedules the next poll.
                refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
                lastStationTitle = stations.getLast().title; // Last station
                message = String.format(getResources().getString(R.string.toast_commuter_status_no_data),
                        lastStationTitle);
                messageBar.make(message, 3).show();
            }
        }
    }

    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<Train>> loader) {
        // Do nothing.
    }

    /**
     * Invoked while the pager is scrolled.
     *
     * @param position      Position index of the first page currently being displayed
     * @param positionOffset Value from [0, 1) indicating the offset from the page at position
     * @param positionOffsetPixels Value in pixels indicating the offset from the page at position
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null) {
            // Mirror the pager scroll on the tab indicator
            boolean updateIndicator = scrollState == ViewPager.SCROLL_STATE_DRAGGING ||
                    scrollState == ViewPager.SCROLL_STATE_SETTLING &&
                            previousScrollState == ViewPager.SCROLL_STATE_DRAGGING;
            tabLayout.setScrollPosition(position, positionOffset, updateIndicator, true);
        }
    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not necessarily
     * complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select(); // Automatically will select the tab
            }
        }

        // A newly selected page may have been created before the latest state arrived, so state
        // and location are pushed again. The menu is rebuilt so that onPrepareOptionsMenu() runs
        // for this page.
        pushStateToFragment();
        pushLocationToFragment();
        invalidateOptionsMenu(); // Recreate the menu
    }

    /**
     * Callback when the scroll state changes.
     *
     * @param state The new scroll state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // The previous state is kept for the indicator check in onPageScrolled().
        previousScrollState = scrollState;
        scrollState = state;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        progressBar.setVisibility(View.GONE);
        pushLocationToFragment();
    }

    /**
     * Indicate whenever the current issued location is unavailable now
     */
    @Override
    public void onLocationUnavailable() {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        // Location events are forwarded only to the visible fragment, and only when it implements
        // the listener.
        if (fragment != null && fragment.isVisible() && fragment instanceof LocationProvider.LocationListener) {
            LocationProvider.LocationListener locationListener = (LocationProvider.LocationListener) fragment;
            locationListener.onLocationUnavailable();
        }
    }

    /**
     * Indicate whenever the current issued location request
     */
    @Override
    public void onLocationRequested() {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null && fragment.isVisible() && fragment instanceof LocationProvider.LocationListener) {
            LocationProvider.LocationListener locationListener = (LocationProvider.LocationListener) fragment;
            locationListener.onLocationRequested();
        }
    }

    @Override
    public void onPermissionDenied() {
        View content = findViewById(R.id.activity_details);
        locationTracker.showPermissionRationale(content, new TrainDetailsDetachCallback(this));
    }

    /**
     * Called when a tab enters the selected state.
     *
     * @param tab The tab that was selected
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager in step when the user taps a tab.
        detailsPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Do nothing
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Do nothing
    }

    /**
     * Provides fragments for specific position in the details page
     */
    public class DetailsPagerAdapter extends FragmentStatePagerAdapter {

        public WeakReference<Fragment> currentFragmentRef;

        public DetailsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            currentFragmentRef = new WeakReference<>(null);
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            // The page count must match the tab setup in onCreate(). The map page exists only when
            // Play Services are available.
            boolean isPlayServicesAvailable = locationTracker.playServicesAvailable;
            return isPlayServicesAvailable ? 2 : 1;
        }

        /**
         * Title of the page at the given position.
         *
         * @param position The position of the title requested
         * @return A title for the requested page
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Every position other than 0 is the map page.
            if (position == 0) {
                return getString(R.string.details_page_route);
            }
            return getString(R.string.details_page_map);
        }

        /**
         * Return the Fragment associated with a specified position.
         *
         * @param position The current view pager position
         * @return An appropriate fragment object based on current position
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Fragments are built from the field values at creation time. Later changes reach
                // them through pushStateToFragment().
                return RouteDetailsFragment.newInstance(departureStation, currentStation,
                        markedStation, trainCode, hasDepart, true, true, true);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("departure", departureStation);
                bundle.putString("current", currentStation);
                bundle.putString("marked", markedStation);
                bundle.putString("train_code", trainCode);
                bundle.putBoolean("has_depart", hasDepart);
                SupportMapFragment mapFragment = new RouteMapFragment();
                mapFragment.setArguments(bundle);
                return mapFragment;
            }
        }

        // Keeps a weak reference to the fragment handed in by the pager
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentFragmentRef = new WeakReference<>((Fragment) object);
        }

        public Fragment getCurrentFragment() {
            // Callers must handle null, because the weakly held fragment may already be gone.
            return currentFragmentRef != null ? currentFragmentRef.get() : null;
        }
    }

}
