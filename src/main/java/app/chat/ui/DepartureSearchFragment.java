/*
 * Lists the departures from one station at or after a chosen time, and on restore rebuilds one
 * train's stop list. onAttach opens the schedule database and seeds the search with the current
 * clock time and the last saved station. onViewCreated wires the views, then setFromStation
 * refreshes both labels and reloadSchedule queries rows and hands them to the adapter. Tapping the
 * station label opens a picker whose result returns through onActivityResult, and tapping the time
 * label opens a picker whose result returns through onTimeSet; both paths end in setFromStation
 * followed by reloadSchedule. detailsVisible tracks whether the child back stack holds an entry,
 * and while it does the label taps are ignored.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meldavio.infokrl.R;

import app.transit.db.ScheduleDatabase;
import app.timetable.ClockTime;
import app.billing.PreferenceHelper;
import app.route.Station;
import app.route.StationDirectory;
import app.rail.core.route.StationFinder;
import app.rail.core.route.schedule.ScheduleDao;
import app.rail.core.route.schedule.ScheduleEntity;
import app.rail.core.route.schedule.ScheduleRepository;
import app.drawer.DrawerActivity;
import app.route.adapter.SearchDepartureAdapter;
import app.callbacks.TimetableSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;

/**
 * Serves as its own time-set, timetable-source, back-stack and click listener, and passes itself
 * to the adapter as the departure listener, so every callback reads and writes the same fields.
 */
public class DepartureSearchFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, SearchDepartureAdapter.DepartureSelectionListener, TimetableSource, FragmentManager.OnBackStackChangedListener, View.OnClickListener {

    /**
     * Held weakly and read back in onViewCreated and onClick to build the list views and the time
     * picker.
     */
    public WeakReference<Context> contextRef;
    public ScheduleDatabase database;
    public PreferenceHelper preferenceHelper;
    public StationDirectory stationRepository;
    public Toolbar toolbar;
    public SearchDepartureAdapter timetableAdapter;
    /**
     * Stops of trainCode in ClockTime sort order; stations holds the matching Station at the same
     * index.
     */
    public LinkedList<ClockTime> timetableEntries;
    public TextView timeText, fromText;
    public LinkedList<Station> stations;
    /**
     * Code of the station being searched; reloadSchedule shows an empty list while this is null.
     */
    public String stationCode;
    public String trainCode;
    /**
     * detailsVisible mirrors whether the child back stack is non-empty; the two details keys save
     * it and trainCode across recreation, and TIMETABLE_FROM_PREF keeps the chosen station in
     * preferences.
     */
    public boolean detailsVisible;static final String TIMETABLE_DETAILS_VISIBLE = "timetable_details_visible";static final String TIMETABLE_DETAILS_TRAIN_CODE = "timetable_details_train_code";static final String TIMETABLE_FROM_PREF = "SEARCH_TIMETABLE_FROM";
    /**
     * Search time in 24-hour form, taken from the clock in onAttach and replaced in onTimeSet.
     */
    public int minute,hour;

    /**
     * Rebuilds both detail lists for trainCode. Each sorted entry adds exactly one lookup result
     * to stations, even when the lookup returns null, so both lists keep the same length and
     * order.
     */
    public final void loadTrainDetails() {
        timetableEntries = database.getSchedules(trainCode);
        Collections.sort(timetableEntries);

        stations = new LinkedList<>();
        for(ClockTime time : timetableEntries) {
            Station station = stationRepository.findStation(time.stationCode);
            stations.add(station);
        }
    }
    /**
     * Part of TimetableSource; both getters return null until loadTrainDetails has run.
     */
    @Override
    public LinkedList<Station> getStations() {
        return stations;
    }
    @Override
    public LinkedList<ClockTime> getTimetables() {
        return timetableEntries;
    }
    /**
     * Builds the database, directory, preference helper and adapter before any view exists, so
     * onViewCreated and reloadSchedule can use them at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextRef = new WeakReference<>(context);
        database = new ScheduleDatabase(context);
        stationRepository = new StationDirectory(database);
        preferenceHelper =  new PreferenceHelper(context, stationRepository);

        GregorianCalendar calendar = new GregorianCalendar();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The default applies only when no station has been saved under TIMETABLE_FROM_PREF yet.
        stationCode = preferenceHelper.preferences.getString(TIMETABLE_FROM_PREF, "MRI");

        StationFinder finder = new StationFinder(database, stationRepository);
        timetableAdapter = new SearchDepartureAdapter(context, finder, stationRepository, this);

        detailsVisible = false;
    }
    /**
     * Zero-pads both parts in 24-hour form, so hour 7 and minute 5 give "07:05".
     */
    public final String formatTime() {
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }
    /**
     * Replaces the adapter's departures with rows whose arrival_station equals stationCode, from
     * hour:minute onward. The rows are mapped through ScheduleRepository.fromEntity and sorted,
     * and the adapter is then told the whole data set changed.
     */
    public final void reloadSchedule() {
        // Record the current search parameters
        FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
        reporter.setCustomKey("search_departure_station_code", stationCode);
        reporter.setCustomKey("search_departure_time", formatTime());

        // Fetch schedules at the station from the chosen time onward
        Objects.requireNonNull(database);
        LinkedList<ClockTime> entities = new LinkedList<>();
        if (stationCode != null) {
            ScheduleRepository repository = database.scheduleRepository;
            ScheduleDao dao = repository.dao;
            Objects.requireNonNull(dao);
            // The time test is inclusive on the minute and does not wrap past midnight. At 08:30,
            // rows at 08:30 and 09:05 match but 08:29 does not; at 23:00, a 00:10 row does not
            // match.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM schedule WHERE arrival_station = ? AND (departure_hour > ? OR (departure_hour = ? AND departure_minute >= ?)) ORDER BY departure_hour, departure_minute",
                    4);
            query.bindString(1, stationCode);
            query.bindLong(2, hour);
            query.bindLong(3, hour);
            query.bindLong(4, minute);
            // The query runs synchronously on the calling thread, which here is the UI thread.
            dao.db.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(dao.db, query, false, null);
            ArrayList<ScheduleEntity> rows;
            try {
                // Every column lookup throws if that column is missing, and the finally block
                // still releases the cursor and the query.
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "code");
                int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int routeDepartureIndex = CursorUtil.getColumnIndexOrThrow(cursor, "route_departure");
                int routeArrivalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "route_arrival");
                int departureStationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_station");
                int arrivalStationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "arrival_station");
                int departureHourIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_hour");
                int departureMinuteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_minute");
                int travelTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "travel_time");
                int platformIndex = CursorUtil.getColumnIndexOrThrow(cursor, "platform");
                int departureTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "departure_time");
                rows = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    ScheduleEntity row = new ScheduleEntity();
                    cursor.getInt(idIndex);
                    row.code = cursor.getString(codeIndex);
                    row.type = cursor.getString(typeIndex);
                    row.routeDeparture = cursor.getString(routeDepartureIndex);
                    row.routeArrival = cursor.getString(routeArrivalIndex);
                    row.departureStation = cursor.getString(departureStationIndex);
                    row.arrivalStation = cursor.getString(arrivalStationIndex);
                    // SQL NULL becomes a null Integer, not 0, for each of the four numeric fields.
                    if (cursor.isNull(departureHourIndex)) {
                        row.departureHour = null;
                    } else {
                        row.departureHour = cursor.getInt(departureHourIndex);
                    }
                    if (cursor.isNull(departureMinuteIndex)) {
                        row.departureMinute = null;
                    } else {
                        row.departureMinute = cursor.getInt(departureMinuteIndex);
                    }
                    if (cursor.isNull(travelTimeIndex)) {
                        row.travelTime = null;
                    } else {
                        row.travelTime = cursor.getInt(travelTimeIndex);
                    }
                    if (cursor.isNull(platformIndex)) {
                        row.platform = null;
                    } else {
                        row.platform = cursor.getInt(platformIndex);
                    }
                    cursor.getString(departureTimeIndex);
                    rows.add(row);
                }
            } finally {
                // Closing and releasing here return the pooled RoomSQLiteQuery even when reading a
                // row fails.
                cursor.close();
                query.release();
            }
            entities = new LinkedList<>();
            for (ScheduleEntity row : rows) {
                entities.add(repository.fromEntity(row));
            }
            // The SQL ORDER BY already sorts by hour and minute; this sort applies ClockTime's own
            // ordering to the mapped objects.
            Collections.sort(entities);
        }
        timetableAdapter.departures = entities;
        timetableAdapter.notifyDataSetChanged();
    }
    /**
     * Saves the station, then rewrites both labels. The time label is rebuilt here too, so
     * onTimeSet calls this method to show the new time.
     */
    public final void setFromStation(String station) {
        stationCode = station;

        // Save station to preferences
        SharedPreferences.Editor editor = preferenceHelper.preferences.edit();
        editor.putString(TIMETABLE_FROM_PREF, station).apply();

        Station entity = stationRepository.findStation(station);
        // The string resources are format patterns with HTML markup, and Html.fromHtml renders
        // them as styled text.
        String html = String.format(getString(R.string.route_search_departure_from), entity.title);
        fromText.setText(Html.fromHtml(html));
        html = String.format(getString(R.string.route_search_departure_at), formatTime());
        timeText.setText(Html.fromHtml(html));
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        Activity activity = getActivity();
        // A host that is not an AppCompatActivity fails here, before any view is wired.
        if(!(activity instanceof AppCompatActivity)) {throw new IllegalStateException("Fragment activity must be AppCompatActivity");}

        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        toolbar = view.findViewById(R.id.toolbar_search_departure);
        if(compatActivity instanceof DrawerActivity) {
            ((DrawerActivity) compatActivity).setupToolbar(toolbar, null);
        }

        Context context = contextRef.get();
        RecyclerView recyclerView = view.findViewById(R.id.list_search_departure);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(timetableAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));

        fromText = view.findViewById(R.id.text_search_departure_from);
        fromText.setOnClickListener(this);
        timeText = view.findViewById(R.id.text_search_departure_time);
        timeText.setOnClickListener(this);

        // Registered here and removed in onDestroyView, so back-stack changes only update the menu
        // while the view exists.
        getChildFragmentManager().addOnBackStackChangedListener(this);
        // Reads the saved station and writes the same value back, which refreshes the labels for
        // the first display.
        setFromStation(preferenceHelper.preferences.getString(TIMETABLE_FROM_PREF, "MRI"));
        reloadSchedule();

        // Restores details mode only when onSaveInstanceState stored it; the search menu item is
        // hidden to match onBackStackChanged.
        if(state != null) {
            detailsVisible = state.getBoolean(TIMETABLE_DETAILS_VISIBLE, false);
            if(detailsVisible) {
                trainCode = state.getString(TIMETABLE_DETAILS_TRAIN_CODE);
                loadTrainDetails();

                MenuItem searchItem = toolbar.getMenu().findItem(R.id.menu_search);
                if(searchItem != null) {searchItem.setVisible(false);}
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // Details count as visible while any child fragment entry is on the back stack; the search
        // item is shown only when none is.
        detailsVisible = getChildFragmentManager().getBackStackEntryCount() > 0;
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        if(item != null) {item.setVisible(!detailsVisible);}
    }
    @Override
    public void onSaveInstanceState(Bundle state) {
        // Nothing is written when details are hidden, so on restore getBoolean falls back to
        // false.
        if(detailsVisible) {
            state.putBoolean(TIMETABLE_DETAILS_VISIBLE, true);
            state.putString(TIMETABLE_DETAILS_TRAIN_CODE, trainCode);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.fragment_search_departure, parent, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9002 is the request code handed to StationPickerDialog in onClick, and other codes are
        // ignored. The picker's result is read from the "station_code" extra.
        switch(requestCode) {
            case 9002:
                String station = data.getStringExtra("station_code");
                setFromStation(station);
                reloadSchedule();
                break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onViewCreated and closes the database that was opened
        // in onAttach.
        getChildFragmentManager().removeOnBackStackChangedListener(this);
        toolbar.setOnMenuItemClickListener(null);
        fromText.setOnClickListener(null);
        database.close();
    }
    @Override
    public void onClick(View view) {
        // Both label taps are ignored while details are visible; the station picker also needs a
        // fragment manager to show on.
        if(view.getId() == fromText.getId()) {
            if(detailsVisible) {return;}

            FragmentManager manager = getFragmentManager();
            if(manager == null) {return;}

            StationPickerDialog.newInstance(getString(R.string.station_picker_title_default), this, stationCode, 9002).show(manager, "station_picker_dialog");
        }

        if(view.getId() == timeText.getId() && !detailsVisible) {
            Context context = contextRef.get();
            boolean is24Hour = DateFormat.is24HourFormat(context);
            // The picker opens at the current search time and uses 12- or 24-hour input according
            // to the device setting.
            new TimePickerDialog(context, this, hour, minute, is24Hour).show();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        // Refreshes the time label through setFromStation, which also saves the unchanged station,
        // and then runs the query again with the new time.
        setFromStation(stationCode);
        reloadSchedule();
    }
}
