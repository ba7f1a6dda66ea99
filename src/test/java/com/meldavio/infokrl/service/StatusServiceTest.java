/*
 * Exercises StatusService under Robolectric against a StandInServer whose clock each test sets
 * through JakartaTime.at. Every test starts the service through start, which builds it from an
 * intent and runs one start command. It then checks that notification 0 carries the initializing
 * title and waits until a later pass replaces it. Tests then drive the service by passing the
 * intents saved in its notification's content, action or alarm PendingIntents straight to
 * onStartCommand. They check the posted notification, the scheduled alarm and whether the service
 * stopped itself.
 */
package com.meldavio.infokrl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.JakartaTime.at;
import static testing.Waits.waitFor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;
import com.meldavio.infokrl.view.activity.TrackerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.timetable.ClockTime;
import app.trains.RealtimeFetcher;
import app.trains.Train;
import app.trains.TrainResolver;
import server.StandInServer;

/**
 * Job 26: the station monitor in a notification, started with the intent the main screen's alarm
 * menu sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusServiceTest {

    /**
     * The one station code used for every extra in startMonitor, for the expected-title fetch, for
     * the schedule lookup and for the assertions on station text.
     */
    private static final String STATION = "MRI";

    /**
     * A new server is started before each test and stopped after it, so a clock set in one test
     * does not reach the next.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // 07:30 in Jakarta, when the shipped timetable's morning trains run
        server.setTime(at(7, 30));
    }

    @After
    public void stopServer() throws Exception {
        // The null check keeps a failure inside StandInServer.start from adding a
        // NullPointerException during teardown.
        if (server != null) server.stop();
    }

    @Test
    public void startPostsTheServersTrainAndStopEndsTheMonitor() {
        Context app = RuntimeEnvironment.getApplication();
        StatusService service = startMonitor();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The service may show any train the server reports, as an arrival or a departure. So for
        // each train a RealtimeFetcher returns for the same station, both formatted titles go into
        // the set of allowed titles.
        Set<String> expected = new HashSet<>();
        RealtimeFetcher fetcher = new RealtimeFetcher(app, App.stationDirectory);
        fetcher.stationCode = STATION;
        for (Train train : fetcher.fetchTrains()) {
            expected.add(String.format(app.getString(R.string.commuter_status_title_arrival), train.getDisplayName()));
            expected.add(String.format(app.getString(R.string.commuter_status_title_departure), train.getDisplayName()));
        }
        // Membership is checked rather than equality with one fixed title, because which train and
        // which direction get shown is left to the service.
        String shown = title(shadowOf(manager).getNotification(0));
        assertTrue(shown + " not among " + expected, expected.contains(shown));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A non-null next alarm shows that the service queued its following refresh pass.
        assertNotNull("next pass not scheduled", shadowOf(alarms).getNextScheduledAlarm());

        // flag 2, as the notification's stop action sends it
        Intent stop = shadowOf(service.createActionIntent(2)).getSavedIntent();
        // startId 2 follows the 1 used by start. Handling the stop intent must clear notification
        // 0 and leave the service stopped by itself.
        service.onStartCommand(stop, 0, 2);

        assertNull(shadowOf(manager).getNotification(0));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tappingTheNotificationOpensTheMonitorScreenAndEndsTheService() {
        Context app = RuntimeEnvironment.getApplication();
        StatusService service = startMonitor();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the tap sends the notification's content intent (flag 4) back to the service
        Notification notification = shadowOf(manager).getNotification(0);
        // getSavedIntent unwraps the PendingIntent to the intent it would deliver, so calling
        // onStartCommand directly plays the system's delivery of the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        service.onStartCommand(tap, 0, 2);

        // The opened screen is MainActivity, marked with the boolean extra service.
        // TrackerBuilder.parseIntent can still read its station list, so the intent carries the
        // tracker extras for the monitored station.
        Intent opened = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertNotNull("no screen opened", opened);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("service", false));
        TrackerActivity.TrackerBuilder builder = new TrackerActivity.TrackerBuilder();
        builder.parseIntent(opened);
        assertEquals(STATION, builder.stations.get(0));
        // Opening the screen must also remove notification 0 and stop the service.
        assertNull(shadowOf(manager).getNotification(0));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTrainAtTheMarkedStationCanBeSkipped() {
        // the moment train 1001 stands at the station, by the app's own timetable
        Context app = RuntimeEnvironment.getApplication();
        // The due time is read from the app's own schedule database rather than fixed here, which
        // keeps the server clock and the app's timetable in step for train 1001.
        ClockTime due = TrainResolver.findSchedule("1001", STATION, ((App) app).scheduleDatabase);
        server.setTime(at(due.hour, due.minute));
        StatusService service = startMonitor();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // At the due time the text names train 1001 entering the station. The skip action is then
        // found by its label, because the position of actions is not checked.
        Notification arrived = shadowOf(manager).getNotification(0);
        assertEquals(String.format(app.getString(R.string.commuter_status_route_service_enter_target), "1001", STATION),
                text(arrived));
        Notification.Action skip = null;
        for (Notification.Action action : arrived.actions) {
            if (action.title.toString().equals(app.getString(R.string.commuter_status_route_service_skip))) skip = action;
        }
        assertNotNull("no skip action", skip);

        // flag 7 from the action: the next pass leaves the train out and follows the next one
        service.onStartCommand(shadowOf(skip.actionIntent).getSavedIntent(), 0, 2);
        String ready = String.format(app.getString(R.string.commuter_status_route_service_ready), STATION);
        // The next pass completes asynchronously, so waitFor polls until the notification text
        // becomes the ready message for the station.
        assertTrue("no next train", waitFor(() -> ready.equals(text(shadowOf(manager).getNotification(0)))));
        // The exact string [1001] shows that skipList holds the skipped code once and nothing
        // else.
        assertEquals("[1001]", service.skipList.toString());
    }

    @Test
    public void arrivalAlarmFollowsTheTrainToAStopBeforeTheMonitoredStation() {
        // train 1009, monitored at Tebet, left Pondok Cina at 17:09 and reaches Pasar Minggu at 17:25
        Context app = RuntimeEnvironment.getApplication();
        server.setTime(at(17, 10));
        // The intent is built by hand rather than through startMonitor: departure TEB, arrival
        // JAKK, current POC, marked PSM, train_code 1009, has_depart false and flag 0.
        Intent intent = new Intent(app, StatusService.class);
        intent.putExtra("departure", "TEB");
        intent.putExtra("arrival", "JAKK");
        intent.putExtra("current", "POC");
        intent.putExtra("marked", "PSM");
        intent.putExtra("train_code", "1009");
        intent.putExtra("has_depart", false);
        intent.putExtra("flag", 0);
        StatusService service = start(intent);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first pass names train 1009 and the marked stop PSM in its follow-ready text.
        assertEquals(String.format(app.getString(R.string.commuter_status_route_service_follow_ready), "1009", "PSM"),
                text(shadowOf(manager).getNotification(0)));

        // the next pass, as the alarm delivers it, finds the train standing at Pasar Minggu
        server.setTime(at(17, 25));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm in the shadow's list, so getNextScheduledAlarm
        // on the next line can take it and pass its saved intent to onStartCommand.
        assertTrue("next pass not scheduled", waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null));
        service.onStartCommand(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent(), 0, 2);
        String arriving = String.format(app.getString(R.string.commuter_status_route_service_enter_target), "1009", "PSM");
        assertTrue("no arrival", waitFor(() -> arriving.equals(text(shadowOf(manager).getNotification(0)))));
        // from Android 8 the notification's channel gives the vibration
        assertTrue(manager.getNotificationChannel(shadowOf(manager).getNotification(0).getChannelId()).shouldVibrate());
        // The alarm taken above was removed from the shadow's list, so null here means the arrival
        // pass queued no further alarm.
        assertNull("passes go on", shadowOf(alarms).getNextScheduledAlarm());
    }

    /** Starts the service as SearchMonitorFragment does (no flag: 0, no destination filter). */
    private static StatusService startMonitor() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, StatusService.class);
        intent.putExtra("departure", STATION);
        intent.putExtra("arrival", STATION);
        intent.putExtra("current", STATION);
        intent.putExtra("marked", STATION);
        intent.putExtra("destination_filter", new ArrayList<String>());
        return start(intent);
    }

    /**
     * Creates the service, runs one startCommand with startId 1, then blocks until the first
     * refresh pass has posted. The returned instance is the one later onStartCommand calls go to.
     */
    private static StatusService start(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ServiceController<StatusService> controller = Robolectric.buildService(StatusService.class, intent).create();
        controller.startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String initializing = app.getString(R.string.commuter_status_route_service_initializing);
        // This check runs synchronously right after the first command: notification 0 must already
        // exist with the initializing title.
        assertEquals(initializing, title(shadowOf(manager).getNotification(0)));

        // the refresh pass replaces it with the train the server reports first
        assertTrue("no train notification", waitFor(() -> {
            Notification notification = shadowOf(manager).getNotification(0);
            // Waits for a non-null notification 0 whose title differs from the initializing one.
            return notification != null && !initializing.equals(title(notification));
        }));
        return controller.get();
    }

    private static String text(Notification notification) {
        // Null-safe because getNotification(0) returns null once the service has cleared it.
        // String.valueOf turns a missing text extra into the string null rather than throwing.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT));
    }

    private static String title(Notification notification) {
        // Not null-safe; each caller passes a notification already posted or checks for null
        // first.
        return String.valueOf(notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE));
    }
}
