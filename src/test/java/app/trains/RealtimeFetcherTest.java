/*
 * Starts StandInServer before each test and stops it after, unless a test has already stopped it.
 * RealtimeFetcher then runs against that server with the app's own schedule database and station
 * directory. The server clock is set from TrainResolver's schedule, so the expected train comes
 * from the same timetable the resolver later matches against. A last test gives Train.computeDelay
 * a GMT+07:00 calendar just before midnight, to check how a departure just after midnight is
 * treated.
 */
package app.trains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testing.JakartaTime.at;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.route.RouteFinder;
import app.timetable.ClockTime;
import server.StandInServer;

/**
 * Data side of job 9: encrypt, token, access realtime and decrypt on the stand-in server give the
 * trains heading to a station, and TrainResolver matches them to the shipped timetable.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeFetcherTest {

    private static final String STATION = "MRI";
    private static final String TRAIN = "1001";

    private StandInServer server;
    private App app;

    @Before
    public void startServer() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        // The field is null when a test has stopped the server itself, so it is not stopped twice.
        if (server != null) server.stop();
    }

    @Test
    public void trainsHeadingToTheStationAreResolvedAgainstTheTimetable() {
        // ten minutes before the train is due at the station, by the app's own timetable
        ClockTime due = TrainResolver.findSchedule(TRAIN, STATION, app.scheduleDatabase);
        // 10 * 60_000 is ten minutes in milliseconds; for a train due 08:39, the server clock
        // reads 08:29.
        server.setTime(at(due.hour, due.minute) - 10 * 60_000L);

        RealtimeFetcher fetcher = new RealtimeFetcher(app, App.stationDirectory);
        // The fetch gets a lowercase code while the timetable lookups below use uppercase STATION,
        // so both cases must lead to the same station.
        fetcher.stationCode = STATION.toLowerCase();
        ArrayList<Train> trains = fetcher.fetchTrains();

        // errorMessage serves as the assertion message, so a failed fetch reports its reason.
        assertFalse(fetcher.errorMessage, fetcher.failed);
        Train train = null;
        for (Train each : trains) {
            // every reported train stops at the station in the shipped timetable
            assertNotNull(each.trainCode, TrainResolver.findSchedule(each.trainCode, STATION, app.scheduleDatabase));
            if (each.trainCode.equals(TRAIN)) train = each;
        }
        assertNotNull("train " + TRAIN + " not reported", train);
        // The train is still approaching, so its current station must differ from the target and
        // must be a code the directory knows.
        assertNotEquals(STATION, train.atStation);
        assertNotNull(App.stationDirectory.findStation(train.atStation));

        RouteFinder finder = new RouteFinder(app.scheduleDatabase, App.stationDirectory);
        // resolveTrain fills the schedules, icon and priority; the arrival it sets must equal the
        // due time read at the start.
        TrainResolver.resolveTrain(train, STATION, app.scheduleDatabase, finder);
        assertEquals(due.hour, train.arrivalSchedule.hour);
        assertEquals(due.minute, train.arrivalSchedule.minute);
        assertNotNull(train.departureSchedule);
        // the route code named a line of the app, so the train takes that line's background
        assertNotEquals(R.drawable.rounded_background_default, train.iconRes);
        assertTrue(train.priority != 0);
    }

    @Test
    public void stoppedServerLeavesAnEmptyListAndAnError() throws Exception {
        // Stopping the server and nulling the field makes the fetch find no server, and keeps
        // stopServer from stopping it again.
        server.stop();
        server = null;

        RealtimeFetcher fetcher = new RealtimeFetcher(app, App.stationDirectory);
        fetcher.stationCode = STATION;
        ArrayList<Train> trains = fetcher.fetchTrains();

        assertTrue(fetcher.failed);
        assertTrue(trains.isEmpty());
        assertFalse(fetcher.errorMessage.isEmpty());
    }

    @Test
    public void aDepartureJustAfterMidnightIsAheadJustBeforeIt() {
        // Trace: the departure is 00:05 and now is 23:55. Reading 00:05 as the same day would make
        // it 23h50m past, so the test expects it to count as ten minutes ahead: not passed, with
        // no delay.
        Train train = new Train();
        train.departureSchedule = new ClockTime();
        train.departureSchedule.minute = 5;
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        now.setTimeInMillis(at(23, 55));

        train.computeDelay(now);

        assertFalse(train.passed);
        assertEquals(0, train.delayMinutes);
    }
}
