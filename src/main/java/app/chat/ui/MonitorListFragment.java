/*
 * Shows live train statuses for one departure station in a list, filtered by destination and
 * route, and can keep polling while monitoring is on. Data flows from refreshStatus, which
 * restarts or forces loader 0, to onLoadFinished, which stores the raw trainList and calls
 * updateStatusList to fill the adapter's codes and statusesByCode. The monitoring and paused flags
 * decide whether refreshTask is re-posted on uiHandler, so they form the polling chain shared by
 * the lifecycle methods, the visibility hint and the swipe refresh. The order matters: onAttach
 * builds the database helpers, onCreate builds lists and handlers, onViewCreated binds views, then
 * onActivityCreated creates the loader and calls restoreState, which needs all of them and replays
 * a stored action flag.
 */
package app.chat.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.TrainDetailsActivity;

import app.alert.SnackbarBuilder;
import app.analytics.Analytics;
import app.billing.PreferenceHelper;
import app.callbacks.PagingCallback;
import app.route.Line;
import app.route.Link;
import app.route.RouteFinder;
import app.route.Station;
import app.route.StationDirectory;
import app.route.adapter.CommuterStatusAdapter;
import app.route.timetable.RouteLoader;
import app.transit.db.ScheduleDatabase;
import app.trains.Train;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Objects;

public class MonitorListFragment extends Fragment
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        LoaderManager.LoaderCallbacks<ArrayList<Train>>, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle keys used by onSaveInstanceState and restoreState, and also for fragment arguments.
     * The from-station key is also the loader argument read in onCreateLoader.
     */
    private static final String EXTRA_FROM_STATION_CODE = "from_station";

    private static final String EXTRA_FILTER_ROUTE_CODE = "route_codes";

    private static final String EXTRA_FILTER_TO_STATION = "to_station";

    private static final String EXTRA_FILTER_DISPLAY = "is_display_title";

    private static final String EXTRA_NEXT_ITEM = "next_item";

    private static final String EXTRA_PREV_ITEM = "previous_item";

    /**
     * Holds the last action restoreState applied. A bundle without this key makes restoreState use
     * 4, which only re-filters the list.
     */
    private static final String EXTRA_ACTION_FLAG = "action_flag";

    /**
     * Opened in onAttach and shared by stationRepository, routeFinder and settings. It is closed
     * in onDestroy.
     */
    public ScheduleDatabase databaseHelper;

    public RouteFinder routeFinder;

    public StationDirectory stationRepository;

    public CommuterStatusAdapter adapter;

    public SwipeRefreshLayout refreshLayout;

    public ListView statusList;

    public TextView titleView, descriptionView;

    public ViewGroup placeholderLayout;

    public ImageButton nextButton, previousButton;

    public FloatingActionButton searchFab;

    public SnackbarBuilder messageBar;

    public PreferenceHelper settings;

    /**
     * Delay in milliseconds between polls. It stays 0 until onResume computes it from the stored
     * preference.
     */
    public int refreshInterval = 0;

    public Handler uiHandler;

    /**
     * Posted on uiHandler for each polling step. It is removed in stopMonitoring(false),
     * onRefresh, resumeMonitoring and onDestroy.
     */
    public Runnable refreshTask;

    public Handler bannerHandler;

    /**
     * Posted 5000 ms after the fragment becomes visible again while monitoring. It is removed when
     * hidden and in onDestroy.
     */
    public Runnable bannerTask;

    /**
     * Looked up from fromStation in restoreState. Its title is preferred over the raw code in the
     * empty-result message.
     */
    public Station fromStationInfo;

    /**
     * Route filter entries in "origin-destination" form, matched in updateStatusList. An empty
     * list means no route filter.
     */
    public ArrayList<String> routeCodes = null;

    /**
     * Destination filter. Empty means every destination matches. restoreState sorts it when the
     * title banner is shown.
     */
    public ArrayList<String> toStations;

    /**
     * Color transitions built in restoreState: one per destination after the first, plus one back
     * to the first color.
     */
    public ArrayList<Animator> animators;

    /**
     * Unfiltered result of the last load. updateStatusList derives the adapter contents from it.
     */
    public ArrayList<Train> trainList;

    /**
     * Departure station code. If restoring left it null, the loader's query fills it in
     * onLoadFinished.
     */
    public String fromStation = null;

    public boolean displayTitle = false;

    public boolean nextItem = false;

    public boolean previousItem = false;

    /**
     * Polling runs only while monitoring is true and paused is false. stopMonitoring(true) clears
     * both flags.
     */
    public boolean monitoring = false;

    public boolean paused = false;

    /**
     * Gates the filter tooltip in onScroll so it is only attempted while this is false.
     */
    public boolean filterTipShown = false;

    public int bannerIndex = 0;

    /**
     * Starts at 5, which restoreState's switch treats as no action. Only cases 1 to 3 store a new
     * value.
     */
    public int actionFlag = 5;

    @Override
    public Loader<ArrayList<Train>> onCreateLoader(int id, Bundle args) {
        // initLoader passes null args, so the first loader has no station. refreshStatus later
        // restarts it with fromStation.
        String stationCode = (args != null) ? args.getString(EXTRA_FROM_STATION_CODE) : null;
        return new RouteLoader(getActivity(), stationCode, stationRepository, databaseHelper);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Train>> loader, ArrayList<Train> data) {
        RouteLoader routeLoader = (RouteLoader) loader;

        // Failure path: a query was made and the realtime fetch reported failure.
        if (routeLoader.query != null && routeLoader.realtimeFetcher.failed) {
            // Display error message
            refreshLayout.setRefreshing(false);
            try {
                String message = (routeLoader.query != null) ? routeLoader.realtimeFetcher.errorMessage : null;
                // Shows the fetcher's message. If building or showing it throws, a generic message
                // is shown and the exception is recorded.
                messageBar.make(message, 2).show();
            } catch (Exception ex) {
                // Display general error message
                messageBar.make(getResources().getString(R.string.toast_commuter_status_unknown_error), 2).show();
                Analytics.getInstance().recordException(ex);
            }

            // Re-run if its live
            if (routeLoader.hasQuery()) {
                Loader currentLoader = null;

                try {
                    currentLoader = LoaderManager.getInstance(MonitorListFragment.this).getLoader(0);
                } catch (IllegalStateException ex) {
                }

                if (currentLoader != null) {
                    currentLoader.reset();
                }

                uiHandler.postDelayed(refreshTask, refreshInterval);
            }

            // Returning here skips the list update, so the previously shown trains stay on screen.
            return;
        }

        // Set from station
        if (fromStation == null) {
            fromStation = routeLoader.query;
        }

        // Get the next set of train
        if (monitoring && !paused) {
            // The next poll is scheduled before the result is processed, so polling continues even
            // when this result is empty.
            uiHandler.postDelayed(refreshTask, refreshInterval);
        }

        // Process the result
        refreshLayout.setRefreshing(false);
        // trainList now refers to the list the loader delivered. Clearing it below or in
        // onLoaderReset clears that same list object.
        trainList = data;
        // An empty result for a real query shows a message naming the station and empties both
        // adapter collections.
        if ((trainList.size() == 0) && routeLoader.hasQuery()) {
            String name = fromStation;
            if (fromStationInfo != null) {
                name = fromStationInfo.title;
            }

            String message = String.format(getResources().getString(R.string.toast_commuter_status_no_data), name);
            messageBar.make(message, 3).show();

            // Clear the lists
            trainList.clear();
            adapter.codes.clear();
            adapter.statusesByCode.clear();
            adapter.notifyDataSetChanged();
        }

        // Without a departure station there is nothing to filter against, so the adapter is left
        // as is.
        if (fromStation != null) {
            // Update the filters
            updateStatusList();
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Train>> loader) {
        // Clear the list
        trainList.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These values mirror what restoreState reads back. The saved actionFlag lets restoreState
        // replay the last action after recreation.
        outState.putString(EXTRA_FROM_STATION_CODE, fromStation);
        outState.putStringArrayList(EXTRA_FILTER_ROUTE_CODE, routeCodes);
        outState.putStringArrayList(EXTRA_FILTER_TO_STATION, toStations);
        outState.putBoolean(EXTRA_FILTER_DISPLAY, displayTitle);
        // Button visibility
        outState.putBoolean(EXTRA_NEXT_ITEM, nextItem);
        outState.putBoolean(EXTRA_PREV_ITEM, previousItem);
        outState.putInt(EXTRA_ACTION_FLAG, actionFlag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() == null) {
            return;
        }

        // Create adapters
        adapter = new CommuterStatusAdapter(context);
        // All helpers share this one database instance, so closing it in onDestroy affects every
        // one of them.
        databaseHelper = new ScheduleDatabase(context);
        stationRepository = new StationDirectory(databaseHelper);
        routeFinder = new RouteFinder(databaseHelper, stationRepository);
        settings = new PreferenceHelper(context, stationRepository);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize variables
        routeCodes = new ArrayList<String>();
        // These empty lists are the defaults. restoreState replaces routeCodes and toStations
        // whenever a bundle is present.
        toStations = new ArrayList<String>();
        trainList = new ArrayList<Train>();
        animators = new ArrayList<Animator>();

        // Create handler instance
        bannerHandler = new Handler();
        bannerTask = new BannerRotator(this);

        // Create handler instance
        uiHandler = new Handler();
        refreshTask = new DelayedRefreshTask(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        return inflater.inflate(R.layout.fragment_monitor, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation the fragment arguments stand in for saved state, so they use the same
        // keys.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // Get the list of schedules
        LoaderManager.getInstance(this).initLoader(0, null, this);
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get layouts
        placeholderLayout = view.findViewById(R.id.layout_placeholder);
        // restoreState has not run yet here, so displayTitle still holds its field value.
        // restoreState sets the final visibility.
        placeholderLayout.setVisibility((displayTitle) ? View.VISIBLE : View.GONE);

        // Get the refresh layout
        refreshLayout = view.findViewById(R.id.swipe_refresh_monitor);
        // Swipe-to-refresh stays disabled until restoreState applies action 1 or 2.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(R.color.theme_material_accent, R.color.theme_material_primary);
        refreshLayout.setOnRefreshListener(this);

        // Get text views
        titleView = view.findViewById(R.id.text_view_title);
        descriptionView = view.findViewById(R.id.text_view_description);

        // Get buttons
        nextButton = view.findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(this);
        previousButton = view.findViewById(R.id.buttonPrevious);
        previousButton.setOnClickListener(this);

        // Get list view
        statusList = view.findViewById(R.id.list_status);
        statusList.setAdapter(adapter);
        statusList.setOnItemClickListener(this);
        statusList.setOnScrollListener(this);

        // Floating action button
        searchFab = view.findViewById(R.id.fab_search);
        searchFab.setOnClickListener(this);

        // Create message bar
        messageBar = new SnackbarBuilder(searchFab);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get the refresh interval
        int preferenceInterval = settings.preferences.getInt("MONITORING_REFRESH_INTERVAL", 20);
        // The stored value is offset by 10 seconds and converted to milliseconds. The default of
        // 20 gives (20 + 10) * 1000 = 30000 ms.
        refreshInterval = ((preferenceInterval + 10) * 1000);

        // Get shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(adapter.context);
        // These are static fields on the adapter class, so the settings apply to every instance of
        // it.
        CommuterStatusAdapter.showDirectionTitle = preferences.getBoolean("MONITORING_USE_LONG_TITLE", false);
        CommuterStatusAdapter.showRawSchedule = preferences.getBoolean("MONITORING_USE_FULL_TIME", true);
        CommuterStatusAdapter.compactLayout = preferences.getBoolean("MONITORING_USE_COMPACT_VIEW", false);
        CommuterStatusAdapter.lateDisplayMode = preferences.getBoolean("MONITORING_USE_DB_TIMETABLE", true);
        // Refresh the list
        if (adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        }

        // Resume handlers
        resumeMonitoring();

        // Bring the search button to front
        if (!displayTitle) {
            // The button is raised above other views only when the title banner is not shown.
            searchFab.bringToFront();
            searchFab.invalidate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove all pending commands
        if (monitoring) {
            // stopMonitoring(false) cancels the pending poll but keeps both flags, so onResume can
            // restart polling.
            stopMonitoring(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroy the loader
        try {
            // getInstance can throw IllegalStateException here. That exception is swallowed so the
            // listener unbinding below still runs.
            LoaderManager.getInstance(MonitorListFragment.this).destroyLoader(0);
        } catch (IllegalStateException ex) {
        }

        // Unbind list view
        if (statusList != null) {
            statusList.setOnItemClickListener(null);
            statusList.setOnScrollListener(null);
            statusList.setOnTouchListener(null);
        }

        // Unbind buttons
        if (previousButton != null) {
            previousButton.setOnClickListener(null);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
        if (searchFab != null) {
            searchFab.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stopMonitoring(true) resets the loader and flags. The explicit removals then clear
        // anything still queued on either handler.
        stopMonitoring(true);
        uiHandler.removeCallbacks(refreshTask);
        bannerHandler.removeCallbacks(bannerTask);

        // settings must still be set here, because a null value throws at this line.
        Objects.requireNonNull(settings);
        settings = null;

        // The database is closed last, after the loader has been reset.
        databaseHelper.close();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Hidden while actively polling: the fragment pauses, the banner rotation is cancelled and
        // the pending refresh is removed.
        if (!visible && !paused && monitoring) {
            // Remove scheduled task
            paused = true;
            bannerHandler.removeCallbacks(bannerTask);

            // Stop refreshing
            stopMonitoring(false);
        } else if (visible && paused && monitoring) {
            paused = false;

            // Restore status bar color
            Drawable placeHolderDrawable = placeholderLayout.getBackground();
            if (placeHolderDrawable instanceof ColorDrawable) {
                int statusBarColor = ((ColorDrawable) placeHolderDrawable).getColor();
                requireActivity().getWindow().setStatusBarColor(statusBarColor);
            }

            // Restore sequence
            uiHandler.postDelayed(refreshTask, 500);
            bannerHandler.postDelayed(bannerTask, 5000);
            resumeMonitoring();
        }
    }

    @Override
    public void onRefresh() {
        if (paused) {
            // Ignore
            return;
        }

        // Refresh status list
        uiHandler.removeCallbacks(refreshTask);
        refreshStatus();
    }

    @Override
    public void onClick(View view) {
        // Next and previous are forwarded only when the host activity implements
        // PagingCallback; otherwise the click is ignored.
        if (view.getId() == nextButton.getId()) {
            if (getActivity() instanceof PagingCallback) {
                ((PagingCallback) getActivity()).onNextPage();
            }

            return;
        }

        if (view.getId() == previousButton.getId()) {
            if (getActivity() instanceof PagingCallback) {
                ((PagingCallback) getActivity()).onPreviousPage();
            }

            return;
        }

        // The search button delegates to SearchMonitorFragment in the parent's child manager.
        // Which branch runs depends on whether polling is active and on the form's collapsed
        // state.
        if (view.getId() == searchFab.getId()) {
            Fragment parent = getParentFragment();
            if (parent == null) {
                return;
            }

            // Find the search fragment
            Fragment controller = parent.getChildFragmentManager().findFragmentById(R.id.fragment_monitor_search);
            if (!(controller instanceof SearchMonitorFragment)) {
                return;
            }

            SearchMonitorFragment fragment = (SearchMonitorFragment) controller;
            if (monitoring && !paused) {
                fragment.saveMonitorState();
                if (fragment.formCollapsed) {
                    fragment.showListFragment(3);
                }
            } else {
                fragment.saveMonitorState();
                if (!fragment.formCollapsed) {
                    fragment.showListFragment(1);
                }
            }

            return;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Check for storage permissions
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request for permission
            WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
            String readMessage = getResources().getString(R.string.permission_rationale_storage);
            messageBar.make(readMessage, 1);
            // The activity is wrapped in a WeakReference before being handed to the snackbar
            // action.
            messageBar.setAction(getResources().getString(R.string.permission_rationale_allow), new MonitorStoragePermissionRequester(activityRef));
            messageBar.show();

            return;
        }

        // position indexes the adapter's filtered list, not trainList.
        Train train = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), TrainDetailsActivity.class);

        intent.putExtra("from", train.origin);
        intent.putExtra("to", train.destination);
        intent.putExtra("departure", fromStation);
        intent.putExtra("current", train.atStation);
        intent.putExtra("train_code", train.trainCode);
        intent.putExtra("has_depart", train.hasDeparted);

        // The details screen opens only while the fragment is attached and some activity can
        // handle the intent.
        if (isAdded() && intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        }

        // Call parent implementation
        if (getActivity() instanceof AdapterView.OnItemClickListener) {
            AdapterView.OnItemClickListener listener = (AdapterView.OnItemClickListener) getActivity();
            listener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Check if the last view is visible
        boolean lastItem = (firstVisibleItem + visibleItemCount) >= totalItemCount;

        if (!filterTipShown && (totalItemCount > 0) && lastItem) {
            // If it is the last row, check its bottom
            int bound = visibleItemCount - 1;
            // The tip is shown only when the last visible child's bottom lines up with the list's
            // bottom edge.
            View child = statusList.getChildAt(bound);

            if (child != null && (child.getBottom() == statusList.getBottom())) {
                String tooltipText = null;

                // Collect the stations of the lines that stop at the departure station
                LinkedList<Station> destinations = new LinkedList<Station>();
                // For each line passing the departure station, its last station is collected once.
                // This builds the list of end stations offered as filters.
                for (String lineCode : routeFinder.lineCodes) {
                    Line line = (Line) AppUtils.createRoute(lineCode, routeFinder.stations,
                            routeFinder.database);
                    if (line.stationsByCode.containsKey(fromStation) && !destinations.contains(line.lastStation)) {
                        destinations.add(line.lastStation);
                    }
                }

                ArrayList<String> stationList = new ArrayList<String>();
                for (Station destination : destinations) {
                    String code = destination.code;
                    // A terminus equal to the departure station is left out of the suggestion
                    // text.
                    if (!code.equals(fromStation)) {
                        stationList.add(destination.title);
                    }
                }

                String endStations = TextUtils.join(", ", stationList);
                String fromStationTitle = stationRepository.findStation(fromStation).title;
                tooltipText = String.format(getResources().getString(R.string.help_monitor_filter_content),
                        fromStationTitle, endStations);

                // Find the search fragment
                Fragment parent = getParentFragment();
                if (parent == null) {
                    return;
                }

                Fragment controller = parent.getChildFragmentManager().findFragmentById(R.id.fragment_monitor_search);
                if (!(controller instanceof SearchMonitorFragment)) {
                    return;
                }

                SearchMonitorFragment fragment = (SearchMonitorFragment) controller;
                View fragmentView = fragment.getView();
                if (fragmentView == null) {
                    return;
                }

                View filterMenu = fragmentView.findViewById(R.id.menu_filter);
                if (filterMenu == null) {
                    return;
                }

                // Show tooltip
                AppUtils.showTutorial(fragment.getActivity(), filterMenu,
                        getResources().getString(R.string.help_monitor_filter_title), tooltipText,
                        R.id.menu_filter, new FilterTipShownCallback(this), null);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * With cleanup true the loader is reset and monitoring and paused are cleared. With false
     * only the pending refresh is cancelled and the flags stay, so monitoring can resume. Views
     * are null-checked because this also runs from onPause and onDestroy.
     */
    public final void stopMonitoring(boolean cleanup) {
        // Views are null-checked because this also runs from onPause and onDestroy.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // Update search button
        if (searchFab != null) {
            searchFab.setImageResource(R.drawable.ic_action_monitor_start);
        }

        if (cleanup) {
            // Cleanup all data
            Loader loader = null;

            // getLoader can throw IllegalStateException. It is treated as no loader, so the reset
            // is skipped.
            try {
                loader = LoaderManager.getInstance(this).getLoader(0);
            } catch (IllegalStateException ex) {
            }

            if (loader != null) {
                loader.reset();
            }

            // Reset flags
            paused = false;
            monitoring = false;
        } else if (uiHandler != null) {
            uiHandler.removeCallbacks(refreshTask);
        }
    }

    public final void resumeMonitoring() {
        // Posts only while monitoring and not paused; the first refresh comes after 500 ms and
        // replaces one already queued, so only one polling chain runs.
        if (monitoring && !paused) {
            // Start the monitoring
            uiHandler.removeCallbacks(refreshTask);
            uiHandler.postDelayed(refreshTask, 500);

            // Update search button
            searchFab.setImageResource(R.drawable.ic_action_monitor_pause);
        }
    }

    /**
     * Starts or refreshes a load when a network is connected. Otherwise it shows a message and
     * retries after refreshInterval.
     */
    public final void refreshStatus() {
        // Check for network condition
        boolean networkConnected = false;
        Activity activity = getActivity();
        if (activity != null) {
            ConnectivityManager manager =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    networkConnected = true;
                }
            }
        }

        if (networkConnected) {
            // A manual or scheduled refresh with a network clears the paused flag.
            paused = false;

            if (!refreshLayout.isRefreshing()) {
                // Show the refresh indicator
                refreshLayout.setRefreshing(true);
            }

            // Get the loader
            Loader loader = null;

            try {
                loader = LoaderManager.getInstance(MonitorListFragment.this).getLoader(0);
            } catch (IllegalStateException ex) {
            }

            // A null loader means loader 0 was never created or was destroyed, so nothing is
            // loaded.
            RouteLoader routeLoader = (RouteLoader) loader;
            if (routeLoader == null) {
                return;
            }

            // A loader with no query is restarted with fromStation as its argument. One that
            // already has a query is reused.
            if (!routeLoader.hasQuery()) {
                String processing = getResources().getString(R.string.toast_commuter_status_initializing_request);
                messageBar.make(processing, 1).show();

                // Attempt to load data
                Bundle trainArguments = new Bundle();
                trainArguments.putString(EXTRA_FROM_STATION_CODE, fromStation);
                loader = LoaderManager.getInstance(MonitorListFragment.this).restartLoader(0, trainArguments, this);
            } else {
                String refreshing = getResources().getString(R.string.toast_commuter_status_refreshing);
                messageBar.make(refreshing, 1).show();
            }

            // The loader is started first if needed. forceLoad then makes it fetch again even if
            // it holds earlier data.
            if (!loader.isStarted()) {
                loader.startLoading();
            }
            loader.forceLoad();

            // monitoring is set only on this connected path. The offline path leaves the flags
            // unchanged.
            monitoring = true;
        } else {
            // Display no network message
            messageBar.make(getResources().getString(R.string.toast_commuter_status_no_network), 3).show();

            // Retry later
            uiHandler.postDelayed(refreshTask, refreshInterval);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        // Restore saved state
        if (savedInstanceState == null) {
            return;
        }

        fromStation = savedInstanceState.getString(EXTRA_FROM_STATION_CODE);
        routeCodes = savedInstanceState.getStringArrayList(EXTRA_FILTER_ROUTE_CODE);
        toStations = savedInstanceState.getStringArrayList(EXTRA_FILTER_TO_STATION);
        displayTitle = savedInstanceState.getBoolean(EXTRA_FILTER_DISPLAY, displayTitle);
        nextItem = savedInstanceState.getBoolean(EXTRA_NEXT_ITEM, false);
        previousItem = savedInstanceState.getBoolean(EXTRA_PREV_ITEM, false);
        // Defaults to 4 when no action was stored, which only re-filters the current list.
        int switchAction = savedInstanceState.getInt(EXTRA_ACTION_FLAG, 4);
        // Tag reports with the departure station
        Analytics.getInstance().reporter.setCustomKey("monitor_fragment_departure", fromStation);
        // The lookup result drives the banner title and the empty-result message.
        fromStationInfo = stationRepository.findStation(fromStation);
        if (displayTitle) {
            Activity activity = getActivity();
            if (activity != null) {
                searchFab.setVisibility(View.GONE);
                titleView.setText(fromStationInfo.title);
                placeholderLayout.setVisibility(View.VISIBLE);
                // The banner, title and navigation buttons are set up only when displayTitle is
                // set and an activity exists.
                placeholderLayout.setOnClickListener(new TrackerLaunchListener(MonitorListFragment.this));

                // Create a transition between each destination
                if (toStations.size() > 0) {
                    // After sorting, the first destination gives the starting color. Example: [C,
                    // A, B] becomes [A, B, C], starts on A's color and builds A to B, B to C, then
                    // C back to A.
                    Collections.sort(toStations);

                    String code = toStations.get(0);
                    // The filter destinations are joined with "/", so the example above shows
                    // "A/B/C".
                    String destinationTitle = String.format(getString(R.string.tracker_filters_to), TextUtils.join("/", toStations));
                    descriptionView.setText(destinationTitle);

                    // Clear the item first
                    animators.clear();

                    // Start with initial color
                    int backgroundColor = ContextCompat.getColor(activity, AppUtils.getDestinationColor(code));
                    int latestTextColor = ContextCompat.getColor(activity, R.color.text_destination_white);

                    placeholderLayout.setBackgroundColor(backgroundColor);
                    titleView.setTextColor(latestTextColor);
                    descriptionView.setTextColor(latestTextColor);

                    for (int i = 1; i < toStations.size(); i++) {
                        String destinationCode = toStations.get(i);
                        Animator animator = createColorAnimator(backgroundColor, latestTextColor, destinationCode);

                        // The colors advance only when an animator was made, so each transition
                        // starts where the previous one ended.
                        if (animator != null) {
                            backgroundColor = ContextCompat.getColor(activity, AppUtils.getDestinationColor(destinationCode));
                            latestTextColor = ContextCompat.getColor(activity, R.color.text_destination_white);
                            animators.add(animator);
                        }
                    }

                    // Add the last color
                    Animator animator = createColorAnimator(backgroundColor, latestTextColor, code);
                    // The closing transition returns to the first destination's color. With a
                    // single destination this is its only animator, going from its color to
                    // itself.
                    animators.add(animator);
                }

                if (nextItem) {
                    nextButton.setVisibility(View.VISIBLE);
                }

                if (previousItem) {
                    previousButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            placeholderLayout.setVisibility(View.GONE);
        }

        // First handle the specified action
        switch (switchAction) {
            // Case 4 only re-filters the list and leaves actionFlag unchanged.
            case 4:
                // Just need to swap the contents
                updateStatusList();
                break;
            // Case 3 pauses: the pending poll is cancelled but monitoring stays set, so a later
            // resume can restart it.
            case 3:
                // Stop monitoring the schedule
                stopMonitoring(false);
                paused = true;

                // Reset status message
                messageBar.dismiss();

                // Save flag
                actionFlag = switchAction;

                // Update search button
                searchFab.setImageResource(R.drawable.ic_action_monitor_start);

                // Disable swipe
                refreshLayout.setEnabled(false);
                break;
            // Case 2 marks the fragment as monitoring but paused, without removing any queued
            // refresh.
            case 2:
                monitoring = true;
                paused = true;

                // Set the pause flag
                actionFlag = switchAction;

                // Enable swipe
                refreshLayout.setEnabled(true);
                break;
            // Case 1 fully resets the loader and flags, then schedules the first poll after 500
            // ms.
            case 1:
                // Restart monitoring
                stopMonitoring(true);
                monitoring = true;
                paused = false;
                uiHandler.postDelayed(refreshTask, 500);

                // Save flag
                actionFlag = switchAction;

                // Update search button
                searchFab.setImageResource(R.drawable.ic_action_monitor_pause);

                // Enable swipe
                refreshLayout.setEnabled(true);
                break;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * Builds a 500 ms set that fades the banner background from beginColor to the destination's
     * color. It also fades both texts to the white text color. Returns null when no activity is
     * attached.
     */
    public final Animator createColorAnimator(int beginColor, int beginTextColor, String code) {
        // Get the activity
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // Set the transition animation
        ObjectAnimator colorFade =
                ObjectAnimator.ofInt(placeholderLayout, "backgroundColor", new int[]{
                        beginColor, ContextCompat.getColor(activity, AppUtils.getDestinationColor(code))
                });
        // The update listener is attached to the background fade only.
        colorFade.addUpdateListener(new StatusBarColorListener(this));

        ObjectAnimator titleColorFade =
                ObjectAnimator.ofInt(titleView, "textColor", new int[]{
                        beginTextColor, ContextCompat.getColor(activity, R.color.text_destination_white)
                });

        ObjectAnimator descColorFade =
                ObjectAnimator.ofInt(descriptionView, "textColor", new int[]{
                        beginTextColor, ContextCompat.getColor(activity, R.color.text_destination_white)
                });

        // Set evaluator
        colorFade.setEvaluator(new ArgbEvaluator());
        // ArgbEvaluator blends each color channel separately. Plain integer interpolation between
        // packed color ints would produce wrong intermediate colors.
        titleColorFade.setEvaluator(new ArgbEvaluator());
        descColorFade.setEvaluator(new ArgbEvaluator());

        // Set the duration
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorFade, titleColorFade, descColorFade);
        animatorSet.setDuration(500);
        return animatorSet;
    }

    /**
     * Rebuilds the adapter from trainList by applying the destination filter first and the route
     * filter second.
     */
    public final void updateStatusList() {
        // Update the filters
        adapter.codes.clear();
        adapter.statusesByCode.clear();

        if (trainList.size() > 0) {
            int totalRemoved = 0;
            for (Train train : trainList) {
                // A train matches if its destination is a filter station. Otherwise it matches if
                // its origin-destination line passes through any filter station.
                boolean toMatch = toStations.isEmpty() || toStations.contains(train.destination);
                if (!toMatch) {
                    // Find the line
                    Link link = routeFinder.findLine(train.origin, train.destination);
                    if (link != null) {
                        // Try to find the code in the list
                        Line line = (Line) link;
                        // The loop stops at the first filter station found on the line.
                        for (String match : toStations) {
                            if (toMatch) {
                                break;
                            }

                            // Update flag
                            toMatch = line.containsStation(match);
                        }
                    }
                }

                boolean matching = toMatch;
                // Only trains that passed the destination filter are checked against routes. For
                // example, origin A and destination B must appear as "A-B".
                if (matching && !routeCodes.isEmpty()) {
                    // Update flag
                    String scheduleCode = String.format("%s-%s", train.origin, train.destination);
                    matching = routeCodes.contains(scheduleCode);
                }
                if (!matching) {
                    // Remove from the list
                    totalRemoved += 1;
                    continue;
                }

                // Update the filtered list
                adapter.codes.add(train.trainCode);
                adapter.statusesByCode.put(train.trainCode, train);
            }

            // Display total filtered contents
            if (totalRemoved > 0) {
                boolean hasSchedules = (adapter.getCount() > 0);
                // The message uses duration 1 when some trains remain and 3 when none do.
                int messageDuration = (hasSchedules) ? 1 : 3;
                int filterMessageId = (routeCodes.isEmpty()) ? R.string.toast_commuter_status_result_filtered :
                        R.string.toast_commuter_status_result_filtered_route;
                // Route codes are listed when a route filter is set. Otherwise the destination
                // filter is listed.
                String matchingFilters = TextUtils.join(", ", (routeCodes.isEmpty()) ?
                        toStations : routeCodes);
                String result = String.format(getResources().getString(filterMessageId), adapter.getCount(),
                        trainList.size(), matchingFilters);
                messageBar.make(result, messageDuration).show();
            } else {
                // Dismiss old messages
                messageBar.dismiss();
            }
        }

        adapter.notifyDataSetChanged();
        statusList.invalidateViews();

        // The tutorial is tried only when the first row sits flush at the top and its train is
        // marked passed.
        if (statusList.getCount() > 0) {
            View firstItem = statusList.getChildAt(0);

            // Get the visible top most item
            if (firstItem != null && firstItem.getTop() == 0) {
                Train train = adapter.getItem(0);
                if (train.passed) {
                    Activity activity = getActivity();
                    // The tutorial title uses the departure wording when the train has departed
                    // and the arrival wording otherwise.
                    int suffix = ((train.hasDeparted) ? R.string.commuter_status_title_departure :
                            R.string.commuter_status_title_arrival);
                    String title = String.format(getResources().getString(suffix), train.getDisplayName());
                    String content = String.format(getResources().getString(R.string.help_monitor_commuter_status_icon_content), title);

                    // Display the tutorial
                    View textView = firstItem.findViewById(R.id.text_view_title);
                    AppUtils.showTutorial(activity, textView,
                            getResources().getString(R.string.help_monitor_commuter_status_icon_title), content,
                            R.id.image_view_position, new StopMonitoringCallback(this),
                            new PredictionTooltip(this, firstItem, train));
                }
            }
        }
    }
}
