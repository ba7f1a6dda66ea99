/*
 * Shows one searched route's station timeline for the hour window starting at from_time_hour.
 * onCreate keeps the fragment arguments, and onAttach opens the schedule and route-search
 * databases, which onDestroy closes. A ScheduleLoader with id fromHour produces a result, and
 * onLoadFinished fills the list, sets the time description and shows the favourite button. That
 * button adds the route to the route-search store or removes it. Tapping a station opens the
 * tracker, and the next and previous menu items are passed to the host.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;
import com.meldavio.infokrl.view.activity.TrackerActivity;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import app.transit.db.RouteSearchDatabase;
import app.transit.db.ScheduleDatabase;
import app.timetable.Departure;
import app.route.StationDetail;
import app.route.StationDirectory;
import app.route.adapter.StationTimelineAdapter;
import app.callbacks.PagingCallback;
import app.route.timetable.ScheduleLoader;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

public class RouteScheduleFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, LoaderManager.LoaderCallbacks<ScheduleLoader.ScheduleResult> {
    /**
     * Set in onCreate only when getArguments is non-null; onViewCreated and initLoader both read
     * it.
     */
    public Bundle arguments;
    public ScheduleDatabase database;
    public RouteSearchDatabase favoriteStore;
    public int fromHour;
    public ListView statusList;
    public SmoothProgressBar progressBar;public TextView descriptionText;
    public FloatingActionButton favoriteButton;
    public StationTimelineAdapter transitAdapter;
    public StationDirectory stationRepository;
    /**
     * Set to true by onLoadFinished; onResume forces a load while it is false.
     */
    public boolean dataLoaded;
    /**
     * Route taken from the last load result; onClick checks, stores or deletes it.
     */
    public Departure favoriteRoute;

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // Stays false until onLoadFinished runs for this view, so onResume keeps calling
        // loader.forceLoad() until a result has arrived.
        dataLoaded = false;
        // The window shown is one whole hour, so 7 is described as "07:00" to "08:00".
        fromHour = arguments.getInt("from_time_hour", 0);

        descriptionText = view.findViewById(R.id.text_view_description);
        descriptionText.setText(String.format(getString(R.string.route_search_schedule_start),
                String.format(Locale.getDefault(), "%02d:00", fromHour),
                String.format(Locale.getDefault(), "%02d:00", fromHour + 1)));
        statusList = view.findViewById(R.id.list_status);
        statusList.setOnItemClickListener(this);
        progressBar = view.findViewById(R.id.progress_bar);
        favoriteButton = view.findViewById(R.id.fab_favorite);
        favoriteButton.setOnClickListener(this);
        // Hidden until onLoadFinished has a route to check against the store.
        favoriteButton.setVisibility(View.GONE);
    }
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The adapter is made here, after onViewCreated has found statusList, so setAdapter has a
        // list to attach to.
        transitAdapter = new StationTimelineAdapter(getActivity(), database);
        statusList.setAdapter(transitAdapter);
        // The id fromHour must match the one onResume passes to getLoader, and arguments becomes
        // the bundle given to onCreateLoader.
        LoaderManager.getInstance(this).initLoader(fromHour, arguments, this);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both databases opened here are closed in onDestroy.
        database = new ScheduleDatabase(context);
        stationRepository = new StationDirectory(database);
        favoriteStore = new RouteSearchDatabase(context);
    }
    @Override
    public void onCreate(Bundle state) {
        // The arguments are stored before super.onCreate, so they are set before any later
        // lifecycle step reads them.
        Bundle data = getArguments();
        if (data != null) {
            String fromStation = data.getString("from_station", null),
                    toStation = data.getString("to_station", null);
            int fromHour = data.getInt("from_time_hour", 0);

            arguments = data;
            // Attach the searched route to the reporter's custom keys
            FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
            reporter.setCustomKey("schedule_route_fragment_departure", fromStation);
            reporter.setCustomKey("schedule_route_fragment_arrival", toStation);
            reporter.setCustomKey("schedule_route_fragment_hour", Integer.toString(fromHour));
        }
        super.onCreate(state);
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.fragment_route, parent, false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
        favoriteStore.close();
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.fab_favorite) {
            // A route not yet stored is stored, and one already stored is removed. A null route is
            // neither, and the icon stays unstored.
            if(!favoriteStore.exists(favoriteRoute)) {
                if(favoriteRoute != null) {
                    favoriteStore.insertRouteSearch(favoriteRoute);
                    favoriteButton.setImageResource(R.drawable.ic_action_important);
                }
            } else {
                // Deletes rows matching all four route fields, with the departure hour written as
                // text, and then shows the icon as not stored.
                favoriteStore.getWritableDatabase().delete("route_search", "departure = ? AND arrival = ? AND departure_time = ? AND transitions = ?",
                        new String[]{favoriteRoute.departureCode, favoriteRoute.arrivalCode, String.valueOf(favoriteRoute.departureHour), favoriteRoute.transitions});
                favoriteButton.setImageResource(R.drawable.ic_action_not_important);
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a tracker request for the tapped station with one route for each of its line
        // names.
        StationDetail station = transitAdapter.getItem(position);
        TrackerActivity.TrackerBuilder builder = new TrackerActivity.TrackerBuilder();
        builder.setStation(station.code);
        for(String line : station.lineNames) {builder.addRoute(station.code, line);}

        Activity activity = getActivity();
        if(activity != null) {
            Intent intent = builder.buildIntent(activity, MainActivity.class);
            // Starts nothing if the fragment is detached or no activity can handle the intent.
            if(isAdded() && intent.resolveActivity(activity.getPackageManager()) != null) {startActivity(intent);}
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The host must implement PagingCallback, or this cast throws ClassCastException. Next
        // maps to onNextPage and previous to onPreviousPage.
        PagingCallback callback = (PagingCallback) getActivity();
        int itemId = menuItem.getItemId();
        if(itemId == R.id.menu_next) {
            if (callback != null) {callback.onNextPage();}
            return true;
        } else if(itemId == R.id.menu_prev) {
            if (callback != null) {callback.onPreviousPage();}
            return true;
        }
        // Other items return false so that other handlers can process them.
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Looks up the loader by the same fromHour id that onActivityCreated used; nothing happens
        // if it does not exist yet.
        Loader<ScheduleLoader.ScheduleResult> loader = LoaderManager.getInstance(this).getLoader(fromHour);
        if(loader != null) {
            if(!loader.isStarted()) {loader.startLoading();}
            if(!dataLoaded) {loader.forceLoad();}
        }
    }

    @Override
    public Loader<ScheduleLoader.ScheduleResult> onCreateLoader(int id, Bundle data) {
        // The id is not used; data is the arguments bundle from initLoader, and the loader shares
        // this fragment's databases.
        return new ScheduleLoader(getActivity(), data, stationRepository, database, favoriteStore);
    }
    @Override
    public void onLoadFinished(Loader<ScheduleLoader.ScheduleResult> loader, ScheduleLoader.ScheduleResult data) {
        progressBar.setVisibility(View.INVISIBLE);
        dataLoaded = true;

        // When segments is null, the previous list stays on screen and only a log line is
        // recorded.
        LinkedList<StationDetail> events = data.segments;
        if(events == null) {
            FirebaseCrashlytics.getInstance().log("Station transits data is null");
        } else {
            transitAdapter.stations.clear();
            transitAdapter.stations.addAll(events);
            transitAdapter.notifyDataSetChanged();
        }

        Calendar startTime = data.departure, endTime = data.arrival;
        // If either time is missing, the description pattern is shown without being formatted.
        // Otherwise the times are filled in, for example "07:12" and "07:58".
        if(startTime == null || endTime == null) {
            descriptionText.setText(getString(R.string.route_search_schedule_description));
            FirebaseCrashlytics.getInstance().log("Unable to get start and end time of selected route");
        } else {
            String description = String.format(getString(R.string.route_search_schedule_description),
                    String.format(Locale.getDefault(), "%02d:%02d", startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE)),
                    String.format(Locale.getDefault(), "%02d:%02d", endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE)));
            descriptionText.setText(description);
        }

        favoriteRoute = data.route;
        favoriteButton.setVisibility(View.VISIBLE);
        // The icon reflects whether the store already holds the newly loaded route.
        if(favoriteStore.exists(favoriteRoute)) {favoriteButton.setImageResource(R.drawable.ic_action_important);} else { favoriteButton.setImageResource(R.drawable.ic_action_not_important);}
    }
    /**
     * The adapter's list is kept unchanged when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<ScheduleLoader.ScheduleResult> loader) {}
}
