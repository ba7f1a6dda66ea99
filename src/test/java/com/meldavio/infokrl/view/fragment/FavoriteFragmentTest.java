/*
 * Checks the favourites screen reached from its drawer item against routes written straight into
 * RouteSearchDatabase before the app starts. Each test stores its routes through the favourite
 * helper, closes that handle, then launches and opens the screen with RouteScreens. It then drives
 * rows built fresh from the list adapter. Row buttons are checked through the intents they start,
 * and removal through the adapter count and a second database handle. The sort choice is read back
 * from the default shared preferences, where the screen keeps it.
 */
package com.meldavio.infokrl.view.fragment;

import static com.meldavio.infokrl.view.fragment.RouteScreens.choose;
import static com.meldavio.infokrl.view.fragment.RouteScreens.launch;
import static com.meldavio.infokrl.view.fragment.RouteScreens.settle;
import static com.meldavio.infokrl.view.fragment.RouteScreens.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;
import com.meldavio.infokrl.view.activity.ScheduleActivity;
import com.meldavio.infokrl.view.activity.TrackerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.timetable.Departure;
import app.transit.db.RouteSearchDatabase;

/**
 * The favourites screen (job 21) from its drawer item: the saved routes, their order, removing one,
 * and opening a saved route's schedule and tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    @Test
    public void listsSortsRemovesAndOpensSavedRoutes() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the database or the screen is touched.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RouteSearchDatabase profile = new RouteSearchDatabase(app);
        // Bogor leaves at hour 7 and Jakarta Kota at hour 6, so time order and name order put a
        // different route first.
        profile.insertRouteSearch(favourite("Bogor-Manggarai", "BOO", "MRI", 7));
        profile.insertRouteSearch(favourite("Jakarta Kota-Bogor", "JAKK", "BOO", 6));
        profile.close();

        // The test's database handle is already closed when the app starts and opens the same
        // routes.
        MainActivity activity = launch();
        FavoriteFragment favorites = (FavoriteFragment) choose(activity, R.id.drawer_menu_favorite);
        ListView list = favorites.getView().findViewById(R.id.list);

        // by departure time first, then by name from the menu, which is kept for next time
        assertEquals("Jakarta Kota", title(list, 0));
        // Sorting by name puts "Bogor" ahead of "Jakarta Kota", the reverse of the time order
        // checked just above.
        tapMenu(favorites.getView().findViewById(R.id.toolbar_favorite), R.id.menu_sort_name);
        assertEquals("Bogor", title(list, 0));
        // The stored value is the order the menu choice keeps for the next visit: title first,
        // then departure time.
        assertEquals("title, departure_time",
                PreferenceManager.getDefaultSharedPreferences(app).getString("FAVORITE_SORT_BY", null));

        // The row is built after the name sort, so position 0 is the Bogor to Manggarai route, and
        // its buttons act on that route.
        View bogor = list.getAdapter().getView(0, null, list);
        bogor.findViewById(R.id.button_schedule).performClick();
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("BOO", schedule.getStringExtra("from_station"));
        // A default of -1 makes a missing hour extra fail rather than pass.
        assertEquals(7, schedule.getIntExtra("from_time_hour", -1));
        // The schedule intent carries a list under the key "BOO-MRI", the route's transitions
        // string, and its second entry is the arrival code.
        assertEquals("MRI", schedule.getStringArrayListExtra("BOO-MRI").get(1));

        bogor.findViewById(R.id.button_realtime_position).performClick();
        Intent tracker = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), tracker.getComponent().getClassName());
        // The tracker gets its legs under "from_station", with the route's transitions string as
        // the second entry.
        assertEquals("BOO-MRI", tracker.getStringArrayListExtra("from_station").get(1));

        // removing asks first; confirming deletes the saved route
        bogor.findViewById(R.id.button_remove_favorite).performClick();
        // The remove button only opens a dialog; nothing is deleted until the positive button is
        // clicked.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion and list refresh run on the main looper, so the checks below wait until it
        // has been idled.
        settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Jakarta Kota", title(list, 0));
        // A fresh handle shows that the row is gone from the database, not just from the adapter.
        profile = new RouteSearchDatabase(app);
        assertEquals(1, profile.getRouteSearches("title").size());
        profile.close();
    }

    @Test
    public void aSavedRouteTheTimetableNoLongerJoinsOpensNoSchedule() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // saved with an earlier timetable that still had the station "OLD"
        RouteSearchDatabase profile = new RouteSearchDatabase(app);
        // "OLD" is a code that the current timetable has no station for.
        profile.insertRouteSearch(favourite("Bogor-Old", "BOO", "OLD", 7));
        profile.close();

        MainActivity activity = launch();
        FavoriteFragment favorites = (FavoriteFragment) choose(activity, R.id.drawer_menu_favorite);
        ListView list = favorites.getView().findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_schedule).performClick();

        // A null here means the schedule button started no activity at all for a route the
        // timetable can't serve.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds a saved route whose transitions string joins the two codes with a dash, e.g. "BOO"
     * and "MRI" give "BOO-MRI", the key the schedule and tracker checks look up.
     */
    private static Departure favourite(String title, String from, String to, int hour) {
        Departure route = new Departure();
        route.routeName = title;
        route.departureCode = from;
        route.arrivalCode = to;
        route.departureHour = hour;
        route.transitions = from + "-" + to;
        return route;
    }

    /**
     * Reads the departure title from a row that the adapter builds anew, so the result follows the
     * adapter's current order.
     */
    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text_view_title_departure)).getText().toString();
    }
}
