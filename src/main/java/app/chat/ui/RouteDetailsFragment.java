/*
 * Shows one train's route as station rows, each with its timetable and a delay carried on from the
 * latest position, under a header coloured after the known line whose ends match. onAttach opens
 * the database and station directory, onCreate makes the adapter, onViewCreated binds views and
 * flags, and onActivityCreated reads station arguments, pulls stations and timetables from a
 * TimetableSource host, then draws header and rows. Location callbacks show the nearest station;
 * row taps or the alarm menu mark a station and start or stop StatusService. restoreState and
 * onResume later update position and marked station.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.billing.LocationProvider;
import app.callbacks.RestoreCallback;
import app.callbacks.TimetableSource;
import app.route.Line;
import app.route.Link;
import app.route.RouteException;
import app.route.Station;
import app.route.StationDirectory;
import app.route.adapter.StationDetailsAdapter;
import app.timetable.ClockTime;
import app.transit.db.ScheduleDatabase;
import app.trains.Train;
import app.util.AppUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.service.StatusService;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * stations and stops are parallel lists: row i of the adapter is built from stations.get(i) and,
 * when hasRoute is set, stops.get(i).
 */
public class RouteDetailsFragment extends Fragment implements AdapterView.OnItemClickListener, LocationProvider.LocationListener, RestoreCallback {
    public boolean alarmEnabled;
    public StationDirectory stationRepository;
    /**
     * Title of the list station nearest to the last reported location, set only in
     * onLocationChanged.
     */
    public String selectedStationName = null;
    /**
     * Code of the last station in the route; sent to StatusService under the "arrival" extra.
     */
    public String arrivalCode;
    public LinkedList<Station> stations;
    /**
     * When hasRoute is true, refreshStatusList reads this by the same index as stations, so it
     * needs at least as many entries as stations.
     */
    public LinkedList<ClockTime> stops;
    public boolean isPremium;
    public String trainCode = null;
    /**
     * Station code of the train's latest known position, taken from the arguments, restoreState or
     * the service intent in onResume.
     */
    public String currentStation = null;
    public String departure = null;
    /**
     * Code of the station carrying an alarm; null means no alarm is set, which the premium gate in
     * onItemClick and onOptionsItemSelected checks.
     */
    public String markedStation = null;
    public boolean hasDeparted = false;
    public ListView statusListView;
    public TextView currentPositionText;
    public boolean useLocation;
    public boolean useRealtime;
    public ScheduleDatabase database;
    public View placeholderLayout;
    public RelativeLayout detailsLayout;
    public TextView departureTextView;
    public TextView routeStartTextView;
    public TextView routeEndTextView;
    public StationDetailsAdapter adapter;
    /**
     * Row that toggleAlarm acts on: the departure row once setStations finds it, or the row last
     * tapped; -1 until either happens.
     */
    public int selectedPosition = -1;
    public Station departureStation;
    /**
     * One-shot request to scroll to the current position, cleared by refreshStatusList after
     * scrolling.
     */
    public boolean scrollToDeparture;
    /**
     * Set to true only by setStops with a non-empty list; nothing shown here sets it back to
     * false, so a later empty timetable keeps it true.
     */
    public boolean hasRoute = false;

    public RouteDetailsFragment() {
    }

    /**
     * The use_* flags packed here are read back in onViewCreated and the rest in
     * onActivityCreated; keeping them in the arguments bundle lets a recreated fragment read them
     * again.
     */
    public static RouteDetailsFragment newInstance(String departure, String current, String marked, String trainCode, boolean hasDeparted, boolean useLocation, boolean useRealtime, boolean alarmEnabled) {
        Bundle args = new Bundle();
        args.putString("departure", departure);
        args.putString("current", current);
        args.putString("marked", marked);
        args.putString("train_code", trainCode);
        args.putBoolean("has_depart", hasDeparted);
        args.putBoolean("use_location", useLocation);
        args.putBoolean("use_realtime", useRealtime);
        args.putBoolean("use_alarm", alarmEnabled);
        RouteDetailsFragment fragment = new RouteDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the waiting text but hides the placeholder, whereas onLocationRequested shows it with
     * the same text.
     */
    @Override
    public void onLocationUnavailable() {
        if (!useLocation) {
            placeholderLayout.setVisibility(View.GONE);
            return;
        }

        currentPositionText.setText(getString(R.string.route_search_waiting_location));
        placeholderLayout.setVisibility(View.GONE);
    }

    /**
     * The adapter already exists because onCreate runs before this, so it can be attached here
     * even though its rows are filled later.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        alarmEnabled = args.getBoolean("use_alarm");
        useLocation = args.getBoolean("use_location");
        useRealtime = args.getBoolean("use_realtime");
        statusListView = view.findViewById(R.id.list_status);
        statusListView.setOnItemClickListener(this);
        currentPositionText = view.findViewById(R.id.textViewCurrentPosition);
        placeholderLayout = view.findViewById(R.id.layout_placeholder);
        placeholderLayout.setVisibility(View.GONE);
        // Without location use, the position text is hidden for good; the location callbacks then
        // only keep the placeholder hidden.
        if (!useLocation) {
            currentPositionText.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.GONE);
        }
        detailsLayout = view.findViewById(R.id.layout_placeholder_detail);
        departureTextView = view.findViewById(R.id.text_view_departure_train_code);
        routeStartTextView = view.findViewById(R.id.text_view_route_start_title);
        routeEndTextView = view.findViewById(R.id.text_view_route_end_title);
        statusListView.setAdapter(adapter);
    }

    /**
     * Picks the list station with the smallest distanceTo, starting from a bound of 6371. For
     * example, stations at 3.2 and 1.5 select the second, and the text reads "Title ~1.5 km",
     * since "#.##" keeps at most two decimals and drops trailing zeros.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (!useLocation) {
            placeholderLayout.setVisibility(View.GONE);
            return;
        }

        if (location == null) {
            placeholderLayout.setVisibility(View.GONE);
            return;
        }

        // A null or empty station list leaves the placeholder as it was.
        if (stations != null && stations.size() > 0) {
            String bestMatchCode = null, unit = "km";
            Station currentStation;
            // Earth's radius in km as the initial upper bound
            double distance = 0, minDistance = 6371.0;
            float lat = (float) location.getLatitude(), lon = (float) location.getLongitude();
            for (Station station : stations) {
                // The ranking uses distanceTo, but the text shows distanceInUnit with the
                // station's own unit. If no station scores below the bound, bestMatchCode stays
                // null and the placeholder is hidden.
                double stationDistance = station.distanceTo(lat, lon);
                if (stationDistance < minDistance) {
                    distance = station.distanceInUnit();
                    bestMatchCode = station.code;
                    unit = station.distanceUnit;
                    selectedStationName = station.title;
                    minDistance = stationDistance;
                }
            }

            if (bestMatchCode != null) {
                DecimalFormat df = new DecimalFormat("#.##");
                placeholderLayout.setVisibility(View.VISIBLE);
                // The shown title comes from this directory lookup by code, while
                // selectedStationName was taken from the list entry itself.
                currentStation = stationRepository.findStation(bestMatchCode);
                currentPositionText.setText(String.format("%s ~%s %s", currentStation.title, df.format(distance), unit));
                // A fresh StationMapOpener is set on every location update, each holding this
                // fragment.
                placeholderLayout.setOnClickListener(new StationMapOpener(this));
            } else {
                placeholderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds every adapter row from stations and, when hasRoute is set, stops. Rows before the
     * current position get no delay; the current row computes it; later rows copy its delay and
     * passed flag. For example, with rows A, B, C, D, current "B" and a computed delay of 4, C and
     * D show 4. If B is not passed or realtime is off, they keep 0 and false.
     */
    public final void refreshStatusList() {
        adapter.stations.clear();
        // One clock reading in the fixed GMT+07:00 zone is taken per refresh and passed to
        // computeDelay.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        boolean stationMatch = false;
        int scrollIndex = 0;
        int positionIndex = 0;
        boolean passed = false;
        int delay = 0;
        for (Station station : stations) {
            Train status = new Train();
            status.trainCode = trainCode.toUpperCase();
            // Each row carries the departure station's code as destination and has its route
            // parsed from that station's upper-case name.
            if (departureStation != null) {
                status.destination = departureStation.code;
                status.parseRouteCode(departureStation.upperName);
            }

            if (station != null) {
                status.setPosition(station.upperName);
                status.atStation = station.code;
                status.stationAlias = station.title;
            }

            status.lane = 0;
            status.hasLane = false;
            // compare current route station with current position
            if (!stationMatch && station.code.equals(this.currentStation)) {
                stationMatch = true;
                scrollIndex = positionIndex;
            }

            // apply timetable and carry the delay from the current position onward
            if (hasRoute) {
                ClockTime timetable = stops.get(positionIndex);
                status.departureSchedule = timetable;
                status.arrivalSchedule = timetable;
                if (stationMatch) {
                    if (positionIndex == scrollIndex) {
                        status.hasDeparted = hasDeparted;
                        if (useRealtime) {
                            status.computeDelay(date);
                            if (status.passed) {
                                delay = status.delayMinutes;
                                if (status.hasDeparted) {
                                    // After departure, the timetable's travelTime is taken off
                                    // the computed delay. For example, delayMinutes 7 with travelTime
                                    // 2 shows 5. Later rows still carry the full 7.
                                    status.setDelay(delay - timetable.travelTime);
                                } else {
                                    status.setDelay(delay);
                                }
                                passed = status.passed;
                            }
                        }
                    } else if (positionIndex > scrollIndex) {
                        // Later rows inherit the current row's passed flag and the full delay, not
                        // the travel-time-reduced value.
                        status.passed = passed;
                        status.setDelay(delay);
                    }
                }
            }

            adapter.stations.add(status);
            positionIndex++;
        }

        // These three codes tell the adapter which rows to highlight as departure, latest position
        // and alarm.
        adapter.departurePositionCode = departure;
        adapter.latestPositionCode = currentStation;
        adapter.markedStationCode = markedStation;
        adapter.notifyDataSetChanged();
        // The scroll happens only when requested, and the flag is cleared so later refreshes from
        // restoreState keep the user's scroll position.
        if (scrollToDeparture) {
            statusListView.smoothScrollToPositionFromTop(scrollIndex, 0);
            scrollToDeparture = false;
        }
    }

    /**
     * Needs stationRepository from onAttach. The raw departure is logged to Crashlytics before and
     * after it is normalised, so a crash report shows both values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        this.departure = args.getString("departure");
        FirebaseCrashlytics.getInstance().setCustomKey("details_route_fragment_departure_original", this.departure);
        // A missing departure becomes an empty string, so the equals check in setStations and the
        // directory lookup below get a non-null code.
        this.departure = departure != null ? departure : "";
        FirebaseCrashlytics.getInstance().setCustomKey("details_route_fragment_departure", departure);

        this.currentStation = args.getString("current");
        this.markedStation = args.getString("marked");
        this.trainCode = args.getString("train_code");
        this.hasDeparted = args.getBoolean("has_depart");
        this.departureStation = stationRepository.findStation(departure);
        FirebaseCrashlytics.getInstance().setCustomKey("details_route_fragment_current", this.currentStation);
        FirebaseCrashlytics.getInstance().setCustomKey("details_route_fragment_marked", this.markedStation);
        FirebaseCrashlytics.getInstance().setCustomKey("details_route_fragment_code", this.trainCode);
        try {
            // An unknown departure is raised as NullPointerException so the catch below records it
            // and skips drawing. That catch also absorbs any other NullPointerException in this
            // block.
            if (this.departureStation == null) {
                throw new NullPointerException("Unrecognized departure station");
            }

            Activity activity = getActivity();
            // The host activity is checked before the parent fragment. If neither implements
            // TimetableSource, stations stays null and neither header nor rows are drawn.
            if (activity instanceof TimetableSource) {
                TimetableSource source = (TimetableSource) activity;
                setStations(source.getStations());
                setStops(source.getTimetables());
            } else if (getParentFragment() instanceof TimetableSource) {
                TimetableSource source = (TimetableSource) getParentFragment();
                setStations(source.getStations());
                setStops(source.getTimetables());
            }

            // The scroll flag is armed only for this first refresh and cleared right after.
            if (stations != null && stations.size() > 0) {
                this.scrollToDeparture = true;
                updateRouteHeader();
                refreshStatusList();
                this.scrollToDeparture = false;
            }
        } catch (NullPointerException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Sets the header texts, then colours the header after the first listed line whose ends match
     * the route's first and last station codes in either direction. For example, a route from BOO
     * to JAKK matches "BOO-JAKK" directly, and one from JAKK to BOO matches the same entry
     * reversed.
     */
    public final void updateRouteHeader() {
        Station routeStart = stations.getFirst();
        Station routeEnd = stations.getLast();
        departureTextView.setText(trainCode);
        routeStartTextView.setText(routeStart.code);
        routeEndTextView.setText(routeEnd.code);
        try {
            LinkedList<String> routeCodes = new LinkedList<>();
            routeCodes.add("BKS-JAKK");
            routeCodes.add("BKS-MRI");
            routeCodes.add("CKR-BKS");
            routeCodes.add("CKR-JAKK");
            routeCodes.add("BOO-DP");
            routeCodes.add("BOO-JAKK");
            routeCodes.add("BOO-KPB");
            routeCodes.add("BOO-JNG");
            routeCodes.add("BOO-MRI");
            routeCodes.add("BOO-DU");
            routeCodes.add("BOO-AK");
            routeCodes.add("BJD-DP");
            routeCodes.add("BJD-JAKK");
            routeCodes.add("DP-KPB");
            routeCodes.add("DP-JNG");
            routeCodes.add("DP-THB");
            routeCodes.add("DP-DU");
            routeCodes.add("DP-AK");
            routeCodes.add("DP-JAKK");
            routeCodes.add("DP-MRI");
            routeCodes.add("NMO-AK");
            routeCodes.add("NMO-KPB");
            routeCodes.add("NMO-DU");
            routeCodes.add("NMO-DP");
            routeCodes.add("PRP-SDM");
            routeCodes.add("PRP-THB");
            routeCodes.add("SRP-THB");
            routeCodes.add("MJ-PRP");
            routeCodes.add("MJ-SRP");
            routeCodes.add("MJ-THB");
            routeCodes.add("RK-THB");
            routeCodes.add("RK-PRP");
            routeCodes.add("RK-MJ");
            routeCodes.add("SDM-THB");
            routeCodes.add("MRI-KPB");
            routeCodes.add("MRI-THB");
            routeCodes.add("MRI-DU");
            routeCodes.add("MRI-AK");
            routeCodes.add("MRI-CKR");
            routeCodes.add("KPB-JAKK");
            routeCodes.add("KPB-JNG");
            routeCodes.add("TNG-DU");
            routeCodes.add("TPK-JAKK");
            Link route = null;
            // List order decides ties: the first matching code wins. Each candidate is built
            // through AppUtils.createRoute with the open database, and the cast below needs every
            // result to be a Line.
            for (String routeCode : routeCodes) {
                Link candidate = AppUtils.createRoute(routeCode, stationRepository, database);
                Line line = (Line) candidate;
                if (line.currentStart().code.equals(routeStart.code) && line.currentEnd().code.equals(routeEnd.code)) {
                    route = candidate;
                    break;
                }

                // same line travelled the other way
                if (line.currentStart().code.equals(routeEnd.code) && line.currentEnd().code.equals(routeStart.code)) {
                    // The line is flipped so its start and end follow this train's direction
                    // before its colours are read.
                    line.buildReversed();
                    route = candidate;
                    break;
                }
            }

            // An unmatched route is thrown only to reach the catch, which applies the default
            // colours.
            if (route == null) {
                throw new RouteException(String.format("Route with code %s-%s is not available", routeStart.code, routeEnd.code));
            }

            // requireActivity throws IllegalStateException if the fragment is not attached, and
            // that is not caught here.
            Activity activity = requireActivity();
            detailsLayout.setBackgroundColor(ContextCompat.getColor(activity, route.lineColor()));
            departureTextView.setTextColor(ContextCompat.getColor(activity, route.textColor()));
            routeStartTextView.setTextColor(ContextCompat.getColor(activity, route.textColor()));
            routeEndTextView.setTextColor(ContextCompat.getColor(activity, route.textColor()));
        } catch (RouteException ignored) {
            Activity activity = requireActivity();
            detailsLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.destination_default));
            departureTextView.setTextColor(ContextCompat.getColor(activity, R.color.text_destination_default));
            routeStartTextView.setTextColor(ContextCompat.getColor(activity, R.color.text_destination_default));
            routeEndTextView.setTextColor(ContextCompat.getColor(activity, R.color.text_destination_default));
        }
    }

    /**
     * Always replaces stops with a new list; null or empty input leaves it empty without changing
     * hasRoute.
     */
    public final void setStops(LinkedList<ClockTime> timetables) {
        this.stops = new LinkedList<>();
        if (timetables != null && timetables.size() > 0) {
            hasRoute = true;
            stops.addAll(timetables);
        }
    }

    /**
     * Runs before onCreate and onActivityCreated, which need the directory built here. The
     * database opened here is closed in onDestroy, and the premium flag defaults to false when the
     * preference is absent.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        isPremium = preferences.getBoolean("IS_PREMIUM", false);
        database = new ScheduleDatabase(activity);
        stationRepository = new StationDirectory(database);
    }

    /**
     * Copies the list and looks for the departure code. On a match, departureStation becomes the
     * list entry and selectedPosition its index, e.g. 2 when it is the third station. Null or
     * empty input leaves arrivalCode and selectedPosition unchanged.
     */
    public final void setStations(LinkedList<Station> stations) {
        this.stations = new LinkedList<>();
        int index = 0;
        if (stations != null && stations.size() > 0) {
            this.stations.addAll(stations);
            for (Station station : this.stations) {
                if (station.code.equals(departure)) {
                    departureStation = station;
                    selectedPosition = index;
                    break;
                }

                index++;
            }

            // Only reached for a non-empty list, so getLast cannot fail here.
            arrivalCode = this.stations.getLast().code;
        }
    }

    /**
     * The positive button opens the preferences through PreferencesOpener; the negative button
     * only closes the dialog.
     */
    public final void showPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.menu_details_alarm);
        builder.setMessage(R.string.iap_dialog_message_premium);
        builder.setPositiveButton(R.string.title_activity_settings, new PreferencesOpener(this));
        builder.setNegativeButton(R.string.iap_dialog_button_cancel, null);
        builder.show();
    }

    /**
     * Starts StatusService with the same keys newInstance uses, plus arrival and flag 0, then
     * sends the user to the home screen. Both steps need the fragment attached, and the home
     * intent is sent only if some activity resolves it.
     */
    public final void startStatusService() {
        Intent serviceIntent = new Intent(getActivity(), StatusService.class);
        serviceIntent.putExtra("departure", departure);
        serviceIntent.putExtra("arrival", arrivalCode);
        serviceIntent.putExtra("current", currentStation);
        serviceIntent.putExtra("marked", markedStation);
        serviceIntent.putExtra("train_code", trainCode);
        serviceIntent.putExtra("has_depart", hasDeparted);
        serviceIntent.putExtra("flag", 0);
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            activity.startService(serviceIntent);
        }

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activity != null && isAdded()) {
            if (homeIntent.resolveActivity(activity.getPackageManager()) != null)
                startActivity(homeIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onViewCreated attaches it to the list.
        adapter = new StationDetailsAdapter(getActivity());
        setHasOptionsMenu(true);
    }

    /**
     * Does nothing without timetable stops. With no alarm, it marks the selected row and starts
     * the service. Tapping the marked row again clears it and stops the service. Any other row
     * moves the mark and starts the service again with the new extras.
     */
    public final void toggleAlarm() {
        if (stops != null && stops.size() > 0) {
            Train train = adapter.getStatus(selectedPosition);
            boolean hasAlarm = adapter.markedStationCode != null;
            if (hasAlarm) {
                if (adapter.markedStationCode.equals(train.atStation)) {
                    // The field and the adapter are cleared together so the premium gate and the
                    // row highlight agree.
                    adapter.markedStationCode = markedStation = null;
                    Intent serviceIntent = new Intent(getActivity(), StatusService.class);
                    getActivity().stopService(serviceIntent);
                } else {
                    adapter.markedStationCode = markedStation = train.atStation;
                    startStatusService();
                }
            } else {
                adapter.markedStationCode = markedStation = train.atStation;
                startStatusService();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores position and departure state from the bundle keys "station_code" and "has_depart",
     * and redraws only once setStations has run.
     */
    @Override
    public void restoreState(Bundle state) {
        currentStation = state.getString("station_code");
        hasDeparted = state.getBoolean("has_depart", false);
        if (stations != null) {
            refreshStatusList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details_route, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setHasOptionsMenu(false);
        statusListView.setOnItemClickListener(null);
    }

    /**
     * Closes the database opened in onAttach, so nothing may query it after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }

    /**
     * Taps are ignored unless alarms are enabled. The tapped row becomes the alarm target before
     * the gate is checked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!alarmEnabled) {
            return;
        }

        selectedPosition = position;
        // With background use restricted and no premium, only setting a first alarm is blocked;
        // when one is already marked, toggleAlarm runs, so it can still be cleared or moved.
        if (App.restrictBackground && !isPremium && markedStation == null) {
            showPremiumDialog();
        } else {
            toggleAlarm();
        }
    }

    /**
     * Shows the placeholder with the waiting text until a location or unavailability callback
     * replaces it.
     */
    @Override
    public void onLocationRequested() {
        if (!useLocation) {
            placeholderLayout.setVisibility(View.GONE);
            return;
        }

        currentPositionText.setText(getString(R.string.route_search_waiting_location));
        placeholderLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_alarm) {
            if (!alarmEnabled) {
                return false;
            }

            // Uses the same gate as onItemClick but keeps selectedPosition, so it toggles the last
            // tapped row or the departure row.
            if (App.restrictBackground && !isPremium && markedStation == null) {
                showPremiumDialog();
            } else {
                toggleAlarm();
            }
        }

        if (id == R.id.menu_refresh) {
            if (!useRealtime) {
                return false;
            }

            // Only arms the scroll; the list scrolls on the next refreshStatusList, for example
            // from restoreState.
            scrollToDeparture = true;
        }

        // Returning false lets other handlers, such as the activity, also process the item.
        return false;
    }

    /**
     * Refresh is shown only with realtime, alarm only when alarms are enabled, and location is
     * always hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_refresh);
        if (menuItem != null) {
            menuItem.setVisible(useRealtime);
        }

        menuItem = menu.findItem(R.id.menu_alarm);
        if (menuItem != null) {
            menuItem.setVisible(alarmEnabled);
        }

        menuItem = menu.findItem(R.id.menu_location);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    /**
     * Applies position and alarm extras from the activity's intent only when alarms are enabled
     * and the intent has a "service" extra.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!alarmEnabled) {
            return;
        }

        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        if (!intent.hasExtra("service")) {
            return;
        }

        hasDeparted = intent.getBooleanExtra("has_depart", false);
        currentStation = intent.getStringExtra("current");
        // A missing "current" extra sets the field to null but leaves the adapter's highlighted
        // position as it was.
        if (currentStation != null) {
            adapter.latestPositionCode = currentStation;
        }

        markedStation = intent.getStringExtra("marked");
        if (markedStation == null) {
            // clear the marked station
            adapter.markedStationCode = null;
        } else {
            // apply the marked station
            adapter.markedStationCode = markedStation;
        }

        // Only the highlights are redrawn; delays are not recomputed because refreshStatusList is
        // not called.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPermissionDenied() {

    }
}
