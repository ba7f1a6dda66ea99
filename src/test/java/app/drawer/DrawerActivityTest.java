/*
 * Robolectric tests that start MainActivity from a launcher intent and check its drawer, with a
 * StandInServer started before each test and stopped after it. The tests cover which fragment each
 * drawer item puts in content_frame, signing in from a device account and disconnecting, pinning
 * monitors up to App.quickMonitorLimit with and without premium, and where the ad banner sits.
 * Every launch records its controller in started, so teardown can end each activity a test
 * created, including the second one in the pin test. The helpers move the drawer by advancing the
 * main looper one frame at a time and read results from the view tree and the default
 * SharedPreferences.
 */
package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitFor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;
import com.meldavio.infokrl.view.activity.PreferencesActivity;
import com.meldavio.infokrl.view.fragment.FavoriteFragment;
import com.meldavio.infokrl.view.fragment.SearchRouteFragment;

import de.timroes.android.listview.EnhancedListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.billing.PreferenceHelper;
import app.chat.ui.ChatConversationFragment;
import app.chat.ui.DepartureSearchFragment;
import app.chat.ui.MonitorFragment;
import app.trains.StationRouteKey;
import server.StandInServer;

/**
 * The drawer of the main screen (jobs 1, 5, 7), started as Android starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * Set by startServer; stays null if StandInServer.start throws, which is why stopServer checks
     * it.
     */
    private StandInServer server;
    /**
     * Holds every controller launch() builds, in launch order, so stopServer can end each activity
     * before the next test.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<MainActivity> controller : started) {
            // Pause, stop, destroy walks back down from the resumed state that setup() left the
            // activity in.
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- jobs 1, 5

    @Test
    public void startsOnTheMonitorWithTheDrawer() {
        MainActivity activity = launch();

        assertTrue(screen(activity) instanceof MonitorFragment);
        assertNotNull(activity.findViewById(R.id.activity_drawer));
        assertEquals(activity.getString(R.string.title_activity_search),
                ((TextView) activity.findViewById(R.id.drawer_menu_search)).getText().toString());
        // The pin button has to be visible on the monitor screen, because the pin tests click it
        // right after launch.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_menu_pin).getVisibility());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity activity = launch();

        choose(activity, R.id.drawer_menu_search);
        assertTrue(screen(activity) instanceof SearchRouteFragment);
        choose(activity, R.id.drawer_menu_search_departure);
        assertTrue(screen(activity) instanceof DepartureSearchFragment);
        choose(activity, R.id.drawer_menu_favorite);
        assertTrue(screen(activity) instanceof FavoriteFragment);
        choose(activity, R.id.drawer_menu_chat);
        assertTrue(screen(activity) instanceof ChatConversationFragment);
        choose(activity, R.id.drawer_menu_main);
        assertTrue(screen(activity) instanceof MonitorFragment);

        // Clears the log so that get(0) is the screen_view event from the settings tap and not one
        // logged by the earlier screens.
        ShadowLog.clear();
        choose(activity, R.id.drawer_menu_settings);
        assertEquals("logEvent screen_view screen_name=" + activity.getString(R.string.title_activity_settings),
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());
        // settings is another activity: the drawer keeps the screen shown underneath
        assertEquals(R.id.drawer_menu_main, activity.currentMenuId);
    }

    // ---------------------------------------------------------------- job 6

    @Test
    public void deviceAccountSignsInAndDisconnectingClearsTheProfile() {
        // The account is added before launch so that the activity finds it while starting; the
        // expected full name is the part of the address before the @.
        shadowOf(AccountManager.get(app())).addAccount(new Account("rider@example.com", "com.google"));
        MainActivity activity = launch();

        assertEquals("rider@example.com", ((TextView) activity.findViewById(R.id.user_profile_email)).getText().toString());
        assertEquals("rider", ((TextView) activity.findViewById(R.id.user_profile_fullname)).getText().toString());
        assertEquals("rider@example.com", prefs().getString("PROFILE_EMAIL", null));

        // Tapping the profile picture opens a confirmation dialog, and its positive button
        // disconnects.
        activity.findViewById(R.id.user_profile_picture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the disconnect posted, so preferences and views are updated before they
        // are checked.
        idle();

        assertNull(prefs().getString("PROFILE_EMAIL", null));
        assertEquals(activity.getString(R.string.common_signin_button_text_long),
                ((TextView) activity.findViewById(R.id.user_profile_fullname)).getText().toString());
        Intent service;
        // Other services may have been started during launch, so the queue is read until an intent
        // carries command flag 2; if the queue empties first, getNextStartedService returns null
        // and the assertion fails with its message.
        do {
            service = shadowOf(app()).getNextStartedService();
            assertNotNull("the chat service was not told", service);
        } while (service.getIntExtra("RouteChatService.CommandFlag", 0) != 2);
    }

    // ---------------------------------------------------------------- job 7

    @Test
    public void pinnedMonitorsAreKeptUpToTheLimitAndSwipedAway() {
        MainActivity activity = launch();
        // stationCodes is read by index, the same index written to MONITORING_FROM, so pin i
        // stands for stationCodes.get(i).
        PreferenceHelper helper = new PreferenceHelper(app(), App.stationDirectory);
        int limit = App.quickMonitorLimit;
        // Runs from 0 to limit inclusive, one pin more than the limit; with a limit of 5, six pins
        // are made and the oldest, index 0, should be dropped.
        for (int i = 0; i <= limit; i++) {
            // commit writes synchronously, so the click on the next line reads the new station.
            prefs().edit().putInt("MONITORING_FROM", i).putString("MONITORING_FILTERS", "").commit();
            activity.findViewById(R.id.drawer_menu_pin).performClick();
        }

        // a non-premium user keeps only the newest pins up to the limit
        EnhancedListView list = activity.findViewById(R.id.drawer_menu_latest_monitor);
        assertEquals(limit, pins(list));
        assertEquals(limit, prefs().getStringSet("MONITORING_QUICK_MONITORS", null).size());
        // The newest pin is index limit, and it is expected as the last row, at position limit -
        // 1.
        String newest = helper.stationCodes.get(limit);
        assertEquals(App.stationDirectory.findStation(newest).title, pinTitle(list, limit - 1));

        // the pins come back on the next start; a tap opens the monitor for the pinned station
        MainActivity next = launch();
        EnhancedListView nextList = next.findViewById(R.id.drawer_menu_latest_monitor);
        assertEquals(limit, pins(nextList));
        // List positions count header views; with one header and a limit of 5, the last pin is at
        // position 5.
        int last = nextList.getHeaderViewsCount() + limit - 1;
        String pinned = ((StationRouteKey) nextList.getItemAtPosition(last)).station;
        nextList.performItemClick(null, last, last);
        // Lets the fragment transaction that the item click started commit before the screen is
        // read.
        idle();
        assertEquals(pinned, screen(next).getArguments().getString("from_station"));

        // a swipe removes the pin from the list and from the stored set
        nextList.delete(0);
        assertEquals(limit - 1, pins(nextList));
        assertEquals(limit - 1, prefs().getStringSet("MONITORING_QUICK_MONITORS", null).size());
    }

    @Test
    public void premiumUsersPinPastTheLimit() throws Exception {
        // the store reports the premium purchase at launch
        BillingClient.setPurchasesForTest(app(), Collections.singletonList(new Purchase(
                "{\"productId\":\"premium\",\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "")));
        MainActivity activity = launch();
        assertTrue(prefs().getBoolean("IS_PREMIUM", false));
        int limit = App.quickMonitorLimit;
        for (int i = 0; i <= limit; i++) {
            prefs().edit().putInt("MONITORING_FROM", i).putString("MONITORING_FILTERS", "").commit();
            activity.findViewById(R.id.drawer_menu_pin).performClick();
        }

        // With premium, all limit + 1 pins are kept and none is dropped.
        assertEquals(limit + 1, pins((EnhancedListView) activity.findViewById(R.id.drawer_menu_latest_monitor)));
    }

    // ---------------------------------------------------------------- job 35 (the drawer's part)

    @Test
    public void bannerSitsUnderTheScreenAndLeavesForTheChat() {
        MainActivity activity = launch();
        View content = activity.findViewById(R.id.content_frame);
        ViewGroup parent = (ViewGroup) content.getParent();

        // The banner is added after start-up, so waitFor polls until an AdView shows up among the
        // content frame's siblings.
        assertTrue("no banner placed", waitFor(() -> banner(parent) != null));
        // The content frame's bottom margin must equal the banner's height, so the banner sits
        // below the screen instead of covering it.
        int height = ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin;
        assertEquals(banner(parent).getLayoutParams().height, height);
        assertTrue(height > 0);

        // Opening the chat removes the banner and resets the margin to 0.
        choose(activity, R.id.drawer_menu_chat);
        assertNull(banner(parent));
        assertEquals(0, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin);
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), MainActivity.class);
        // setup() drives the activity through create, start and resume until it is visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        // Runs the work that start-up posted to the main looper before the activity is handed
        // back.
        idle();
        return controller.get();
    }

    /** Opens the drawer, taps an item and lets the drawer close, which switches the screen. */
    private static void choose(MainActivity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.activity_drawer);
        drawer.openDrawer(GravityCompat.START);
        // Lets the opening slide finish, so the open check below sees the drawer fully open.
        frames(drawer);
        assertTrue("drawer not open", drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(item).performClick();
        // The screen switch happens as the drawer closes, so frames run again before any caller
        // reads screen().
        frames(drawer);
        assertFalse("drawer not closed", drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Runs a second of display frames: the drawer slides as each frame scrolls it. */
    private static void frames(DrawerLayout drawer) {
        // 60 frames of 16 ms is 960 ms, about a second; computeScroll is called each frame to move
        // the drawer's slide along.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // Runs anything left after the last frame, such as the fragment transaction that closing
        // the drawer starts.
        idle();
    }

    /**
     * Returns the first AdView among the children, or null when no banner is there.
     */
    private static AdView banner(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof AdView) {
                return (AdView) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static int pins(EnhancedListView list) {
        // The adapter count includes header views, so they are subtracted to count only the pins.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static String pinTitle(EnhancedListView list, int index) {
        ListAdapter adapter = list.getAdapter();
        // Builds the row straight from the adapter with no convertView, so its title can be read
        // without laying out the list.
        View item = adapter.getView(list.getHeaderViewsCount() + index, null, list);
        return ((TextView) item.findViewById(R.id.text_view_title)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void idle() {
        // Runs every task that is already due on the main looper, without moving the clock
        // forward.
        ShadowLooper.idleMainLooper();
    }
}
