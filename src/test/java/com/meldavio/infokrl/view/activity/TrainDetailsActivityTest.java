/*
 * Opens TrainDetailsActivity with the intent from followTrain1001 against a StandInServer set to
 * 06:10 Jakarta time. The first test checks the stop list, the tabs, the map markers and the share
 * menu, polling the main looper until followedTrain is set by the server refresh. The second edits
 * infokrl.db before launch so the activity loads a station table with two stops closed, then
 * checks that its station and stop lists stay index-aligned.
 */
package com.meldavio.infokrl.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.JakartaTime.at;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meldavio.infokrl.R;

import app.chat.ui.RouteMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import server.StandInServer;

/** Job 24: the details screen of one followed train. */
@RunWith(RobolectricTestRunner.class)
public class TrainDetailsActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // 06:10 in Jakarta: train 1001 (BOO 05:30 to JAKK 06:55) is on its way.
        server.setTime(at(6, 10));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The intent MonitorListFragment sends when a train row at MRI is tapped. */
    public static Intent followTrain1001() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, TrainDetailsActivity.class);
        intent.putExtra("from", "BOO");
        intent.putExtra("to", "JAKK");
        intent.putExtra("departure", "MRI");
        intent.putExtra("current", "BOO");
        intent.putExtra("train_code", "1001");
        intent.putExtra("has_depart", true);
        return intent;
    }

    @Test
    public void showsStopsAndMapRefreshesFromServerAndShares() throws Exception {
        TrainDetailsActivity activity = Robolectric.buildActivity(TrainDetailsActivity.class, followTrain1001()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Route page: one row per stop of train 1001, BOO through JAKK.
        ListView stops = activity.findViewById(R.id.list_status);
        // 24 rows, one per stop from BOO to JAKK, and two tabs, the route and map pages.
        assertEquals(24, stops.getAdapter().getCount());
        TabLayout tabs = activity.findViewById(R.id.details_tabs);
        assertEquals(2, tabs.getTabCount());

        // The refresh asks the server; the train's live position replaces the one it came with.
        for (int i = 0; i < 200 && activity.followedTrain == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("train 1001 found in the server's answer", activity.followedTrain);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // The assertion message is the current station, so a failure shows where the train was
        // placed.
        assertTrue(activity.currentStation, !"BOO".equals(activity.currentStation));
        shadowOf(stops).populateItems();
        // A row containing Train must appear, and not as the first row.
        assertTrue(shadowOf(stops).findIndexOfItemContainingText("Train ") > 0);

        // Map page: a marker per stop plus the position marker.
        ((ViewPager) activity.findViewById(R.id.details_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RouteMapFragment map = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RouteMapFragment) map = (RouteMapFragment) fragment;
        }
        assertNotNull(map.map);
        // 25 markers: one for each of the 24 stops plus the position marker.
        assertEquals(25, map.map.getMarkers().size());

        // Share: a chooser around a plain-text intent naming the train and its ends.
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_share);
        Intent chooser = shadow.getNextStartedActivity();
        // The share intent is wrapped in a chooser; the plain-text intent is the chooser's
        // EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("text/plain", shared.getType());
        assertTrue(text, text.contains("1001") && text.contains("Bogor") && text.contains("Jakarta Kota"));
    }

    @Test
    public void stopsStayPairedWithStationsWhenInactiveStopsAreDropped() {
        // Two neighbouring stops of train 1001, Bojong Gede and Citayam, are closed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("infokrl.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE station SET is_active = 0 WHERE code IN (?, ?)", new Object[]{"BJD", "CTA"});
        db.close();

        TrainDetailsActivity activity = Robolectric.buildActivity(TrainDetailsActivity.class, followTrain1001()).setup().get();

        // With two of the 24 stops closed, 22 remain. Each index must pair a station with a stop
        // of the same code, which fails if a stop is dropped from one list but not the other.
        assertEquals(22, activity.stations.size());
        assertEquals(activity.stations.size(), activity.stops.size());
        for (int i = 0; i < activity.stations.size(); i++) {
            assertEquals(activity.stations.get(i).code, activity.stops.get(i).stationCode);
        }
    }
}
