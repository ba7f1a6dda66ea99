/*
 * Lets the user pick a departure station, an arrival station and a departure time, then shows
 * matching routes in a child SearchResultFragment. Station choices come back from
 * StationPickerDialog through onActivityResult. They are stored as indexes into PreferenceHelper's
 * station code list and read back from there in onViewCreated. A LocationProvider built in
 * onAttach reports position events to this fragment. In response, the fragment shows or hides a
 * placeholder naming the nearest station and adjusts the result view's bottom margin to match. The
 * first search runs once, shortly after the first onResume, and each later change of station, time
 * or direction runs it again.
 */
package com.meldavio.infokrl.view.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import app.billing.LocationProvider;
import app.billing.PreferenceHelper;
import app.route.Station;
import app.route.StationDirectory;
import app.drawer.DrawerActivity;
import app.chat.ui.LocationDeniedCallback;
import app.chat.ui.SearchResultFragment;
import app.chat.ui.SearchRouteRefreshTask;
import app.chat.ui.StationMapClickListener;
import app.chat.ui.StationPickerDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

/**
 * Acts as its own location, toolbar menu, time picker and click listener, so every callback below
 * reads and writes the same station, time and layout fields.
 */
public class SearchRouteFragment extends Fragment implements LocationProvider.LocationListener, Toolbar.OnMenuItemClickListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {
    public String fromStationCode;
    public String toStationCode;
    public PreferenceHelper preferenceHelper;
    public StationDirectory stationDirectory;
    public Toolbar toolbar;
    public TextView fromText;
    public TextView toText;
    public TextView currentPositionText;
    public View placeholderView;
    public View searchResultView;
    public LocationProvider locationProvider;
    /**
     * Departure time sent with each search; it starts from the clock in onViewCreated and is
     * replaced in onTimeSet.
     */
    public int hour = 0;
    public int minute = 0;
    /**
     * Picker positions of the chosen stations, kept so the reverse action can pass them back to
     * the setters; the saved index uses the code's place in the preference list instead.
     */
    public int toStationPosition = 0;
    public int fromStationPosition = 0;

    public boolean isFromFavorite = false;
    /**
     * Set to true in onResume once the first search is posted, and saved with the instance state.
     */
    public boolean initialSearchDone = false;
    /**
     * Title of the nearest station from the last location fix; it stays null until a station is
     * found.
     */
    public String nearestStationTitle = null;
    /**
     * One shared params object for the result view; every margin change edits it and sets it back
     * on the view.
     */
    public ViewGroup.MarginLayoutParams resultLayoutParams;
    /**
     * Bottom margin taken from the layout, kept so it can be restored after being zeroed.
     */
    public int resultBottomMargin;


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only the initial-search flag is kept; the stations come back from preferences and the
        // time from the clock.
        bundle.putBoolean("initial_search", this.initialSearchDone);
    }

    @Override // app.billing.LocationProvider.LocationListener
    public void onLocationUnavailable() {
        // Without a position, the placeholder is hidden and the result view drops its bottom
        // margin to take up the freed space.
        this.placeholderView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = this.resultLayoutParams;
        layoutParams.bottomMargin = 0;
        this.searchResultView.setLayoutParams(layoutParams);
        this.currentPositionText.setText(getString(R.string.route_search_waiting_location));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        if (!(getActivity() instanceof AppCompatActivity)) {
            throw new IllegalStateException("Fragment activity must be AppCompatActivity");
        }
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        this.toolbar = view.findViewById(R.id.toolbar_search);
        this.toolbar.inflateMenu(R.menu.activity_search);
        this.toolbar.setOnMenuItemClickListener(this);
        if (activity instanceof DrawerActivity) {
            ((DrawerActivity) activity).setupToolbar(this.toolbar, null);
        }
        // The listener is set before connect so that callbacks from the provider have a target.
        this.locationProvider.locationListener = this;
        this.locationProvider.connect();
        this.fromText = view.findViewById(R.id.text_search_from);
        this.toText = view.findViewById(R.id.text_search_to);
        this.currentPositionText = view.findViewById(R.id.textViewCurrentPosition);
        this.searchResultView = view.findViewById(R.id.fragment_search_result);
        // The layout's bottom margin is saved and then zeroed, so the result view starts without
        // room for the hidden placeholder; onLocationRequested puts it back.
        this.resultLayoutParams = (ViewGroup.MarginLayoutParams) this.searchResultView.getLayoutParams();
        this.resultBottomMargin = this.resultLayoutParams.bottomMargin;
        this.resultLayoutParams.bottomMargin = 0;
        this.searchResultView.setLayoutParams(this.resultLayoutParams);
        this.placeholderView = view.findViewById(R.id.layout_placeholder);
        this.placeholderView.setVisibility(View.GONE);
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // The default time is the current time in 24-hour form.
        this.hour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
        this.minute = gregorianCalendar.get(Calendar.MINUTE);
        // Saved indexes default to 41 and 37. Any index outside the code list falls back to the
        // first code, including the -1 stored when a code was not found. For example, with 30
        // codes a stored 41 yields the first code rather than throwing.
        int fromIndex = preferenceHelper.preferences.getInt("SEARCH_ROUTE_FROM", 41);
        this.fromStationCode = (fromIndex < 0 || fromIndex >= preferenceHelper.stationCodes.size()) ? preferenceHelper.stationCodes.getFirst() : preferenceHelper.stationCodes.get(fromIndex);
        int toIndex = preferenceHelper.preferences.getInt("SEARCH_ROUTE_TO", 37);
        this.toStationCode = (toIndex < 0 || toIndex >= preferenceHelper.stationCodes.size()) ? preferenceHelper.stationCodes.getFirst() : preferenceHelper.stationCodes.get(toIndex);
        Station fromStation = this.stationDirectory.findStation(this.fromStationCode);
        // The formatted resource string goes through Html.fromHtml, so markup in it is rendered.
        this.fromText.setText(Html.fromHtml(String.format(getResources().getString(R.string.route_search_from), fromStation.title)));
        Station toStation = this.stationDirectory.findStation(this.toStationCode);
        this.toText.setText(Html.fromHtml(String.format(getResources().getString(R.string.route_search_to), toStation.title)));
        this.fromText.setOnClickListener(this);
        this.toText.setOnClickListener(this);
        // Restored so that onResume, which schedules the first search only while this flag is
        // false, does not repeat it after recreation.
        if (bundle != null) {
            this.initialSearchDone = bundle.getBoolean("initial_search", false);
        }
    }

    @Override // app.billing.LocationProvider.LocationListener
    public void onLocationChanged(Location location) {
        // A null fix is treated like no position: the placeholder is hidden and the margin zeroed.
        if (location == null) {
            this.placeholderView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = this.resultLayoutParams;
            layoutParams.bottomMargin = 0;
            this.searchResultView.setLayoutParams(layoutParams);
            return;
        }
        String nearestCode = null;
        String unit = "km";
        // Starting bound: a station is taken only if its distance is below 6371.0, so when no
        // station is closer than that, nothing is shown.
        double minDistance = 6371.0d;
        double nearestDistance = 0.0d;
        float latitude = (float) location.getLatitude();
        float longitude = (float) location.getLongitude();
        // Find the station closest to the current position
        for (Station station : this.stationDirectory.allStations()) {
            double distanceTo = station.distanceTo(latitude, longitude);
            if (distanceTo < minDistance) {
                // The text uses the chosen station's distanceInUnit and distanceUnit, while the
                // comparison uses distanceTo; the strict test keeps the earlier station on a tie.
                nearestDistance = station.distanceInUnit();
                nearestCode = station.code;
                unit = station.distanceUnit;
                // Updated for each closer candidate, so after the loop it holds the nearest
                // station's title.
                this.nearestStationTitle = station.title;
                minDistance = distanceTo;
            }
        }
        if (nearestCode != null) {
            // "#.#" keeps at most one decimal and drops a trailing zero: 2.46 shows as "~2.5 km"
            // and 3.0 as "~3 km".
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            this.placeholderView.setVisibility(View.VISIBLE);
            this.currentPositionText.setText(String.format("%s ~%s %s", this.stationDirectory.findStation(nearestCode).title, decimalFormat.format(nearestDistance), unit));
            // Once a station is found, taps on the placeholder go to StationMapClickListener
            // rather than to onClick.
            this.placeholderView.setOnClickListener(new StationMapClickListener(this));
            return;
        }
        this.placeholderView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = this.resultLayoutParams;
        layoutParams.bottomMargin = 0;
        this.searchResultView.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing while either code is null. The first call adds a SearchResultFragment with the
     * query as its arguments. Later calls find that fragment in the container and hand the new
     * query to startSearch, so one result fragment is reused.
     */
    public final void performSearch() {
        if (this.fromStationCode != null && this.toStationCode != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_from_favorite", this.isFromFavorite);
            bundle.putString("from_station", this.fromStationCode);
            bundle.putString("to_station", this.toStationCode);
            bundle.putInt("from_time_hour", this.hour);
            bundle.putInt("from_time_minute", this.minute);
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager.findFragmentById(R.id.fragment_search_result) == null) {
                SearchResultFragment searchResultFragment = new SearchResultFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                searchResultFragment.setArguments(bundle);
                transaction.add(R.id.fragment_search_result, searchResultFragment);
                transaction.commit();
                return;
            }
            SearchResultFragment existingFragment = (SearchResultFragment) fragmentManager.findFragmentById(R.id.fragment_search_result);
            existingFragment.startSearch(bundle);
        }
    }

    /**
     * Stores the code's index in the preference code list, not the picker position. A code missing
     * from that list stores -1, which onViewCreated later maps to the first code. apply writes in
     * the background.
     */
    public final void setToStation(int position, String stationCode) {
        this.toStationCode = stationCode;
        this.toStationPosition = position;
        int indexOf = preferenceHelper.stationCodes.indexOf(stationCode);
        SharedPreferences.Editor edit = preferenceHelper.preferences.edit();
        edit.putInt("SEARCH_ROUTE_TO", indexOf);
        edit.apply();
        this.toText.setText(Html.fromHtml(String.format(getResources().getString(R.string.route_search_to), this.stationDirectory.findStation(stationCode).title)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 9004 and 9005 are the request codes given to StationPickerDialog in onClick, marking a
        // departure or arrival choice; each choice runs a new search.
        if (requestCode == 9004) {
            setFromStation(intent.getIntExtra("station_position", 0), intent.getStringExtra("station_code"));
            performSearch();
        } else if (requestCode == 9005) {
            setToStation(intent.getIntExtra("station_position", 0), intent.getStringExtra("station_code"));
            performSearch();
        }
    }

    /**
     * Mirrors setToStation for the departure side, under the SEARCH_ROUTE_FROM key.
     */
    public final void setFromStation(int position, String stationCode) {
        this.fromStationCode = stationCode;
        this.fromStationPosition = position;
        int indexOf = preferenceHelper.stationCodes.indexOf(stationCode);
        SharedPreferences.Editor edit = preferenceHelper.preferences.edit();
        edit.putInt("SEARCH_ROUTE_FROM", indexOf);
        edit.apply();
        this.fromText.setText(Html.fromHtml(String.format(getResources().getString(R.string.route_search_from), this.stationDirectory.findStation(stationCode).title)));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Station data and helpers are built here because onViewCreated reads them. The cast fails
        // unless the application is App, and the directory itself comes from App's static field.
        Activity activity = getActivity();
        Objects.requireNonNull((App) activity.getApplication());
        this.stationDirectory = App.stationDirectory;
        this.preferenceHelper = new PreferenceHelper(context, this.stationDirectory);
        this.locationProvider = new LocationProvider(activity, true, this.preferenceHelper);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        // Without arguments, the search is treated as not coming from a favorite.
        this.isFromFavorite = arguments != null && arguments.getBoolean("is_from_favorite", false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is not attached here; the fragment manager adds the returned view to its
        // container.
        return layoutInflater.inflate(R.layout.fragment_search_route, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are cleared and the provider disconnected and released, so no callback reaches
        // views that no longer exist.
        this.toolbar.setOnMenuItemClickListener(null);
        this.fromText.setOnClickListener(null);
        this.toText.setOnClickListener(null);
        this.placeholderView.setOnClickListener(null);
        if (locationProvider != null) {
            locationProvider.locationListener = null;
            locationProvider.disconnect();
            this.locationProvider.releaseActivity();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        // The placeholder gets this fragment as its click listener only in onPermissionDenied, so
        // a tap here retries location by reattaching the listener and starting passive tracking.
        if (id == this.placeholderView.getId()) {
            locationProvider.locationListener = this;
            locationProvider.startPassiveTracking();
        } else if (id == this.fromText.getId()) {
            FragmentManager fragmentManager = getFragmentManager();
            // The picker opens on the current station and carries the request code that
            // onActivityResult matches.
            StationPickerDialog.newInstance(getResources().getString(R.string.station_picker_title_default), this, this.fromStationCode, 9004)
                    .show(fragmentManager, "station_picker_dialog");
        } else if (id == this.toText.getId()) {
            FragmentManager fragmentManager = getFragmentManager();
            DialogFragment pickerDialog = StationPickerDialog.newInstance(getResources().getString(R.string.station_picker_title_default), this, this.toStationCode, 9005);
            // show throws IllegalStateException once the fragment manager has saved its state; for
            // the arrival picker, the error is recorded to Crashlytics instead of crashing.
            try {
                pickerDialog.show(fragmentManager, "station_picker_dialog");
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_search) {
            // Choosing the same station for both ends is refused with a toast; otherwise the time
            // is asked for first, and onTimeSet runs the search.
            if (this.fromStationCode.equals(this.toStationCode)) {
                Toast.makeText(getContext(), getContext().getString(R.string.toast_route_search_same_station), Toast.LENGTH_SHORT).show();
            } else {
                // The dialog opens on the current departure time and follows the system's 24-hour
                // setting.
                new TimePickerDialog(getActivity(), this, this.hour, this.minute, DateFormat.is24HourFormat(getActivity())).show();
            }
            return true;
        } else if (menuItem.getItemId() != R.id.menu_reverse) {
            return false;
        } else {
            // Both pairs are copied first because setFromStation overwrites the departure fields
            // that setToStation then needs. For example, from A to B becomes from B to A, and both
            // saved indexes swap.
            int toPosition = this.toStationPosition;
            String toCode = this.toStationCode;
            int fromPosition = this.fromStationPosition;
            String fromCode = this.fromStationCode;
            setFromStation(toPosition, toCode);
            setToStation(fromPosition, fromCode);
            performSearch();
            return true;
        }
    }

    @Override // app.billing.LocationProvider.LocationListener
    public void onLocationRequested() {
        // Shown while waiting for a fix, with the saved bottom margin restored so the result view
        // leaves room for the placeholder.
        this.placeholderView.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams layoutParams = this.resultLayoutParams;
        layoutParams.bottomMargin = this.resultBottomMargin;
        this.searchResultView.setLayoutParams(layoutParams);
        this.currentPositionText.setText(getString(R.string.route_search_waiting_location));
    }

    @Override
    public void onPause() {
        super.onPause();
        this.locationProvider.resume();
    }

    @Override // app.billing.LocationProvider.LocationListener
    public void onPermissionDenied() {
        // The rationale is anchored on the drawer layout, so it is shown only inside
        // DrawerActivity. The placeholder is hidden, but it now routes taps to onClick for a
        // retry.
        if (getActivity() instanceof DrawerActivity) {
            View drawerView = getActivity().findViewById(R.id.activity_drawer);
            this.placeholderView.setVisibility(View.GONE);
            this.placeholderView.setOnClickListener(this);
            this.locationProvider.showPermissionRationale(drawerView, new LocationDeniedCallback(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking restarts on every resume, while the first search is scheduled only once.
        this.locationProvider.startTracking();
        if (!this.initialSearchDone) {
            // Handler() binds to the main thread's looper here, so the task runs on the UI thread
            // about 300 ms later. The flag is set at once so that a resume within that gap does
            // not post a second task.
            new Handler().postDelayed(new SearchRouteRefreshTask(this), 300);
            this.initialSearchDone = true;
        }
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        // The chosen time replaces the stored one, and the search reruns with the current
        // stations.
        this.hour = hourOfDay;
        this.minute = minuteOfHour;
        performSearch();
    }
}
