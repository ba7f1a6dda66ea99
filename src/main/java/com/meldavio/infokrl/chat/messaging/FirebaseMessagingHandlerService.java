/*
 * Turns incoming push messages from other chat users into one grouped Android notification, and
 * resets the stored registration when the messaging token changes. onCreate must run first: it
 * creates the queue, loads the current profile and registers a local receiver whose broadcasts
 * flip the suspended flag that onMessageReceived checks. Each accepted message is appended to
 * pendingMessages, and the notification is rebuilt from that queue every time, showing the count
 * and the newest three entries. onDestroy unregisters the receiver that onCreate registered.
 */
package com.meldavio.infokrl.chat.messaging;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.profile.ChatUserPrefs;
import app.chat.profile.ProfilePreferences;
import app.util.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class FirebaseMessagingHandlerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Checked first, so messages that arrive while suspended are dropped rather than queued
        // for later.
        if (suspended) return;

        Map<String, String> pushNotificationData = remoteMessage.getData();
        // All three keys are required; a payload that lacks any of them produces no notification.
        if (!pushNotificationData.containsKey("user-id"))
            return;

        if (!pushNotificationData.containsKey("full-name"))
            return;

        if (!pushNotificationData.containsKey("message"))
            return;

        String userId = pushNotificationData.get("user-id");
        // Skips the user's own posts. currentUser is loaded once in onCreate, so the comparison
        // uses the profile as it was at that point.
        if (userId == null || userId.equals(currentUser.registrationId))
            return;

        Context appContext = getApplicationContext();
        String senderName = pushNotificationData.get("full-name");
        String senderMessage = pushNotificationData.get("message");

        // Falls back to the current time when received-at is absent or not a number; for example,
        // "abc" throws NumberFormatException and takes the catch branch.
        long receivedAt;
        try {
            String receivedAtText = pushNotificationData.get("received-at");
            if (receivedAtText == null) {
                receivedAt = Calendar.getInstance().getTimeInMillis();
            } else receivedAt = Long.parseLong(receivedAtText);
        } catch (NumberFormatException exc) {
            receivedAt = Calendar.getInstance().getTimeInMillis();
        }

        QueuedMessage queuedMessage = new QueuedMessage();
        queuedMessage.senderName = senderName;
        queuedMessage.message = senderMessage;
        queuedMessage.receivedAt = receivedAt;
        // Appended before the size is read, so numPending includes this message.
        pendingMessages.add(queuedMessage);

        String channelName = getString(R.string.chat_activity_title);
        int numPending = pendingMessages.size();
        String channelDescription = String.format(getString(R.string.chat_service_summary), numPending);

        Bundle senderBundle = new Bundle();
        senderBundle.putString("name", senderName);

        String channelCode = getString(R.string.chat_channel_code);
        final String KEY_CHANNEL_ID = getString(R.string.notification_channel_discussion);
        // A tap opens MainActivity with extras that select the chat drawer item and pass the chat
        // channel code and title.
        Intent openAppIntent = new Intent(appContext, MainActivity.class);
        openAppIntent.putExtra("current_menu_id", R.id.drawer_menu_chat);
        openAppIntent.putExtra("ChatConversationFragment.Channel", channelCode);
        openAppIntent.putExtra("ChatConversationFragment.ChannelTitle", channelName);
        final int REQUEST_OPEN_MAIN_ACTIVITY = 1;
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1, so the new
        // one carries the current extras.
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(appContext,
                REQUEST_OPEN_MAIN_ACTIVITY, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        int notificationColor = ContextCompat.getColor(appContext, R.color.theme_material_primary);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, KEY_CHANNEL_ID)
                .setContentIntent(openAppPendingIntent)                 /* attach click to open app */
                .setSmallIcon(R.drawable.ic_service_ready)
                .setContentTitle(channelName)
                .setContentText(channelDescription)
                .setTicker(channelDescription)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(notificationColor)                            /* notification accent color */
                .setLocalOnly(false)
                .setOngoing(false)
                .setOnlyAlertOnce(true)                                 /* do not alert for consecutive updates */
                .setAutoCancel(true)                                    /* auto-cancel on tap */
                .setPriority(NotificationCompat.PRIORITY_MIN);

        // The style is constructed with the sender of this push as its Person, built from a bundle
        // that holds only a name.
        Person sender = Person.fromBundle(senderBundle);
        NotificationCompat.MessagingStyle pushMessageStyle = new NotificationCompat.MessagingStyle(sender);
        pushMessageStyle.setConversationTitle(getString(R.string.chat_activity_title));

        int N = pendingMessages.size();
        int NUM_STYLED_MESSAGE = 3;
        String pushMessageSummary = String.format(getString(R.string.chat_service_summary), N);
        /* only the latest queued messages are shown */
        for (int i = Math.max(0, N - NUM_STYLED_MESSAGE); i < N; i++) {
            QueuedMessage messageEntry = pendingMessages.get(i);
            Bundle entrySenderBundle = new Bundle();
            entrySenderBundle.putString("name", messageEntry.senderName);
            Person messageSender = Person.fromBundle(entrySenderBundle);
            NotificationCompat.MessagingStyle.Message message = new NotificationCompat.MessagingStyle.Message(
                    messageEntry.message, messageEntry.receivedAt, messageSender);
            pushMessageStyle.addMessage(message);
        }

        builder.setStyle(pushMessageStyle);
        builder.setSubText(pushMessageSummary);
        // Replaces the PRIORITY_MIN set in the builder chain, so the posted notification uses
        // default priority.
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Because the id is fixed, each notify replaces the previous chat notification instead of
        // adding another.
        final int CHAT_NOTIFICATION_ID = 1100;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
        // Runs before build(), so any changes it makes to the builder are part of the posted
        // notification.
        AppUtils.setDiscussionSound(this, builder);
        Notification notification = builder.build();
        notificationManager.notify(CHAT_NOTIFICATION_ID, notification);
    }

    @Override
    public void onNewToken(String token) {
        // Keeps the stored registration UUID, or makes a random one if none is stored, so the
        // device keeps one UUID across token changes.
        String prevUUID = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("GCM_REGISTRATION_UUID", null);
        if (prevUUID == null) prevUUID = UUID.randomUUID().toString();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the new token as the registration key, clears the registration id and profile
        // fields, and marks the profile disabled and the registration not sent.
        editor.putString("GCM_REGISTRATION_ID", "");
        editor.putString("GCM_REGISTRATION_UUID", prevUUID);
        editor.putString("GCM_REGISTRATION_KEY", token);
        editor.putString("PROFILE_USERNAME", "");
        editor.putString("PROFILE_NAME", "");
        editor.putString("PROFILE_EMAIL", null);
        editor.putString("PROFILE_PHOTO_URL", null);
        editor.putBoolean("PROFILE_ENABLED", false);
        editor.putBoolean("GCM_REGISTRATION_SENT", false);
        // commit() writes synchronously, so the values are persisted before the method returns.
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context appContext = getApplicationContext();
        // Sets up all shared state before any message callback can read it; pendingMessages starts
        // empty for each new service instance.
        profilePreferences = new ProfilePreferences();
        pendingMessages = new LinkedList<>();
        currentUser = profilePreferences.loadProfile(appContext);
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);

        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals("chat-service")) {
                    // A missing broadcast-type extra defaults to 0, which matches neither branch
                    // and changes nothing.
                    int broadcastType = intent.getIntExtra("broadcast-type", 0);
                    /* 9 suspends chat notifications, 10 resumes them */
                    if (broadcastType == 9) {
                        suspended = true;
                        // Besides setting the flag, this leaves the foreground state and removes
                        // its notification.
                        stopForeground(true);
                    } else if (broadcastType == 10) {
                        suspended = false;
                    }
                }
            }
        };
        // Registered with the app-local manager, so only broadcasts sent through
        // LocalBroadcastManager inside this app reach it.
        localBroadcastManager.registerReceiver(chatReceiver, new IntentFilter("chat-service"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, the receiver would stay registered
        // after the service is gone.
        localBroadcastManager.unregisterReceiver(chatReceiver);
    }

    /**
     * One push kept for the grouped notification: sender name, text and receive time in epoch
     * milliseconds.
     */
    public static class QueuedMessage {
        public String senderName;
        public String message;
        public long receivedAt;
    }

    public LocalBroadcastManager localBroadcastManager;
    public BroadcastReceiver chatReceiver;

    /**
     * False by default, so notifications are shown until a type 9 broadcast arrives.
     */
    public boolean suspended;
    public ProfilePreferences profilePreferences;
    public ChatUserPrefs currentUser;
    /**
     * Ordered oldest first; new entries go on the end, and the notification reads the last three.
     */
    public LinkedList<QueuedMessage> pendingMessages;

    public static final int NONE = 0;
}
