/*
 * Tests ScheduleActivity by reaching it as a user does. openSchedule launches MainActivity, runs a
 * Bogor to Manggarai search at 07:00 through the RouteScreens helpers, taps the first result's
 * schedule button, and builds the activity from the intent that tap starts. The schedule is a
 * pager of hourly RouteScheduleFragment pages, and page waits until a given hour's page has loaded
 * its trains before tests read its adapter views. The first test seeds RouteSearchDatabase with a
 * platform and delay for train 1003 at BOO. The second registers a calendar handler and drives the
 * save, calendar and monitor taps, and the third opens the screen with missing or empty
 * transitions.
 */
package com.meldavio.infokrl.view.activity;

import static com.meldavio.infokrl.view.fragment.RouteScreens.choose;
import static com.meldavio.infokrl.view.fragment.RouteScreens.launch;
import static com.meldavio.infokrl.view.fragment.RouteScreens.row;
import static com.meldavio.infokrl.view.fragment.RouteScreens.screen;
import static com.meldavio.infokrl.view.fragment.RouteScreens.searchRoute;
import static com.meldavio.infokrl.view.fragment.RouteScreens.settle;
import static com.meldavio.infokrl.view.fragment.RouteScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.fragment.SearchRouteFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import app.chat.ui.MonitorFragment;
import app.chat.ui.RouteMapFragment;
import app.chat.ui.RouteScheduleFragment;
import app.chat.ui.SearchResultFragment;
import app.transit.db.RouteSearchDatabase;

/**
 * The schedule screen (jobs 17 to 20), opened from a route search result as a user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
    @Before
    public void allowStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before each test, ahead of any activity launch.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---------------------------------------------------------------- job 17

    @Test
    public void showsTheRoutesTrainsHourByHourWithTodaysPlatformAndDelay() {
        RouteSearchDatabase profile = new RouteSearchDatabase(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = profile.getWritableDatabase();
        // Both rows carry the database's own today date for train 1003 at BOO, which the screen
        // must show as today's platform 3 and 4-minute delay.
        db.insert("frequent_platform", null, values("code", "1003", "station", "BOO", "platform", 3, "created_at", profile.getTodayDate()));
        db.insert("average_delay", null, values("code", "1003", "station", "BOO", "delay", 4, "created_at", profile.getTodayDate()));
        // Closing releases this helper's connection before the screen opens its own.
        profile.close();

        ScheduleActivity schedule = openSchedule();

        assertEquals(schedule.getString(R.string.title_activity_schedule), schedule.getSupportActionBar().getTitle().toString());
        // 24 pages, one for each hour of the day; the current item 7 matches the 07:00 search
        // hour.
        assertEquals(24, schedule.pager.getAdapter().getCount());
        assertEquals(7, schedule.pager.getCurrentItem());
        RouteScheduleFragment page = page(schedule, 7);
        // getView with a null convertView inflates a fresh row for position 0, the boarding
        // station, without laying out or scrolling the list.
        View boarding = page.transitAdapter.getView(0, null, page.statusList);
        assertEquals("Bogor", ((TextView) boarding.findViewById(R.id.text_view_title)).getText().toString());
        LinearLayout trains = boarding.findViewById(R.id.listTimelines);
        // Exactly one train, 1003, is listed under Bogor on the 07 page. Its platform and delay
        // texts come from the seeded rows, and the delay text is upper-cased.
        assertEquals(1, trains.getChildCount());
        View train = trains.getChildAt(0);
        assertEquals("1003", ((TextView) train.findViewById(R.id.text_view_departure_train_code)).getText().toString());
        assertEquals(schedule.getString(R.string.commuter_status_platform_number_compact, 3),
                ((TextView) train.findViewById(R.id.text_view_platform)).getText().toString());
        assertEquals(schedule.getString(R.string.commuter_status_schedule_late_minute, 4).toUpperCase(),
                ((TextView) train.findViewById(R.id.text_view_late_minute)).getText().toString());
        // The last adapter position is the arrival station.
        View arrival = page.transitAdapter.getView(page.transitAdapter.getCount() - 1, null, page.statusList);
        assertEquals("Manggarai", ((TextView) arrival.findViewById(R.id.text_view_title)).getText().toString());

        RouteMapFragment map = (RouteMapFragment) schedule.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        // The map fragment's station list runs from the route's first code to its last.
        assertEquals("BOO", map.stations.getFirst().code);
        assertEquals("MRI", map.stations.getLast().code);
    }

    // ---------------------------------------------------------------- jobs 18, 19, 20

    @Test
    public void savesAndRemovesTheRouteAddsADepartureToTheCalendarAndOpensTheMonitor() {
        Application app = RuntimeEnvironment.getApplication();
        // A handler is registered for the calendar insert intent before the screen opens, so that
        // intent resolves when the departure time is tapped.
        Intent calendar = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.calendar";
        handler.activityInfo.name = "com.calendar.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(calendar, handler);
        ScheduleActivity schedule = openSchedule();
        RouteScheduleFragment page = page(schedule, 7);

        // job 18: the first tap saves the route, a second one removes it again
        page.favoriteButton.performClick();
        RouteSearchDatabase profile = new RouteSearchDatabase(app);
        // The saved route's transitions string is the code pair joined by a hyphen, BOO-MRI.
        assertEquals(1, profile.getRouteSearches("title").size());
        assertEquals("BOO-MRI", profile.getRouteSearches("title").getFirst().transitions);
        page.favoriteButton.performClick();
        assertEquals(0, profile.getRouteSearches("title").size());
        // After removal, the button's drawable is again built from ic_action_not_important.
        assertEquals(R.drawable.ic_action_not_important, shadowOf(page.favoriteButton.getDrawable()).getCreatedFromResId());
        profile.close();

        // job 19: a departure's time adds it to the calendar
        View boarding = page.transitAdapter.getView(0, null, page.statusList);
        LinearLayout trains = boarding.findViewById(R.id.listTimelines);
        // Taps the time of the first train under the boarding row.
        trains.getChildAt(0).findViewById(R.id.text_view_departure_time).performClick();
        Intent event = shadowOf(schedule).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Bogor", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        Calendar begin = Calendar.getInstance();
        // The begin time is read in the default time zone that Calendar.getInstance also uses, so
        // hour 7 and minute 30 match the 07:30 departure.
        begin.setTimeInMillis(event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(7, begin.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, begin.get(Calendar.MINUTE));
        // on the next weekday that has it still to come: a weekend day moves on to Monday
        assertTrue(begin.after(Calendar.getInstance()));
        assertTrue(begin.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && begin.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);

        // job 20: a station opens the monitor for it
        page.statusList.performItemClick(boarding, 0, 0);
        Intent monitor = shadowOf(schedule).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), monitor.getComponent().getClassName());
        // The monitor intent is handed to a fresh MainActivity, whose shown screen must be a
        // MonitorFragment for BOO.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, monitor).setup().get();
        settle();
        Fragment shown = screen(main);
        assertTrue(shown instanceof MonitorFragment);
        assertEquals("BOO", shown.getArguments().getString("from_station"));
    }

    @Test
    public void opensWithNoTransitionsAsAnEmptyScheduleThatSavesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs twice: once with no transitions extra at all and once with an empty list. Both must
        // give an empty schedule.
        for (ArrayList<String> transitions : Arrays.asList(null, new ArrayList<String>())) {
            Intent intent = new Intent(app, ScheduleActivity.class).putExtra("from_station", "BOO")
                    .putExtra("to_station", "MRI").putExtra("from_time_hour", 7);
            if (transitions != null) {
                intent.putStringArrayListExtra("transitions", transitions);
            }
            ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
            settle();
            RouteScheduleFragment page = page(schedule, 7);
            // Page 7 still appears and finishes loading, but with zero rows.
            assertEquals(0, page.transitAdapter.getCount());

            // Tapping favorite on an empty schedule must leave the icon unchanged and write no
            // route.
            page.favoriteButton.performClick();
            assertEquals(R.drawable.ic_action_not_important, shadowOf(page.favoriteButton.getDrawable()).getCreatedFromResId());
            RouteSearchDatabase profile = new RouteSearchDatabase(app);
            assertEquals(0, profile.getRouteSearches("title").size());
            profile.close();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Searches Bogor to Manggarai at 07:00 and opens the schedule of the one journey found. */
    private static ScheduleActivity openSchedule() {
        MainActivity activity = launch();
        SearchRouteFragment search = (SearchRouteFragment) choose(activity, R.id.drawer_menu_search);
        // The last two arguments give the hour and minute, 07:00.
        SearchResultFragment results = searchRoute(search, "Bogor", "Manggarai", 7, 0);
        row(results, 0).findViewById(R.id.button_schedule).performClick();
        // Robolectric records the started intent without launching it, so it is read from the
        // shadow and built into an activity here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        settle();
        return schedule;
    }

    /** The page of an hour, once its trains are loaded. */
    private static RouteScheduleFragment page(ScheduleActivity schedule, int hour) {
        // A one-element array, because the lambda can only capture effectively final locals; the
        // predicate stores its match in it.
        RouteScheduleFragment[] found = new RouteScheduleFragment[1];
        waitFor("schedule page " + hour, () -> {
            for (Fragment fragment : schedule.getSupportFragmentManager().getFragments()) {
                // Both the hour and dataLoaded are checked, since a page can exist before its
                // trains have loaded.
                if (fragment instanceof RouteScheduleFragment && ((RouteScheduleFragment) fragment).fromHour == hour
                        && ((RouteScheduleFragment) fragment).dataLoaded) {
                    found[0] = (RouteScheduleFragment) fragment;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Builds ContentValues from alternating keys and values. An Integer value is stored as a
     * number and any other value is cast to String; for example, "code", "1003", "platform", 3
     * stores a string code and an integer platform. An odd argument count or another value type
     * throws.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) {
                values.put((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return values;
    }
}
