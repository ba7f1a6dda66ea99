/*
 * Starts StandInServer before each test. After each test it tears down any MainActivity the test
 * opened, then stops the server. Pushes and token refreshes are built as Intents carrying the
 * messaging event actions, and Robolectric delivers them straight to
 * FirebaseMessagingHandlerService through create and startCommand. Results are read back from the
 * shadow NotificationManager, the default shared preferences and the fragment shown in
 * MainActivity. GCM_REGISTRATION_ID holds the rider's own id, and pushes whose user-id matches it
 * are skipped.
 */
package com.meldavio.infokrl.chat.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.chat.ui.ChatConversationFragment;
import server.StandInServer;

/**
 * A chat push delivered as the host delivers it (job 32): an Intent to the messaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingHandlerServiceTest {

    private StandInServer server;
    private ActivityController<MainActivity> opened;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        if (opened != null) {
            // Pause, stop and destroy follow lifecycle order, so an activity opened by a test does
            // not linger into the next one.
            opened.pause().stop().destroy();
        }
        server.stop();
    }

    private static Intent push(String userId, String message) {
        // The user-id, full-name and message extras carry the sender and the text; only the sender
        // id and the message change between tests.
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(app(), FirebaseMessagingHandlerService.class)
                .putExtra("user-id", userId).putExtra("full-name", "Budi").putExtra("message", message);
    }

    @Test
    public void pushPostsTheChatNotificationWhoseTapOpensTheChat() {
        // commit writes synchronously, so the rider's id is stored before the first push is
        // handled.
        prefs().edit().putString("GCM_REGISTRATION_ID", "me").commit();
        // Each push is handled by a separate service instance with its own start id, and the
        // checks below read the single notification both could post to.
        Robolectric.buildService(FirebaseMessagingHandlerService.class, push("other-1", "Sudah lewat Manggarai"))
                .create().startCommand(0, 1);
        // the rider's own messages come back as pushes too and are skipped
        Robolectric.buildService(FirebaseMessagingHandlerService.class, push("me", "Kereta penuh"))
                .create().startCommand(0, 2);

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1100);
        assertNotNull(notification);
        NotificationCompat.MessagingStyle style =
                NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification);
        // A single message means the push whose user-id equals GCM_REGISTRATION_ID added nothing.
        assertEquals(1, style.getMessages().size());
        assertEquals("Sudah lewat Manggarai", style.getMessages().get(0).getText().toString());

        // getSavedIntent recovers the Intent wrapped in the PendingIntent, so the tap can be
        // replayed to start MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(R.id.drawer_menu_chat, tap.getIntExtra("current_menu_id", 0));
        opened = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // Idling the main looper runs pending work such as fragment transactions before
        // content_frame is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof ChatConversationFragment);
    }

    @Test
    public void destroyedServiceNoLongerHearsTheChatScreen() {
        ServiceController<FirebaseMessagingHandlerService> service = Robolectric.buildService(
                FirebaseMessagingHandlerService.class, push("other-1", "Sudah lewat Manggarai")).create().startCommand(0, 1);
        // The service is destroyed before the chat screen opens, so the flag shows whether a
        // destroyed service still reacts to that screen.
        service.destroy();

        // opening the chat screen suspends the chat notifications of the live service only
        opened = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("current_menu_id", R.id.drawer_menu_chat)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.get().suspended);
    }

    @Test
    public void newTokenResetsTheRegistrationAndProfile() {
        prefs().edit().putString("GCM_REGISTRATION_UUID", "uuid-1").putString("GCM_REGISTRATION_ID", "4711")
                .putBoolean("GCM_REGISTRATION_SENT", true).putString("PROFILE_NAME", "Rina")
                .putBoolean("PROFILE_ENABLED", true).commit();
        // The NEW_TOKEN action with a token extra delivers the refreshed registration token to the
        // service.
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .setClass(app(), FirebaseMessagingHandlerService.class).putExtra("token", "token-2");
        Robolectric.buildService(FirebaseMessagingHandlerService.class, token).create().startCommand(0, 1);

        // The new token is stored and the UUID kept. The id is blanked to an empty string rather
        // than removed, and both the sent flag and the profile flag are cleared, so registration
        // starts over.
        assertEquals("token-2", prefs().getString("GCM_REGISTRATION_KEY", null));
        assertEquals("uuid-1", prefs().getString("GCM_REGISTRATION_UUID", null));
        assertEquals("", prefs().getString("GCM_REGISTRATION_ID", null));
        assertFalse(prefs().getBoolean("GCM_REGISTRATION_SENT", true));
        assertFalse(prefs().getBoolean("PROFILE_ENABLED", true));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }
}
