/*
 * Turns incoming chat JSON into a stored message stamped with the local sender, group and UTC
 * receive time, and raises the reply count of a stored parent. The public fields profile and
 * groupId must be set before parseMessage runs, since it reads both. parseMessage ends by calling
 * incrementReplyCount, which does the saving, so a parsed message is already stored when returned.
 * broadcastMessage separately forwards raw text as a local broadcast.
 */
package app.chat.broadcast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;

import com.meldavio.infokrl.api.dto.ChatMessage;

import app.chat.profile.ChatUserPrefs;
import app.chat.store.ChatMessageRepository;
import app.chat.store.UserPhotoRepository;
import app.chat.store.db.ChatMessageEntity;
import app.store.MessageDaoImpl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ChatMessageHandler {

    public final ChatMessageRepository messageRepository;
    public final UserPhotoRepository photoRepository;
    public final LocalBroadcastManager broadcaster;
    public final Gson gson;

    public ChatMessageHandler(LocalBroadcastManager broadcaster,
                              ChatMessageRepository messageRepository,
                              UserPhotoRepository photoRepository
    ) {
        this.broadcaster = broadcaster;
        this.messageRepository = messageRepository;
        this.photoRepository = photoRepository;

        GsonBuilder builder = new GsonBuilder();
        this.gson = builder.create();
    }

    /**
     * A null profile makes parseMessage throw NullPointerException.
     */
    public ChatUserPrefs profile;
    public String groupId;

    public final ChatMessage parseMessage(String text) {

        ChatMessage msg = this.gson.fromJson(text, ChatMessage.class);

        // Sender fields come from the local profile and overwrite whatever the JSON carried.
        msg.Username = this.profile.username;
        msg.Fullname = this.profile.name;

        msg.GroupId = this.groupId;
        // The new message starts at "0"; only the stored parent's count is raised.
        msg.TotalReplies = "0";

        if (msg.ReplyTo == null) {
            msg.ReplyTo = "";
        }

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Second precision with no zone suffix; fixing the formatter to UTC keeps the text
        // matching the UTC calendar.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        msg.ReceivedAt = df.format(now.getTime());

        this.incrementReplyCount(msg);

        return msg;
    }

    /**
     * The message is stored first. Then, when it is a reply to a stored parent, the parent's stored
     * JSON is rewritten with its count raised by one: "4" becomes "5".
     */
    public final void incrementReplyCount(ChatMessage msg) {
        this.messageRepository.saveMessage(msg);

        String replyTo = msg.ReplyTo;

        if (replyTo != null && !replyTo.equals("")) {

            MessageDaoImpl dao = (MessageDaoImpl) this.messageRepository.dao;

            ChatMessageEntity parentModel = dao.findById(replyTo);
            // a parent not stored here (older than the loaded history) has no count to raise
            if (parentModel == null) {
                return;
            }
            ChatMessage parent = this.messageRepository.gson.fromJson(parentModel.content, ChatMessage.class);

            int replies = 1;
            try {
                // A stored "4" gives 5; a null count also throws NumberFormatException, so the
                // default of 1 stays.
                replies = 1 + Integer.parseInt(parent.TotalReplies);
            } catch (NumberFormatException e) {
                // a stored count that is not a number starts over at one
            }

            parent.TotalReplies = String.valueOf(replies);

            // The whole parent JSON is reserialized and written back, leaving its id and timestamp
            // as loaded.
            parentModel.content = this.messageRepository.gson.toJson(parent, ChatMessage.class);
            dao.update(parentModel);
        }
    }

    public void broadcastMessage(String text) {

        Intent intent = new Intent();
        // Receivers of the "chat-client" action get type 1 and the unparsed text under
        // "socket-text"; nothing is stored here.
        intent.setAction("chat-client");
        intent.putExtra("broadcast-type", 1);
        intent.putExtra("socket-text", text);

        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * An empty id or an unknown message gives 0; otherwise the stored TotalReplies text is parsed.
     */
    public final int getReplyCount(String messageId) {

        if (!messageId.equals("")) {
            ChatMessage msg = this.messageRepository.findMessage(messageId);
            if (msg != null) {
                return Integer.parseInt(msg.TotalReplies);
            }
        }

        return 0;
    }
}
