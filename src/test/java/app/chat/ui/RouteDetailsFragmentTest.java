/*
 * Robolectric tests of tapping a stop in the train details screen's stop list and the alarm menu
 * item. Each test opens TrainDetailsActivity from the followTrain1001 intent while a StandInServer
 * runs. Tests that write IS_PREMIUM as true expect a tap on row 16 to start StatusService, and a
 * second tap on that row to stop it. Tests without that preference expect the premium dialog and
 * no service. A departure code not on the route makes the alarm menu item start nothing.
 */
package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.ListView;


import com.meldavio.infokrl.R;
import com.meldavio.infokrl.service.StatusService;
import com.meldavio.infokrl.view.activity.TrainDetailsActivity;
import com.meldavio.infokrl.view.activity.TrainDetailsActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import server.StandInServer;

/** Job 25: the arrival alarm on a train's stop, behind the premium gate. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailsFragmentTest {
    /**
     * Started fresh before each test and stopped after it.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static ListView openStops() {
        // setup() creates, starts and resumes the activity; idling the main looper then runs the
        // work it queued, so the list has its rows before they are populated.
        TrainDetailsActivity activity = Robolectric.buildActivity(TrainDetailsActivity.class, TrainDetailsActivityTest.followTrain1001()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView stops = activity.findViewById(R.id.list_status);
        shadowOf(stops).populateItems();
        return stops;
    }

    @Test
    public void premiumUserStartsAndStopsTheArrivalAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // Written with commit before the activity is built, so the value is already stored when
        // the tap reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PREMIUM", true).commit();
        ListView stops = openStops();
        ShadowApplication shadowApp = shadowOf(app);
        // Drops services started while the screen was set up, so the next started service is the
        // one the tap starts.
        shadowApp.clearStartedServices();

        // Tapping MRI (row 16) marks it and hands the train to StatusService.
        shadowOf(stops).performItemClick(16);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(StatusService.class.getName(), started.getComponent().getClassName());
        assertEquals("MRI", started.getStringExtra("marked"));
        assertEquals("1001", started.getStringExtra("train_code"));
        // A default of -1 makes this fail both when the extra is missing and when it has any value
        // but 0.
        assertEquals(0, started.getIntExtra("flag", -1));
        // Rebuilds the row views so the new mark is visible in the list.
        shadowOf(stops).populateItems();
        // The first row containing the alarm text must be the tapped row 16, so the mark landed on
        // MRI and on no earlier row.
        assertTrue(shadowOf(stops).findIndexOfItemContainingText("Alarm for train") == 16);

        // Tapping the marked stop again clears the alarm and stops the service.
        shadowOf(stops).performItemClick(16);
        Intent stopped = shadowApp.getNextStoppedService();
        assertEquals(StatusService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void nonPremiumUserGetsThePremiumDialogAndNoAlarm() {
        ListView stops = openStops();
        // IS_PREMIUM is not written in this test.
        ShadowApplication shadowApp = shadowOf((Application) RuntimeEnvironment.getApplication());
        shadowApp.clearStartedServices();

        shadowOf(stops).performItemClick(16);

        // The latest dialog shown by any code, here the one opened by the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(dialog.getContext().getString(R.string.iap_dialog_message_premium), message.getText().toString());
        // Null means the tap queued no service start at all.
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void alarmMenuWithAnUnknownDepartureDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PREMIUM", true).commit();
        // The same train, but with a departure code that the stop list does not contain.
        Intent intent = TrainDetailsActivityTest.followTrain1001().putExtra("departure", "XYZ");
        TrainDetailsActivity activity = Robolectric.buildActivity(TrainDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearStartedServices();

        // Invokes the options menu item as if it were selected.
        shadowOf(activity).clickMenuItem(R.id.menu_alarm);

        assertNull(shadowApp.getNextStartedService());
    }
}
