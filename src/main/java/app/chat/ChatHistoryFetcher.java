package app.chat;

import android.database.Cursor;

import com.meldavio.infokrl.api.InfoKrlService;
import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.api.dto.ChatMessages;

import app.chat.store.ChatMessageRepository;
import app.chat.store.db.ChatMessageEntity;
import app.store.MessageDaoImpl;

import d.v.j_2;

import j.m0;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import m.a0;
import m.b0;

/**
 * Loads chat messages for one group within a time window, either from the server or from the local
 * store.
 */
public class ChatHistoryFetcher {

    public b0 retrofit;
    public ChatMessageRepository messageRepository;
    public Calendar fromTime;
    public Calendar toTime;
    public String groupId;

    /**
     * toTs must be at least fromTs; equal values are accepted. Both are epoch milliseconds held in
     * UTC calendars.
     */
    public ChatHistoryFetcher(b0 retrofit, ChatMessageRepository messageRepository, String groupId, long fromTs, long toTs) {

        if (toTs < fromTs) {
            throw new IllegalArgumentException("From timestamp should less or equal to to timestamp");
        }

        this.retrofit = retrofit;
        this.messageRepository = messageRepository;

        this.groupId = groupId;

        this.fromTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.fromTime.setTimeInMillis(fromTs);

        this.toTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.toTime.setTimeInMillis(toTs);
    }

    /**
     * Runs the request synchronously, so it must not be called on the main thread. Every returned
     * message is saved before the list is handed back.
     */
    public List<ChatMessage> fetchFromServer() {

        InfoKrlService service = retrofit.b(InfoKrlService.class);

        long fromTs = this.fromTime.getTimeInMillis();
        long toTs = this.toTime.getTimeInMillis();

        m.d_2<ChatMessages> call = service.chatMessages(this.groupId, fromTs, toTs);

        try {

            // execute synchronously
            a0<ChatMessages> res = call.a();

            // A non-success response throws with the error body text, or a fixed text when there
            // is no body.
            if (!res.a()) {

                m0 errBody = res.c;

                String errText = "Unknown error response";

                if (errBody != null) {
                    errText = errBody.i();
                }

                throw new UnsupportedOperationException(errText);
            }

            ChatMessages msgs = res.b;

            // A missing body, a missing array or an empty array each yield an empty list rather
            // than null.
            if (msgs == null) {
                return new LinkedList<>();
            }

            ChatMessage[] messageList = com.meldavio.infokrl.api.dto.ChatMessages;

            if (messageList == null) {
                return new LinkedList<>();
            }

            if (messageList.length == 0) {
                return new LinkedList<>();
            }

            // A message with no MessageId is skipped by saveMessage but is still returned.
            for (ChatMessage message : messageList) {
                this.messageRepository.saveMessage(message);
            }

            return Arrays.asList(com.meldavio.infokrl.api.dto.ChatMessages);

        } catch (IOException e) {
            throw new UnsupportedOperationException(e.getMessage(), e);
        }
    }

    /**
     * Reads from the local store only, ordered by timestamp. Stored content is parsed back into
     * ChatMessage objects.
     */
    public List<ChatMessage> loadFromDatabase() {

        ChatMessageRepository repository = this.messageRepository;

        long fromTs = this.fromTime.getTimeInMillis();
        long toTs = this.toTime.getTimeInMillis();

        LinkedList<ChatMessage> result = new LinkedList<>();

        MessageDaoImpl dao = (MessageDaoImpl) repository.dao;

        // The range is half-open: timestamp 1000 is kept for from=1000 and dropped for to=1000.
        // Equal bounds therefore return nothing.
        j_2 query = j_2.e("SELECT * FROM chatMessage WHERE timestamp >= ? AND timestamp < ? ORDER BY timestamp", 2);
        query.i(1, fromTs);
        query.i(2, toTs);

        dao.database.b();

        Cursor cursor = d.v.o.b.c(dao.database, query, false, null);

        List<ChatMessageEntity> models;

        try {
            int messageIdIndex = d.h.b.f_2.y(cursor, "messageId");
            int contentIndex = d.h.b.f_2.y(cursor, "content");
            int timestampIndex = d.h.b.f_2.y(cursor, "timestamp");

            models = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                ChatMessageEntity model = new ChatMessageEntity();
                model.messageId = cursor.getString(messageIdIndex);
                model.content = cursor.getString(contentIndex);
                model.timestamp = cursor.getLong(timestampIndex);
                models.add(model);
            }
        } finally {
            // Runs even if a column lookup throws, so the cursor is never left open.
            cursor.close();
            query.M();
        }

        // stored rows keep the message as JSON
        for (ChatMessageEntity model : models) {
            result.add(repository.gson.b(model.content, ChatMessage.class));
        }

        return result;
    }
}
