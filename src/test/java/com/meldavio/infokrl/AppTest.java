/*
 * Uses the App that Robolectric builds from the manifest, whose onCreate has already run when a
 * test starts. It reads the static station directory, the schedule database and the writable
 * profile database. The first test checks what start-up leaves: stations, timetable rows, an empty
 * route_search table and the notification channels. The second seeds dated rows into two profile
 * tables, runs onCreate again by hand, and checks that only today's rows survive the purge.
 */
package com.meldavio.infokrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Job 1: the application Robolectric creates from the manifest opens the shipped databases and
 * purges the rows of earlier days.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startOpensShippedDatabasesAndCreatesChannels() {
        App app = (App) RuntimeEnvironment.getApplication();

        // StationDirectory was read through Room from the shipped infokrl.db.
        assertEquals("Manggarai", App.stationDirectory.findStation("MRI").title);
        assertEquals(18, App.stationDirectory.mainStations.size());

        // The same asset opened through SQLiteAssetHelper holds the timetable.
        SQLiteDatabase schedule = app.scheduleDatabase.getReadableDatabase();
        // Pins the schema version of the shipped schedule asset; a new asset with another version
        // must update this value.
        assertEquals(225, schedule.getVersion());
        assertEquals(24, app.scheduleDatabase.getSchedules("1001").size());

        // profile was opened writable and its tables were there for the purge.
        SQLiteDatabase profile = app.database.getReadableDatabase();
        Cursor cursor = profile.rawQuery("select count(*) from route_search", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getInt(0));
        cursor.close();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Set<String> channels = new HashSet<>();
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            channels.add(channel.getId());
        }
        // Ids are gathered into a set, so the count is of distinct channels.
        assertEquals(4, channels.size());
        assertTrue(channels.contains(app.getString(R.string.notification_channel_monitoring_update)));
    }

    @Test
    public void nextStartPurgesRowsFromBeforeToday() {
        App app = (App) RuntimeEnvironment.getApplication();
        SQLiteDatabase profile = app.database.getWritableDatabase();
        // Adds one row per table for today, nine days back and three hundred days back, each coded
        // 'd' plus its age (for example d9); only d0 carries today's date.
        for (int daysBack : new int[]{0, 9, 300}) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -daysBack);
            // Formatting in Locale.US keeps the date as plain ASCII digits in yyyy-MM-dd order
            // whatever the device locale.
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            profile.execSQL("insert into frequent_platform (code, station, platform, created_at) values (?, 'BOO', 1, ?)",
                    new Object[]{"d" + daysBack, date});
            profile.execSQL("insert into average_delay (code, station, delay, created_at) values (?, 'BOO', 1, ?)",
                    new Object[]{"d" + daysBack, date});
        }

        // Calling onCreate again reruns the start-up purge over the rows just inserted.
        app.onCreate();

        for (String table : new String[]{"frequent_platform", "average_delay"}) {
            // group_concat joins the remaining codes with commas, so a result of exactly d0 means
            // today's row was kept and both older rows were removed.
            Cursor cursor = app.database.getReadableDatabase().rawQuery("select group_concat(code) from " + table, null);
            assertTrue(cursor.moveToFirst());
            assertEquals(table, "d0", cursor.getString(0));
            cursor.close();
        }
    }
}
