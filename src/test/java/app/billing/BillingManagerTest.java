package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.chat.ui.SettingsFragment;
import server.StandInServer;

/**
 * Premium from Play Billing (jobs 3, 33, 34) through MainActivity and PreferencesActivity, with
 * the billing stand-in, which owns a purchase only when the test gives it one.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- job 3

    @Test
    public void launchWithoutPurchaseIsNotPremium() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        assertFalse(prefs().getBoolean("IS_PREMIUM", true));
        assertTrue(prefs().getBoolean("DISPLAY_ADS", false));
        assertNull(prefs().getString("PURCHASE_TOKEN", null));
    }

    @Test
    public void launchRestoresThePurchaseTheStoreOwns() throws Exception {
        BillingClient.setPurchasesForTest(app(), Collections.singletonList(purchase("token-3", true)));

        Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        assertTrue(prefs().getBoolean("IS_PREMIUM", false));
        assertEquals("token-3", prefs().getString("PURCHASE_TOKEN", null));
        // the first time premium is seen, ads are turned off
        assertFalse(prefs().getBoolean("DISPLAY_ADS", true));
    }

    // ---------------------------------------------------------------- job 33

    @Test
    public void purchaseFlowWithoutPaymentEndsWithoutPremium() {
        PreferencesActivity activity = launchPreferences();

        click(settings(activity).donatePref);

        // the flow for "premium" was launched and waits for the store, which never answers
        assertEquals("premium", activity.billingHelper.skuDetails.getSku());
        assertFalse(prefs().getBoolean("IS_PREMIUM", false));
        assertTrue(BillingClient.getPurchasesForTest(app()).isEmpty());
    }

    @Test
    public void purchaseFromTheStoreIsAcknowledgedAndSavesPremium() throws Exception {
        PreferencesActivity activity = launchPreferences();
        click(settings(activity).donatePref);

        BillingClient.completePurchaseFlowForTest(app(), ok(), Collections.singletonList(purchase("token-33", false)));
        idle();

        assertTrue(BillingClient.getPurchasesForTest(app()).get(0).isAcknowledged());
        assertTrue(prefs().getBoolean("IS_PREMIUM", false));
        assertEquals("token-33", prefs().getString("PURCHASE_TOKEN", null));
        assertEquals(activity.getString(R.string.iap_dialog_message_premium_success),
                settings(activity).donatePref.getSummary().toString());
    }

    // ---------------------------------------------------------------- job 34

    @Test
    public void consumingThePurchaseResetsPremium() throws Exception {
        BillingClient.setPurchasesForTest(app(), Collections.singletonList(purchase("token-34", true)));
        prefs().edit().putBoolean("IS_PREMIUM", true).putString("PURCHASE_TOKEN", "token-34").commit();
        PreferencesActivity activity = launchPreferences();

        click(settings(activity).donatePref);
        // confirm the consumption (with its backup) in the dialog
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(BillingClient.getPurchasesForTest(app()).isEmpty());
        assertFalse(prefs().getBoolean("IS_PREMIUM", true));
        assertNull(prefs().getString("PURCHASE_TOKEN", null));
        assertEquals(activity.getString(R.string.preference_donate_summary),
                settings(activity).donatePref.getSummary().toString());
    }

    // ---------------------------------------------------------------- helpers

    private static PreferencesActivity launchPreferences() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        idle();
        assertTrue("billing setup did not finish", activity.purchasing);
        return activity;
    }

    private static SettingsFragment settings(PreferencesActivity activity) {
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference as the preference screen does. */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    private static Purchase purchase(String token, boolean acknowledged) throws JSONException {
        JSONObject json = new JSONObject()
                .put("orderId", "GPA.0000-" + token)
                .put("packageName", "com.meldavio.infokrl")
                .put("productId", "premium")
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token)
                .put("acknowledged", acknowledged);
        return new Purchase(json.toString(), "");
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }
}
