package com.meldavio.infokrl.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.JakartaTime.at;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.meldavio.infokrl.R;

import app.chat.ui.MonitorListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** Job 23: the tracker shows one live monitor page per station its intent names. */
@RunWith(RobolectricTestRunner.class)
public class TrackerActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // 07:00 in Jakarta: train 1003 (BOO 07:30 to JAKK) is reported at BOO.
        server.setTime(at(7, 0));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void showsOneLivePagePerStationOfTheSegment() throws Exception {
        // The intent as SearchResultFragment.openTracker builds it for a BOO-MRI leg on BOO-JAKK.
        TrackerActivity.TrackerBuilder builder = new TrackerActivity.TrackerBuilder();
        builder.setStation("BOO-MRI");
        builder.addRoute("BOO-MRI", "BOO-JAKK");
        Intent intent = builder.buildIntent(RuntimeEnvironment.getApplication(), TrackerActivity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TrackerActivity activity = Robolectric.buildActivity(TrackerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A fix beside Cilebut names it as the nearest station of the segment, with a tap to a map.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.5306);
        fix.setLongitude(106.8007);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.positionText.getText().toString(), activity.positionText.getText().toString().startsWith("Cilebut ~"));
        assertTrue(activity.placeholderView.hasOnClickListeners());

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        List<String> titles = new ArrayList<>();
        ListView firstList = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MonitorListFragment) {
                titles.add(((TextView) fragment.getView().findViewById(R.id.text_view_title)).getText().toString());
                if (firstList == null) firstList = fragment.getView().findViewById(R.id.list_status);
            }
        }
        // Page 0 monitors the plain code BOO, page 1 the segment's far end MRI.
        assertEquals("[Bogor, Manggarai]", titles.toString());

        ListView list = firstList;
        // Page 0 is monitor action 1: its first refresh runs 500 ms after start.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("live trains from the server", list.getAdapter().getCount() > 0);
        // Train 1003 waits at Bogor for its 07:30 departure to Jakarta Kota.
        shadowOf(list).populateItems();
        assertTrue(shadowOf(list).findIndexOfItemContainingText("1003") >= 0);

        // The ad banner is docked in the screen below the pages.
        assertEquals(activity.findViewById(R.id.activity_tracker), activity.adManager.bannerAd.getParent());
    }

    @Test
    public void closedTrackerLeavesNoRefreshOrBannerQueued() {
        TrackerActivity.TrackerBuilder builder = new TrackerActivity.TrackerBuilder();
        builder.setStation("BOO-MRI");
        builder.addRoute("BOO-MRI", "BOO-JAKK");
        Intent intent = builder.buildIntent(RuntimeEnvironment.getApplication(), TrackerActivity.class);
        ActivityController<TrackerActivity> controller = Robolectric.buildActivity(TrackerActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        MonitorListFragment first = (MonitorListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);

        // Leaving page 0 and coming back queues its refresh and banner rotation again.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        controller.pause().stop().destroy();

        assertFalse(first.uiHandler.hasCallbacks(first.refreshTask));
        assertFalse(first.bannerHandler.hasCallbacks(first.bannerTask));
    }
}
