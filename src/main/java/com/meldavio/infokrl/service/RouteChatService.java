/*
 * Keeps one chat WebSocket open through OkHttp and ties it to the app through local broadcasts and
 * background tasks. A start intent with command flag 1 loads the user profile and opens the
 * socket. Flag 2 asks for a graceful close. When the socket opens, the listener sends a
 * registration frame. After that, broadcasts of type 5 and 6 are turned into outgoing JSON frames,
 * and each incoming frame is dispatched to a task run through AsyncTask.execute. The fields
 * socketRef, running and closed hold the connection state that all these callbacks share. A close,
 * a failure or onDestroy ends in releaseAndStop, which drops the socket and stops the service.
 */
package com.meldavio.infokrl.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.Room;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.chat.storage.room.ChatDatabase;

import app.util.AppUtils;
import app.chat.ChatMessageParser;
import app.chat.UserPhotoFetcher;
import app.chat.broadcast.ChatMessageHandler;
import app.chat.profile.ChatUserPrefs;
import app.chat.profile.ProfilePreferences;
import app.chat.store.ChatMessageRepository;
import app.chat.store.UserPhotoRepository;
import app.chat.tasks.ChatMessageLookupTask;
import app.chat.tasks.ChatMessageReceivedTask;
import app.chat.tasks.ChatClosedTask;
import app.chat.tasks.ChatReplyLookupTask;
import app.chat.tasks.ChatReplyTask;
import app.chat.tasks.ChatConnectedTask;
import app.chat.tasks.ChatDisconnectedTask;
import app.chat.tasks.ChatSessionSyncTask;
import app.chat.tasks.ChatSocketFailureTask;
import app.chat.tasks.ChatStatusTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import retrofit2.Retrofit;

public class RouteChatService extends Service {

    public static final int defaultCode = 0;

    /**
     * Group id sent in the registration frame; read from a string resource in onCreate.
     */
    public String channel;

    /**
     * Supplies the CreatedAt string for every outgoing payload.
     */
    public ChatMessageParser timestampSource;
    public ProfilePreferences profilePreferences;
    /**
     * Set only in onStartCommand flag 1, before the socket exists, so onOpen and the broadcast
     * receiver can read registrationId from it.
     */
    public ChatUserPrefs userSession;

    /**
     * Null until the first connection; closeConnection reads null as "never connected" and stops
     * the service directly.
     */
    public WeakReference<WebSocket> socketRef;
    /**
     * Set only by onClosed, so closeConnection does not send a second close on a socket already
     * closed.
     */
    public boolean closed;
    /**
     * True from socket creation until releaseAndStop; it keeps a repeated flag-1 start from
     * opening a second socket and tells onDestroy whether cleanup is still due.
     */
    public boolean running;

    public LocalBroadcastManager localBroadcastManager;
    public BroadcastReceiver chatReceiver;

    public UserPhotoFetcher photoFetcher;
    public ChatMessageHandler messageHandler;
    public ChatDatabase database;

    /**
     * With a socket, this only asks for a normal close (code 1000); the service stops later, when
     * onClosed calls releaseAndStop. If the weak reference was already cleared, nothing happens.
     */
    public final void closeConnection() {
        if (socketRef == null) {
            stopForeground(true);
            stopSelf();
        } else {
            WebSocket webSocket = socketRef.get();
            if (webSocket != null && !closed) {
                webSocket.close(1000, "User");
            }
        }
    }

    /**
     * Shared teardown for onClosed, onFailure and onDestroy; it resets running so a later flag-1
     * start can connect again.
     */
    public final void releaseAndStop() {
        if (socketRef != null) {
            WebSocket webSocket = socketRef.get();
            if (webSocket != null) {
                // ends a connection still open, as when the service is destroyed while connected
                webSocket.cancel();
            }
            socketRef.clear();
        }

        socketListener = null;
        running = false;

        stopForeground(true);
        stopSelf();
    }

    public WebSocketListener socketListener = new SocketListener() {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // The first frame registers this user in the channel; a missing id or channel throws
            // here on OkHttp's thread instead of sending an incomplete registration.
            String registrationId = userSession.registrationId;
            if (registrationId == null || registrationId.equals("")) {
                throw new NullPointerException("registrationId must not null or empty");
            }
            if (channel == null || channel.equals("")) {
                throw new NullPointerException("channel must not null or empty");
            }

            JsonObject payload = new JsonObject();
            payload.addProperty("RegistrationId", registrationId);
            payload.addProperty("GroupId", channel);
            payload.addProperty("CreatedAt", timestampSource.nowString());
            String msg = payload.toString();
            webSocket.send(msg);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            // Marked before teardown so any later closeConnection call skips the close.
            closed = true;

            // Status task: closed
            AsyncTask.execute(new ChatClosedTask(this));
            releaseAndStop();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable e, Response response) {
            // The error text comes from the response body when there is one, otherwise from the
            // exception; if reading the body throws, that IOException's message is used instead.
            String msg = null;
            try {
                if (response != null) {
                    ResponseBody body = response.body();
                    msg = body == null ? e.getMessage() : body.string();
                } else {
                    msg = e.getMessage();
                }
            } catch (IOException ex) {
                msg = ex.getMessage();
            }

            if (msg == null) {
                msg = "No message available";
            }

            // The failure task is queued before teardown, so the service stops whether or not the
            // task has run yet.
            AsyncTask.execute(new ChatSocketFailureTask(this, msg));
            releaseAndStop();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        closed = false;
        channel = getString(R.string.chat_channel_code);
        profilePreferences = new ProfilePreferences();

        // Constructing needed serialization & deserialization tools
        timestampSource = new ChatMessageParser();

        // Context base
        Context baseContext = getApplicationContext();

        // Obtain default local broadcast
        localBroadcastManager = LocalBroadcastManager.getInstance(baseContext);

        // Constructing chat related services
        chatReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                // Any action other than "chat-service" is ignored.
                if (action == null || !action.equals("chat-service")) {
                    return;
                }

                // A missing type defaults to 0, which matches no case, so such a broadcast does
                // nothing.
                int type = intent.getIntExtra("broadcast-type", 0);

                // Sends are dropped silently while no socket exists or after its reference is
                // cleared.
                WeakReference<WebSocket> webSocketRef = socketRef;
                if (webSocketRef == null) return;

                WebSocket webSocket = webSocketRef.get();
                if (webSocket == null) return;

                switch (type) {

                    // Send message broadcast
                    case 5: {
                        // Each outgoing message gets a fresh random MessageId, so the server's
                        // receipt can be matched to the stored copy.
                        String message = intent.getStringExtra("chat-message");
                        String userId = userSession.registrationId;
                        if (userId == null || userId.equals("")) {
                            throw new NullPointerException("userId must not null or empty");
                        }
                        if (message == null || message.equals("")) {
                            throw new NullPointerException("message must not null or empty");
                        }

                        JsonObject payload = new JsonObject();
                        payload.addProperty("MessageId", UUID.randomUUID().toString());
                        payload.addProperty("UserId", userId);
                        payload.addProperty("Message", message);
                        payload.addProperty("CreatedAt", timestampSource.nowString());
                        String json = payload.toString();
                        // Queued before the send, so the serial executor stores the message before
                        // the server's receipt of it is handled.
                        AsyncTask.execute(new ChatMessageLookupTask(RouteChatService.this, json));
                        webSocket.send(json);
                        break;
                    }

                    // Send reply message broadcast
                    case 6: {
                        // A reply needs the target id as well as the text; an empty value in any
                        // of the three fields throws before anything is sent.
                        String replyTo = intent.getStringExtra("chat-reply-to");
                        String message = intent.getStringExtra("chat-message");
                        String userId = userSession.registrationId;
                        if (userId == null || userId.equals("")) {
                            throw new NullPointerException("userId must not null or empty");
                        }
                        if (message == null || message.equals("")) {
                            throw new NullPointerException("message must not null or empty");
                        }
                        if (replyTo == null || replyTo.equals("")) {
                            throw new NullPointerException("replyTo must not null or empty");
                        }

                        JsonObject payload = new JsonObject();
                        payload.addProperty("MessageId", UUID.randomUUID().toString());
                        payload.addProperty("UserId", userId);
                        payload.addProperty("Message", message);
                        payload.addProperty("ReplyTo", replyTo);
                        payload.addProperty("CreatedAt", timestampSource.nowString());
                        String json = payload.toString();
                        // Queued before the send for the same ordering reason as the plain message
                        // in case 5.
                        AsyncTask.execute(new ChatReplyLookupTask(RouteChatService.this, json));
                        webSocket.send(json);
                        break;
                    }

                    // Stop running in the foreground
                    case 9: {
                        // Reports the current connection state to listeners, then leaves the
                        // foreground without closing the socket.
                        if (running) {
                            AsyncTask.execute(new ChatConnectedTask(RouteChatService.this));
                        } else {
                            AsyncTask.execute(new ChatDisconnectedTask(RouteChatService.this));
                        }

                        stopForeground(true);
                        break;
                    }

                }
            }

        };

        // Constructing dependency graph for socket services
        Retrofit retrofit = AppUtils.createRetrofit(baseContext);

        // The "chat" database stays open for the service's lifetime and is closed in onDestroy.
        database = Room.databaseBuilder(baseContext, ChatDatabase.class, "chat").build();
        ChatMessageRepository messageRepository = new ChatMessageRepository(database.chatMessageDao());
        UserPhotoRepository photoRepository = new UserPhotoRepository(database.userPhotoDao());
        // The handler and the photo fetcher share the photo repository, so both read and write the
        // same stored photos.
        messageHandler = new ChatMessageHandler(localBroadcastManager, messageRepository, photoRepository);
        photoFetcher = new UserPhotoFetcher(retrofit, photoRepository);

        // Registering the chat receiver on the local broadcast manager
        localBroadcastManager.registerReceiver(chatReceiver, new IntentFilter("chat-service"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Immediate cleanup
        if (running) {
            // Only a connection still marked running needs teardown; after onClosed or onFailure
            // it has already run.
            releaseAndStop();
        }

        // Unregistering the chat receiver
        localBroadcastManager.unregisterReceiver(chatReceiver);
        database.close();

        // Removing the chat notification
        NotificationManager notifManager = (NotificationManager)
                getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if (notifManager != null) {
            // Removes the notification with id 1000 when the service ends.
            notifManager.cancel(1000);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing flag defaults to 1, so a plain start intent connects.
            int commandFlag = intent.getIntExtra("RouteChatService.CommandFlag", 1);
            switch (commandFlag) {
                case 1: {
                    if (!running) {
                        userSession = profilePreferences.loadProfile(RouteChatService.this);

                        // Synchronize chat settings
                        AsyncTask.execute(new ChatSessionSyncTask(this));

                        // API Connection
                        String proxyAddress = getString(R.string.api_address_proxy);
                        String finalAddress = proxyAddress + "chat/connect";
                        String webSocketUrl = finalAddress.replace("http", "ws");
                        Request.Builder builder = new Request.Builder();
                        builder.url(webSocketUrl);
                        Request request = builder.build();

                        OkHttpClient httpClient = AppUtils.createHttpClient(RouteChatService.this);
                        // Only a weak reference is kept here; OkHttp's own threads keep the live
                        // connection reachable.
                        socketRef = new WeakReference<>(httpClient.newWebSocket(request, socketListener));
                        running = true;

                        // Shutting down the dispatcher's executor
                        httpClient.dispatcher().executorService().shutdown();
                    }
                    break;
                }

                // Calling socket for closing
                case 2:
                    closeConnection();
                    // Not sticky, so the system does not restart a service that was asked to
                    // close. Other paths return START_STICKY; a restart then arrives with a null
                    // intent and does not reconnect.
                    return START_NOT_STICKY;
            }
        }

        return START_STICKY;
    }

    /**
     * Hands each incoming frame to its task: a status (IsConnected) to ChatStatusTask, a message
     * with text to ChatReplyTask, the server's receipt of a message sent here (MessageId and
     * ReceivedAt only) to ChatMessageReceivedTask, and any other frame, such as the answer to the
     * registration, to ChatConnectedTask.
     */
    public class SocketListener extends WebSocketListener {
        public final RouteChatService service = RouteChatService.this;

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // A frame that is not a JSON object throws here.
            JsonObject json = new JsonParser().parse(text).getAsJsonObject();
            if (json.has("IsConnected")) {
                AsyncTask.execute(new ChatStatusTask(this, text));
            } else if (json.has("MessageId")) {
                ChatMessage message = service.messageHandler.gson.fromJson(text, ChatMessage.class);
                if (json.has("Message")) {
                    // A null ReplyTo is set to an empty string, so the reply task always gets a
                    // non-null value.
                    if (message.ReplyTo == null) {
                        message.ReplyTo = "";
                    }
                    AsyncTask.execute(new ChatReplyTask(this, message, text));
                } else {
                    AsyncTask.execute(new ChatMessageReceivedTask(this, message));
                }
            } else {
                AsyncTask.execute(new ChatConnectedTask(service));
            }
        }
    }
}
