/*
 * Runs the chat screen end to end under Robolectric against a live StandInServer. Each test
 * launches MainActivity from a launcher intent, opens the chat through the drawer, and hands the
 * RouteChatService start that the app asked for to a service controller built by hand. A Rider
 * joins the same group on its own WebSocket and queues every frame it receives, so tests read
 * presence changes and messages in arrival order. Tests that need a signed-in rider add a device
 * account and wait for GCM_REGISTRATION_SENT before opening the chat. Teardown destroys each
 * launched activity first and then stops the server.
 */
package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitFor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.chat.storage.room.ChatDatabase;
import com.meldavio.infokrl.service.RouteChatService;
import com.meldavio.infokrl.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.chat.ChatItem;
import app.chat.store.ChatMessageRepository;
import app.drawer.DrawerActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import server.StandInServer;
import testing.ContentProviders;

/**
 * Sign-in and the chat screen (jobs 6, 27 to 31), started as Android starts the app, with the
 * stand-in server running and a second socket client playing the other rider.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConversationFragmentTest {

    /**
     * Account name used for the device account that addDeviceAccount adds, and for the
     * PROFILE_USERNAME that the profile test stores and reads back.
     */
    private static final String EMAIL = "rina.rider@example.com";

    /**
     * Null once a test has stopped the server itself, so stopServer skips it.
     */
    private StandInServer server;
    /**
     * Each controller that launch() built, in launch order; stopServer pauses, stops and destroys
     * whatever is still listed.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so no user, message or socket carries over between tests.
        server = StandInServer.start();
        ContentProviders.createFromManifest();
    }

    @After
    public void stopServer() throws Exception {
        // The finally block stops the server even when destroying one of the activities throws.
        try {
            for (ActivityController<MainActivity> controller : started) {
                controller.pause().stop().destroy();
            }
        } finally {
            // also ends the other riders' sockets
            if (server != null) {
                server.stop();
            }
        }
    }

    // ---------------------------------------------------------------- job 6

    @Test
    public void withoutAccountTheChatAsksForSignInWhichFails() {
        // No device account is added here, so the app has no signed-in rider when the chat opens.
        MainActivity activity = launch();
        openChat(activity);

        // the screen asks for sign-in instead of connecting
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.chat_fragment_alert_no_id), message.getText().toString());
        // chatServiceIntent drains every started service; null here means no RouteChatService
        // start has been queued since launch.
        assertNull(chatServiceIntent());

        // OK starts the sign-in; with no account on the device it fails and the profile stays off
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The sign-in is an activity started for a result, and the test hands its result back
        // under the same request code.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // The shadow returns RESULT_CANCELED to the app, which drives the failed sign-in branch.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, signIn.intent);
        idle();
        // The default is true, so this passes only if the app wrote false after the cancelled
        // sign-in.
        assertFalse(prefs().getBoolean("PROFILE_ENABLED", true));
        // The failed sign-in does queue a RouteChatService start, and its CommandFlag extra must
        // be 2; the 0 default only comes back when the extra is missing.
        assertEquals(2, chatServiceIntent().getIntExtra("RouteChatService.CommandFlag", 0));
    }

    // ---------------------------------------------------------------- jobs 27, 28, 29

    @Test
    public void chatConnectsSendsRepliesReceivesAndCloses() throws Exception {
        // The account is added before launch so that the app finds it when it starts.
        addDeviceAccount();
        MainActivity activity = launch();
        // The chat is opened only after the app has recorded its registration as sent.
        assertTrue(waitFor(() -> prefs().getBoolean("GCM_REGISTRATION_SENT", false)));
        // The Rider's constructor already consumes its own join frame, so its queue holds only
        // frames that arrive after its join.
        Rider other = new Rider("other-1", "Budi");

        ChatConversationFragment chat = openChat(activity);
        // Robolectric does not run a service on its own, so the service is built here from the
        // start intent that the chat screen queued.
        ServiceController<RouteChatService> service = deliver(null, chatServiceIntent());
        // The test takes an enabled message input as the sign that the connection is up.
        assertTrue("not connected", waitFor(() -> chat.messageInput.isEnabled()));
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .anyMatch(log -> log.msg.equals("subscribeToTopic KRL")));
        // Our join reaches the other rider as a presence frame with an IsConnected field.
        assertTrue(other.next().has("IsConnected"));

        // send: stored, listed, acknowledged by the server and seen by the other rider
        send(chat, "Kereta penuh");
        // The delivered flag is waited on together with the count, so the check covers the server
        // round trip and not only the local insert.
        assertTrue("own message not delivered", waitFor(() -> chat.messageAdapter.items.size() == 1
                && chat.messageAdapter.items.get(0).delivered));
        // The other rider's next frame is the message just sent, because its queue holds frames in
        // arrival order.
        assertEquals("Kereta penuh", other.next().get("Message").getAsString());

        // the other rider's message arrives live with the sender's name and photo
        other.send("m-other", "Sudah lewat Manggarai", "");
        assertTrue("no live message", waitFor(() -> chat.messageAdapter.items.size() == 2));
        // New items go in at index 0, so the newest message comes first and our own message moves
        // to index 1.
        ChatItem received = chat.messageAdapter.items.get(0);
        assertEquals("m-other", received.messageId);
        assertEquals("Budi", received.userName);
        // The photo URL is the one the Rider patched on the server: base() plus
        // photos/other-1.png.
        assertEquals(other.photoUrl, received.photoUrl);

        // the list fills the screen above the input row and draws both rows
        RecyclerView list = chat.messageList;
        // Idling lets the posted layout pass run, so the list gets a height and bound view
        // holders.
        idle();
        // Taking more than half of the fragment's height counts as filling the space above the
        // input row.
        assertTrue("list " + list.getHeight(), list.getHeight() > chat.getView().getHeight() / 2);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // also checks that row 0 is drawn.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sudah lewat Manggarai", ((TextView) row.findViewById(R.id.chat_user_message)).getText().toString());
        assertNotNull(list.findViewHolderForAdapterPosition(1));

        // reply: tap the sender's name, send; the text gets the "@name" prefix
        row.findViewById(R.id.chat_user_name).performClick();
        // Tapping the sender's name sets the reply target and shows the reply-to bar.
        assertEquals(View.VISIBLE, chat.replyToView.getVisibility());
        send(chat, "Terima kasih");
        JsonObject reply = other.next();
        // The app puts @, the sender's Fullname and a space in front of the typed text.
        assertEquals("@Budi Terima kasih", reply.get("Message").getAsString());
        // ReplyTo carries the parent's MessageId, here m-other.
        assertEquals("m-other", reply.get("ReplyTo").getAsString());
        // After the reply, index 0 holds the reply and index 1 holds the parent, whose replies
        // count went from 0 to 1.
        assertTrue("reply not counted", waitFor(() -> chat.messageAdapter.items.size() == 3
                && chat.messageAdapter.items.get(1).replies == 1));

        // both are in the chat database, the parent with its reply count
        ChatDatabase database = Room.databaseBuilder(app(), ChatDatabase.class, "chat").allowMainThreadQueries().build();
        // A second Room instance opened on the same chat database file, with main-thread queries
        // allowed, reads what the app stored; it is closed again a few lines on.
        ChatMessageRepository repository = new ChatMessageRepository(database.chatMessageDao());
        // TotalReplies is stored as text, so the count reads back as the string 1.
        assertEquals("1", repository.findMessage("m-other").TotalReplies);
        // Index 0 is our own reply, looked up by the MessageId the app gave it.
        ChatMessage stored = repository.findMessage(chat.messageAdapter.items.get(0).messageId);
        assertEquals("m-other", stored.ReplyTo);
        database.close();

        // leaving the screen closes the socket and the service stops itself
        started.remove(0).pause().stop().destroy();
        // The chat's controller is taken out of started so that stopServer does not destroy it a
        // second time. Destroying it queued a new service start, and delivering that start to the
        // same controller makes the running service close the socket and stop itself.
        deliver(service, chatServiceIntent());
        assertTrue("still running", waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
        // The other rider's last frame is a presence frame with IsConnected set to false.
        assertFalse(other.next().get("IsConnected").getAsBoolean());
    }

    @Test
    public void replyToAMessageNotStoredHereIsListedAndDestroyingTheServiceEndsItsSocket() throws Exception {
        // Same setup as the previous test: account, launch, registration, Rider, chat and its
        // service.
        addDeviceAccount();
        MainActivity activity = launch();
        assertTrue(waitFor(() -> prefs().getBoolean("GCM_REGISTRATION_SENT", false)));
        Rider other = new Rider("other-1", "Budi");
        ChatConversationFragment chat = openChat(activity);
        ServiceController<RouteChatService> service = deliver(null, chatServiceIntent());
        assertTrue("not connected", waitFor(() -> chat.messageInput.isEnabled()));
        assertTrue(other.next().has("IsConnected"));

        // the parent is older than the history this device loaded
        other.send("m-reply", "@Rina ya", "m-earlier");
        // No local row has MessageId m-earlier, yet the reply is still listed as the only item.
        assertTrue("reply not listed", waitFor(() -> chat.messageAdapter.items.size() == 1));
        assertEquals("m-reply", chat.messageAdapter.items.get(0).messageId);

        // the system destroys the service while it is connected: the other rider sees it leave
        service.destroy();
        // Destroying the service directly, without any stop intent, still ends its socket.
        assertFalse(other.next().get("IsConnected").getAsBoolean());
    }

    @Test
    public void refusedConnectionShowsTheAlert() throws Exception {
        addDeviceAccount();
        MainActivity activity = launch();
        assertTrue(waitFor(() -> prefs().getBoolean("GCM_REGISTRATION_SENT", false)));
        // Stopping the server after registration makes the chat's connection attempt fail.
        server.stop();
        // Set to null so that stopServer does not try to stop the server again.
        server = null;

        ChatConversationFragment chat = openChat(activity);
        ServiceController<RouteChatService> service = deliver(null, chatServiceIntent());
        // Formatting with an empty argument gives the alert's fixed text; the message shown may
        // have more text after it, so it is matched with startsWith.
        String text = activity.getString(R.string.chat_fragment_alert_message_failure, "");
        assertTrue("no alert", waitFor(() -> {
            // getLatestDialog is null until some dialog has been shown, so every poll checks for
            // null first.
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return message != null && message.getText().toString().startsWith(text);
        }));
        // The input stays disabled because the socket never opened.
        assertFalse(chat.messageInput.isEnabled());
        // The service stops itself after the failure, without any stop intent.
        assertTrue("still running", waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
    }

    // ---------------------------------------------------------------- job 30

    @Test
    public void historyComesFromServerThenMenuFetchesNewerAndPullReadsOlder() throws Exception {
        // Same sign-in setup as the connection tests.
        addDeviceAccount();
        MainActivity activity = launch();
        assertTrue(waitFor(() -> prefs().getBoolean("GCM_REGISTRATION_SENT", false)));
        Rider other = new Rider("other-1", "Budi");
        // a second apart, as the server keeps whole seconds
        other.send("h1", "Pagi", "");
        // Waiting 1100 ms puts h1 and h2 in different whole seconds on the server, so their order
        // by time is fixed.
        Thread.sleep(1100);
        other.send("h2", "Hujan di Bogor", "");

        // nothing stored yet: the first load asks the server
        ChatConversationFragment chat = openChat(activity);
        // With no stored rows, the first load fetches both messages from the server newest first,
        // so h2 is at index 0.
        assertTrue("no history", waitFor(() -> chat.messageAdapter.items.size() == 2));
        assertEquals("h2", chat.messageAdapter.items.get(0).messageId);

        // the menu item fetches again from the newest shown time; only the new message is added
        Thread.sleep(1100);
        // h3 is sent at least another second after h2, so its time is strictly newer.
        other.send("h3", "Sudah reda", "");
        // Only h3 is new, so the count goes from 2 to 3 with h3 at index 0.
        chat.toolbar.getMenu().performIdentifierAction(R.id.menu_chat_get_messages, 0);
        assertTrue("no newer message", waitFor(() -> chat.messageAdapter.items.size() == 3));
        assertEquals("h3", chat.messageAdapter.items.get(0).messageId);

        // a pull asks the server for what came before the oldest shown message: nothing, and the
        // oldest is not listed again
        chat.onRefresh();
        // Waiting until the spinner stops makes sure the pull has finished before the count is
        // checked.
        assertTrue(waitFor(() -> !chat.refreshLayout.isRefreshing()));
        assertEquals(3, chat.messageAdapter.items.size());

        // a pull reads the three days before the oldest shown message from the database
        ChatDatabase database = Room.databaseBuilder(app(), ChatDatabase.class, "chat").allowMainThreadQueries().build();
        // h0 is written straight into the chat database and never sent to the server, so only the
        // database read of the next pull can find it.
        ChatMessage older = new ChatMessage();
        older.MessageId = "h0";
        older.UserId = "other-1";
        older.Message = "Kemarin";
        Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday's UTC time, in the yyyy-MM-ddTHH:mm:ss form the stored rows use, which falls
        // inside the three days before h1.
        older.ReceivedAt = String.format("%1$tY-%1$tm-%1$tdT%1$tH:%1$tM:%1$tS", yesterday);
        new ChatMessageRepository(database.chatMessageDao()).saveMessage(older);
        database.close();
        chat.onRefresh();
        assertTrue("no older message", waitFor(() -> chat.messageAdapter.items.size() == 4));
        // The oldest item sits at the end of the list, so h0 is last.
        assertEquals("h0", chat.messageAdapter.items.getLast().messageId);
    }

    // ---------------------------------------------------------------- job 31

    @Test
    public void profileScreenShowsTheProfileAndRegistersIt() throws Exception {
        // signed in earlier (as storeSignedInAccount leaves it) but not registered yet
        prefs().edit().putString("GCM_REGISTRATION_ID", "4711").putString("GCM_REGISTRATION_UUID", "uuid-1")
                .putString("PROFILE_USERNAME", EMAIL).putString("PROFILE_NAME", "Rina")
                .putString("PROFILE_PHOTO_URL", base() + "photos/rina.png").putBoolean("PROFILE_ENABLED", true).commit();
        // The preferences written above carry the registration id and the profile but no
        // GCM_REGISTRATION_SENT, so opening the profile still has to register.
        MainActivity activity = launch();
        ChatConversationFragment chat = openChat(activity);

        // The profile menu item replaces the chat in content_frame with ChatProfileFragment.
        chat.toolbar.getMenu().performIdentifierAction(R.id.menu_chat_profile, 0);
        idle();
        ChatProfileFragment profile = (ChatProfileFragment) content(activity);
        assertEquals("Rina", profile.fullNameView.getText().toString());
        assertEquals(EMAIL, profile.usernameView.getText().toString());
        assertEquals(View.INVISIBLE, profile.descriptionView.getVisibility());

        // The flag turning true marks the registration as done.
        assertTrue("not registered", waitFor(() -> prefs().getBoolean("GCM_REGISTRATION_SENT", false)));
        // The server keeps the user under the stored registration id, so the record is read back
        // by that id.
        JsonObject user = getJson("user/4711");
        assertEquals("uuid-1", user.get("RegistrationUuid").getAsString());
        assertEquals("Rina", user.get("Fullname").getAsString());
    }

    // ---------------------------------------------------------------- helpers

    /** The other rider: registered over HTTP, then on its own socket in the same group. */
    private final class Rider {
        /**
         * Filled on OkHttp's listener thread and drained by next on the test thread; the blocking
         * queue passes frames between the two threads in arrival order.
         */
        final LinkedBlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
        final String id;
        final String photoUrl;
        final WebSocket socket;

        /**
         * Registers with POST, sets Username, Fullname and PhotoUrl with PATCH, then joins group
         * KRL on its own socket; the constructor returns only after its own presence frame has
         * arrived.
         */
        Rider(String id, String name) throws Exception {
            this.id = id;
            this.photoUrl = base() + "photos/" + id + ".png";
            OkHttpClient client = new OkHttpClient();
            // RegistrationUuid is u- plus the id, for example u-other-1.
            call(client, "user", "POST", "{\"RegistrationId\":\"" + id + "\",\"RegistrationUuid\":\"u-" + id + "\"}");
            call(client, "user/" + id, "PATCH", "{\"Username\":\"" + id + "\",\"Fullname\":\"" + name
                    + "\",\"PhotoUrl\":\"" + photoUrl + "\"}");
            // The socket URL replaces http with ws in the base address and appends chat/connect.
            socket = client.newWebSocket(new Request.Builder().url(base().replace("http", "ws") + "chat/connect").build(),
                    new WebSocketListener() {
                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            frames.add(new JsonParser().parse(text).getAsJsonObject());
                        }
                    });
            socket.send("{\"RegistrationId\":\"" + id + "\",\"GroupId\":\"KRL\",\"CreatedAt\":\"\"}");
            // Consuming its own presence frame here keeps that frame out of what tests read later.
            assertTrue(next().has("IsConnected"));
        }

        /**
         * An empty replyTo sends a top-level message. The sender gets its own message back, and
         * waiting for that echo keeps the queue in step with what tests read next.
         */
        void send(String messageId, String text, String replyTo) throws Exception {
            socket.send("{\"MessageId\":\"" + messageId + "\",\"UserId\":\"" + id + "\",\"Message\":\"" + text
                    + "\",\"ReplyTo\":\"" + replyTo + "\",\"CreatedAt\":\"\"}");
            assertEquals(messageId, next().get("MessageId").getAsString());
        }

        JsonObject next() throws InterruptedException {
            // Waits up to 10 seconds, then fails with a message naming the rider's id.
            JsonObject frame = frames.poll(10, TimeUnit.SECONDS);
            assertNotNull("no frame for " + id, frame);
            return frame;
        }
    }

    /**
     * Any non-2xx status fails the test with the method and path; try-with-resources closes the
     * response.
     */
    private static void call(OkHttpClient client, String path, String method, String json) throws Exception {
        RequestBody body = RequestBody.create(MediaType.get("application/json"), json);
        try (Response response = client.newCall(new Request.Builder().url(base() + path).method(method, body).build()).execute()) {
            assertTrue(method + " " + path, response.isSuccessful());
        }
    }

    /**
     * The body is read inside the try block, before the response is closed.
     */
    private static JsonObject getJson(String path) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(base() + path).build()).execute()) {
            assertTrue(path, response.isSuccessful());
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    private static void addDeviceAccount() {
        // Added through the AccountManager shadow, so the app's account lookup sees it as an
        // account on the device.
        shadowOf(AccountManager.get(app())).addAccount(new Account(EMAIL, "com.google"));
    }

    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), MainActivity.class);
        // setup runs create, start and resume and makes the activity visible; the controller is
        // kept so teardown can destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        // Idling runs the work that the start posted to the main looper.
        idle();
        return controller.get();
    }

    /** The drawer's chat item, as a rider opens the chat; the drawer's close ends at once. */
    private static ChatConversationFragment openChat(DrawerActivity activity) {
        // Opening and closing the drawer without animation leaves no pending animation work
        // between the steps.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        activity.findViewById(R.id.drawer_menu_chat).performClick();
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        idle();
        // Returns the fragment now in content_frame; the cast fails if the drawer item showed
        // something else.
        return (ChatConversationFragment) content(activity);
    }

    private static Fragment content(DrawerActivity activity) {
        // The fragment in the main content frame, or null if there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void send(ChatConversationFragment chat, String text) {
        chat.messageInput.setText(text);
        chat.getView().findViewById(R.id.send_chat).performClick();
        // Idling lets the send's main-thread work run before the test checks anything.
        idle();
    }

    /** The last RouteChatService start the app asked for, or null. */
    private static Intent chatServiceIntent() {
        // Robolectric hands back started services one at a time and removes each one it returns,
        // so the loop empties the queue; a later call finds only starts made since then.
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Starts of other services found on the way are skipped and dropped.
            if (RouteChatService.class.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Hands a start intent to the service as Android would. */
    private static ServiceController<RouteChatService> deliver(ServiceController<RouteChatService> service, Intent intent) {
        // A null controller means the service is not running yet, so it is built with the intent
        // and created.
        if (service == null) {
            service = Robolectric.buildService(RouteChatService.class, intent).create();
        } else {
            // A running service gets the new intent, as a repeated startService call would deliver
            // it.
            service.withIntent(intent);
        }
        // Every delivery uses flags 0 and start id 1.
        return service.startCommand(0, 1);
    }

    /** The proxy API address the app uses: the stand-in server. */
    private static String base() {
        // The same address string the app uses, so the HTTP calls here reach the server the app
        // talks to.
        return app().getString(R.string.api_address_proxy);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The default preferences file, which holds the app flags these tests read and write.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs the tasks that fall due along
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
