/*
 * Lists the user's saved route searches and opens a schedule or live tracker screen for the one
 * tapped or long-pressed. onAttach opens both databases and builds the station directory and route
 * finder, and onDetach closes the databases. onResume and the two sort menu items reload
 * adapter.favorites from the database in the current sort order and switch which sort item is
 * visible. Each favorite's transitions string holds comma-separated "A-B" legs. openSchedule and
 * openTracker resolve every leg into the direction keys of lines that contain both stations, and
 * put them in the launch intent.
 */
package com.meldavio.infokrl.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.ScheduleActivity;
import com.meldavio.infokrl.view.activity.TrackerActivity;

import app.util.AppUtils;
import app.alert.SnackbarBuilder;
import app.transit.db.RouteSearchDatabase;
import app.transit.db.ScheduleDatabase;
import app.timetable.Departure;
import app.route.Itinerary;
import app.route.Journey;
import app.route.Line;
import app.route.RouteFinder;
import app.route.RouteQuery;
import app.route.Station;
import app.route.StationDirectory;
import app.drawer.DrawerActivity;
import app.chat.ui.FavoriteEditClickListener;
import app.chat.ui.FavoriteItemClickListener;
import app.chat.ui.FavoriteRemoveClickListener;
import app.chat.ui.FavoriteStoragePermissionRequester;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings({"deprecation", "RedundantTypeCast", "unchecked", "ConstantConditions"})
public class FavoriteFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    // Set in onAttach and read by onClick to reach the hosting DrawerActivity.
    public Activity activity;

    private ScheduleDatabase stationDatabase;
    // Built over stationDatabase and shared with routeFinder; each Line built during leg
    // resolution is looked up through it.
    private StationDirectory stationIndex;
    private RouteFinder routeFinder;
    public RouteSearchDatabase favoriteDatabase;
    private SharedPreferences preferences;

    // Stays true only when the fragment has no arguments; with arguments, onCreate uses
    // is_display_time, which defaults to false.
    private boolean displayTime = true;
    // Must be one of the two "column, column" strings built in this class to be passed to
    // getRouteSearches and recognised by updateSortMenu; onCreate replaces this initial value.
    private String sortBy = "title";

    public FavoriteAdapter adapter;
    private Toolbar toolbar;
    private FloatingActionButton fab;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = getActivity();
        // Both databases opened here are closed again in onDetach.
        favoriteDatabase = new RouteSearchDatabase(context);
        stationDatabase = new ScheduleDatabase(context);
        stationIndex = new StationDirectory(stationDatabase);
        routeFinder = new RouteFinder(stationDatabase, stationIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            displayTime = arguments.getBoolean("is_display_time", false);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to time-then-title ordering when no sort order was stored by onMenuItemClick.
        sortBy = preferences.getString("FAVORITE_SORT_BY",
                String.format("%s, %s", "departure_time", "title"));

        super.onCreate(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter and toolbar are created here, before onResume first uses them to load
        // favorites and update the sort menu.
        adapter = new FavoriteAdapter(Objects.requireNonNull(getActivity()));

        toolbar = view.findViewById(R.id.toolbar_favorite);
        toolbar.inflateMenu(R.menu.activity_favorite);
        toolbar.setOnMenuItemClickListener(this);
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).setupToolbar(toolbar, null);
        }

        ListView listView = view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(FavoriteFragment.this);
        listView.setOnItemLongClickListener(FavoriteFragment.this);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);

        fab = view.findViewById(R.id.fab_create_new);
        fab.setOnClickListener(this);

        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).setToolbarTitle(getString(R.string.title_activity_favorites));
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // reload favorites with the current sort order
        LinkedList<Departure> favorites = favoriteDatabase.getRouteSearches(sortBy);
        adapter.favorites.clear();
        adapter.favorites.addAll(favorites);
        adapter.notifyDataSetChanged();
        updateSortMenu();

        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        stationDatabase.close();
        favoriteDatabase.close();
    }

    // Builds a tracker intent from the favorite at the given list position. Every leg "A-B" is
    // registered with setStation, then each distinct line that contains both A and B is added
    // under that leg. visited is reset per leg, so one line can be added to several legs but only
    // once to each. Each leg must contain a '-' so that stations[1] exists.
    public void openTracker(int position) {
        Departure favorite = adapter.favorites.get(position);
        TrackerActivity.TrackerBuilder builder = new TrackerActivity.TrackerBuilder();

        for (String route : favorite.transitions.split(", ")) {
            builder.setStation(route);

            String[] stations = route.split("-");
            List<String> visited;
            visited = new ArrayList<>();

            LinkedList<Itinerary> itineraries = routeFinder.findItineraries(stations[0], stations[1]);
            for (Itinerary itinerary : itineraries) {
                for (RouteQuery query : itinerary.segments) {
                    // find all paths between the given stations directly
                    Line line = (Line) query.buildLine(stationIndex);
                    // Several itineraries can run over the same line, so the line key is used to
                    // skip repeats within this leg.
                    if (line.containsStation(stations[0]) && line.containsStation(stations[1])
                            && !visited.contains(line.key())) {
                        builder.addRoute(route, ((Line) query.buildLine(stationIndex)).directionKey());
                        visited.add(line.key());
                    }
                }
            }
        }

        Activity activity = getActivity();
        Intent intent = builder.buildIntent(getActivity(), TrackerActivity.class);
        // The intent is started only while the fragment is still added and some activity resolves
        // it; otherwise nothing happens.
        if (activity != null && isAdded()
                && intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    // Opens the schedule screen for the favorite at the given position, or asks for storage access
    // first.
    public void openSchedule(int position) {
        boolean readDenied = ContextCompat.checkSelfPermission(
                Objects.requireNonNull(getActivity()), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
        boolean writeDenied = ContextCompat.checkSelfPermission(
                getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;

        // check for external storage permission
        if (readDenied && writeDenied) {
            // create a snackbar asking for permissions and requesting them when clicked
            WeakReference<Activity> activityRef = new WeakReference<>(getActivity());
            SnackbarBuilder builder = new SnackbarBuilder(Objects.requireNonNull(
                    getActivity()).findViewById(R.id.activity_drawer));
            builder.make(getResources().getString(R.string.permission_rationale_storage), 1);
            builder.setAction(getResources().getString(R.string.permission_rationale_allow),
                    new FavoriteStoragePermissionRequester(activityRef));
            builder.show();

            // No schedule is opened; after access is granted the user has to tap the favorite
            // again.
            return;
        }

        Departure favorite = adapter.favorites.get(position);

        // start schedule activity
        Intent intent = new Intent(getActivity().getApplicationContext(), ScheduleActivity.class);
        // Collects every leg string in order; it is sent as the "transitions" extra and names the
        // per-leg extras.
        ArrayList<String> transitions = new ArrayList<>();

        // The sum over legs of the first itinerary's length, used for both the stations and price
        // extras.
        float totalDistance = 0;
        for (String route : favorite.transitions.split(", ")) {
            transitions.add(route);

            // Holds origin code, destination code, then one direction key per distinct matching
            // line. For leg "X-Y" served by two lines this becomes [X, Y, dir1, dir2].
            ArrayList<String> legCodes = new ArrayList<>();
            ArrayList<String> visited = new ArrayList<>();

            String stations[] = route.split("-");
            legCodes.add(stations[0]);
            legCodes.add(stations[1]);

            LinkedList<Itinerary> itineraries = routeFinder.findItineraries(stations[0], stations[1]);
            for (Itinerary itinerary : itineraries) {
                for (RouteQuery query : itinerary.segments) {
                    // find all paths between the given stations directly
                    Line line = (Line) query.buildLine(stationIndex);
                    if (line.containsStation(stations[0]) && line.containsStation(stations[1])
                            && !visited.contains(line.key())) {
                        // pack line direction into timetable intent
                        legCodes.add(line.directionKey());
                        visited.add(line.key());
                    }
                }
            }
            // Stored under the leg string itself (for example "X-Y"), which the receiver can look
            // up through the "transitions" list.
            intent.putStringArrayListExtra(route, legCodes);

            // retrieve itinerary length; a route no itinerary joins any more has no schedule
            if (itineraries.isEmpty()) {
                // This returns before startActivity, so no schedule opens if any leg has no
                // itinerary.
                return;
            }
            Itinerary itinerary = itineraries.getFirst();
            // A cachedLength of 0 marks a length that has not been computed. It is filled here
            // once from the station-to-station distances of all segments and reused when it is
            // non-zero.
            if (itinerary.cachedLength == 0) {
                for (RouteQuery query : itinerary.segments) {
                    float length = itinerary.cachedLength;
                    Line line = (Line) AppUtils.createRoute(query.lineKey, query.directory, query.database);
                    String departureCode = query.origin.code, arrivalCode = query.destination.code;
                    float distance;
                    // After buildReversed the reversed order is walked through reversedCodeOrder;
                    // otherwise codeOrder is used.
                    if (line.determineReversed(departureCode, arrivalCode)) {
                        line.buildReversed();

                        int indexA = line.reversedCodeOrder.indexOf(departureCode);
                        int indexB = line.reversedCodeOrder.indexOf(arrivalCode);
                        distance = 0;
                        // Sums consecutive station distances from departure up to arrival. With
                        // order [P, Q, R, S], Q to S gives indexA 1 and indexB 3, so distance =
                        // d(Q,R) + d(R,S).
                        for (int i = indexA; i < indexB; i++) {
                            distance += line.database.getDistance(line.reversedCodeOrder.get(i), line.reversedCodeOrder.get(i + 1));
                        }
                    } else {
                        int indexA = line.codeOrder.indexOf(departureCode);
                        int indexB = line.codeOrder.indexOf(arrivalCode);
                        distance = 0;
                        for (int i = indexA; i < indexB; i++) {
                            distance += line.database.getDistance(line.codeOrder.get(i), line.codeOrder.get(i + 1));
                        }
                    }

                    itinerary.cachedLength = length + distance;
                }
            }
            totalDistance += itinerary.cachedLength;
        }
        intent.putStringArrayListExtra("transitions", transitions);

        intent.putExtra("from_station", favorite.departureCode);
        intent.putExtra("to_station", favorite.arrivalCode);
        intent.putExtra("from_time_hour", favorite.departureHour);

        // Both the formatted distance and the price are derived from the same totalDistance.
        intent.putExtra("transition_stations", Journey.formatDecimal(totalDistance));
        intent.putExtra("transition_price", Journey.formatPrice(totalDistance));

        Activity activity = getActivity();
        if (activity != null && isAdded()
                && intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    // Shows only the menu item for the order not currently in use. If sortBy matches neither
    // string, the menu is left unchanged.
    private void updateSortMenu() {
        Menu menu = toolbar.getMenu();
        if (sortBy.equals(String.format("%s, %s", "title", "departure_time"))) {
            menu.findItem(R.id.menu_sort_time).setVisible(true);
            menu.findItem(R.id.menu_sort_name).setVisible(false);
        } else if (sortBy.equals(String.format("%s, %s", "departure_time", "title"))) {
            menu.findItem(R.id.menu_sort_time).setVisible(false);
            menu.findItem(R.id.menu_sort_name).setVisible(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the floating button is handled. Outside a DrawerActivity a tap does nothing.
        if (view.getId() == fab.getId()) {
            if (activity instanceof DrawerActivity) {
                Bundle arguments = new Bundle();
                // Marks the search screen as opened from favorites.
                arguments.putBoolean("is_from_favorite", true);

                Fragment fragment = new SearchRouteFragment();
                fragment.setArguments(arguments);

                ((DrawerActivity) activity).setCurrentMenu(R.id.drawer_menu_favorite);
                ((DrawerActivity) activity).switchFragment(fragment, true);
                ((DrawerActivity) activity).setToolbarTitle(getString(R.string.title_activity_favorite_new));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap opens the schedule, which may first ask for storage access.
        openSchedule(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        openTracker(position);
        // Returning true consumes the long press, so the tracker opens without a normal item
        // click.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both branches reload the list before notifyDataSetChanged, so the rows redraw in the new
        // order.
        if (item.getItemId() == R.id.menu_sort_name) {
            // The new order is stored so onCreate restores it next time. apply writes in the background.
            sortBy = String.format("%s, %s", "title", "departure_time");
            LinkedList<Departure> favorites = favoriteDatabase.getRouteSearches(sortBy);
            adapter.favorites.clear();
            adapter.favorites.addAll(favorites);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("FAVORITE_SORT_BY", sortBy);
            editor.apply();

            adapter.notifyDataSetChanged();
            updateSortMenu();
        } else if (item.getItemId() == R.id.menu_sort_time) {
            // The same steps as the name branch, with departure time as the primary key.
            sortBy = String.format("%s, %s", "departure_time", "title");
            LinkedList<Departure> favorites = favoriteDatabase.getRouteSearches(sortBy);
            adapter.favorites.clear();
            adapter.favorites.addAll(favorites);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("FAVORITE_SORT_BY", sortBy);
            editor.apply();

            adapter.notifyDataSetChanged();
            updateSortMenu();
        } else return false;

        // Reached only for the two sort items; any other item returns false above, so the click is
        // left for other handlers.
        return true;
    }

    private final static int DEFAULT_INDEX = 0;

    // Holds the fragment's displayed favorites, which the fragment replaces in place and then
    // calls notifyDataSetChanged. Its station directory comes from the App instance, not from the
    // fragment's own stationIndex.
    public class FavoriteAdapter extends BaseAdapter {

        /**
         * Lets code that holds a ViewHolder reach the fragment through holder.adapter.fragment.
         */
        public final FavoriteFragment fragment = FavoriteFragment.this;
        public final LinkedList<Departure> favorites;
        private final Activity activity;

        private final StationDirectory stationIndex;

        FavoriteAdapter(Activity activity) {
            stationIndex = ((App) (activity.getApplication())).stationDirectory;
            favorites = new LinkedList<>();

            this.activity = activity;
        }

        @Override
        public int getCount() {
            return favorites.size();
        }

        @Override
        public Object getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The favorite's timestamp serves as the row id; because hasStableIds returns true,
            // timestamps are expected to differ between favorites.
            return favorites.get(position).timestamp;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Departure departure = favorites.get(position);
            ViewHolder holder;

            // A new row and holder are inflated when no recycled row is given or it carries no
            // holder tag. Otherwise the holder stored as the row's tag is reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(activity, R.layout.list_item_favorite, null);

                holder = new ViewHolder();
                holder.departureTitle = convertView.findViewById(R.id.text_view_title_departure);
                holder.arrivalTitle = convertView.findViewById(R.id.text_view_title_arrival);
                holder.stationsText = convertView.findViewById(R.id.text_view_stations);
                holder.transitionLayout = convertView.findViewById(R.id.layout_placeholder);
                holder.realtimeButton = convertView.findViewById(R.id.button_realtime_position);
                // Each button is tagged with the position only when its row is first inflated.
                holder.realtimeButton.setTag(position);
                holder.scheduleButton = convertView.findViewById(R.id.button_schedule);
                holder.scheduleButton.setTag(position);
                holder.removeButton = convertView.findViewById(R.id.button_remove_favorite);
                holder.removeButton.setTag(position);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A station code missing from the directory gives null, and that title text is left
            // unchanged.
            Station departureStation = stationIndex.findStation(departure.departureCode);
            Station arrivalStation = stationIndex.findStation(departure.arrivalCode);

            if (departureStation != null)
                holder.departureTitle.setText(departureStation.title);
            if (arrivalStation != null)
                holder.arrivalTitle.setText(arrivalStation.title);

            if (displayTime) {
                // The hour is zero-padded and shown as a whole hour, so departureHour 7 becomes
                // "07:00" inside the resource string.
                String time = String.format(activity.getString(R.string.favorite_item_departure_time),
                        String.format(Locale.getDefault(), "%02d:00", departure.departureHour));
                holder.stationsText.setText(time);
            } else {
                holder.stationsText.setVisibility(View.GONE);
            }

            // The row is cleared first, so a rebound row does not keep transitions from an earlier
            // favorite.
            holder.transitionLayout.removeAllViews();
            int counter = 0;
            for (String route : departure.transitions.split(", ")) {
                String[] stations = route.split("-");

                Station transitionDeparture = stationIndex.findStation(stations[0]);
                Station transitionArrival = stationIndex.findStation(stations[1]);

                // Inflating with attachToRoot true returns the parent layout, so the new
                // transition view is then fetched by its child index, counter. This assumes each
                // inflate adds exactly one child.
                LayoutInflater.from(activity).inflate(R.layout.list_item_transition_transit,
                        holder.transitionLayout, true);

                TextView transition = (TextView) holder.transitionLayout.getChildAt(counter);
                if (transition != null && transitionDeparture != null && transitionArrival != null) {
                    transition.setText(String.format(activity.getString(R.string.route_search_title),
                            transitionDeparture.title, transitionArrival.title));
                }

                counter++;
            }

            // The listeners are reattached on every bind; each one was created once with this
            // holder.
            holder.scheduleButton.setOnClickListener(holder.scheduleListener);
            holder.realtimeButton.setOnClickListener(holder.realtimeListener);
            holder.removeButton.setOnClickListener(holder.removeListener);

            return convertView;
        }

        /**
         * Holds one row's views together with one listener per button; each listener is built with
         * this holder, and through it can reach the adapter and the fragment.
         */
        public class ViewHolder {

            public final FavoriteAdapter adapter = FavoriteAdapter.this;

            TextView departureTitle, arrivalTitle, stationsText;
            LinearLayout transitionLayout;
            Button realtimeButton, scheduleButton, removeButton;

            final View.OnClickListener scheduleListener = new FavoriteEditClickListener(this);
            final View.OnClickListener realtimeListener = new FavoriteItemClickListener(this);
            final View.OnClickListener removeListener = new FavoriteRemoveClickListener(this);

        }
    }
}
