/*
 * Reads one group's chat messages for a fixed time window, either from the server or from the
 * local message table. The constructor turns both millisecond bounds into UTC calendars, and both
 * fetch methods read them back as epoch milliseconds. fetchFromServer saves every returned message
 * through the shared repository before returning the list. loadFromDatabase reads stored rows in
 * the window and parses their JSON content with the repository's Gson. Both paths rely on the
 * repository's DAO being a MessageDaoImpl.
 */
package app.chat;

import android.database.Cursor;

import com.meldavio.infokrl.api.InfoKrlService;
import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.api.dto.ChatMessages;

import app.chat.store.ChatMessageRepository;
import app.chat.store.db.ChatMessageEntity;
import app.store.MessageDaoImpl;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChatHistoryFetcher {

    public Retrofit retrofit;
    public ChatMessageRepository messageRepository;
    public Calendar fromTime;
    public Calendar toTime;
    public String groupId;

    /**
     * Equal bounds pass the check, and a start later than the end throws before any field is set;
     * a window of 1000 to 1000 is accepted, yet loadFromDatabase then matches nothing because its
     * upper bound is exclusive.
     */
    public ChatHistoryFetcher(Retrofit retrofit, ChatMessageRepository messageRepository, String groupId, long fromTs, long toTs) {

        if (toTs < fromTs) {
            throw new IllegalArgumentException("From timestamp should less or equal to to timestamp");
        }

        this.retrofit = retrofit;
        this.messageRepository = messageRepository;

        this.groupId = groupId;

        // The zone does not change the stored instant, so getTimeInMillis later returns exactly
        // fromTs.
        this.fromTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.fromTime.setTimeInMillis(fromTs);

        this.toTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.toTime.setTimeInMillis(toTs);
    }

    public List<ChatMessage> fetchFromServer() {

        // A fresh service proxy is built from the shared Retrofit instance on every call.
        InfoKrlService service = retrofit.create(InfoKrlService.class);

        long fromTs = this.fromTime.getTimeInMillis();
        long toTs = this.toTime.getTimeInMillis();

        Call<ChatMessages> call = service.chatMessages(this.groupId, fromTs, toTs);

        try {

            // execute synchronously
            Response<ChatMessages> res = call.execute();

            // A non-2xx response becomes an unchecked exception carrying the error body text, or a
            // fixed text when there is none; reading that body can itself throw IOException, which
            // the catch below rewraps.
            if (!res.isSuccessful()) {

                ResponseBody errBody = res.errorBody();

                String errText = "Unknown error response";

                if (errBody != null) {
                    errText = errBody.string();
                }

                throw new UnsupportedOperationException(errText);
            }

            ChatMessages msgs = res.body();

            // A missing body, a null array and an empty array each return an empty, modifiable
            // list and save nothing.
            if (msgs == null) {
                return new LinkedList<>();
            }

            ChatMessage[] messageList = msgs.ChatMessages;

            if (messageList == null) {
                return new LinkedList<>();
            }

            if (messageList.length == 0) {
                return new LinkedList<>();
            }

            // Messages without an id are skipped by saveMessage but still appear in the returned
            // list.
            for (ChatMessage message : messageList) {
                this.messageRepository.saveMessage(message);
            }

            // The returned list is backed by the response array, so it cannot grow or shrink.
            return Arrays.asList(msgs.ChatMessages);

        } catch (IOException e) {
            // Network and read failures surface unchecked with the cause kept.
            throw new UnsupportedOperationException(e.getMessage(), e);
        }
    }

    /**
     * Matches rows by timestamp alone and runs the query synchronously on the calling thread.
     */
    public List<ChatMessage> loadFromDatabase() {

        long fromTs = this.fromTime.getTimeInMillis();
        long toTs = this.toTime.getTimeInMillis();

        LinkedList<ChatMessage> result = new LinkedList<>();

        MessageDaoImpl dao = (MessageDaoImpl) messageRepository.dao;

        // The lower bound is inclusive and the upper exclusive: a window of 1000 to 2000 returns
        // rows stamped 1000 through 1999, oldest first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM chatMessage WHERE timestamp >= ? AND timestamp < ? ORDER BY timestamp", 2);
        query.bindLong(1, fromTs);
        query.bindLong(2, toTs);

        dao.database.assertNotSuspendingTransaction();

        Cursor cursor = DBUtil.query(dao.database, query, false, null);

        List<ChatMessageEntity> models;

        try {
            int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");

            // The row count presizes the list.
            models = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                ChatMessageEntity model = new ChatMessageEntity();
                model.messageId = cursor.getString(messageIdIndex);
                model.content = cursor.getString(contentIndex);
                model.timestamp = cursor.getLong(timestampIndex);
                models.add(model);
            }
        } finally {
            // Cursor and pooled query are released even when a column lookup throws.
            cursor.close();
            query.release();
        }

        // stored rows keep the message as JSON
        for (ChatMessageEntity model : models) {
            // Parsing uses the same Gson that serialized the content in saveMessage, and the SQL
            // order is kept.
            result.add(messageRepository.gson.fromJson(model.content, ChatMessage.class));
        }

        return result;
    }
}
