/*
 * Drives route search the way a user does, through RouteScreens: launch, the search drawer item,
 * station and time pickers, toolbar menu items, and the buttons of a result row. Results come from
 * searches that run off the main thread, so each check waits with waitFor until the adapter or
 * snackbar shows the expected state. Started activities are read back with
 * shadowOf(activity).getNextStartedActivity(), and toasts and dialogs through Robolectric's
 * shadows. The map and calendar intents only resolve because the tests register a ResolveInfo for
 * them first. One test reaches search from the favourites screen, which switches the row's third
 * button from calendar to save.
 */
package com.meldavio.infokrl.view.fragment;

import static com.meldavio.infokrl.view.fragment.RouteScreens.choose;
import static com.meldavio.infokrl.view.fragment.RouteScreens.launch;
import static com.meldavio.infokrl.view.fragment.RouteScreens.pickStation;
import static com.meldavio.infokrl.view.fragment.RouteScreens.pickTime;
import static com.meldavio.infokrl.view.fragment.RouteScreens.results;
import static com.meldavio.infokrl.view.fragment.RouteScreens.row;
import static com.meldavio.infokrl.view.fragment.RouteScreens.searchRoute;
import static com.meldavio.infokrl.view.fragment.RouteScreens.searched;
import static com.meldavio.infokrl.view.fragment.RouteScreens.settle;
import static com.meldavio.infokrl.view.fragment.RouteScreens.tapMenu;
import static com.meldavio.infokrl.view.fragment.RouteScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;
import com.meldavio.infokrl.view.activity.ScheduleActivity;
import com.meldavio.infokrl.view.activity.TrackerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import app.billing.PreferenceHelper;
import app.chat.ui.SearchResultFragment;
import app.route.Journey;
import app.timetable.Departure;
import app.transit.db.RouteSearchDatabase;

/**
 * Route search (jobs 14, 15, 16) as a user reaches it: drawer item "search", the station and time
 * pickers, the menu, and the buttons of a result row.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRouteFragmentTest {
    // ---------------------------------------------------------------- job 14

    @Test
    public void searchListsJourneysWithTimesPriceAndDistanceAndReverses() {
        // the stations kept from last time: Nambo and Gunung Putri, which no train joins
        java.util.LinkedList<String> codes = new PreferenceHelper(RuntimeEnvironment.getApplication(), App.stationDirectory).stationCodes;
        // The saved stations are stored as positions in PreferenceHelper's stationCodes list, not
        // as codes. commit() writes them before launch reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("SEARCH_ROUTE_FROM", codes.indexOf("NMO")).putInt("SEARCH_ROUTE_TO", codes.indexOf("GPI")).commit();
        MainActivity activity = launch();
        SearchRouteFragment search = (SearchRouteFragment) choose(activity, R.id.drawer_menu_search);

        // the first search runs on its own for those two stations, at whatever hour it is; it
        // finds no route and says so
        SearchResultFragment results = results(search);
        // The expected snackbar text is formatted with the station titles, not their codes.
        String none = activity.getString(R.string.toast_route_search_no_result, "Nambo", "Gunung Putri");
        // The snackbar view is looked up again on each poll because it only exists once the first
        // search has reported.
        waitFor("first search", () -> {
            TextView shown = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return shown != null && none.equals(shown.getText().toString());
        });
        assertEquals(0, results.resultsAdapter.getCount());

        // Each pick starts a search of its own, and searched waits for it to finish before the
        // next pick.
        pickStation(search.fromText, search.getFragmentManager(), "Bogor");
        searched(search);
        pickStation(search.toText, search.getFragmentManager(), "Serpong");
        searched(search);
        // The search menu item opens the time picker, and that picker's answer starts the search.
        tapMenu(search.toolbar, R.id.menu_search);
        pickTime(6, 0);
        // Exactly one journey ending at SRP tells this search apart from the earlier empty one.
        waitFor("Bogor to Serpong", () -> results.resultsAdapter.getCount() == 1
                && "SRP".equals(results.resultsAdapter.getItem(0).toStation.code));

        // one change at Tanah Abang; the second train waits for the first one's arrival
        View row = row(results, 0);
        assertEquals("06:40", text(row, R.id.text_view_title_departure_time));
        assertEquals("08:49", text(row, R.id.text_view_title_arrival_time));
        // The placeholder holds one TextView per train, so two children means one change.
        LinearLayout lines = row.findViewById(R.id.layout_placeholder);
        assertEquals(2, lines.getChildCount());
        assertEquals("Bogor - Tanah Abang", ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("Tanah Abang - Serpong", ((TextView) lines.getChildAt(1)).getText().toString());
        Journey journey = results.resultsAdapter.getItem(0);
        // The expected text uses the journey's own distance run through Journey.formatDecimal, so
        // only the layout and the price "9.000" are fixed here.
        assertEquals(activity.getString(R.string.route_search_description,
                Journey.formatDecimal(journey.totalDistance()), "9.000"), text(row, R.id.text_view_stations));

        // Reversing swaps the two codes at once and starts a new search, which the wait below
        // picks up by its new origin.
        tapMenu(search.toolbar, R.id.menu_reverse);
        assertEquals("SRP", search.fromStationCode);
        assertEquals("BOO", search.toStationCode);
        waitFor("Serpong to Bogor", () -> results.resultsAdapter.getCount() > 0
                && "SRP".equals(results.resultsAdapter.getItem(0).fromStation.code));
    }

    @Test
    public void searchKeepsItsMinuteWhenTheScreenIsRecreated() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        SearchRouteFragment search = (SearchRouteFragment) choose(controller.get(), R.id.drawer_menu_search);
        // the 07:30 from Bogor has left at 07:31; the next one leaves at 10:30
        assertEquals("10:30", searchRoute(search, "Bogor", "Manggarai", 7, 31).resultsAdapter.getItem(0).startTime);

        // After recreate the old fragment reference belongs to the destroyed activity, so the
        // search screen is fetched again from the new one.
        controller.recreate();
        SearchResultFragment restored = results((SearchRouteFragment) RouteScreens.screen(controller.get()));
        waitFor("restored search", () -> restored.resultsAdapter.getCount() > 0);
        // If the minute were lost, the search would start at 07:00 and the 07:30 train would lead;
        // 10:30 shows that 07:31 survived.
        assertEquals("10:30", restored.resultsAdapter.getItem(0).startTime);
    }

    @Test
    public void sameStationGivesTheAppsMessageOnly() {
        MainActivity activity = launch();
        SearchRouteFragment search = (SearchRouteFragment) choose(activity, R.id.drawer_menu_search);
        pickStation(search.fromText, search.getFragmentManager(), "Depok Baru");
        pickStation(search.toText, search.getFragmentManager(), "Depok Baru");
        // Clears the dialogs the station pickers left behind, so the null check below only sees
        // what the search tap opened.
        ShadowDialog.reset();

        tapMenu(search.toolbar, R.id.menu_search);

        // Two equal stations only give the toast; no time picker follows.
        assertEquals(activity.getString(R.string.toast_route_search_same_station), ShadowToast.getTextOfLatestToast());
        assertNull("no time picker", ShadowDialog.getLatestDialog());
    }

    // ---------------------------------------------------------------- job 15

    @Test
    public void showsTheNearestStationAndItsMap() {
        Application app = RuntimeEnvironment.getApplication();
        // The location permissions, the USE_LOCATION preference and a last known GPS fix near
        // Bogor, stamped with the current time, are all in place before launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("USE_LOCATION", true).commit();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.5940);
        here.setLongitude(106.7900);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The map intent is registered with the shadow package manager so it resolves to an
        // activity.
        Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=bogor train station"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(map, resolveInfo("com.maps"));

        MainActivity activity = launch();
        SearchRouteFragment search = (SearchRouteFragment) choose(activity, R.id.drawer_menu_search);

        assertEquals(View.VISIBLE, search.placeholderView.getVisibility());
        // The actual text is the failure message, so a wrong station name shows up in the report.
        assertTrue(search.currentPositionText.getText().toString(),
                search.currentPositionText.getText().toString().startsWith("Bogor ~"));
        search.placeholderView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The started intent must carry exactly the geo query URI registered above.
        assertEquals(map.getData(), started.getData());
    }

    // ---------------------------------------------------------------- job 16

    @Test
    public void resultRowOpensScheduleTrackerAndCalendar() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent calendar = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        // A calendar activity is registered so the insert intent resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(calendar, resolveInfo("com.calendar"));
        MainActivity activity = launch();
        SearchRouteFragment search = (SearchRouteFragment) choose(activity, R.id.drawer_menu_search);
        SearchResultFragment results = searchRoute(search, "Bogor", "Manggarai", 7, 0);
        View row = row(results, 0);

        row.findViewById(R.id.button_schedule).performClick();
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("BOO", schedule.getStringExtra("from_station"));
        // A default of -1 makes a missing hour extra fail rather than pass.
        assertEquals(7, schedule.getIntExtra("from_time_hour", -1));
        // "transitions" lists the leg keys; the list stored under the first key starts with the
        // origin code.
        ArrayList<String> legs = schedule.getStringArrayListExtra("transitions");
        assertEquals("BOO", schedule.getStringArrayListExtra(legs.get(0)).get(0));

        row.findViewById(R.id.button_realtime_position).performClick();
        Intent tracker = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), tracker.getComponent().getClassName());
        // contains is used because only this leg's presence in the tracker extra is checked, not
        // its position.
        assertTrue(tracker.getStringArrayListExtra("from_station").contains("BOO-MRI"));

        // not opened from favourites: the third button adds the departure to the calendar
        TextView third = row.findViewById(R.id.button_save_favorite);
        assertEquals(activity.getString(R.string.transit_button_add_to_calendar), third.getText().toString());
        // The time is taken before the click, so it is a lower bound for the event start.
        long tapped = System.currentTimeMillis();
        third.performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR", event.getStringExtra(CalendarContract.Events.RRULE));
        assertEquals("Bogor", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // the first event is the next 07:00 on a weekday, whatever day it is now
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(begin.getTimeInMillis() > tapped);
        // The four-day bound covers the longest wait. Tapped on a Friday at 08:00, the next
        // weekday 07:00 is Monday, 71 hours later.
        assertTrue(begin.getTimeInMillis() - tapped < 4 * 24 * 3600_000L);
        assertNotEquals(Calendar.SATURDAY, begin.get(Calendar.DAY_OF_WEEK));
        assertNotEquals(Calendar.SUNDAY, begin.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void searchOpenedFromFavouritesSavesTheRouteOnce() {
        MainActivity activity = launch();
        FavoriteFragment favorites = (FavoriteFragment) choose(activity, R.id.drawer_menu_favorite);
        // The favourites button opens search marked as coming from favourites, so the row offers
        // saving instead of the calendar.
        favorites.getView().findViewById(R.id.fab_create_new).performClick();
        settle();
        SearchRouteFragment search = (SearchRouteFragment) RouteScreens.screen(activity);
        assertTrue(search.isFromFavorite);
        SearchResultFragment results = searchRoute(search, "Bogor", "Manggarai", 7, 0);
        TextView save = row(results, 0).findViewById(R.id.button_save_favorite);
        assertEquals(activity.getString(R.string.transit_button_save_favorite), save.getText().toString());

        save.performClick();
        // The second click must not add a second row.
        save.performClick();

        // A separate handle reads what the clicks stored in the database.
        RouteSearchDatabase database = new RouteSearchDatabase(activity);
        java.util.LinkedList<Departure> saved = database.getRouteSearches("title");
        database.close();
        assertEquals(1, saved.size());
        assertEquals("BOO", saved.getFirst().departureCode);
        assertEquals("MRI", saved.getFirst().arrivalCode);
        assertEquals(7, saved.getFirst().departureHour);
        assertEquals("BOO-MRI", saved.getFirst().transitions);
        // The latest toast comes from the second click and names the route "Bogor-Manggarai" at
        // "07:00".
        assertEquals(activity.getString(R.string.toast_favorite_route_exists, "Bogor-Manggarai", "07:00"),
                ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the least a ResolveInfo needs for an intent to resolve: a package and an activity
     * name made from it, e.g. "com.maps.Main".
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }
}
