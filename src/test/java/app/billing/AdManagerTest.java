/*
 * Launches MainActivity under Robolectric against a local server started for each test, then
 * checks AdManager's banner and interstitial through its fields and the default shared
 * preferences. Each test depends on @Before clearing App.settingsLoaded so that the activity
 * fetches the server settings again. It also depends on @After tearing down the activity before
 * the server. The interval test calls shouldShowInterstitial directly after writing
 * ADS_INTERSTITIAL_LAST_SHOWN.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitFor;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import server.StandInServer;

/**
 * Ads on the main screen (job 35): AdManager places the banner and loads the interstitial with the
 * settings from the server, removes them when ads are turned off, and keeps the interstitial
 * interval.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // the settings are fetched again by this start
        App.settingsLoaded = false;
    }

    /**
     * The activity is torn down before the server stops. Both are null-checked because a test can
     * fail before launch() runs.
     */
    @After
    public void stopServer() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void bannerIsPlacedUnderTheContentAndRemovedWhenAdsAreTurnedOff() {
        MainActivity activity = launch();
        AdManager ads = activity.adManager;
        assertTrue("no banner placed", waitFor(() -> ads.bannerAd != null && ads.bannerAd.getParent() != null));
        View content = activity.findViewById(R.id.content_frame);
        // The banner shares the parent of content_frame, so it sits beside the content rather than
        // inside it.
        assertEquals(content.getParent(), ads.bannerAd.getParent());
        assertTrue(ads.interstitialAd.isLoaded());

        // a premium user turns ads off; the next resume removes them
        View banner = ads.bannerAd;
        prefs().edit().putBoolean("DISPLAY_ADS", false).commit();
        // pause().resume() runs the resume path again without recreating the activity, and idle()
        // then runs whatever that posted to the main looper.
        controller.pause().resume();
        idle();

        assertNull(banner.getParent());
        assertFalse(ads.hasAds());
    }

    @Test
    public void serverSettingsTurnTheBannerOff() throws Exception {
        // This is set before launch() because the settings are read as the activity starts. The
        // interstitial still loads while the banner stays null.
        server.settings.addProperty("BannerEnabled", false);
        MainActivity activity = launch();
        AdManager ads = activity.adManager;

        assertTrue("no interstitial", waitFor(() -> ads.interstitialAd != null && ads.interstitialAd.isLoaded()));
        assertNull(ads.bannerAd);
    }

    @Test
    public void interstitialWaitsForItsInterval() {
        MainActivity activity = launch();
        controller.windowFocusChanged(true);
        AdManager ads = activity.adManager;
        assertTrue("no interstitial", waitFor(() -> ads.interstitialAd != null && ads.interstitialAd.isLoaded()));
        // 10 minutes × 60 × 1000 = 600,000 ms, and the 1000L literal makes the product a long.
        long interval = App.interstitialInterval * 60 * 1000L;
        assertEquals(10, App.interstitialInterval);

        // the first check only starts the interval
        prefs().edit().remove("ADS_INTERSTITIAL_LAST_SHOWN").commit();
        assertFalse(ads.shouldShowInterstitial(activity));
        assertTrue(prefs().getLong("ADS_INTERSTITIAL_LAST_SHOWN", 0) > 0);

        long now = Calendar.getInstance().getTimeInMillis();
        // Last shown 600,000 − 60,000 = 540,000 ms ago, one minute short of the interval, so no
        // interstitial is due yet.
        prefs().edit().putLong("ADS_INTERSTITIAL_LAST_SHOWN", now - interval + 60000).commit();
        assertFalse(ads.shouldShowInterstitial(activity));

        // Exactly 600,000 ms before a now taken just before the call, so the elapsed time is at
        // least the interval. The boundary itself counts as due.
        prefs().edit().putLong("ADS_INTERSTITIAL_LAST_SHOWN", now - interval).commit();
        assertTrue(ads.shouldShowInterstitial(activity));
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, as a normal launch
        // would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
