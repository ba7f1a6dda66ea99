/*
 * Starts StandInServer before each test, fills its settings object, then calls App.loadSettings
 * and waits on a latch that either callback releases. The App fields read afterwards are static,
 * so each test checks what the latest load left behind. An answer that cannot be parsed, or no
 * answer at all, must leave settingsLoaded false and the resource defaults in place.
 */
package com.meldavio.infokrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import server.StandInServer;

/**
 * Job 2: App.loadSettings reads the remote ad settings from {api_address_proxy}settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void serverSettingsAreApplied() throws Exception {
        // Properties go into the server's settings object before the load, because loadSettings
        // reads them when it asks the server.
        server.settings.addProperty("InterstitialEnabled", false);
        server.settings.addProperty("RetryCount", 7);
        server.settings.addProperty("InterstitialInterval", 25);

        load();

        assertTrue(App.settingsLoaded);
        assertFalse(App.interstitialEnabled);
        assertEquals(7, App.retryCount);
        assertEquals(25, App.interstitialInterval);
    }

    @Test
    public void nonNumericCountStillAnswersWithTheDefaults() throws Exception {
        // A string where a number is expected fails the whole load: settingsLoaded stays false and
        // retryCount keeps its resource value.
        server.settings.addProperty("RetryCount", "three");

        load();

        App app = (App) RuntimeEnvironment.getApplication();
        assertFalse(App.settingsLoaded);
        assertEquals(app.getResources().getInteger(R.integer.ads_retry_trial), App.retryCount);
    }

    @Test
    public void unreachableServerKeepsTheResourceDefaults() throws Exception {
        server.stop();
        server = null;

        load();

        App app = (App) RuntimeEnvironment.getApplication();
        assertFalse(App.settingsLoaded);
        assertEquals(app.getResources().getInteger(R.integer.ads_retry_trial), App.retryCount);
        assertEquals(app.getResources().getInteger(R.integer.ads_interstitial_interval), App.interstitialInterval);
    }

    private static void load() throws InterruptedException {
        // Both onFailure and onResponse count down, so the wait ends whichever way the request
        // goes.
        CountDownLatch done = new CountDownLatch(1);
        ((App) RuntimeEnvironment.getApplication()).loadSettings(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                done.countDown();
            }
        });
        // The wait is bounded at ten seconds; a false from await means neither callback ran.
        assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
    }
}
