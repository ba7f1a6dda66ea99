/*
 * Fragment that runs a route search between two stations and lists the resulting journeys.
 * startSearch reads the criteria from saved state or arguments, checks that the two stations
 * differ and both exist, then restarts loader 0 with a criteria bundle. onCreateLoader builds a
 * TimetableLoader from that bundle, and onLoadFinished fills the adapter or shows a no-result
 * snackbar. Tapping a journey opens its schedule and long-pressing opens a tracker; both are built
 * from the journey's legs and their segments. The station directory and both databases are opened
 * in onAttach and closed in onDetach.
 */
package app.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.ScheduleActivity;
import com.meldavio.infokrl.view.activity.TrackerActivity;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import app.alert.SnackbarBuilder;
import app.transit.db.RouteSearchDatabase;
import app.transit.db.ScheduleDatabase;
import app.route.Journey;
import app.route.Line;
import app.route.RouteQuery;
import app.route.Station;
import app.route.StationDirectory;
import app.route.adapter.RouteSearchAdapter;
import app.route.timetable.TimetableLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

public class SearchResultFragment extends Fragment implements RouteSearchAdapter.RouteActionListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        LoaderManager.LoaderCallbacks<LinkedList<Journey>> {

    public FirebaseAnalytics analytics;
    /**
     * currentStation is optional and is passed to the schedule screen only when set.
     */
    public String currentStation, fromStation, toStation;
    /**
     * Both are reset to 0 at the start of each startSearch before being read from the bundle.
     */
    public int fromHour, fromMinute;
    /**
     * Copied into the adapter's showSaveFavorite each time a search starts.
     */
    public boolean fromFavorite;
    public RouteSearchAdapter resultsAdapter;
    public RouteSearchDatabase routeDatabase;
    public ScheduleDatabase stationDatabase;
    public SmoothProgressBar progressBar;
    public SnackbarBuilder snackBar;
    public StationDirectory stationRepository;


    /**
     * Hides the progress bar in every case. A non-empty result replaces the adapter's routes and
     * dismisses any snackbar. An empty result leaves the list as startSearch cleared it and shows
     * a message naming both station titles. A null result changes nothing else.
     */
    @Override
    public void onLoadFinished(Loader<LinkedList<Journey>> loader, LinkedList<Journey> results) {
        progressBar.setVisibility(View.GONE);
        if (results != null) {
            if (results.size() > 0) {
                resultsAdapter.routes.clear();
                resultsAdapter.routes.addAll(results);
                resultsAdapter.notifyDataSetChanged();
                snackBar.dismiss();
            } else {
                if (getActivity() != null) {
                    String message = String.format(getResources().getString(R.string.toast_route_search_no_result),
                            stationRepository.findStation(fromStation).title,
                            stationRepository.findStation(toStation).title);
                    snackBar.make(message, 2);
                    snackBar.show();
                }
            }
        }
    }


    /**
     * Saves the keys that startSearch reads, so a recreated view reruns the same search with the
     * same stations, time and favorite flag.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("from_station", fromStation);
        state.putString("to_station", toStation);
        state.putBoolean("is_from_favorite", fromFavorite);
        state.putString("current_station", currentStation);
        state.putInt("from_time_hour", fromHour);
        state.putInt("from_time_minute", fromMinute);
        state.putBoolean("is_display_ads", false);
    }


    @Override
    public void onLoaderReset(Loader<LinkedList<Journey>> loader) {
    }

    /**
     * The id is not used. A null bundle, as passed by initLoader in onViewCreated, yields a
     * TimetableLoader with no criteria. A criteria bundle from startSearch yields one for the two
     * stations and the departure time, and shows the progress bar if it exists yet.
     */
    @Override
    public Loader<LinkedList<Journey>> onCreateLoader(int id, Bundle state) {
        if (state == null) {
            // return an empty loader
            return new TimetableLoader(getActivity());
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        return new TimetableLoader(getActivity(), state.getString("from_station"),
                state.getString("to_station"), state.getInt("from_time_hour"),
                state.getInt("from_time_minute"), stationRepository, stationDatabase);
    }


    // open the schedule of the clicked route
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openSchedule(position);
    }

    /**
     * Returning true consumes the long press, so the same press does not also open the schedule.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        openTracker(position);
        return true;
    }

    /**
     * The snackbar is anchored to a view looked up in the activity, not in this fragment's layout.
     * The loader is initialised before startSearch so that restartLoader replaces it. Saved state
     * wins over arguments; without saved state the arguments must be non-null, since startSearch
     * reads them directly.
     */
    @Override
    public void onViewCreated(View view, Bundle state) {
        // initialize search components
        snackBar = new SnackbarBuilder(getActivity().findViewById(R.id.fragment_search_route));

        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        resultsAdapter = new RouteSearchAdapter(getActivity(), this, false);
        ListView listView = view.findViewById(R.id.list);
        // allow item click for schedules and long-clicks for tracker
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        listView.setAdapter(resultsAdapter);
        // hide the scroll bars of the list
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);

        // initialize the loader
        LoaderManager.getInstance(this).initLoader(0, null, this);

        // start a search based on the current parameters
        if (state != null) {
            startSearch(state);
        } else {
            startSearch(getArguments());
        }
    }

    /**
     * Builds a calendar intent for a one-minute event starting at calendarTime that repeats every
     * weekday. The passed Calendar is changed: the minute added for the end time stays on it, so
     * 07:30 becomes 07:31 after the call. The location, title and description use the station
     * title, and the description and custom app fields also carry the uri.
     */
    public final Intent createCalendarIntent(String action, Station station, Calendar calendarTime, String uri) {
        // launch calendar with prefilled fields
        Intent calIntent = new Intent(action);
        calIntent.setData(CalendarContract.Events.CONTENT_URI);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarTime.getTimeInMillis());

        // the event lasts one minute
        calendarTime.add(Calendar.MINUTE, 1);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarTime.getTimeInMillis());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
        calIntent.putExtra(CalendarContract.Events.HAS_ALARM, true);
        calIntent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, station.title);
        // An iCalendar recurrence rule: weekly on Monday through Friday, with weeks starting on
        // Sunday.
        calIntent.putExtra(CalendarContract.Events.RRULE, "FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR");

        // add title
        String calendarTitleFormat = getContext().getString(R.string.route_search_calendar_title);
        calIntent.putExtra(CalendarContract.Events.TITLE, String.format(calendarTitleFormat, station.title));

        // add description
        String calendarDescriptionFormat = getContext().getString(R.string.route_search_calendar_description);
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, String.format(calendarDescriptionFormat, station.title, uri));

        calIntent.putExtra(CalendarContract.Events.CUSTOM_APP_PACKAGE, getActivity().getPackageName());
        calIntent.putExtra(CalendarContract.Events.CUSTOM_APP_URI, uri);
        return calIntent;
    }

    /**
     * Needs storage permission. If neither read nor write access is granted, only a snackbar with
     * an allow action appears and the schedule does not open, so the user must tap again after
     * granting. Otherwise each leg adds an extra keyed by its title, holding the first segment's
     * origin and destination codes followed by one direction key per segment. For example, a leg
     * with two segments gives a list of four entries.
     */
    public void openSchedule(final int position) {
        boolean hasReadPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasWritePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!hasReadPermission && !hasWritePermission) {
            // ask for the storage permission
            final WeakReference<Activity> weakActivity = new WeakReference<>(getActivity());

            // show the rationale on the drawer layout
            SnackbarBuilder builder = new SnackbarBuilder(getActivity().findViewById(R.id.activity_drawer));
            builder.make(getResources().getString(R.string.permission_rationale_storage), 1);
            builder.setAction(getResources().getString(R.string.permission_rationale_allow), new StoragePermissionRequester(weakActivity));
            builder.show();
        } else {
            // pass the lines of the route as extras
            Intent scheduleIntent = new Intent(getActivity(), ScheduleActivity.class);
            Journey route = resultsAdapter.getItem(position);

            ArrayList<String> lineList = new ArrayList<>();
            for (String legTitle : route.legTitles) {
                lineList.add(legTitle);

                ArrayList<String> schedulePair = new ArrayList<>();

                schedulePair.add(route.segmentsFor(legTitle).getFirst().origin.code);
                schedulePair.add(route.segmentsFor(legTitle).getFirst().destination.code);

                // direction of every segment of the line
                for (RouteQuery query : route.segmentsFor(legTitle)) {
                    // Assumes buildLine returns a Line.
                    Line searchedLine = (Line) query.buildLine(stationRepository);
                    String capturedDestination = searchedLine.directionKey();
                    schedulePair.add(capturedDestination);
                }
                scheduleIntent.putStringArrayListExtra(legTitle, schedulePair);
            }

            // route distance for the transition totals
            float distanceKm = route.totalDistance();

            scheduleIntent.putStringArrayListExtra("transitions", lineList);
            scheduleIntent.putExtra("from_station", fromStation);
            scheduleIntent.putExtra("to_station", toStation);
            scheduleIntent.putExtra("from_time_hour", fromHour);
            // include transition totals
            scheduleIntent.putExtra("transition_stations", Journey.formatDecimal(distanceKm));
            scheduleIntent.putExtra("transition_price", Journey.formatPrice(distanceKm));

            // Added only when a current station was supplied in the search bundle.
            if (currentStation != null) {
                scheduleIntent.putExtra("current_station", currentStation);
            }

            // verify an activity exists
            Activity activity = getActivity();
            // The activity must still be attached and able to resolve the intent; otherwise
            // nothing starts.
            if (activity != null && isAdded()
                    && scheduleIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(scheduleIntent);
            }
        }
    }

    /**
     * Adds one tracker station per leg, keyed "origin-destination" from the leg's first segment
     * (for example "ABC-XYZ"). Under that key it adds one route direction for each segment of the
     * leg.
     */
    public void openTracker(int position) {
        // new tracker activity builder
        TrackerActivity.TrackerBuilder tracker = new TrackerActivity.TrackerBuilder();

        // track every route section
        Journey route = resultsAdapter.getItem(position);
        for (String legTitle : route.legTitles) {
            RouteQuery query = route.segmentsFor(legTitle).getFirst();
            String segment = String.format("%s-%s", query.origin.code, query.destination.code);

            tracker.setStation(segment);

            for (RouteQuery destinationQuery : route.segmentsFor(legTitle)) {
                Line searchedLine = (Line) destinationQuery.buildLine(stationRepository);
                String direction = searchedLine.directionKey();
                tracker.addRoute(segment, direction);
            }
        }

        Intent trackerIntent = tracker.buildIntent(getActivity(), TrackerActivity.class);

        // verify an activity exists
        Activity activity = getActivity();
        if (activity != null && isAdded()
                && trackerIntent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(trackerIntent);
        }
    }

    /**
     * Reads the criteria from the bundle, validates them and restarts loader 0. When the keys are
     * absent, fromFavorite and currentStation keep their earlier values, while the time falls back
     * to 00:00 because hour and minute were zeroed first. fromStation must be non-null.
     * Same-station, unknown departure and unknown arrival each show a snackbar and stop, checked
     * in that order, so when both stations are unknown only the departure is reported.
     */
    public void startSearch(Bundle state) {
        // reset the departure time
        fromHour = fromMinute = 0;

        fromStation = state.getString("from_station");
        toStation = state.getString("to_station");

        if (state.containsKey("is_from_favorite")) {
            fromFavorite = state.getBoolean("is_from_favorite", false);
        }

        if (state.containsKey("current_station")) {
            currentStation = state.getString("current_station");
        }

        if (state.containsKey("from_time_hour")) {
            fromHour = state.getInt("from_time_hour", fromHour);
        }

        if (state.containsKey("from_time_minute")) {
            fromMinute = state.getInt("from_time_minute", fromMinute);
        }

        if (fromStation.equals(toStation)) {
            snackBar.make(getResources().getString(R.string.toast_route_search_same_station), 2);
            snackBar.show();
        } else {
            if (stationRepository.findStation(fromStation) == null) {
                snackBar.make(String.format(getResources().getString(R.string.toast_route_search_station_departure_not_found), fromStation), 2);
                snackBar.show();
            } else if (stationRepository.findStation(toStation) == null) {
                snackBar.make(String.format(getResources().getString(R.string.toast_route_search_station_arrival_not_found), toStation), 2);
                snackBar.show();
            } else {
                // make sure the last search is clear
                resultsAdapter.routes.clear();

                // save the flag for the adapter
                resultsAdapter.showSaveFavorite = fromFavorite;
                resultsAdapter.notifyDataSetChanged();

                Bundle criteria = new Bundle();
                criteria.putString("from_station", fromStation);
                criteria.putString("to_station", toStation);
                criteria.putInt("from_time_hour", fromHour);
                criteria.putInt("from_time_minute", fromMinute);

                // run the search in a loader
                Loader<LinkedList<Journey>> loader = LoaderManager.getInstance(this).restartLoader(0, criteria, this);
                if (!loader.isStarted()) {
                    loader.startLoading();
                }
                loader.forceLoad();

                // Logs a "search" event carrying the criteria bundle, only when analytics was set
                // up in onAttach.
                if (analytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from_station", fromStation);
                    bundle.putString("to_station", toStation);
                    bundle.putInt("from_time_hour", fromHour);
                    bundle.putInt("from_time_minute", fromMinute);
                    analytics.logEvent("search", criteria);
                }
            }
        }
    }

    /**
     * Each attach opens its own schedule database, station directory and route database, and
     * onDetach closes both databases again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // initialize db
        stationDatabase = new ScheduleDatabase(context);
        stationRepository = new StationDirectory(stationDatabase);
        routeDatabase = new RouteSearchDatabase(context);

        // initialize analytics
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    /**
     * Both databases are closed here, so they are unusable until the next onAttach reopens them.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // close the databases
        stationDatabase.close();
        routeDatabase.close();
    }
}
