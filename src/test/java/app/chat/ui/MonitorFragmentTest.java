/*
 * Drives the live monitor on the main screen under Robolectric. Each test launches MainActivity
 * from a launcher intent and reaches the search and list fragments as children of the
 * MonitorFragment in content_frame. A fresh StandInServer is started before each test, with its
 * clock set to a morning time. Saved state goes through the default shared preferences, written
 * either directly by saveMonitor or through the picker and filter dialogs, and later launches in
 * the same test read it back.
 */
package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.JakartaTime.at;
import static testing.Waits.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.service.StatusService;
import com.meldavio.infokrl.view.activity.MainActivity;
import com.meldavio.infokrl.view.activity.TrackerActivity;
import com.meldavio.infokrl.view.activity.TrainDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.billing.PreferenceHelper;
import app.route.Line;
import app.trains.Train;
import server.StandInServer;

/**
 * The live monitor on the main screen (jobs 8 to 13), started as Android starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorFragmentTest {

    /** A station of the shipped timetable with trains to several destinations. */
    private static final String STATION = "MRI";

    /**
     * Null after a test stops the server early, so stopServer skips it.
     */
    private StandInServer server;
    /**
     * Controllers built by launch(), destroyed in stopServer in launch order.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // the port may still be held by another run's server for a moment
        for (int attempt = 0; server == null; attempt++) {
            try {
                // Only a BindException is retried; any other failure ends setup at once.
                server = StandInServer.start();
            } catch (java.net.BindException e) {
                // Attempts run from 0 to 60, so a busy port is tried 61 times with 60 one-second
                // waits before the exception is passed on.
                if (attempt == 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        // 07:30 in Jakarta, when the shipped timetable's morning trains run
        server.setTime(at(7, 30));
    }

    @After
    public void stopServer() throws Exception {
        // Activities are destroyed before the server is stopped.
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- job 8

    @Test
    public void pickedStationAndFilterAreSavedAndRestored() {
        // Nothing is saved yet, so the screen starts from its defaults.
        MainActivity activity = launch();
        SearchMonitorFragment search = search(activity);

        // pick the station in the picker dialog, narrowed by its search box
        activity.findViewById(R.id.text_departure).performClick();
        idle();
        // The picker opened by the departure field is the latest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The station's title is typed into the search box, so the list narrows to that station
        // and row 0 is STATION.
        String title = App.stationDirectory.findStation(STATION).title;
        ((EditText) picker.findViewById(R.id.station_picker_search)).setText(title);
        RecyclerView list = picker.findViewById(R.id.station_picker_list);
        // Laid out by hand, because a list that is not laid out has no child views and
        // getChildAt(0) would return null.
        layout(list);
        list.getChildAt(0).performClick();
        idle();

        // tick the first destination in the filter dialog and confirm
        menu(search, R.id.menu_filter);
        // The filter menu item shows its choices in the dialog's ListView, which is laid out the
        // same way before clicking.
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = filter.getListView();
        layout(items);
        items.performItemClick(items.getChildAt(0), 0, 0);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        SharedPreferences prefs = prefs();
        // MONITORING_FROM stores the station's position in PreferenceHelper's station code list,
        // not the code itself.
        int index = new PreferenceHelper(app(), App.stationDirectory).stationCodes.indexOf(STATION);
        assertEquals(index, prefs.getInt("MONITORING_FROM", -1));
        // Filters are saved as text; ticking only row 0 gives the string 0.
        assertEquals("0", prefs.getString("MONITORING_FILTERS", null));

        // the next start shows both again
        MainActivity next = launch();
        // After a fresh launch, the departure field shows the station title again.
        assertEquals(title, ((TextView) next.findViewById(R.id.text_departure)).getText().toString());
        String firstMain = App.stationDirectory.mainStations.keySet().iterator().next();
        // Filter index 0 comes back as the first key of mainStations, so the ticked row stands for
        // that station.
        assertEquals(firstMain, search(next).toStations.get(0));
    }

    // ---------------------------------------------------------------- job 9

    @Test
    public void liveTrainsOfTheStationAreListedAndFiltered() {
        // The first main station is the destination that filter 0 selects, as the previous test
        // shows.
        String destination = App.stationDirectory.mainStations.keySet().iterator().next();
        saveMonitor(STATION, "0");
        MainActivity activity = launch();

        // The search button starts the monitor for the saved station.
        activity.findViewById(R.id.fab_search).performClick();
        MonitorListFragment monitor = monitor(activity);
        // trainList holds every train the server sent, before any filtering.
        assertTrue("no trains from the server", waitFor(() -> monitor.trainList.size() > 0));
        // Idling lets the adapter refresh from trainList.
        idle();

        // every listed train runs to or through the filtered destination, and others are left out
        ListView list = activity.findViewById(R.id.list_status);
        assertTrue(list.getAdapter().getCount() > 0);
        // Fewer rows than trains shows that the filter removed some.
        assertTrue(list.getAdapter().getCount() < monitor.trainList.size());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Train train = (Train) list.getAdapter().getItem(i);
            // The line between the train's origin and destination, or null when the route finder
            // knows none.
            Line line = (Line) monitor.routeFinder.findLine(train.origin, train.destination);
            // The train code in the assert message names the row that failed.
            assertTrue(train.trainCode, destination.equals(train.destination)
                    || (line != null && line.containsStation(destination)));
        }
    }

    @Test
    public void timedRefreshFetchesAgainAndAFailedPullShowsTheError() throws Exception {
        // An empty filter string keeps every destination.
        saveMonitor(STATION, "");
        MainActivity activity = launch();
        activity.findViewById(R.id.fab_search).performClick();
        MonitorListFragment monitor = monitor(activity);
        // train 1201 passes Manggarai at 07:52
        assertTrue(waitFor(() -> codes(monitor).contains("1201")));

        // the timed refresh (every 30 s by default) fetches the trains of a later time
        server.setTime(at(8, 45));
        // Advancing the main looper by 30 seconds of fake time fires the timed refresh, which
        // fetches against the server's new 08:45 clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // By 08:45, 1201 has passed and 1004 is running, so the list was replaced and not only
        // added to.
        assertTrue(waitFor(() -> !codes(monitor).contains("1201") && codes(monitor).contains("1004")));

        // a pull with the server gone fetches again and fails
        server.stop();
        // Set to null so that stopServer skips it.
        server = null;
        monitor.onRefresh();
        // snackbarText is null while no snackbar is shown, so it is checked before its text is
        // searched for 127.0.0.1.
        assertTrue("no error shown", waitFor(() -> snackbarText(activity) != null
                && snackbarText(activity).contains("127.0.0.1")));
    }

    // ---------------------------------------------------------------- job 10

    @Test
    public void trainRowOpensItsDetailsOnlyWithTheStoragePermission() {
        saveMonitor(STATION, "");
        MainActivity activity = launch();
        activity.findViewById(R.id.fab_search).performClick();
        MonitorListFragment monitor = monitor(activity);
        // With the empty filter, adapter.getCount counts every listed train.
        assertTrue("no trains from the server", waitFor(() -> monitor.adapter.getCount() > 0));
        ListView list = activity.findViewById(R.id.list_status);
        // Drains the starts made during launch, so a null later means the click started nothing.
        while (shadowOf(activity).getNextStartedActivity() != null) { }

        // without the storage permission the row only asks for it
        shadowOf(list).performItemClick(0);
        // Without READ_EXTERNAL_STORAGE granted, the click starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Granted on the application shadow, which the activity's permission check also reads.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extras carry the clicked train's code and the monitored station.
        assertEquals(((Train) list.getAdapter().getItem(0)).trainCode, details.getStringExtra("train_code"));
        assertEquals(STATION, details.getStringExtra("departure"));
    }

    // ---------------------------------------------------------------- job 11

    @Test
    public void alarmAsksNonPremiumUsersToUpgrade() {
        // IS_PREMIUM is not set, so the user counts as non-premium.
        MainActivity activity = launch();
        menu(search(activity), R.id.menu_alarm);

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.iap_dialog_message_premium), message.getText().toString());
        // No service is started while the upgrade dialog is shown.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void alarmStartsTheStationMonitorForPremiumUsers() {
        // commit rather than apply, so the flag is written before launch reads it.
        prefs().edit().putBoolean("IS_PREMIUM", true).commit();
        saveMonitor(STATION, "");
        MainActivity activity = launch();
        menu(search(activity), R.id.menu_alarm);

        // The alarm starts StatusService for the saved station.
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull(service);
        assertEquals(StatusService.class.getName(), service.getComponent().getClassName());
        assertEquals(STATION, service.getStringExtra("departure"));
    }

    // ---------------------------------------------------------------- job 12

    @Test
    public void trackerPageTitleOpensTheStationMonitor() {
        TrackerActivity.TrackerBuilder builder = new TrackerActivity.TrackerBuilder();
        // The route's first station is STATION, which the page shows as its title and later passes
        // on.
        builder.addRoute(STATION, "AK");
        Intent intent = builder.buildIntent(app(), TrackerActivity.class);
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class, intent).setup().get();
        idle();

        MonitorListFragment page = null;
        // If several MonitorListFragments exist, the last one in the list is kept.
        for (Fragment fragment : tracker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MonitorListFragment) {
                page = (MonitorListFragment) fragment;
            }
        }
        assertNotNull(page);
        assertEquals(App.stationDirectory.findStation(STATION).title, page.titleView.getText().toString());
        // Tapping the page's placeholder starts MainActivity.
        page.placeholderLayout.performClick();

        Intent opened = shadowOf(tracker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Parsing the opened intent with a new builder shows that the route travels in its extras,
        // with STATION first.
        TrackerActivity.TrackerBuilder parsed = new TrackerActivity.TrackerBuilder();
        parsed.parseIntent(opened);
        assertEquals(STATION, parsed.stations.get(0));
    }

    // ---------------------------------------------------------------- job 13

    @Test
    public void firstRunTipsShowOnlyOnce() {
        // Robolectric gives each test fresh preferences, so this launch counts as the first run.
        MainActivity activity = launch();
        ShowcaseView tip = showingTip(activity);
        assertNotNull("no tip on the first run", tip);
        // dismiss the tip and the one that follows it
        while (tip != null) {
            // The showcase's own button dismisses the tip; idling lets a following tip appear.
            tip.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
            idle();
            tip = showingTip(activity);
        }

        MainActivity next = launch();
        // The second launch in the same test sees that the tips were already shown and shows none.
        assertNull(showingTip(next));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), MainActivity.class);
        // setup runs create, start and resume and makes the activity visible; the controller is
        // kept so teardown can destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private static List<String> codes(MonitorListFragment monitor) {
        List<String> codes = new ArrayList<>();
        // Iterates a copy taken all at once, so the loop never walks the live list that a refresh
        // may be changing.
        for (Train train : new ArrayList<>(monitor.trainList)) {
            codes.add(train.trainCode);
        }
        return codes;
    }

    private static Application app() {
        // The application Robolectric created for this test.
        return ApplicationProvider.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void saveMonitor(String station, String filters) {
        // A station missing from stationCodes is stored as -1.
        int index = new PreferenceHelper(app(), App.stationDirectory).stationCodes.indexOf(station);
        prefs().edit().putInt("MONITORING_FROM", index).putString("MONITORING_FILTERS", filters).commit();
    }

    private static Fragment child(MainActivity activity, int id) {
        // The search and list fragments are children of the MonitorFragment in content_frame, not
        // of the activity.
        MonitorFragment host = (MonitorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return host.getChildFragmentManager().findFragmentById(id);
    }

    private static SearchMonitorFragment search(MainActivity activity) {
        return (SearchMonitorFragment) child(activity, R.id.fragment_monitor_search);
    }

    private static MonitorListFragment monitor(MainActivity activity) {
        return (MonitorListFragment) child(activity, R.id.fragment_monitor_list);
    }

    private static void menu(SearchMonitorFragment search, int id) {
        Toolbar toolbar = search.toolbar;
        // Performs the menu action directly, without opening the overflow menu.
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now.
        ShadowLooper.idleMainLooper();
    }

    private static void layout(View view) {
        // A fixed 480 by 800 size with EXACTLY makes the view lay out its first rows as children.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static String snackbarText(MainActivity activity) {
        // Searches the whole window from the decor view, not only the activity's content.
        TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static ShowcaseView showingTip(MainActivity activity) {
        return find(activity.getWindow().getDecorView(), ShowcaseView.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        // Depth-first, parent before children; the first match in that order is returned, cast
        // without a type check.
        if (view.getId() == id) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A match must itself be VISIBLE, and a ShowcaseView must also report isShowing; the
        // parents' visibility is not checked.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
                && (!(view instanceof ShowcaseView) || ((ShowcaseView) view).isShowing())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view in the tree matches.
        return null;
    }
}
