/*
 * Drives MainActivity and IntentReceiverActivity under Robolectric, with a StandInServer running
 * for each test. Each launched controller is recorded in started, so the after-method can pause,
 * stop and destroy it before the server stops. The deep-link test resolves a browsable view intent
 * to the receiver, follows the intent it forwards and inspects the fragment MainActivity shows.
 * The purchase tests launch from a launcher intent and read the premium, ads and token keys back
 * from default shared preferences.
 */
package com.meldavio.infokrl.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.chat.ui.MonitorFragment;
import server.StandInServer;

/**
 * The main activity's own parts: deep links (job 4) and the premium state restored at launch
 * (job 3).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;
    /**
     * Holds every controller built here, so teardown also reaches activities that a failed
     * assertion left running.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<?> controller : started) {
            // Activities are torn down first, while the server is still up.
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- job 4

    @Test
    public void monitorLinkOpensTheMonitorForItsStation() {
        Uri uri = Uri.parse("http://commuter.example/monitor/mri/bogor,jakk");
        Intent link = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app().getPackageName());
        // Resolving with the package set checks that the manifest routes this link to
        // IntentReceiverActivity rather than straight to MainActivity.
        ResolveInfo receiver = app().getPackageManager().resolveActivity(link, 0);
        assertEquals(IntentReceiverActivity.class.getName(), receiver.activityInfo.name);

        ActivityController<IntentReceiverActivity> forwarding =
                Robolectric.buildActivity(IntentReceiverActivity.class, link.setClassName(app(), receiver.activityInfo.name)).setup();
        started.add(forwarding);
        // The receiver only forwards: it finishes at once and leaves the forwarded intent as its
        // next started activity.
        assertTrue(forwarding.get().isFinishing());
        Intent forwarded = shadowOf(forwarding.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());

        MainActivity main = start(forwarded);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(screen instanceof MonitorFragment);
        // The lower-case mri in the path arrives upper-cased as from_station. The comma-separated
        // segment after it is split into an upper-cased list of route codes.
        assertEquals("MRI", screen.getArguments().getString("from_station"));
        assertEquals(Arrays.asList("BOGOR", "JAKK"), screen.getArguments().getStringArrayList("route_codes"));
        // The departure label shows the station's title from the station directory, not its code.
        assertEquals(App.stationDirectory.findStation("MRI").title,
                ((TextView) main.findViewById(R.id.text_departure)).getText().toString());
    }

    // ---------------------------------------------------------------- job 3

    @Test
    public void withoutPurchasesTheUserIsNotPremiumAndSeesAds() {
        start(launcher());

        // Each default is the opposite of the expected value, so each check fails if the key was
        // never written. PURCHASE_TOKEN must be absent altogether.
        assertFalse(prefs().getBoolean("IS_PREMIUM", true));
        assertTrue(prefs().getBoolean("DISPLAY_ADS", false));
        assertFalse(prefs().contains("PURCHASE_TOKEN"));
    }

    @Test
    public void anOwnedPurchaseRestoresPremiumAndTurnsAdsOff() throws Exception {
        // A purchase of product premium carrying token-1, set up before launch; the launch must
        // copy that token into PURCHASE_TOKEN.
        Purchase purchase = new Purchase("{\"productId\":\"premium\",\"purchaseToken\":\"token-1\","
                + "\"purchaseState\":1,\"acknowledged\":true}", "");
        BillingClient.setPurchasesForTest(app(), Collections.singletonList(purchase));

        start(launcher());

        assertTrue(prefs().getBoolean("IS_PREMIUM", false));
        assertEquals("token-1", prefs().getString("PURCHASE_TOKEN", null));
        assertFalse(prefs().getBoolean("DISPLAY_ADS", true));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity start(Intent intent) {
        // idleMainLooper after setup runs work posted during launch before the test reads any
        // state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static Intent launcher() {
        // Same action and category as a home-screen launch, with no extras.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The application's default shared preferences, where the premium checks read their keys.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }
}
