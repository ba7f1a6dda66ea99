/*
 * Stores chat messages as JSON rows keyed by message id, with the timestamp in its own column, and
 * reads them back. Its single Gson instance is also used by other classes to parse stored content,
 * so writes and reads share one configuration. Both methods rely on the DAO being a
 * MessageDaoImpl.
 */
package app.chat.store;

import com.meldavio.infokrl.api.dto.ChatMessage;

import app.chat.store.db.ChatMessageEntity;
import app.store.MessageDao;
import app.store.MessageDaoImpl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ChatMessageRepository {

    public final Gson gson;
    public final MessageDao dao;

    public ChatMessageRepository(final MessageDao dao) {

        this.dao = dao;

        GsonBuilder builder = new GsonBuilder();
        this.gson = builder.create();
    }

    public void saveMessage(ChatMessage msg) {

        // Messages lacking an id, and a repository built without a DAO, are dropped silently.
        if (msg == null || msg.MessageId == null || msg.MessageId.equals("")) {
            return;
        }

        if (this.dao == null) {
            return;
        }

        ChatMessageEntity model = new ChatMessageEntity();

        model.messageId = msg.MessageId;
        model.content = this.gson.toJson(msg);
        // Range queries such as ChatHistoryFetcher.loadFromDatabase filter on this column.
        model.timestamp = msg.getTimestamp();

        MessageDaoImpl daoImpl = (MessageDaoImpl) this.dao;

        // insert inside a transaction
        daoImpl.database.assertNotSuspendingTransaction();
        daoImpl.database.beginTransaction();
        try {
            daoImpl.insertionAdapter.insert(model);
            daoImpl.database.setTransactionSuccessful();
        } finally {
            // Because success is marked only after the insert, an exception from insert leaves the
            // transaction unmarked and endTransaction rolls it back.
            daoImpl.database.endTransaction();
        }
    }

    /**
     * A null or empty id returns null without querying; an id with no stored row returns null.
     */
    public ChatMessage findMessage(String messageId) {

        if (messageId == null || messageId.equals("")) {
            return null;
        }

        ChatMessageEntity model = ((MessageDaoImpl) this.dao).findById(messageId);

        return model == null ? null : this.gson.fromJson(model.content, ChatMessage.class);
    }
}
