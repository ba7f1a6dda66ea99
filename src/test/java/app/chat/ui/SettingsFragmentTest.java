/*
 * Robolectric tests of the settings screen hosted by PreferencesActivity, driven as a user would
 * drive it: open() builds the activity, click() taps a preference's row, and the test then checks
 * saved preferences, started intents, the latest dialog or the requests queued with the download
 * manager. A StandInServer is started before each test; after it, every activity in started is
 * paused, stopped and destroyed, and only then is the server stopped. The timetable tests change
 * the version the server publishes, the billing tests pass purchases in through BillingClient's
 * test hooks, and waitFor polls for results that arrive later.
 */
package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.AboutActivity;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.billing.BillingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

/**
 * The settings screen (jobs 33, 34, 36, 37), started as Android starts PreferencesActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Not final: the newer-timetable test replaces it with a server started on other files, and
     * stopServer stops whichever one is current.
     */
    private StandInServer server;
    /**
     * Every controller built in a test, kept so the after hook can tear each activity down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        // Activities go down first, so nothing they started still talks to the server while it
        // stops.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Null when StandInServer.start() threw in the before hook.
        if (server != null) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- job 37

    @Test
    public void refreshIntervalIsSavedFromItsDialog() {
        SettingsFragment settings = open();

        click(settings, R.string.preference_key_refresh_interval);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.common_seekbar_dialog_seekbar);
        // The dialog's bar opens at 20.
        assertEquals(20, bar.getProgress());
        bar.setProgress(40);
        // Calls the listener as the end of a drag would; setProgress alone does not reach
        // onStopTrackingTouch.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The bar's 40 is saved unchanged.
        assertEquals(40, prefs().getInt("MONITORING_REFRESH_INTERVAL", 0));
        String summary = find(settings, R.string.preference_key_refresh_interval).getSummary().toString();
        // The summary is formatted with 50 while 40 is stored.
        assertTrue(summary, summary.endsWith(settings.getString(R.string.preference_refresh_interval_message, 50)));
    }

    @Test
    public void versionOpensTheAboutScreenWithTheAppsIds() {
        // Written before the screen opens, so the About screen shows it.
        prefs().edit().putString("GCM_REGISTRATION_UUID", "uuid-1").commit();
        SettingsFragment settings = open();

        click(settings, R.string.preference_key_version);
        Intent next = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        // Added to started so that this activity is destroyed after the test as well.
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, next).setup();
        started.add(about);
        assertEquals("uuid-1", ((TextView) about.get().findViewById(R.id.text_view_gcm_uuid)).getText().toString());
    }

    @Test
    public void rateAndContactOpenTheStoreAndTheBrowser() {
        // The exact intents the screen is expected to start; filterEquals compares action, data,
        // type, class, package and categories, but not extras.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app().getPackageName()));
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_dev"));
        // Registers an app for each intent, so starting it resolves to a handler.
        install(store, "store");
        install(page, "browser");
        SettingsFragment settings = open();

        click(settings, R.string.preference_key_rate);
        assertTrue(store.filterEquals(shadowOf(settings.getActivity()).getNextStartedActivity()));
        click(settings, R.string.preference_key_contact);
        assertTrue(page.filterEquals(shadowOf(settings.getActivity()).getNextStartedActivity()));
    }

    // ---------------------------------------------------------------- job 36

    @Test
    public void timetableNotNewerThanTheInstalledOneIsReported() {
        SettingsFragment settings = open();

        click(settings, R.string.preference_key_timetable);

        // Formatted with an empty argument and compared by prefix, so only the text before the
        // placeholder has to match.
        String expected = settings.getString(R.string.timetable_version_dialog_new_version_not_available, "");
        assertTrue("no answer shown", waitFor(() -> message().startsWith(expected)));
        // No download may be requested when the server's timetable is not newer.
        assertTrue(shadowOf(downloads()).getRequestCount() == 0);
    }

    @Test
    public void newerTimetableIsDownloadedOverTheInstalledOne() throws Exception {
        // the server publishes a newer timetable than the one the app ships
        String newer = "2099-01-01T00:00:00";
        // Stopped so it can start again on the same port with the changed files.
        server.stop();
        File sql = File.createTempFile("timetable", ".sql");
        String text = new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_SQL)), StandardCharsets.UTF_8);
        // Group 1 captures up to and including the opening quote of the version insert, and the
        // characters up to the closing quote are replaced, so VALUES ('old') becomes VALUES
        // ('2099-01-01T00:00:00').
        Files.write(sql.toPath(), text.replaceAll("(INSERT INTO version \\(timestamp\\) VALUES \\(')[^']*", "$1" + newer)
                .getBytes(StandardCharsets.UTF_8));
        File published = File.createTempFile("infokrl", ".db");
        Files.copy(Paths.get(StandInServer.DEFAULT_DB), published.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // DELETE journal mode writes the update into the main file rather than a write-ahead log,
        // so the copy the server sends carries it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(published,
                new SQLiteDatabase.OpenParams.Builder().setJournalMode("DELETE").build());
        db.execSQL("update version set timestamp = ?", new Object[]{newer});
        db.close();
        // Serves the edited SQL and database, both carrying the newer version.
        server = StandInServer.start(StandInServer.DEFAULT_PORT, sql, published);
        SettingsFragment settings = open();
        // The app's own copy of the database, whose version row is read at the end.
        File installed = app().getDatabasePath("infokrl.db");

        // the server answers after the dialog is shown; the answer reaches the dialog on the main
        // thread only, so nothing starts while that thread waits
        server.setAnswerDelay(1000);
        click(settings, R.string.preference_key_timetable);
        // The test thread sleeps without idling the main looper, so no request can be queued yet
        // after 2.5 seconds.
        Thread.sleep(2500);
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        // waitFor then polls until exactly one download request is queued.
        assertTrue("no download started", waitFor(() -> shadowOf(downloads()).getRequestCount() == 1));

        // the device's download service fetches the file and reports it done
        long id = prefs().getLong("TIMETABLE_DOWNLOAD_REFERENCE_ID", -1);
        String url = shadowOf(shadowOf(downloads()).getRequest(id)).getUri().toString();
        assertEquals(app().getString(R.string.database_download_address), url);
        // The file the download writes: the timetable title string, in the app's external files
        // folder.
        File target = new File(app().getExternalFilesDir(null), app().getString(R.string.preference_timetable_title));
        // The test fetches the URL itself and writes the body to the target file.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
             FileOutputStream out = new FileOutputStream(target)) {
            out.write(response.body().bytes());
        }
        // Reports completion for the saved id, which leads the app to install the fetched file.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        String done = settings.getString(R.string.timetable_version_dialog_downloaded, "");
        assertTrue(message(), waitFor(() -> message().startsWith(done)));
        // The installed database now carries the server's newer version.
        assertEquals(newer, version(installed));
    }

    // ---------------------------------------------------------------- jobs 33, 34

    @Test
    public void buyingPremiumSavesItOnlyWhenTheStoreCompletesThePurchase() throws Exception {
        SettingsFragment settings = open();

        click(settings, R.string.preference_key_donate);
        idle();
        // Only opening the purchase flow must not grant premium.
        assertFalse(prefs().getBoolean("IS_PREMIUM", false));

        // Delivers an OK result with one unacknowledged purchase in state 1.
        BillingClient.completePurchaseFlowForTest(app(),
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase(false, 1)));
        assertTrue(waitFor(() -> prefs().getBoolean("IS_PREMIUM", false)));
        // The purchase's token is saved with the premium flag.
        assertEquals("token-1", prefs().getString("PURCHASE_TOKEN", null));
        assertEquals(settings.getString(R.string.iap_dialog_message_premium_success),
                find(settings, R.string.preference_key_donate).getSummary().toString());
    }

    @Test
    public void aPurchaseStillPendingGivesNoPremium() throws Exception {
        SettingsFragment settings = open();
        click(settings, R.string.preference_key_donate);
        idle();

        BillingClient.completePurchaseFlowForTest(app(),
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase(false, 4)));
        idle();

        // Premium stays off even though the store's result is OK.
        assertFalse(prefs().getBoolean("IS_PREMIUM", false));
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(settings.getString(R.string.iap_dialog_title_error), title.getText().toString());
    }

    @Test
    public void consumingThePurchaseEndsPremium() throws Exception {
        // The store holds an acknowledged purchase, and the preferences already mark the user
        // premium with its token.
        BillingClient.setPurchasesForTest(app(), Collections.singletonList(purchase(true, 1)));
        prefs().edit().putBoolean("IS_PREMIUM", true).putString("PURCHASE_TOKEN", "token-1").commit();
        SettingsFragment settings = open();
        // The activity's billing manager, whose client is swapped so the consume call can be
        // watched.
        BillingManager billing = ((PreferencesActivity) settings.getActivity()).billingHelper;
        // A one-element array so the anonymous client can store the thread it sees.
        Thread[] consumer = new Thread[1];
        billing.billingClient = noteConsumeThread(billing.billingClient, consumer);

        click(settings, R.string.preference_key_donate);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the consume dialog that the donate tap opens for a premium user.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The default is true, so a removed key still counts as premium; only a stored false
        // passes.
        assertTrue(waitFor(() -> !prefs().getBoolean("IS_PREMIUM", true)));
        // The consumed purchase no longer appears in the store's list.
        assertTrue(BillingClient.getPurchasesForTest(app()).isEmpty());
        assertEquals(settings.getString(R.string.iap_dialog_message_consume_success), message());
        // the consume was asked for off the screen's thread
        assertNotEquals(Looper.getMainLooper().getThread(), consumer[0]);

        // confirming ends the purchasing session: billing reports its service disconnected
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The purchasing flag is cleared once the disconnect is reported.
        assertFalse(((PreferencesActivity) settings.getActivity()).purchasing);
    }

    // ---------------------------------------------------------------- helpers

    private SettingsFragment open() {
        // setup() creates, starts and resumes the activity, and the controller is noted for the
        // after hook.
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        started.add(controller);
        idle();
        // The settings fragment sits in the content view of the framework fragment manager.
        return (SettingsFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Preference find(SettingsFragment settings, int key) {
        // Looks the preference up by the key held in the string resource.
        return settings.findPreference(settings.getString(key));
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingsFragment settings, int key) {
        Preference preference = find(settings, key);
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Matches rows by identity with the preference object, not by key or title.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // Clicks through the list as a tap would, then runs what the click queued.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test when no row holds that preference.
        throw new AssertionError("not on the screen: " + preference.getKey());
    }

    /** Installs an app that opens this intent. */
    private static void install(Intent intent, String packageName) {
        // A resolver entry for the intent, so the package manager reports an app that handles it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields an empty string while there is no dialog or the dialog has no message view, so
        // waitFor lambdas can poll before the dialog appears.
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    private static String version(File database) {
        // Opened read-only; the test only reads the version row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select timestamp from version", null)) {
            // Fails when the version table is empty; otherwise the first row's timestamp is
            // returned.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            db.close();
        }
    }

    private static Purchase purchase(boolean acknowledged, int state) throws Exception {
        // Builds a premium purchase with token-1 and the given acknowledged flag and state; the
        // signature is empty.
        return new Purchase("{\"productId\":\"premium\",\"purchaseToken\":\"token-1\",\"purchaseState\":" + state + ","
                + "\"acknowledged\":" + acknowledged + "}", "");
    }

    /** The store's client, noting the thread that asks it to consume. */
    private static BillingClient noteConsumeThread(BillingClient client, Thread[] consumer) {
        // Passes each call on to the wrapped client; consumeAsync also records the calling thread
        // first.
        return new BillingClient() {
            @Override public boolean isReady() { return client.isReady(); }
            @Override public void startConnection(BillingClientStateListener l) { client.startConnection(l); }
            @Override public void endConnection() { client.endConnection(); }
            @Override public Purchase.PurchasesResult queryPurchases(String type) { return client.queryPurchases(type); }
            @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { client.querySkuDetailsAsync(p, l); }
            @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return client.launchBillingFlow(a, p); }
            @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { client.acknowledgePurchase(p, l); }
            @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {
                consumer[0] = Thread.currentThread();
                client.consumeAsync(p, l);
            }
        };
    }

    private static DownloadManager downloads() {
        return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void idle() {
        // Runs every task queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
